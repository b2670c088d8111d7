package com.brinodex.instafusion;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Test helpers: photos written by the test, the app started as the launcher starts it, and the
 * pickers answered the way the host answers them.
 */
final class Photos {

    private Photos() {
    }

    /** Writes a w×h JPEG, its left half one colour and its right half another. */
    static File jpeg(String name, int w, int h, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, w / 2f, h, paint);
        paint.setColor(right);
        canvas.drawRect(w / 2f, 0, w, h, paint);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Asserts that the colours match within JPEG's error, channel by channel. */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 24) {
                throw new AssertionError(String.format("expected #%08X but was #%08X", expected, actual));
            }
        }
    }

    /** The bitmap the ImageView with this id shows. */
    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as a new process would (no shared images) and runs its splash to the end. */
    static MainActivity startApp() {
        MainActivity.resizedImage1 = MainActivity.resizedImage2 = MainActivity.resultantImage = null;
        MainActivity.imagePath1 = MainActivity.imagePath2 = MainActivity.splitpicImagePath = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Starts the app and opens the photo fetching screen with the splash's Blend. */
    static FetchPhotoFragment openFetchPhoto(MainActivity activity) {
        activity.findViewById(R.id.splash_blend).performClick();
        idle();
        FetchPhotoFragment fragment = (FetchPhotoFragment) activity.getSupportFragmentManager().findFragmentByTag("FetchPhoto");
        assertNotNull(fragment);
        return fragment;
    }

    /** Taps the slot, chooses From Gallery and answers the pick with a gallery content Uri of the file. */
    static void pickFromGallery(Activity activity, int slotId, File file) throws IOException {
        activity.findViewById(slotId).performClick();
        chooseItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Taps the slot, chooses From Camera and answers the capture with the file's bytes. */
    static void takeWithCamera(Activity activity, int slotId, File file) throws IOException {
        activity.findViewById(slotId).performClick();
        chooseItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    private static void chooseItem(int index) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /** Starts the app, opens the fetching screen and chooses a red|green photo 1 and a blue|white photo 2. */
    static MainActivity withTwoPhotos() throws IOException {
        MainActivity activity = startApp();
        openFetchPhoto(activity);
        pickFromGallery(activity, R.id.fetch_photo1, jpeg("one.jpg", 96, 64, 0xFFFF0000, 0xFF00FF00));
        takeWithCamera(activity, R.id.fetch_photo2, jpeg("two.jpg", 96, 64, 0xFF0000FF, 0xFFFFFFFF));
        return activity;
    }
}
