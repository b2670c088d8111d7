/*
 * Robolectric tests of the home grid, the photo-fetching screen, BlendActivity's modes and sub
 * modes, the effects screen (FilterActivity), the photo booth (EditorActivity), the mask round
 * trip and how pickers behave when they fail or the screen is recreated. Each test builds a screen
 * with start, taps views by label or id through helpers that idle the looper afterwards, takes the
 * next started Intent with next, and starts the following screen from it, so images pass between
 * screens only as the Intent extras the shadow captured. Expected pictures are recomputed by
 * calling Unify, Finesse and Editor directly and compared pixel for pixel. AsyncTasks run inline
 * on the calling thread so their results are ready when idle returns.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brinodex.instafusion.helpers.Editor;
import com.brinodex.instafusion.helpers.Finesse;
import com.brinodex.instafusion.helpers.Unify;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The screens from other versions: home, fetching photos, blend, effects and photo booth. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Opaque ARGB colours used for the halves of the generated photos.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    /**
     * Index order matches the mode names in unify: Cocktail, Blendstrip, Mix, Midmix, Photoshop.
     */
    private static final int[] MODES = { R.id.see_through_btn, R.id.unistrip_btn, R.id.light_mex_btn, R.id.radial_btn, R.id.blend_btn };
    /**
     * Index order matches the sub mode names in unify; under the fifth mode the same five buttons
     * stand for Exclusion, ColorDodge, HardLight, Linear and Difference.
     */
    private static final int[] SUB_MODES = { R.id.normal_btn, R.id.softlight_btn, R.id.screen_btn, R.id.overlay_btn, R.id.multiply_btn };

    @Before
    public void runTasksInTurn() {
        // Running each AsyncTask's work through Runnable::run finishes it during execute, so tests
        // need no waiting loop.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup moves the screen through create, start and resume; the idle then lets posted work
        // finish before the test looks at it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Photos.idle();
        return activity;
    }

    /** Taps the view whose text or description is the label. */
    private static void click(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is tapped; a label that matches nothing throws
        // IndexOutOfBoundsException, which fails the test.
        views.get(0).performClick();
        Photos.idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Photos.idle();
    }

    /** Opens the action bar's overflow and taps the item with this title. */
    private static void menu(Activity activity, String title) {
        // More options is the content description of the action bar's overflow button; its popup
        // holds a ListView.
        click(activity, "More options");
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> items = new ArrayList<>();
        list.findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
        // performItemClick needs the adapter position, so it is looked up from the found row view
        // and also passed as the id.
        int position = list.getPositionForView(items.get(0));
        list.performItemClick(items.get(0), position, position);
        Photos.idle();
    }

    /** Taps the slot and the chooser's item (0 camera, 1 gallery). */
    private static void choose(Activity activity, int slot, int item) {
        click(activity, slot);
        // Item 0 of the chooser is the camera and 1 the gallery.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        Photos.idle();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // Fails with a NullPointerException if nothing was started, and with an assert if another
        // screen was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Forgets the screens started so far (the picker's too). */
    private static void forgetStarted(Activity activity) {
        // The empty loop just drains the shadow's queue of started intents.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static Bitmap decode(Intent intent, String name) {
        byte[] bytes = intent.getByteArrayExtra(name);
        // A missing extra gives null and throws here, which also fails the test.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** What BlendActivity gets from the fetching screen: a red|green and a blue|white photo. */
    private static Intent blendIntent(int mode) throws Exception {
        // modeSelected carries a button id; both photos are 48x32 JPEGs with differently coloured
        // halves.
        return new Intent().putExtra("modeSelected", mode)
                .putExtra("image1", Files.readAllBytes(Photos.jpeg("one.jpg", 48, 32, RED, GREEN).toPath()))
                .putExtra("image2", Files.readAllBytes(Photos.jpeg("two.jpg", 48, 32, BLUE, WHITE).toPath()));
    }

    /** Unify's blend of the mode and sub mode (indexes into MODES and SUB_MODES). */
    private static int[] unify(int mode, int subMode, Bitmap one, Bitmap two, int value) throws Exception {
        String[] subs = mode == 4 ? new String[] { "Exclusion", "ColorDodge", "HardLight", "Linear", "Difference" }
                : new String[] { "Normal", "Softlight", "Screen", "Overlay", "Multiply" };
        // For example mode 3 and sub mode 2 give MidmixScreenBlending, and mode 4 with sub mode 0
        // gives PhotoshopExclusionBlending.
        String name = new String[] { "Cocktail", "Blendstrip", "Mix", "Midmix", "Photoshop" }[mode] + subs[subMode] + "Blending";
        // The static Unify method is found by reflection and called with both bitmaps, the first
        // one's width and height, and the strength value.
        return Photos.pixels((Bitmap) Unify.class.getMethod(name, Bitmap.class, Bitmap.class, int.class, int.class, int.class)
                .invoke(null, one, two, one.getWidth(), one.getHeight(), value));
    }

    /** Answers the dialog on screen (the crop offer, "Are you sure?") with the button. */
    private static void answer(int button) {
        // button is one of DialogInterface's BUTTON_ constants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Photos.idle();
    }

    /** Answers the crop screen the caller started: drags over the given fractions of the view and saves. */
    private static void crop(Activity caller, float left, float top, float right, float bottom) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImage crop = start(CropImage.class, request);
        // The crop drag area is taken as the first child of the content view's first child.
        View view = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int w = view.getWidth(), h = view.getHeight();
        // Fractions are scaled by the view's size: a left of 0.6 on a 480-wide view starts the
        // drag at x 288.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left * w, top * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right * w, bottom * h, 0));
        click(crop, "Save");
        // The crop screen's result goes back to the caller as onActivityResult would deliver it.
        shadowOf(caller).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Photos.idle();
    }

    @Test
    public void homeButtonsStartFetchPhotosEffectsAndPhotoBoothFromTheGridAndThePhotoBoothResets() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        String[] labels = { "Blend", "Effects", "Photo booth" };
        Class<?>[] screens = { FetchPhotoActivity.class, FilterActivity.class, EditorActivity.class };
        Activity screen = null;
        // After the loop, screen is the photo booth, the last of the three.
        for (int i = 0; i < 3; i++) {
            click(home, labels[i]);
            Intent started = next(home, screens[i]);
            // Every screen started from the home grid is expected to carry from = grid.
            assertEquals("grid", started.getStringExtra("from"));
            screen = start(screens[i].asSubclass(Activity.class), started);
        }
        click(screen, "Reset");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming Reset on the photo booth is expected to start the fetching screen again.
        start(FetchPhotoActivity.class, next(screen, FetchPhotoActivity.class));
    }

    @Test
    public void fetchPhotosNeedsTwoPhotosOffersTheCropAndOpensBlendInTheModeWithBoth() throws Exception {
        FetchPhotoActivity fetch = start(FetchPhotoActivity.class, new Intent().putExtra("from", "grid"));
        Photos.pickFromGallery(fetch, R.id.imageView1, Photos.jpeg("one.jpg", 96, 64, RED, GREEN));
        // Declining the crop offer keeps the whole gallery photo in slot one.
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The picker's intent is drained so the later null check sees only what Radial starts.
        forgetStarted(fetch);
        click(fetch, "Radial");
        assertEquals("Please select two images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fetch).getNextStartedActivity());

        Photos.takeWithCamera(fetch, R.id.imageView2, Photos.jpeg("two.jpg", 96, 64, BLUE, WHITE));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The crop keeps 0.6 to 0.9 across and 0.45 to 0.55 down, inside the white right half, so
        // two's left edge is white.
        crop(fetch, 0.6f, 0.45f, 0.9f, 0.55f);
        click(fetch, "Radial");
        Intent blend = next(fetch, BlendActivity.class);
        // The extra carries the tapped mode button's id.
        assertEquals(R.id.radial_btn, blend.getIntExtra("modeSelected", 0));
        Bitmap one = decode(blend, "image1"), two = decode(blend, "image2");
        // The 96x64 photo one is expected to arrive resized to 480 wide with its red|green halves
        // in place.
        assertEquals(480, one.getWidth());
        Photos.assertColor(RED, one.getPixel(10, 10));
        Photos.assertColor(GREEN, one.getPixel(470, 10));
        Photos.assertColor(WHITE, two.getPixel(10, two.getHeight() / 2));
    }

    @Test
    public void blendShowsEachModeAndSubModeBlendsAgainOnSliderAndSwapAndHandsTheResultOn() throws Exception {
        Intent intent = blendIntent(R.id.see_through_btn);
        Bitmap one = decode(intent, "image1"), two = decode(intent, "image2");
        BlendActivity blend = start(BlendActivity.class, intent);
        for (int mode = 0; mode < 5; mode++) {
            click(blend, MODES[mode]);
            for (int sub = 0; sub < 5; sub++) {
                click(blend, SUB_MODES[sub]);
                // The main image must equal Unify's result at value 5, the strength expected
                // before the slider moves.
                assertArrayEquals(unify(mode, sub, one, two, 5), Photos.pixels(Photos.shown(blend, R.id.imageView3)));
                // Each sub mode button's background is a thumbnail of the same blend made from the
                // photos scaled to the thumbnail's size.
                Bitmap thumb = ((BitmapDrawable) blend.findViewById(SUB_MODES[sub]).getBackground()).getBitmap();
                int w = thumb.getWidth(), h = thumb.getHeight();
                assertArrayEquals(unify(mode, sub, Bitmap.createScaledBitmap(one, w, h, true),
                        Bitmap.createScaledBitmap(two, w, h, true), 5), Photos.pixels(thumb));
            }
        }
        SeekBar slider = (SeekBar) blend.findViewById(R.id.blend_slider);
        slider.setProgress(8);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to make
        // the blend run again.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Photos.idle();
        // The last buttons tapped were mode 4 and sub mode 4, so the expected blend is
        // PhotoshopDifferenceBlending at 8.
        assertArrayEquals(unify(4, 4, one, two, 8), Photos.pixels(Photos.shown(blend, R.id.imageView3)));
        click(blend, "Swap");
        Bitmap result = Photos.shown(blend, R.id.imageView3);
        // Swap exchanges the inputs, so the expected blend takes two before one.
        assertArrayEquals(unify(4, 4, two, one, 8), Photos.pixels(result));

        click(blend, "Done");
        Intent effects = next(blend, FilterActivity.class);
        assertEquals("blend", effects.getStringExtra("from"));
        // OrgWidth is the 48-pixel width of photo one.
        assertEquals(48, effects.getIntExtra("OrgWidth", 0));
        Photos.assertColor(result.getPixel(5, 5), decode(effects, "BlendedBitmap").getPixel(5, 5));
    }

    @Test
    public void effectsHandsTheBlendToFetchPhotosPhotoBoothAndShareAndWithoutAnImageToasts() throws Exception {
        BlendActivity blend = start(BlendActivity.class, blendIntent(R.id.see_through_btn));
        // The colour at (5, 5) follows the blend through each following screen.
        int colour = Photos.shown(blend, R.id.imageView3).getPixel(5, 5);
        click(blend, "Done");
        FilterActivity effects = start(FilterActivity.class, next(blend, FilterActivity.class));
        Photos.assertColor(colour, Photos.shown(effects, R.id.filter_image_view).getPixel(5, 5));

        click(effects, "Blend");
        // From effects, Blend is expected to open the fetching screen with the blend already in
        // slot one.
        FetchPhotoActivity fetch = start(FetchPhotoActivity.class, next(effects, FetchPhotoActivity.class));
        Photos.assertColor(colour, Photos.shown(fetch, R.id.imageView1).getPixel(5, 5));
        Photos.pickFromGallery(fetch, R.id.imageView2, Photos.jpeg("three.jpg", 96, 64, GREEN, WHITE));
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(fetch, "Blend");
        Photos.assertColor(colour, decode(next(fetch, BlendActivity.class), "image1").getPixel(5, 5));

        click(effects, "Photo booth");
        EditorActivity editor = start(EditorActivity.class, next(effects, EditorActivity.class));
        Photos.assertColor(colour, Photos.shown(editor, R.id.editorImageView).getPixel(5, 5));
        click(effects, "Share");
        Intent share = next(effects, ShareActivity.class);
        assertEquals(48, share.getIntExtra("OrgWidth", 0));
        Photos.assertColor(colour, decode(share, "BlendedBitmap").getPixel(5, 5));

        // An effects screen opened from the grid has no image yet.
        FilterActivity empty = start(FilterActivity.class, new Intent().putExtra("from", "grid"));
        forgetStarted(empty);
        // Each of the three buttons should only toast and start nothing.
        for (String label : new String[] { "Blend", "Photo booth", "Share" }) {
            click(empty, label);
            assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(empty).getNextStartedActivity());
        }
        click(empty, R.id.filter_image_view);
        Intent pick = shadowOf(empty).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/media/four.jpg");
        // The shadow content resolver serves this Uri from the generated file, standing in for the
        // gallery.
        shadowOf(empty.getContentResolver()).registerInputStream(uri,
                new FileInputStream(Photos.jpeg("four.jpg", 96, 64, BLUE, GREEN)));
        shadowOf(empty).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Photos.idle();
        click(empty, "Share");
        // The blue left half of the picked photo shows that Share hands on the picked image.
        Photos.assertColor(BLUE, decode(next(empty, ShareActivity.class), "BlendedBitmap").getPixel(10, 10));
    }

    @Test
    public void photoBoothEffectsEditsFramesAndCropChangeThePickedPhotoAndHandItOn() throws Exception {
        EditorActivity editor = start(EditorActivity.class, new Intent().putExtra("from", "grid"));
        Photos.pickFromGallery(editor, R.id.editorImageView, Photos.jpeg("one.jpg", 96, 64, RED, GREEN));
        Bitmap picked = Photos.shown(editor, R.id.editorImageView);
        Photos.assertColor(RED, picked.getPixel(10, 10));

        click(editor, "Finishing");
        click(editor, R.id.sub_finesse_button_7);
        // The seventh finishing button is expected to apply Finesse.Reverse at strength 5.
        assertArrayEquals(Photos.pixels(Finesse.Reverse(picked, 5)), Photos.pixels(Photos.shown(editor, R.id.editorImageView)));
        click(editor, "Editing");
        click(editor, R.id.sub_editor_button_2);
        Bitmap rotated = Editor.Rotate(picked);
        // The second editing button is expected to rotate the picture with Editor.Rotate.
        assertArrayEquals(Photos.pixels(rotated), Photos.pixels(Photos.shown(editor, R.id.editorImageView)));
        click(editor, R.id.sub_editor_button_4);
        SeekBar slider = (SeekBar) editor.findViewById(R.id.editor_seekBar);
        slider.setProgress(8);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Photos.idle();
        Bitmap brighter = Photos.shown(editor, R.id.editorImageView);
        // Brightness is applied to the rotated picture, not to the reversed one shown before
        // rotating.
        assertArrayEquals(Photos.pixels(Editor.brightness(rotated, 8)), Photos.pixels(brighter));
        // Apply keeps the brightness change, so the frame goes over the brighter picture.
        click(editor, "Apply");
        click(editor, "Frames");
        click(editor, R.id.sub_frames_button_1);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame1);
        assertArrayEquals(Photos.pixels(Editor.combineImages(frame, brighter)), Photos.pixels(Photos.shown(editor, R.id.editorImageView)));

        click(editor, "Editing");
        click(editor, R.id.sub_editor_button_1);
        // The crop keeps 0.3 to 0.7 across and 0.6 to 0.9 down of the framed picture.
        crop(editor, 0.3f, 0.6f, 0.7f, 0.9f);
        Bitmap cropped = Photos.shown(editor, R.id.editorImageView);
        // The cropped picture is expected to be scaled so its longer side is 480 pixels.
        assertEquals(480, Math.max(cropped.getWidth(), cropped.getHeight()));
        Photos.assertColor(Color.rgb(60, 255, 60), cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));

        click(editor, "Done");
        Intent share = next(editor, ShareActivity.class);
        Photos.assertColor(Color.rgb(60, 255, 60), decode(share, "BlendedBitmap").getPixel(10, 10));
        // OrgWidth and OrgHeight report the cropped size, not the first picked photo's size.
        assertEquals(cropped.getWidth(), share.getIntExtra("OrgWidth", 0));
        assertEquals(cropped.getHeight(), share.getIntExtra("OrgHeight", 0));
        click(editor, "Back");
        // Back asks for confirmation; yes is expected to start effects with the current picture.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent back = next(editor, FilterActivity.class);
        assertTrue(back.getBooleanExtra("hasImage", false));
        assertEquals(cropped.getHeight(), back.getIntExtra("height", 0));
        FilterActivity effects = start(FilterActivity.class, back);
        Photos.assertColor(Color.rgb(60, 255, 60), Photos.shown(effects, R.id.filter_image_view).getPixel(10, 10));
    }

    /** Needs MaskActivity's layout. */
    @Test
    public void blendMaskFromTheActionBarMenuRoundTripBlendsTheMaskedPhoto() throws Exception {
        Intent intent = blendIntent(R.id.see_through_btn);
        BlendActivity blend = start(BlendActivity.class, intent);
        // The Mask item sits in the action bar's overflow, so the bar has to be showing.
        assertTrue(blend.getActionBar().isShowing());
        menu(blend, "Mask");
        Intent request = shadowOf(blend).getNextStartedActivityForResult().intent;
        assertEquals(MaskActivity.class.getName(), request.getComponent().getClassName());
        MaskActivity mask = start(MaskActivity.class, request);
        click(mask, "Eraser");
        View paint = ((ViewGroup) mask.findViewById(R.id.mask_middle_layout)).getChildAt(0);
        // With the eraser chosen, a touch at (40, 40) paints on the mask view.
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        click(mask, "Done");
        // The mask screen's result goes back to BlendActivity the way onActivityResult would
        // deliver it.
        shadowOf(blend).receiveResult(request, shadowOf(mask).getResultCode(), shadowOf(mask).getResultIntent());
        Photos.idle();

        Bitmap masked = MainActivity.resizedImage1;
        // Afterwards photo one at the erased spot shows blue, the colour of photo two's left half.
        Photos.assertColor(BLUE, masked.getPixel(40, 40));
        // The shown blend is expected to use the masked photo, scaled to 48x32, as its first
        // input.
        assertArrayEquals(unify(0, 0, Bitmap.createScaledBitmap(masked, 48, 32, true), decode(intent, "image2"), 5),
                Photos.pixels(Photos.shown(blend, R.id.imageView3)));
    }

    @Test
    public void blendDoneAfterSwapMaskAndAgainHandsOnThePathAndOrientationOfThePhotoShownFirst() throws Exception {
        BlendActivity blend = start(BlendActivity.class, blendIntent(R.id.see_through_btn).putExtra("hqImage1", "one.jpg")
                .putExtra("hqImage2", "two.jpg").putExtra("orientation1", 1).putExtra("orientation2", 2));
        // After Swap, two.jpg is the photo shown first.
        click(blend, "Swap");
        menu(blend, "Mask");
        // A cancelled mask result must not undo the swap.
        shadowOf(blend).receiveResult(shadowOf(blend).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Done runs twice to check a second tap still reports two.jpg with orientation 2.
        for (int i = 0; i < 2; i++) {
            click(blend, "Done");
            Intent effects = next(blend, FilterActivity.class);
            assertEquals("two.jpg", effects.getStringExtra("HQImage1"));
            assertEquals(2, effects.getIntExtra("HQOrientation1", 0));
        }
    }

    @Test
    public void aPickerThatCannotStartClosesTheLoadingDialogAndSaysSo() {
        // With checkActivities on, starting an intent that no activity resolves throws, so both
        // the camera and the gallery pick fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity[] screens = { start(FetchPhotoActivity.class, new Intent().putExtra("from", "grid")),
                start(EditorActivity.class, new Intent().putExtra("from", "grid")) };
        int[] slots = { R.id.imageView1, R.id.editorImageView };
        for (int i = 0; i < 2; i++) {
            for (int item = 0; item < 2; item++) {
                choose(screens[i], slots[i], item);
                // After each failure the loading dialog is expected to be closed and the error
                // toast shown.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals("Something went wrong! Please try again", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void aCameraPhotoTakenWhileTheScreenIsRecreatedLandsInTheTappedSlot() throws Exception {
        File photo = Photos.jpeg("two.jpg", 96, 64, BLUE, WHITE);
        // This provider stands in for MediaStore, so the screen can look up the camera photo after
        // a capture.
        Robolectric.setupContentProvider(MainTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        Class<?>[] screens = { FetchPhotoActivity.class, EditorActivity.class };
        int[] slots = { R.id.imageView2, R.id.editorImageView };
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), new Intent().putExtra("from", "grid")).setup();
            choose(screen.get(), slots[i], 0);
            Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
            // The captured photo is placed where the provider's scanned file lives before the
            // result arrives.
            Files.copy(photo.toPath(), MainTest.MediaStoreProvider.scanned.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The screen is rebuilt between starting the camera and getting its result, so the
            // tapped slot has to survive recreation.
            screen.recreate();
            // The result carries no data Intent, so the screen has to find the photo without one.
            shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
            Photos.idle();
            Photos.assertColor(BLUE, Photos.shown(screen.get(), slots[i]).getPixel(10, 10));
        }
    }
}
