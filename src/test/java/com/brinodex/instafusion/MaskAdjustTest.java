/*
 * Tests the Mask and Photo Adjustment screens by opening them from the photo fetching screen with
 * two photos chosen, then touching and tapping them as a user would. open() builds the started
 * screen and remembers its intent in started. returnTo() then hands the finished screen's result
 * back under that intent, so the fetching screen can redisplay. Results are read from the static
 * MainActivity.resizedImage1 and resizedImage2 fields, the state both screens share with the
 * fetching screen. Views are drawn into bitmaps by frame() after each touch, the way a real frame
 * would draw them.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** Mask and Adjust, started from the photo fetching screen with two photos chosen. */
@RunWith(RobolectricTestRunner.class)
public class MaskAdjustTest {
    /**
     * Colours of the test photos: photo 1 is red on the left and green on the right, photo 2 blue
     * and white.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    /**
     * Set by open() and read by returnTo(), so each test must open a screen before handing a
     * result back.
     */
    private Intent started;

    @Test
    public void maskErasesPhotoOneAlongTheStrokeToShowPhotoTwo() throws Exception {
        // Unswapped: photo 1 is the upper photo, so the stroke shows photo 2's blue and white, and
        // elsewhere photo 1's red and green stays.
        eraseAcross(false, BLUE, WHITE, RED, GREEN);
    }

    @Test
    public void maskAfterSwapErasesPhotoTwoToShowPhotoOne() throws Exception {
        eraseAcross(true, RED, GREEN, BLUE, WHITE);
    }

