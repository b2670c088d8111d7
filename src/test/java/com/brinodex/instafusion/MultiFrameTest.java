/*
 * Tests the multi frame screen through the app's own views on Robolectric. Two photos are taken
 * with the shadowed camera: first a red one, then a blue one. The test checks which part of the
 * frame view each photo fills and how the divider blur mixes them, and that Next opens the share
 * screen only after a layout and two photos. It also checks the tutorial's skip and the native
 * blur calls on small 8×8 photos. `PhotoCamera.photos` and `PhotoCamera.busy` are static, so they
 * are shared between tests and reset in `device` and in a finally block.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinodex.multiframeblend.NativeSideBlur;
import com.brinodex.multiframeblend.helper.HorinzontalTwoFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Multi frame: two camera photos in a split frame, the blur at the divider, and its tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MultiFrameTest {

    /**
     * Pure colours, so a mix half and half of the two is 0xFF800080 in each test below.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @Before
    public void device() {
        // Reports OpenGL ES 2.0 in the device configuration, and registers camera 0 so that
        // opening it finds a camera.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The queue is static, so a photo queued but not taken by an earlier test would otherwise
        // become this test's first picture.
        PhotoCamera.photos.clear();
    }

    private static MainActivity openMultiFrame() {
        // Goes from the splash to the fetch screen and then to the multi frame screen, asserting
        // that the fragment tagged "MultiFrame" is shown.
        MainActivity activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        activity.findViewById(R.id.fetch_multi_frame).performClick();
        Photos.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MultiFrame"));
        return activity;
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point, 50 ms apart, make a tap; idling afterwards runs
        // whatever the tap posted to the main looper.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Photos.idle();
    }

    /** Taps the named layout in the list and takes a red photo, then a blue one; returns the frame view. */
    private static View frameWithTwoPhotos(MainActivity activity, String layout) throws Exception {
        // Only laid-out children of the RecyclerView are searched, so the named layout must be on
        // screen. Item bounds are relative to the list, which is why the tap is sent to the list
        // at the item's centre.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.frame_itemList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.frame_name)).getText().toString().equals(layout)) {
                tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
            }
        }
        activity.findViewById(R.id.goto_to_effects).performClick();
        // Next is pressed before any photo, so the toast proves that two images are required; it
        // is pressed again later, once the photos exist.
        assertEquals("Please take two images", ShadowToast.getTextOfLatestToast());
        takeRedThenBlue(activity);
        // Hides the layout list so the frame view is drawn; the frame is taken to be the last
        // child added to the display panel.
        activity.findViewById(R.id.hide_show_frame).performClick();
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.display_panel);
        return panel.getChildAt(panel.getChildCount() - 1);
    }

    private static void takeRedThenBlue(MainActivity activity) throws Exception {
        for (int color : new int[]{RED, BLUE}) {
            // Each picture is a 64×48 JPEG in a single colour, since left and right are given the
            // same colour. It is queued before the capture click because `PhotoCamera.takePicture`
            // hands over the head of the queue, so red comes out first and then blue.
            PhotoCamera.photos.add(Files.readAllBytes(Photos.jpeg("shot.jpg", 64, 48, color, color).toPath()));
            activity.findViewById(R.id.on_capture_image).performClick();
            Photos.idle();
        }
    }

    /** What the frame view shows. */
    private static Bitmap shown(View frame) {
        // Draws the view at its laid-out size; a view that has not been laid out has zero width,
        // and creating the bitmap then fails.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void layoutOneShowsTheFirstPhotoLeftAndTheSecondRightBlursAtTheDividerAndGoesToShare() throws Exception {
        MainActivity activity = openMultiFrame();
        View frame = frameWithTwoPhotos(activity, "Layout 1");
        // Layout 1 splits at half the width, so the columns at divider − 1 and divider are the
        // last red one and the first blue one.
        int w = frame.getWidth(), h = frame.getHeight(), divider = w / 2;
        Bitmap before = shown(frame);
        Photos.assertColor(RED, before.getPixel(w / 4, h / 2));
        Photos.assertColor(RED, before.getPixel(divider - 1, h / 2));
        Photos.assertColor(BLUE, before.getPixel(divider, h / 2));
        Photos.assertColor(BLUE, before.getPixel(w * 3 / 4, h / 2));

        SeekBar blur = (SeekBar) activity.findViewById(R.id.blur_seekbar);
        // Taps 40% of the way along the track, between the paddings, so the bar gets a nonzero
        // progress.
        tap(blur, blur.getPaddingLeft() + 0.4f * (blur.getWidth() - blur.getPaddingLeft() - blur.getPaddingRight()), blur.getHeight() / 2f);
        // The progress is read as a width in dp and turned into pixels with the display density.
        // For example, a progress of 40 at density 1.5 gives 60 px, so 61 px from the divider on
        // either side must show the photo unmixed.
        float px = blur.getProgress() * activity.getResources().getDisplayMetrics().density;
        Bitmap after = shown(frame);
        // Red and blue mixed half and half at the divider give 0x80 in the red and blue channels.
        Photos.assertColor(0xFF800080, after.getPixel(divider - 1, h / 2));
        Photos.assertColor(0xFF800080, after.getPixel(divider, h / 2));
        Photos.assertColor(RED, after.getPixel(divider - (int) px - 1, h / 2));
        Photos.assertColor(BLUE, after.getPixel(divider + (int) px + 1, h / 2));

        activity.findViewById(R.id.goto_to_effects).performClick();
        Photos.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
        Bitmap shared = Photos.shown(activity, R.id.share_imageView);
        // The share image need not be the frame's size, so each point is scaled by the ratio of
        // the widths before it is read.
        float scale = shared.getWidth() / (float) w;
        Photos.assertColor(RED, shared.getPixel((int) (w / 4 * scale), (int) (h / 2 * scale)));
        Photos.assertColor(0xFF800080, shared.getPixel((int) (divider * scale), (int) (h / 2 * scale)));
        Photos.assertColor(BLUE, shared.getPixel((int) (w * 3 / 4 * scale), (int) (h / 2 * scale)));
    }

    @Test
    public void layoutTwoShowsTheFirstPhotoOnTopAndTheSecondBelow() throws Exception {
        View frame = frameWithTwoPhotos(openMultiFrame(), "Layout 2");
        Bitmap shown = shown(frame);
        int w = frame.getWidth(), h = frame.getHeight();
        Photos.assertColor(RED, shown.getPixel(w / 2, h / 2 - 1));
        Photos.assertColor(BLUE, shown.getPixel(w / 2, h / 2));
        Photos.assertColor(BLUE, shown.getPixel(w / 2, h * 3 / 4));
    }

    @Test
    public void aCameraHeldByAnotherAppTakesNoPhoto() throws Exception {
        // While busy, `PhotoCamera.open` throws, so the capture clicks take no picture and Next
        // still asks for two images.
        PhotoCamera.busy = true;
        try {
            MainActivity activity = openMultiFrame();
            frameWithTwoPhotos(activity, "Layout 1");
            activity.findViewById(R.id.goto_to_effects).performClick();
            assertEquals("Please take two images", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally, because the flag is static and would make every later test's
            // camera fail.
            PhotoCamera.busy = false;
        }
    }

    @Test
    public void draggingTheDividerWithOnlyTheRightPhotoKeepsItInPlace() {
        // The view is built and laid out directly at 200×100 with no activity, and only the right
        // bitmap is set.
        HorinzontalTwoFrames frame = new HorinzontalTwoFrames(RuntimeEnvironment.getApplication());
        frame.layout(0, 0, 200, 100);
        // Green left of x = 100 and blue from x = 100 on, once the 8×8 photo is scaled to the
        // frame.
        frame.setrBitmap(Bitmap.createScaledBitmap(photo(true, 0xFF00FF00, BLUE), 200, 100, false));
        // Drags the divider from x = 100 to x = 60 at y = 50. Afterwards x = 80 still shows the
        // right photo's own green half and x = 190 its blue half, so the bitmap was drawn without
        // being shifted.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}};
        for (int[] event : drag) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 50, 0));
        }
        Bitmap shown = shown(frame);
        Photos.assertColor(0xFF00FF00, shown.getPixel(80, 50));
        Photos.assertColor(BLUE, shown.getPixel(190, 50));
    }

    @Test
    public void framesWithoutALayoutDoNotGoToShare() throws Exception {
        MainActivity activity = openMultiFrame();
        // Opens the frame panel without choosing a layout, so two photos alone are not enough to
        // reach Share.
        activity.findViewById(R.id.load_frame).performClick();
        takeRedThenBlue(activity);
        activity.findViewById(R.id.goto_to_effects).performClick();
        Photos.idle();
        assertEquals("Please take two images", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Share"));
    }

    @Test
    public void helpOpensTheTutorialWhoseSkipShowsTheLastPage() {
        MainActivity main = openMultiFrame();
        main.findViewById(R.id.load_ins).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BlendTutorialActivity.class.getName(), started.getComponent().getClassName());

        BlendTutorialActivity tutorial = Robolectric.buildActivity(BlendTutorialActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        // Seven pages; skipping from page 0 jumps to index 6, the last page.
        assertEquals(7, pager.getAdapter().getCount());
        page(tutorial, 0).findViewById(R.id.tutorialSkip).performClick();
        Photos.idle();
        assertEquals(6, pager.getCurrentItem());
        View last = page(tutorial, 6);
        for (int id : new int[]{R.id.tutorialToStore, R.id.tutorialVideo, R.id.tutorialSkip}) {
            assertEquals(View.GONE, last.findViewById(id).getVisibility());
        }
        // The last page shows the `blend5_8` drawable as its background and hides its store, video
        // and skip buttons.
        assertEquals(R.drawable.blend5_8, shadowOf(last.findViewById(R.id.imgDispImageView).getBackground()).getCreatedFromResId());
    }

    private static View page(BlendTutorialActivity activity, int num) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The null check skips empty slots in the fragment list; pages are told apart by their
            // "num" argument.
            if (fragment != null && fragment.getArguments().getInt("num") == num) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + num);
    }

    @Test
    public void sideBlurMixesInTheOtherPhotoHalfAndHalfAtTheDividerAndNothingBlurWidthAway() {
        // Runs once with the split along x (left/right calls) and once along y (top/bottom calls),
        // using the same numbers.
        for (boolean leftRight : new boolean[]{true, false}) {
            Bitmap one = photo(leftRight, RED, 0xFF00FF00), two = photo(leftRight, BLUE, 0xFFFFFFFF);
            // Photo one's first half is all red, and photo two's second half (from 4 on) is all
            // white.
            Bitmap first = half(one, leftRight, 0), second = half(two, leftRight, 4);
            // A width of 0 must leave both halves as they were.
            blur(leftRight, first, second, one, two, 0);
            assertEquals(RED, at(first, leftRight, 3));
            assertEquals(0xFFFFFFFF, at(second, leftRight, 0));

            blur(leftRight, first, second, one, two, 2);
            // The column next to the divider mixes red with photo two's blue at the same place,
            // giving 0xFF800080. Two columns further in, at index 1, it stays red.
            assertEquals(0xFF800080, at(first, leftRight, 3));
            assertEquals(RED, at(first, leftRight, 1));
            // The second half's first column is photo coordinate 4, where photo one is green;
            // white and green half and half give 0xFF80FF80.
            assertEquals(0xFF80FF80, at(second, leftRight, 0));
            assertEquals(0xFFFFFFFF, at(second, leftRight, 2));
        }
    }

    /** An 8×8 photo: one colour before 4 along x (or y), the other from 4 on. */
    private static Bitmap photo(boolean alongX, int before, int after) {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64; i++) {
            // i % 8 is x and i / 8 is y for i from 0 to 63, so every pixel is set once.
            photo.setPixel(i % 8, i / 8, (alongX ? i % 8 : i / 8) < 4 ? before : after);
        }
        return photo;
    }

    /** The half of the photo that starts at `from` along x (or y), as the frame crops it. */
    private static Bitmap half(Bitmap photo, boolean alongX, int from) {
        // The subset is copied as mutable because the blur calls write into these halves and the
        // test reads them afterwards.
        return Bitmap.createBitmap(photo, alongX ? from : 0, alongX ? 0 : from, alongX ? 4 : 8, alongX ? 8 : 4)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int at(Bitmap half, boolean alongX, int i) {
        // Reads index i along the split axis, at 5 on the other axis.
        return alongX ? half.getPixel(i, 5) : half.getPixel(5, i);
    }

    private static void blur(boolean leftRight, Bitmap first, Bitmap second, Bitmap one, Bitmap two, float width) {
        if (leftRight) {
            // The first half is mixed with the other photo (two) at the same coordinates. The
            // second half is mixed with photo one, read with an offset of 4, because it starts 4
            // pixels into the full photo.
            NativeSideBlur.getLSideBlurBitmap(first, two, width);
            NativeSideBlur.getRSideBlurBitmap(second, one, 4, width);
        } else {
            NativeSideBlur.getTSideBlurBitmap(first, two, width);
            NativeSideBlur.getBSideBlurBitmap(second, one, 4, width);
        }
    }
}
