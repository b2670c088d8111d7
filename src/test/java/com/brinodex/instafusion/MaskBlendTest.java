/*
 * Exercises the paint blend screen that the photo fetching screen opens as the MaskBlend fragment.
 * Strokes on the DrawView reveal photo 2 over photo 1. The Next control renders a preview into
 * resultDisplayImageView, and the tests read that preview's pixels. Helpers send touch events to
 * the last child of drawing_view and to the size and opacity bars, and idle the main looper after
 * each step so posted work has run. The last test calls NativeChromaPaint.chromaBlend directly on
 * one-row bitmaps.
 */
package com.brinodex.instafusion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinodex.instafusion.helper.DrawView;
import com.brinodex.instamaskandblend.NativeChromaPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Paint blend: photo 1 (red|green) is the base, photo 2 (blue|white) the overlay painted in. */
@RunWith(RobolectricTestRunner.class)
public class MaskBlendTest {

    /**
     * Colours of the halves of the test photos: photo 1 red and green, photo 2 blue and white.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    private MainActivity activity;

    @Test
    public void paintingShowsTheOverlayAlongTheStrokeUndoTakesItBackAndNextShares() throws Exception {
        paintTheMiddle();
        Bitmap preview = next();
        // The preview samples at y 160 lie on the stroke and show photo 2, while y 40 and y 280
        // lie off it and show photo 1.
        assertPixels(preview, 120, 160, BLUE, 360, 160, WHITE, 120, 40, RED, 360, 280, GREEN);

        // Back first leaves the preview for the canvas, where Undo can act; Undo removes the only
        // stroke, so the middle row is photo 1 again.
        click(R.id.maskblend_back);
        click(R.id.undo);
        preview = next();
        assertPixels(preview, 120, 160, RED, 360, 160, GREEN, 120, 40, RED);

        click(R.id.maskblend_next);
        // A second Next from the preview shares it: the same bitmap becomes resultantImage and is
        // what the share view shows.
        assertSame(preview, MainActivity.resultantImage);
        assertSame(preview, Photos.shown(activity, R.id.share_imageView));
    }

    @Test
    public void theSizeAndOpacityBarsChangeTheNextStroke() throws Exception {
        open();
        // The size bar is set before the first stroke and the opacity bar before the second. The
        // first stroke stays fully opaque, and only the next one is half strength.
        drag(R.id.rediousbar, 1);
        stroke(0.1f, 0.25f, 0.9f, 0.25f);
        drag(R.id.opacbar, 0.5f);
        stroke(0.1f, 0.75f, 0.9f, 0.75f);

        // Row 80 is the first stroke's centre and row 92 lies within its width, while row 160 lies
        // between the two strokes. Row 240 mixes half red with half blue, and half green with half
        // white.
        assertPixels(next(), 120, 80, BLUE, 120, 92, BLUE, 120, 160, RED,
                120, 240, 0xFF800080, 360, 240, 0xFF80FF80);
    }

    @Test
    public void theEraserRemovesPaint() throws Exception {
        paintTheMiddle();
        click(R.id.eraser);
        // Erasing from 0.6 to 0.95 of the width removes paint there (x 400 shows green), while x
        // 120 keeps the blue.
        stroke(0.6f, 0.5f, 0.95f, 0.5f);

        assertPixels(next(), 120, 160, BLUE, 400, 160, GREEN);
    }

    @Test
    public void clearEmptiesTheCanvasAfterItsDialog() throws Exception {
        paintTheMiddle();
        click(R.id.clear);
        // Clear only empties the canvas once the dialog is confirmed.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertPixels(next(), 120, 160, RED, 360, 160, GREEN);
    }

    @Test
    public void swapMakesPhotoTwoTheBaseAndPhotoOneTheOverlay() throws Exception {
        open();
        click(R.id.blend_swap);
        drag(R.id.rediousbar, 1);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);

        // After the swap, the stroke shows photo 1 over photo 2's base.
        assertPixels(next(), 120, 160, RED, 360, 160, GREEN, 120, 40, BLUE, 360, 280, WHITE);
    }

    @Test
    public void afterSharingASwappedBlendTheScreenComesBackUnswappedAndBlendsSo() throws Exception {
        open();
        click(R.id.blend_swap);
        next();
        click(R.id.maskblend_next);
        // Back from the share screen, then two seconds of idling to let the screen restart; the
        // stroke must then reveal photo 2 again.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(R.id.rediousbar, 1);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);

        assertPixels(next(), 120, 160, BLUE, 120, 40, RED, 360, 280, GREEN);
    }

    @Test
    public void aFourByThreePhotoShowsWholeOnTheCanvas() throws Exception {
        activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        // 96 by 72 is a 4:3 photo, unlike the 3:2 photos the other tests use.
        Photos.pickFromGallery(activity, R.id.fetch_photo1, Photos.jpeg("one.jpg", 96, 72, RED, GREEN));
        Photos.pickFromGallery(activity, R.id.fetch_photo2, Photos.jpeg("two.jpg", 96, 72, BLUE, WHITE));
        click(R.id.fetch_paint_blend);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        View area = activity.findViewById(R.id.drawing_view), draw = drawView();
        assertTrue(draw.getTop() >= 0 && draw.getBottom() <= area.getHeight());
        // The canvas keeps the photo's 4:3 ratio, to within a pixel, and fits inside the area
        // vertically.
        assertEquals(draw.getWidth() * 3 / 4f, draw.getHeight(), 1);
    }

    @Test
    public void turningThePhoneWhileTheScreenStartsStartsItAgain() throws Exception {
        activity = Photos.withTwoPhotos();
        click(R.id.fetch_paint_blend);
        // Recreating during start-up must not leave the start-up dialog showing.
        activity.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** No control turns the mirror on; the view's own switch stands in for one. */
    @Test
    public void theMirroredStrokeFollowsTheStrokeFlipped() throws Exception {
        open();
        // Mirror mode is switched on directly on the view, with a small brush.
        drawView().setHorizonMirror(true);
        drag(R.id.rediousbar, 0.2f);
        View draw = drawView();
        int w = draw.getWidth(), h = draw.getHeight();
        // A V-shaped stroke, down then up; the checks sample points where the stroke or its
        // flipped copy should, or should not, have painted.
        touch(draw, MotionEvent.ACTION_DOWN, 0.1f * w, 0.2f * h);
        touch(draw, MotionEvent.ACTION_MOVE, 0.3f * w, 0.8f * h);
        touch(draw, MotionEvent.ACTION_MOVE, 0.5f * w, 0.2f * h);
        touch(draw, MotionEvent.ACTION_UP, 0.5f * w, 0.2f * h);

        assertPixels(next(), 144, 208, BLUE, 144, 112, BLUE, 144, 64, RED);
    }