    @Test
    public void maskBackAsksFirstAndLeavesThePhotosAsTheyWere() throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        // Kept so the test can check, by identity, that cancelling the screen replaces neither
        // bitmap.
        Bitmap one = MainActivity.resizedImage1, two = MainActivity.resizedImage2;
        MaskActivity mask = open(main, R.id.fetch_mask, MaskActivity.class);
        tap(mask, "Eraser");
        View paint = ((ViewGroup) mask.findViewById(R.id.mask_middle_layout)).getChildAt(0);
        // Draws from x 10 to 100 at y 50, so there is unsaved work when Back is tapped.
        drag(paint, 10, 100, 50);
        tap(mask, "Back");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        // The confirmation dialog is showing, but the screen has not closed yet.
        assertFalse(mask.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Photos.idle();
        assertTrue(mask.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mask).getResultCode());
        returnTo(main, mask);
        // Identity checks: Back must not write new bitmaps into either static field.
        assertSame(one, MainActivity.resizedImage1);
        assertSame(two, MainActivity.resizedImage2);
        assertSame(one, Photos.shown(main, R.id.fetch_photo1));
    }

    @Test
    public void adjustNextMakesTheTwoSnapshotsEachWithOnePhotoHidden() throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        PhotoAdjustmentActivity adjust = open(main, R.id.fetch_adjust, PhotoAdjustmentActivity.class);
        View view = ((ViewGroup) adjust.findViewById(R.id.pa_customlayout)).getChildAt(0);
        // Taken before dragging, since the snapshots are expected to have exactly the view's size.
        int w = view.getWidth(), h = view.getHeight();
        // Photo 2 was added last, so it is the selected layer: it moves a quarter to the right.
        drag(view, w / 2, w * 3 / 4, h / 2);
        tap(adjust, "Next");

        Bitmap one = MainActivity.resizedImage1, two = MainActivity.resizedImage2;
        assertEquals(w, one.getWidth());
        assertEquals(h, two.getHeight());
        // Photo 2 now starts at w/4, so x = w/8 is uncovered (alpha 0) and x = 3w/8 falls in its
        // blue half, spanning w/4 to 3w/4.
        assertEquals(0, one.getPixel(w / 8, h / 2));
        Photos.assertColor(BLUE, one.getPixel(w * 3 / 8, h / 2));
        Photos.assertColor(WHITE, one.getPixel(w * 7 / 8, h / 2));
        // The second snapshot holds photo 1 unmoved, without photo 2.
        Photos.assertColor(RED, two.getPixel(w / 8, h / 2));
        Photos.assertColor(GREEN, two.getPixel(w * 7 / 8, h / 2));
        // Row 2 near the top is transparent, so the fitted photo does not fill the full height of
        // the view.
        assertEquals(0, two.getPixel(w / 2, 2));
        returnTo(main, adjust);
        assertSame(one, Photos.shown(main, R.id.fetch_photo1));
        assertSame(two, Photos.shown(main, R.id.fetch_photo2));
    }

    @Test
    public void adjustAddsUpToFourPhotosAndHidesEveryOtherOneInTheSnapshots() throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        PhotoAdjustmentActivity adjust = open(main, R.id.fetch_adjust, PhotoAdjustmentActivity.class);
        addMore(adjust, Photos.jpeg("three.jpg", 96, 64, 0xFFFFFF00, 0xFF00FFFF));
        addMore(adjust, Photos.jpeg("four.jpg", 96, 64, 0xFFFF00FF, 0xFF808080));
        // Four thumbnails, one per photo in the layout.
        assertEquals(4, ((ViewGroup) adjust.findViewById(R.id.pa_thum_view)).getChildCount());

        tap(adjust, "Add more");
        assertEquals("Max 4 images can be added", ShadowToast.getTextOfLatestToast());
        // At the limit, Add more only toasts and starts no picker.
        assertNull(shadowOf(adjust).getNextStartedActivityForResult());
        tap(adjust, "Next");
        View view = ((ViewGroup) adjust.findViewById(R.id.pa_customlayout)).getChildAt(0);
        // The photos lie on each other in the order added: the snapshots show the 4th and the 3rd.
        Photos.assertColor(0xFFFF00FF, MainActivity.resizedImage1.getPixel(view.getWidth() / 4, view.getHeight() / 2));
        Photos.assertColor(0xFFFFFF00, MainActivity.resizedImage2.getPixel(view.getWidth() / 4, view.getHeight() / 2));
    }

    @Test
    public void adjustThumbnailsSwapAndTrackballBringALayerToTheTop() throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        PhotoAdjustmentActivity adjust = open(main, R.id.fetch_adjust, PhotoAdjustmentActivity.class);
        View view = ((ViewGroup) adjust.findViewById(R.id.pa_customlayout)).getChildAt(0);
        ViewGroup thumbnails = (ViewGroup) adjust.findViewById(R.id.pa_thum_view);
        int x = view.getWidth() / 4, y = view.getHeight() / 2;
        Photos.assertColor(BLUE, frame(view).getPixel(x, y));
        // The thumbnail of the selected layer gets a red background; photo 2, added last, starts
        // selected.
        assertEquals(RED, ((ColorDrawable) thumbnails.getChildAt(1).getBackground()).getColor());

        // Selecting photo 1's thumbnail brings it to the top, and the red marker moves with it.
        thumbnails.getChildAt(0).performClick();
        Photos.assertColor(RED, frame(view).getPixel(x, y));
        assertEquals(RED, ((ColorDrawable) thumbnails.getChildAt(0).getBackground()).getColor());
        thumbnails.getChildAt(1).performClick();
        Photos.assertColor(BLUE, frame(view).getPixel(x, y));
        // Swap reverses the two layers' order, so photo 1 (red) shows again at the sample point.
        tap(adjust, "Swap");
        Photos.assertColor(RED, frame(view).getPixel(x, y));
        thumbnails.getChildAt(1).performClick();
        Photos.assertColor(BLUE, frame(view).getPixel(x, y));
        // A D-pad centre press changes which layer is on top once more, bringing photo 1 back up.
        adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Photos.assertColor(RED, frame(view).getPixel(x, y));
    }

    @Test
    public void adjustAddMoreWithNoGalleryAppSaysSoAndClosesItsDialog() throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        PhotoAdjustmentActivity adjust = open(main, R.id.fetch_adjust, PhotoAdjustmentActivity.class);
        // With activity checking on, starting an intent that no activity resolves throws, which
        // stands for a device with no gallery app.
        shadowOf(adjust.getApplication()).checkActivities(true);
        tap(adjust, "Add more");
        // Item 1 of the Add more dialog is the gallery choice, as in addMore.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Photos.idle();
        // The failure still closes the choice dialog, and a toast reports it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something went wrong! Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maskAndAdjustNeedTwoPhotos() throws Exception {
        MainActivity main = Photos.startApp();
        Photos.openFetchPhoto(main);
        Photos.pickFromGallery(main, R.id.fetch_photo1, Photos.jpeg("one.jpg", 96, 64, RED, GREEN));
        for (int button : new int[]{R.id.fetch_mask, R.id.fetch_adjust}) {
            // Cleared each pass, so the second button's toast is not confused with the first's.
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals("Please select two images", ShadowToast.getTextOfLatestToast());
            // Neither button starts a screen with only photo 1 chosen.
            assertNull(shadowOf(main).getNextStartedActivityForResult());
        }
    }

    /**
     * Opens Mask, swaps first if asked, turns the eraser on, rubs across the middle, turns it off
     * and taps Done: the upper photo is written, showing the lower photo's halves along the stroke
     * and its own elsewhere; the other photo stays, and the fetching screen shows the new one.
     */
    private void eraseAcross(boolean swap, int strokeLeft, int strokeRight, int left, int right) throws Exception {
        MainActivity main = Photos.withTwoPhotos();
        // Captured before the screen opens, to prove by identity that the lower photo is never
        // rewritten.
        Bitmap lower = swap ? MainActivity.resizedImage1 : MainActivity.resizedImage2;
        MaskActivity mask = open(main, R.id.fetch_mask, MaskActivity.class);
        View paint = ((ViewGroup) mask.findViewById(R.id.mask_middle_layout)).getChildAt(0);
        int w = paint.getWidth(), h = paint.getHeight();
        if (swap) {
            tap(mask, "Swap");
            // Draws once after the swap, so the view repaints with the new order before the
            // stroke.
            frame(paint);
        }
        tap(mask, "Eraser");
        // Worked example: the stroke runs from w/10 to 9w/10 along h/2. The checks at w/5 and 4w/5
        // on that row lie on it, while h/6 and 5h/6 lie off it.
        drag(paint, w / 10, w * 9 / 10, h / 2);
        // Tapped again to turn the eraser off before Done, matching the order a user follows.
        tap(mask, "Eraser");
        tap(mask, "Done");

        Bitmap result = swap ? MainActivity.resizedImage2 : MainActivity.resizedImage1;
        assertEquals(w, result.getWidth());
        Photos.assertColor(strokeLeft, result.getPixel(w / 5, h / 2));
        Photos.assertColor(strokeRight, result.getPixel(w * 4 / 5, h / 2));
        Photos.assertColor(left, result.getPixel(w / 5, h / 6));
        Photos.assertColor(right, result.getPixel(w * 4 / 5, h * 5 / 6));
        assertSame(lower, swap ? MainActivity.resizedImage1 : MainActivity.resizedImage2);
        returnTo(main, mask);
        // The fetching screen shows the very bitmap Mask wrote into the static field.
        assertSame(result, Photos.shown(main, swap ? R.id.fetch_photo2 : R.id.fetch_photo1));
    }

    private <T extends Activity> T open(MainActivity main, int button, Class<T> type) {
        main.findViewById(button).performClick();
        // Stored for returnTo(), which needs the same intent to route the result to this request.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the screen sees whatever extras the fetching screen
        // put in.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to the fetching screen. */
    private void returnTo(MainActivity main, Activity finished) {
        // Passing a result only makes sense once the screen has called finish.
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs whatever onActivityResult posts, so the fetching screen's views are updated before
        // the checks.
        Photos.idle();
    }

    /** Taps the visible view with this text or description. */
    private static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches either visible text or content description, since some buttons carry only a
        // description.
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required; the label becomes the failure message if none or several
        // match.
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        Photos.idle();
    }

    /** Adds a photo with Add more, From Gallery. */
    private static void addMore(Activity activity, File file) throws Exception {
        tap(activity, "Add more");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/" + file.getName());
        // A single stream, which can be read only once; each photo is registered under its own Uri
        // built from the file name.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        // Answers the pick intent the dialog choice started, as a gallery app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Photos.idle();
    }

    /** A finger moved from (x0, y) to (x1, y) in steps, the screen drawn after each. */
    private static void drag(View view, int x0, int x1, int y) {
        // Steps of 10 pixels: for 10 to 50 the events are DOWN at 10 and MOVE at 20, 30, 40 and
        // 50. If the distance is not a multiple of 10, the last MOVE falls short, and the UP still
        // lands on x1.
        for (int x = x0; x <= x1; x += 10) {
            int action = x == x0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Drawing after each event lets the view render the stroke so far, as it would between
            // real touch events.
            frame(view);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
        frame(view);
    }

    /** Draws the view as the screen's next frame does. */
    private static Bitmap frame(View view) {
        // Sized to the view; a view not yet laid out with width or height 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
