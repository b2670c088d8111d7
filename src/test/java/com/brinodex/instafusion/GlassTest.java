/*
 * Robolectric tests that drive the glass blend end to end: picking photo one, switching overlay
 * modes, applying and stacking effects, the press-and-hold compare view, the glass camera screen
 * and its result, saving and sharing, plus the pixel math of NativeGlass.doBlend and
 * CameraHelper's display orientation. Before each test the setup declares OpenGL ES 2 and one back
 * camera. Blending finishes asynchronously, so awaitBlend polls the main looper until the image
 * view shows a different bitmap, and assertBlend recomputes the expected weighted multiply on
 * sampled pixels. Static state such as MainActivity.resizedImage1, PhotoCamera.photos and
 * PhotoCamera.busy is read or set directly, and busy is reset in a finally block.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.brinodex.instafusion.glassblend.NativeGlass;
import com.brinodex.instafusion.gpuimage.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Glass blend, glass camera and share. */
@RunWith(RobolectricTestRunner.class)
public class GlassTest {

    @Before
    public void declareOpenGlEs2AndABackCamera() {
        ConfigurationInfo ci = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reads as OpenGL
        // ES 2.0.
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        // Camera id 0 faces back with a sensor orientation of 90; the orientation test adds a
        // front camera as id 1.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
    }

    @Test
    public void glassBlendMultipliesTheChosenOverlayStacksAppliedEffectsComparesAndGoesToShare() throws Exception {
        MainActivity activity = openGlassBlendOnPhotoOne();
        Bitmap photo = MainActivity.resizedImage1;

        // The test expects the overlay for tag mode_3 to be overlay_angledice.
        activity.findViewById(R.id.glass_modes).findViewWithTag("mode_3").performClick();
        // The current bitmap is passed as previous, so the wait ends only when a new blend
        // replaces the first mode's result.
        Bitmap first = awaitBlend(activity, shown(activity));
        assertBlend(photo, R.drawable.overlay_angledice, first);

        // After Apply, the test expects mode_5 to blend over first and not over the original
        // photo, which is how stacking is checked.
        activity.findViewById(R.id.glass_apply).performClick();
        assertEquals("Glass Blend Applied", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.glass_modes).findViewWithTag("mode_5").performClick();
        Bitmap stacked = awaitBlend(activity, first);
        assertBlend(first, R.drawable.overlay_casey, stacked);

        View compare = activity.findViewById(R.id.glass_compare);
        // Holding the compare view down shows the very photo instance; releasing it brings back
        // the stacked instance, and assertSame checks identity, not pixels.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(photo, shown(activity));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(stacked, shown(activity));

        // Next is expected to open the Share fragment showing the same stacked bitmap object.
        activity.findViewById(R.id.glass_next).performClick();
        Photos.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
        assertSame(stacked, Photos.shown(activity, R.id.share_imageView));
    }