    @Test
    public void aFailedExportSaysSo() throws Exception {
        open();
        // Runs the export task inline, so its toast exists when checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A file where the export folder goes.
        new File(Environment.getExternalStorageDirectory(), "DrawingNew").createNewFile();
        drawView().exportImage(true, false);
        Photos.idle();
        assertEquals("Cannot save image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesThePreviewThenAsksBeforeLeavingTheScreen() throws Exception {
        open();
        next();
        click(R.id.maskblend_back);
        // The first Back hides the preview and shows the paint canvas again.
        assertEquals(View.GONE, activity.findViewById(R.id.resultDisplayImageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chroma_paint).getVisibility());

        click(R.id.maskblend_back);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The second Back asks first; once confirmed, the fragment is removed and the fetching
        // screen's button shows again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MaskBlend"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fetch_paint_blend).getVisibility());
    }

    @Test
    public void paintBlendNeedsTwoPhotos() throws Exception {
        activity = Photos.startApp();
        Photos.openFetchPhoto(activity);
        Photos.pickFromGallery(activity, R.id.fetch_photo1, Photos.jpeg("one.jpg", 96, 64, RED, GREEN));
        click(R.id.fetch_paint_blend);
        assertEquals("Please select two images", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MaskBlend"));
    }

    /** The mask's alpha weighs the first image against the second; reverse weighs them the other way. */
    @Test
    public void chromaBlendWeighsByTheMaskAlpha() {
        // Worked example: first is (200, 100, 50) and second is (0, 0, 250). A mask alpha of 0
        // gives second, 0xFF gives first, and 0x33, which is 0.2, gives 0.2 of first plus 0.8 of
        // second: (40, 20, 210), or 0xFF2814D2.
        Bitmap first = row(0xFFC86432, 0xFFC86432, 0xFFC86432), second = row(0xFF0000FA, 0xFF0000FA, 0xFF0000FA);
        Bitmap mask = row(0, 0xFF000000, 0x33000000), dest = row(0, 0, 0);
        NativeChromaPaint.chromaBlend(first, second, mask, dest, 3, 1, false);
        assertArrayEquals(new int[]{0xFF0000FA, 0xFFC86432, 0xFF2814D2}, Photos.pixels(dest));
        // Reversed weighting: alpha 0x33 gives 0.8 of first plus 0.2 of second, (160, 80, 90), or
        // 0xFFA0505A.
        NativeChromaPaint.chromaBlend(first, second, mask, dest, 3, 1, true);
        assertArrayEquals(new int[]{0xFFC86432, 0xFF0000FA, 0xFFA0505A}, Photos.pixels(dest));
    }

    /** Chooses the two photos, taps Paint blend and waits out the screen's start. */
    private void open() throws Exception {
        activity = Photos.withTwoPhotos();
        click(R.id.fetch_paint_blend);
        // Two seconds of idling let the fragment finish starting before any touch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the screen, turns the size bar up and paints across the middle with the pencil it starts with. */
    private void paintTheMiddle() throws Exception {
        open();
        drag(R.id.rediousbar, 1);
        stroke(0.1f, 0.5f, 0.9f, 0.5f);
    }

    private DrawView drawView() {
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.drawing_view);
        // The drawing view is taken as the last child of drawing_view, so it is whatever was added
        // there last.
        return (DrawView) main.getChildAt(main.getChildCount() - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs the handler's posted work, such as dialogs, previews and
        // fragment transactions.
        Photos.idle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        Photos.idle();
    }

    private Bitmap next() {
        click(R.id.maskblend_next);
        // Returns the preview bitmap, so callers can sample its pixels.
        return Photos.shown(activity, R.id.resultDisplayImageView);
    }

    /** Drags a finger over the drawing between two points given as fractions of its size. */
    private void stroke(float x0, float y0, float x1, float y1) {
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.drawing_view);
        View draw = main.getChildAt(main.getChildCount() - 1);
        // Fails clearly if the last child is not exactly a DrawView, instead of touching some
        // other view.
        assertEquals(DrawView.class, draw.getClass());
        int w = draw.getWidth(), h = draw.getHeight();
        touch(draw, MotionEvent.ACTION_DOWN, x0 * w, y0 * h);
        // Ten equal MOVE steps between the end points. For 0.1 to 0.9, step i is at 0.1 + 0.08i of
        // the width.
        for (int i = 1; i <= 10; i++) {
            touch(draw, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w, (y0 + (y1 - y0) * i / 10) * h);
        }
        touch(draw, MotionEvent.ACTION_UP, x1 * w, y1 * h);
        Photos.idle();
    }

    /** Drags the bar's thumb to the fraction of its range and lets go. */
    private void drag(int id, float fraction) {
        View bar = activity.findViewById(id);
        // Worked example: a 200-pixel bar with 10 pixels of padding on each side, at fraction 0.5,
        // gives x = 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A DOWN and UP at the same spot places the thumb there and lets go, which fires the
        // stop-tracking callback.
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        Photos.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both taken from the current uptime, as the framework expects for
        // a fresh gesture.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event can be recycled once dispatch has returned.
        event.recycle();
    }

    /** Checks x, y, colour triples of the bitmap. */
    private static void assertPixels(Bitmap bitmap, int... xyColour) {
        // Reads the arguments three at a time; a length that is not a multiple of three would
        // overrun the array.
        for (int i = 0; i < xyColour.length; i += 3) {
            Photos.assertColor(xyColour[i + 2], bitmap.getPixel(xyColour[i], xyColour[i + 1]));
        }
    }

    private static Bitmap row(int... colours) {
        Bitmap bitmap = Bitmap.createBitmap(colours.length, 1, Bitmap.Config.ARGB_8888);
        // Row bitmaps built this way, with height 1, match the width 3 and height 1 passed to
        // chromaBlend.
        bitmap.setPixels(colours, 0, colours.length, 0, 0, colours.length, 1);
        return bitmap;
    }
}
