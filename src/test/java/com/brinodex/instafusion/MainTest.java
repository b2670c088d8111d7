/*
 * Drives Main under Robolectric, with AsyncTasks run inline so each blend finishes inside the tap
 * that starts it. Each test fills the two photo boxes by answering the chooser that a box tap
 * starts: either with a gallery Uri served by the shadow content resolver, or with a camera
 * capture whose output path MediaStoreProvider records. The tests then tap controls and check the
 * bitmaps the views show. The decoder, the share intent and the settings screen are checked the
 * same way: by their outputs, never by internal state.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** Main, the one-screen blender, with the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main main;

    @Before
    public void startAfterTheSplash() {
        // The blends run where they are started, so each tap's result is on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is tapped.
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Advances the main looper's clock two seconds so any delayed posts from start-up have run
        // before a test begins.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the box and answers the chooser with a gallery pick of the file. */
    private void pickFromGallery(ImageView box, File file) {
        // The click has to come first, since it is what starts the chooser that the result below
        // answers.
        box.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the file name, so each photo gets its own Uri and its own registered stream
        // supplier.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + file.getName());
        // A supplier rather than one stream, so every read of the Uri gets a fresh stream.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> open(file));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Taps the box and answers the chooser with the camera, which writes the file where it was told and returns answer. */
    private void takeWithCamera(ImageView box, File file, Intent answer) throws IOException {
        // Without a resolvable capture activity the chooser would carry no camera intent, and the
        // lookup at EXTRA_INITIAL_INTENTS would fail.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Must be registered before the click, because the provider's call() runs when the chooser
        // starts and fills in scanned.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        box.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent is the first initial intent of the chooser; the assertion after it
        // checks that it targets the resolve info added above.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.example.camera.Capture", capture.getComponent().getClassName());
        // Copied only after the click, when scanned holds the path; REPLACE_EXISTING lets a file
        // already at that path be overwritten.
        Files.copy(file.toPath(), MediaStoreProvider.scanned.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // answer is passed through as is: null in the first test, an empty Intent in the second,
        // so the box has to be filled from the file written above.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, answer);
    }

    /**
     * The phone's media store, which the framework asks to index a camera's file output when the
     * chooser starts; the camera then writes the file behind the content Uri it gives.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; call() writes it and
         * takeWithCamera reads it. It keeps its last value across tests.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The path argument is taken as the file location the camera will write to.
            scanned = new File(path);
            Bundle out = new Bundle();
            // The returned Bundle holds a media content Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Wraps the checked exception because the stream supplier lambda in pickFromGallery cannot
     * throw one.
     */
    private static FileInputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Idling after the click runs whatever the handler posted, such as toasts and dialogs.
     */
    private void tap(View view) {
        view.performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * The cast needs the view to hold a BitmapDrawable. The reset check further down relies on it
     * staying one, with a null bitmap; a view with no drawable would throw here instead.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The left half of what the view shows (photo 1 is red there, photo 2 blue). */
    private static int left(ImageView view) {
        Bitmap bitmap = shown(view);
        // For the 480 by 320 boxes this samples pixel (120, 160), inside the left half of each
        // test photo.
        return bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
    }

    @Test
    public void blendsTwoPhotosSwapsSharesAndResets() throws Exception {
        // Each 96 by 64 test photo is shown at five times its size, 480 by 320, as the next two
        // checks expect.
        pickFromGallery(main.imageView1, Photos.jpeg("one.jpg", 96, 64, Color.RED, Color.GREEN));
        assertEquals(480, shown(main.imageView1).getWidth());
        assertEquals(320, shown(main.imageView1).getHeight());
        // With only one box filled, the blend is refused with a toast and the result view stays
        // hidden.
        tap(main.cocktailBtn);
        assertEquals("Please select two images", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.imageView3.getVisibility());
        takeWithCamera(main.imageView2, Photos.jpeg("two.jpg", 96, 64, Color.BLUE, Color.WHITE), null);
        tap(main.cocktailBtn);
        assertEquals(View.VISIBLE, main.imageView3.getVisibility());
        // Left pixel of the default blend: red and blue in equal parts, 0x80 of each.
        Photos.assertColor(0xFF800080, left(main.imageView3));
        // Every blend-mode thumbnail is 120 times scaleX wide, truncated to an int as the view's
        // bitmap width is.
        for (ImageView thumb : new ImageView[]{main.normalBtn, main.softLightBtn, main.screenBtn, main.overlayBtn, main.multiplyBtn}) {
            assertEquals((int) (120 * main.scaleX), shown(thumb).getWidth());
        }
        Photos.assertColor(0xFF800080, left(main.normalBtn));
        // Screen keeps full red and adds half blue, while multiply keeps half red and no blue;
        // each thumbnail matches the mode it previews.
        Photos.assertColor(0xFFFF0080, left(main.screenBtn));
        Photos.assertColor(0xFF800000, left(main.multiplyBtn));

        tap(main.screenBtn);
        Photos.assertColor(0xFFFF0080, left(main.imageView3));
        assertEquals(Color.GREEN, main.screenBtnText.getCurrentTextColor());
        // setProgress does not fire onStopTrackingTouch, so the test calls the listener itself to
        // trigger the re-blend.
        main.slider.setProgress(10);
        shadowOf(main.slider).getOnSeekBarChangeListener().onStopTrackingTouch(main.slider);
        shadowOf(main.getMainLooper()).idle();
        // At progress 10 the screen blend's left pixel becomes full red plus full blue.
        Photos.assertColor(0xFFFF00FF, left(main.imageView3));

        tap(main.normalBtn);
        // At progress 10 the normal blend shows photo 2 alone (blue), and after the swap photo 1
        // alone (red).
        Photos.assertColor(Color.BLUE, left(main.imageView3));
        tap(main.swapBtn);
        Photos.assertColor(Color.RED, left(main.imageView3));

        tap(main.shareBtn);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The blend is sent as JPEG bytes, so colours are compared through assertColor rather than
        // exactly.
        byte[] jpeg = share.getByteArrayExtra("BlendedBitmap");
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Pixel (100, 160) lies in the left, red half of the swapped 480 by 320 result.
        Photos.assertColor(Color.RED, sent.getPixel(100, 160));
        assertEquals(480, share.getIntExtra("OrgWidth", 0));
        assertEquals(320, share.getIntExtra("OrgHeight", 0));

        tap(main.resetBtn);
        // Reset only takes effect after the confirmation dialog's positive button is pressed.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, main.imageView1.getVisibility());
        assertEquals(View.VISIBLE, main.imageView2.getVisibility());
        assertEquals(View.INVISIBLE, main.imageView3.getVisibility());
        assertNull(shown(main.imageView3));
        // Box 1 is back to the placeholder picture, compared by its width against the photo_box
        // resource decoded directly.
        assertEquals(shown(main.imageView1).getWidth(), BitmapFactory.decodeResource(main.getResources(), R.drawable.photo_box).getWidth());
        // After reset the two photos are forgotten, so the blend is refused again.
        tap(main.cocktailBtn);
        assertEquals("Please select two images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraThatAnswersWithAnEmptyIntentFillsTheBox() throws Exception {
        // A camera returning an empty Intent (no data Uri) still fills the box from the file it
        // wrote.
        takeWithCamera(main.imageView1, Photos.jpeg("one.jpg", 96, 64, Color.RED, Color.GREEN), new Intent());
        Photos.assertColor(Color.RED, left(main.imageView1));
    }

    @Test
    public void aPictureThatCannotBeDecodedToastsAndLeavesTheBoxEmpty() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        // Text bytes, so decoding yields no bitmap.
        Files.write(broken.toPath(), "not a picture".getBytes());
        // The placeholder bitmap from before the pick; a failed decode must leave this same object
        // in place.
        Bitmap box = shown(main.imageView1);
        pickFromGallery(main.imageView1, broken);

        assertEquals("Image load failed", ShadowToast.getTextOfLatestToast());
        assertEquals(box, shown(main.imageView1));
    }

    @Test
    public void decodingSamplesABigPhotoDownNoFurtherThanTheAskedSize() throws Exception {
        File big = Photos.jpeg("big.jpg", 2000, 1000, Color.RED, Color.GREEN);
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/big.jpg");
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> open(big));
        // Worked example: 2000 by 1000, asked for 480, halves once to 1000 by 500. Halving again
        // would give a height of 250, below 480.
        Bitmap fromUri = new DecodeBitmap().decodeSampledBitmapFromPicasa(main, uri, 480, 480);
        assertEquals(1000, fromUri.getWidth());
        assertEquals(500, fromUri.getHeight());
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(big, ParcelFileDescriptor.MODE_READ_ONLY)) {
            // Asked for 240, the same file halves twice to 500 by 250. A third halving would give
            // 250 by 125, with the height below 240.
            Bitmap fromFile = new DecodeBitmap().decodeSampledBitmapFromResourcePicker(fd.getFileDescriptor(), big.getPath(), 240, 240);
            assertEquals(500, fromFile.getWidth());
            assertEquals(250, fromFile.getHeight());
        }
    }

    @Test
    public void theSettingsButtonOpensSettingsWithTheVersion() {
        tap(main.settingsBtn);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is built from the exact intent Main started, so whatever extras it
        // carries reach it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.settings_version)).getText().toString());
    }
}
