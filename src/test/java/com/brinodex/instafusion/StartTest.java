/*
 * Tests the app's start on Robolectric. The splash clears the .FusionTemp folder and shows its two
 * buttons, and Other Apps lists the apps, marks which are installed and opens the store. Photo 1
 * is fetched from the gallery and photo 2 from the camera, both resized and stored in
 * MainActivity's static fields. A file that cannot be decoded shows an error and leaves those
 * fields null. `Photos.startApp` resets the static fields first, so each test starts as a fresh
 * process would.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The start: splash, other apps and fetching the two photos. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashEmptiesTheTempFolderAndShowsItsButtonsAfterTheAnimation() throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), ".FusionTemp");
        // A leftover file in the temp folder, which the splash must delete.
        temp.mkdirs();
        new FileOutputStream(new File(temp, "old.jpg")).close();

        MainActivity activity = Photos.startApp();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Splash"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_blend).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_other_apps).getVisibility());
        // Only the .nomedia file is left, so the folder is kept but emptied and hidden from the
        // gallery.
        assertEquals("[.nomedia]", java.util.Arrays.toString(temp.list()));
    }

    @Test
    public void otherAppsListsTheAppsAndOpensTheStore() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.brinodex.sketch";
        // Installs one of the listed packages so that its row reads Installed and the others do
        // not.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity main = Photos.startApp();
        main.findViewById(R.id.splash_other_apps).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), started.getComponent().getClassName());

        OtherAppsActivity activity = Robolectric.buildActivity(OtherAppsActivity.class, started).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Four rows; row 1 is the installed app and row 0 is one that is not installed.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Design Creator", ((TextView) row.findViewById(R.id.other_app_name)).getText().toString());
        assertEquals("Installed", ((TextView) row.findViewById(R.id.other_app_installed)).getText().toString());
        View notInstalled = list.getAdapter().getView(0, null, list);
        assertEquals("Not installed", ((TextView) notInstalled.findViewById(R.id.other_app_installed)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.brinodex.sketch"), shadowOf(activity).getNextStartedActivity().getData());

        // With activity checking on, starting an activity that nothing resolves throws, and the
        // screen must answer with the toast rather than crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.performItemClick(row, 1, 1);
        assertEquals("Couldn't Launch the play store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchesPhotoOneFromTheGalleryAndPhotoTwoFromTheCamera() throws Exception {
        MainActivity activity = Photos.withTwoPhotos();

        Bitmap one = MainActivity.resizedImage1, two = MainActivity.resizedImage2;
        // The 96×64 photo is scaled to 480×320, five times, keeping its shape; x = 100 falls in
        // the red left half and x = 380 in the green right half.
        assertEquals(480, one.getWidth());
        assertEquals(320, one.getHeight());
        Photos.assertColor(0xFFFF0000, one.getPixel(100, 160));
        Photos.assertColor(0xFF00FF00, one.getPixel(380, 160));
        Photos.assertColor(0xFF0000FF, two.getPixel(100, 160));
        // The copy of photo 1 is written inside .FusionTemp on external storage.
        assertTrue(new File(MainActivity.imagePath1).getParent().endsWith(".FusionTemp"));
        assertTrue(new File(MainActivity.imagePath2).exists());
        // The same Bitmap objects are shown in the slots, not copies of them.
        assertEquals(one, Photos.shown(activity, R.id.fetch_photo1));
        assertEquals(two, Photos.shown(activity, R.id.fetch_photo2));
    }

    @Test
    public void aPictureThatCannotBeDecodedGivesTheErrorAndChangesNothing() throws Exception {
        MainActivity activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Bytes that are not an image, so decoding fails.
            out.write("not a picture".getBytes());
        }
        Photos.pickFromGallery(activity, R.id.fetch_photo1, broken);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(MainActivity.resizedImage1);
        assertNull(MainActivity.imagePath1);
        // The slot may keep its placeholder, but it must not show a 480-wide fetched bitmap.
        assertFalse(((ImageView) activity.findViewById(R.id.fetch_photo1)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.fetch_photo1)).getDrawable()).getBitmap().getWidth() == 480);
    }
}