    @Test
    public void glassNeedsPhotoOne() {
        // No photo is picked here, so the glass button is expected to toast and open no GlassBlend
        // fragment.
        MainActivity activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        activity.findViewById(R.id.fetch_glass).performClick();
        Photos.idle();
        assertEquals("Please select photo 1", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GlassBlend"));
    }

    @Test
    public void glassCameraTakesThePhotoWithTheModeAndOpensTheGlassBlendOnIt() throws Exception {
        MainActivity activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        activity.findViewById(R.id.fetch_glass_camera).performClick();
        // The glass camera is started for a result, so the test can later feed that result back to
        // MainActivity.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GlassCameraActivity.class.getName(), started.getComponent().getClassName());

        // A first instance checks that the Back button, found by its text, ends with
        // RESULT_CANCELED.
        GlassCameraActivity backed = Robolectric.buildActivity(GlassCameraActivity.class, started).setup().get();
        ArrayList<View> back = new ArrayList<>();
        backed.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());

        // A 96x64 blue|yellow JPEG is put in PhotoCamera.photos; the same bytes are expected in
        // the saved file.
        byte[] photo = Files.readAllBytes(Photos.jpeg("cam.jpg", 96, 64, 0xFF0000FF, 0xFFFFFF00).toPath());
        PhotoCamera.photos.add(photo);
        GlassCameraActivity camera = Robolectric.buildActivity(GlassCameraActivity.class, started).setup().get();
        camera.findViewById(R.id.glasscam_modes).findViewWithTag("mode_7").performClick();
        // Lifting a touch on the preview starts the capture in the chosen mode 7.
        camera.findViewById(R.id.glasscam_showImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        // This runs up to 50 rounds of one simulated second of looper time plus 10 ms of real
        // sleep, so work on other threads can progress, and stops once the screen finishes.
        for (int i = 0; i < 50 && !camera.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(10);
        }
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The default 0 differs from 7, so a missing selectedMode extra fails the assert.
        assertEquals(7, result.getIntExtra("selectedMode", 0));
        File saved = new File(Environment.getExternalStorageDirectory(), ".FusionTemp/Instafusion_GlassCam.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));

        // Delivering the camera's result to MainActivity should load the saved file as photo 1 and
        // start the blend, so no earlier bitmap is passed to awaitBlend.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        Bitmap blend = awaitBlend(activity, null);
        assertEquals(saved.getPath(), MainActivity.imagePath1);
        // Left half blue and right half yellow at x 10 and x 470 show the photo came back resized
        // but not mirrored or rotated.
        Photos.assertColor(0xFF0000FF, MainActivity.resizedImage1.getPixel(10, 160));
        Photos.assertColor(0xFFFFFF00, MainActivity.resizedImage1.getPixel(470, 160));
        // Mode 7 is expected to use overlay_coiled.
        assertBlend(MainActivity.resizedImage1, R.drawable.overlay_coiled, blend);
    }

    @Test
    public void glassCameraWithoutACameraOrAStorageFolderReturnsCanceled() throws Exception {
        // With busy set the camera cannot be used; tapping, pressing back and tearing the screen
        // down must still give RESULT_CANCELED.
        PhotoCamera.busy = true;
        try {
            ActivityController<GlassCameraActivity> busy = Robolectric.buildActivity(GlassCameraActivity.class).setup();
            busy.get().findViewById(R.id.glasscam_showImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
            busy.get().onBackPressed();
            busy.pause().stop().destroy();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(busy.get()).getResultCode());
        } finally {
            // Reset in finally so a failing assert does not leave the flag set.
            PhotoCamera.busy = false;
        }

        // storage whose place holds a file, so the photo's folder cannot be made
        File unmounted = new File(Environment.getExternalStorageDirectory(), "unmounted");
        assertTrue(unmounted.createNewFile());
        // Pointing external storage below a regular file makes creating the photo's folder fail.
        ShadowEnvironment.setExternalStorageDirectory(new File(unmounted, "sdcard").toPath());
        GlassCameraActivity camera = Robolectric.buildActivity(GlassCameraActivity.class).setup().get();
        camera.findViewById(R.id.glasscam_showImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        // Three simulated seconds give the failed save time to finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // The progress dialog is expected to be dismissed after the failure, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSavesTheResultToTheGalleryFolderAndSendsThatFile() throws Exception {
        MainActivity activity = openGlassBlendOnPhotoOne();
        activity.findViewById(R.id.glass_next).performClick();
        Photos.idle();
        Bitmap result = MainActivity.resultantImage;
        // Saved images are expected in an InstaFusion folder under external storage.
        File gallery = new File(Environment.getExternalStorageDirectory(), "InstaFusion");

        activity.findViewById(R.id.share_save).performClick();
        assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast());
        File[] saved = gallery.listFiles();
        // Exactly one file proves Save wrote one image.
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // Colours are compared through Photos.assertColor at two sample points because the file is
        // decoded again from disk.
        Photos.assertColor(result.getPixel(100, 100), written.getPixel(100, 100));
        Photos.assertColor(result.getPixel(400, 250), written.getPixel(400, 250));

        activity.findViewById(R.id.share_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The EXTRA_STREAM Uri's path must point inside the gallery folder, so Share sends the
        // saved file.
        File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(gallery, sent.getParentFile());
        Photos.assertColor(result.getPixel(400, 250), BitmapFactory.decodeFile(sent.getPath()).getPixel(400, 250));
    }

    @Test
    public void nativeGlassMultipliesByTheOverlayWeightedByFactorAndKeepsBaseAlpha() {
        int[] base = {0xFF804020, 0xFF804020, 0xFFFFFFFF, 0xFFFFFFFF, 0x80000000};
        int[] overlay = {0x00123456, 0xFFFFFFFF, 0xFF808080, 0x80000000, 0xFFFF0000};
        int[] result = new int[5];
        // Width 5 and height 1 cover all five pixels, and 0.8 is the same weight assertBlend uses.
        NativeGlass.doBlend(base, overlay, result, 5, 1, 0.8f);
        // transparent and white overlays change nothing; grey over white: 1 - 0.498 * 0.8 = 0.60;
        // half-transparent black: 1 - 0.502 * 0.8 = 0.60; red over a half-transparent base adds
        // 0.5 * 0.8 red and keeps the base's alpha.
        assertArrayEquals(new int[]{0xFF804020, 0xFF804020, 0xFF999999, 0xFF999999, 0x80660000}, result);
    }

    @Test
    public void cameraDisplayOrientationTurnsBackCamerasAgainstTheDisplayAndFrontCamerasWithIt() {
        // A front camera with sensor orientation 270 is added next to the back one from setup.
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity);
        assertTrue(helper.hasFrontCamera() && helper.hasBackCamera());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Rotation 90 is 90 degrees: back (90 - 90 + 360) % 360 = 0; front (270 + 90) % 360 = 0,
        // mirrored as (360 - 0) % 360 = 0.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // Rotation 270: back (90 - 270 + 360) % 360 = 180; front (270 + 270) % 360 = 180, mirrored
        // as (360 - 180) % 360 = 180.
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
    }

    /**
     * Builds the CameraInfo that ShadowCamera reports for a camera id.
     */
    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** Picks a red|green photo 1, taps Glass and waits for the first mode's blend. */
    private static MainActivity openGlassBlendOnPhotoOne() throws Exception {
        MainActivity activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        Photos.pickFromGallery(activity, R.id.fetch_photo1, Photos.jpeg("one.jpg", 96, 64, 0xFFFF0000, 0xFF00FF00));
        activity.findViewById(R.id.fetch_glass).performClick();
        Photos.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GlassBlend"));
        // Passing null means any bitmap counts as the first blend.
        awaitBlend(activity, null);
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        Object drawable = ((ImageView) activity.findViewById(R.id.glass_imageView)).getDrawable();
        // Returns null when there is no drawable or it is not a BitmapDrawable, so awaitBlend
        // keeps polling.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Runs the main looper until the glass image shows a bitmap other than previous. */
    private static Bitmap awaitBlend(Activity activity, Bitmap previous) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about five seconds of real waiting; the != test
        // compares identity, so a new Bitmap counts even if its pixels match.
        for (int i = 0; i < 500; i++) {
            Photos.idle();
            Bitmap shown = shown(activity);
            if (shown != null && shown != previous) {
                return shown;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the blend never showed");
    }

    /** Asserts that blend is base multiplied by the overlay (stretched to its size) with weight 0.8. */
    private static void assertBlend(Bitmap base, int overlayRes, Bitmap blend) {
        // The overlay is stretched with filtering to the base's exact size, so pixel (x, y) of
        // each lines up.
        Bitmap overlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), overlayRes), base.getWidth(), base.getHeight(), true);
        boolean changed = false;
        // Every 7th pixel in both directions is checked, which keeps the loop short on large
        // photos.
        for (int y = 0; y < base.getHeight(); y += 7) {
            for (int x = 0; x < base.getWidth(); x += 7) {
                // The expected alpha is fixed at 0xFF, so the blend's output must be opaque.
                int b = base.getPixel(x, y), o = overlay.getPixel(x, y), expected = 0xFF000000;
                float oa = (o >>> 24) / 255f;
                // Shifts 0, 8 and 16 pick blue, green and red.
                for (int shift = 0; shift < 24; shift += 8) {
                    float bc = (b >> shift & 0xFF) / 255f, oc = (o >> shift & 0xFF) / 255f;
                    // Overlay alpha mixes the unchanged channel with channel times overlay: alpha
                    // 0 keeps bc, alpha 1 gives bc * oc.
                    float multiplied = bc * (1 - oa) + bc * oc * oa;
                    // Weighted by 0.8: base 255 (1.0) under opaque 0x80 (0.502) gives 1 + (0.502 -
                    // 1) * 0.8 = 0.6016, so 153.
                    expected |= Math.round((bc + (multiplied - bc) * 0.8f) * 255) << shift;
                }
                Photos.assertColor(expected, blend.getPixel(x, y));
                changed |= expected != b;
            }
        }
        // Fails if every sampled expected colour equals the base, since then a blend that changed
        // nothing would pass.
        assertTrue(changed);
    }
}
