/*
 * Lets the user stack and reorder image layers in a PhotoAdjustmentView before blending, then
 * writes two flattened snapshots back to MainActivity's static images. initialize seeds the view
 * with copies of MainActivity.resizedImage1 and resizedImage2 and one thumbnail each, and up to
 * two more images can come from the camera or gallery. For added images,
 * ImageChooserManager.choose starts the pick, onActivityResult submits the result, and
 * onImageChosen adds the layer and its thumbnail on the UI thread. Thumbnail ids double as layer
 * positions and are renumbered on each tap so the selected layer always holds the highest id.
 * onResume and onPause load and unload the view's images as a pair.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.brinodex.instafusion.helper.Utils;
import com.brinodex.instafusion.photoadjustment.PhotoAdjustmentView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdjustmentActivity extends ActionBarActivity implements ImageChooserListener,
        View.OnClickListener {
    /**
     * Screen size in pixels, used for the view's scale factor and for thumbnail sizing against a
     * 480x800 baseline.
     */
    private int height;
    private int width;
    /**
     * chooserType and filePath are saved across recreation so the chooser can be rebuilt when a
     * pick result arrives after the activity was recreated.
     */
    private int chooserType;
    private String filePath;
    private ImageChooserManager imageChooserManager;
    private PhotoAdjustmentView photoSorter;
    private ProgressDialog pickProgress;
    /**
     * Filled by hideFirstImage then hideSecondImage during onNextBtn; index 0 and 1 become
     * resizedImage1 and resizedImage2.
     */
    private List<Bitmap> snapshots = new ArrayList<Bitmap>();
    /**
     * Number of images added so far; it is also the id and tag given to the next thumbnail, so ids
     * run 0, 1, 2, 3.
     */
    private int imageCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_adjustment);
        getSupportActionBar().hide();
        findViewById(R.id.pa_help).setOnClickListener(this);
        findViewById(R.id.pa_help_view).setOnClickListener(this);
        findViewById(R.id.pa_home).setOnClickListener(this);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_adjustment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Only successful pick or capture results reach the chooser; a cancelled or failed pick
        // just closes the loading dialog shown in fromGallery or fromCamera.
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // After recreation the manager field is null, so it is rebuilt from the saved chooser
            // type and path before submit.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, i);
        } else {
            if (pickProgress != null && pickProgress.isShowing()) {
                pickProgress.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Home clears the stack back to MainActivity; the help button shows an overlay that
            // hides itself when tapped.
            case R.id.pa_home:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            case R.id.pa_help:
                findViewById(R.id.pa_help_view).setVisibility(View.VISIBLE);
                break;
            case R.id.pa_help_view:
                view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoSorter.loadImages(this);
    }

    @Override
    protected void onPause() {
        photoSorter.unloadImages();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // DPAD center selects the bottom layer through its thumbnail and is always consumed; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            findViewById(R.id.pa_thum_view).findViewById(0).performClick();
        else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onRestoreInstanceState; filePath may be null if no pick has
        // started.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initialize() {
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        photoSorter = new PhotoAdjustmentView(this);
        // Copies are mutable ARGB_8888 bitmaps, so the view works on its own images rather than
        // MainActivity's statics. Each thumbnail is added before imageCounter is increased, so the
        // two starting thumbnails get ids 0 and 1.
        Bitmap image1 = MainActivity.resizedImage1.copy(Bitmap.Config.ARGB_8888, true);
        photoSorter.addImages(image1);
        addThumbnail(image1);
        imageCounter++;
        Bitmap image2 = MainActivity.resizedImage2.copy(Bitmap.Config.ARGB_8888, true);
        photoSorter.addImages(image2);
        addThumbnail(image2);
        imageCounter++;
        // Images are added before scaleFactor and init run; the measure, layout and
        // buildDrawingCache steps then give the view a size and a cache that hideFirstImage and
        // hideSecondImage later read.
        photoSorter.scaleFactor(width, height);
        photoSorter.init(this);
        photoSorter.setBackgroundColor(Color.TRANSPARENT);
        photoSorter.setDrawingCacheEnabled(true);
        photoSorter.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        photoSorter.layout(0, 0, photoSorter.getMeasuredWidth(), photoSorter.getMeasuredHeight());
        photoSorter.buildDrawingCache(true);
        LinearLayout layout = (LinearLayout) findViewById(R.id.pa_customlayout);
        layout.addView(photoSorter);
    }

    /**
     * Adds another Thumbnail to the ThumView Layout. It contains a imageview.
     * Same as the bitmap is passed.
     *
     * @param bitmap - The bitmap of the image
     */
    private void addThumbnail(Bitmap bitmap) {
        Utils.logger("imageCounter: " + imageCounter);
        // Example: a 1080x1920 screen gives x = 2.25 and y = 2.4, so thumbnails are (int)(42*2.4)
        // = 100 px square, with 22 px side margins and 11 px padding.
        float x = width / 480f;
        float y = height / 800f;
        LinearLayout thumView = (LinearLayout) findViewById(R.id.pa_thum_view);
        int viewHeight = (int) (42 * y);
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewHeight,
                viewHeight, 0.5f);
        layoutParams.setMargins((int) (10 * x), 0, (int) (10 * x), 0);
        iv.setLayoutParams(layoutParams);
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, viewHeight, viewHeight, true);
        iv.setBackgroundColor(Color.TRANSPARENT);
        iv.setImageBitmap(thumb);
        // The id equals imageCounter, which at this point is also the highest id among the
        // thumbnails, so the click below keeps its id, marks it red and selects the new layer.
        iv.setTag(imageCounter);
        iv.setOnClickListener(new OnSelectedImageChange());
        iv.setId(imageCounter);
        iv.setPadding((int) (5 * x), (int) (5 * x), (int) (5 * x), (int) (5 * x));
        thumView.addView(iv);
        iv.performClick();
    }

    /**
     * Hides the First Image From the Photo Sorter
     */
    public void hideFirstImage() throws NullPointerException {
        // Draw status is 1, or 3 when four images are loaded. The snapshot goes after any earlier
        // entries in snapshots.
        int stat = 1;
        if (imageCounter == 4) {
            stat = 3;
        }
        photoSorter.setDrawStatus(stat);
        photoSorter.invalidate();
        // getDrawingCache returns null when no cache can be built, and the copy then throws the
        // NullPointerException that onNextBtn catches.
        Bitmap b = Bitmap.createBitmap(photoSorter.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true));
        snapshots.add(b);
    }

    /**
     * Hides the Second Image
     */
    public void hideSecondImage() throws NullPointerException {
        // Status 2 pairs with 1 from hideFirstImage; with four images the pair is 3 and 4 instead,
        // and with two or three images it stays 1 and 2.
        int stat = 2;
        if (imageCounter == 4) {
            stat = 4;
        }
        photoSorter.setDrawStatus(stat);
        photoSorter.invalidate();
        Bitmap b = Bitmap.createBitmap(photoSorter.getDrawingCache());
        snapshots.add(b);
    }

    /**
     * On Confirming the Photo Sorting
     *
     * @param v - The View
     */
    public void onNextBtn(View v) {
        try {
            Intent resultIntent = new Intent();
            // Clearing first makes the snapshots just captured sit at indexes 0 and 1.
            snapshots.clear();
            hideFirstImage();
            hideSecondImage();
            // The cache is disabled once both snapshots exist and re-enabled in the failure paths
            // so a retry can capture again.
            photoSorter.setDrawingCacheEnabled(false);
            MainActivity.resizedImage1 = snapshots.get(0).copy(Bitmap.Config.ARGB_8888, true);
            MainActivity.resizedImage2 = snapshots.get(1).copy(Bitmap.Config.ARGB_8888, true);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
            photoSorter.setDrawingCacheEnabled(true);
            Utils.toast(getApplicationContext(), "Something went wrong! Please try again");
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            photoSorter.setDrawingCacheEnabled(true);
            Utils.toast(getApplicationContext(), "Low Memory Error! Please free memory and try again");
        }
    }

    /**
     * Function to swap the image layers
     *
     * @param v - The View
     */
    public void onSwapBtn(View v) {
        // Clicking the second-highest id makes that thumbnail the top one. Example with two
        // images: ids 0 and 1, and tapping id 0 swaps them, so each press alternates the top two
        // layers.
        findViewById(R.id.pa_thum_view).findViewById(imageCounter - 2).performClick();
    }

    /**
     * Call back method for Cancel Button
     *
     * @param v - The View
     */
    public void onBackBtn(View v) {
        // MainActivity's images are left untouched on cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Adds More Photo on the layer
     *
     * @param v - The View
     */
    public void onAddMoreBtn(View v) {
        // The activity starts with two images, so at most two more can be picked before the toast
        // appears.
        if (imageCounter < 4)
            showPrompt();
        else {
            Utils.toast(this, "Max 4 images can be added");
        }
    }

    //--------------------------Ask user for choose from image from Camera or Gallery----
    private class Item {
        String text;
        int icon;

        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private void showPrompt() {
        final Item[] items = {
                new Item("From Camera", R.drawable.ic_action_camera_dark),
                new Item("From Gallery", R.drawable.ic_action_view_as_grid_dark),
                new Item("Cancel", 0)
        };

        ListAdapter adapter = new ArrayAdapter<Item>(
                getApplicationContext(),
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // User super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                tv.setTextColor(Color.BLACK);
                // Put the icon drawable on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Max 4 images can be added")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The item index follows the items array: 0 camera, 1 gallery, 2 cancel.
                        if (item == 0)
                            fromCamera();
                        else if (item == 1)
                            fromGallery();
                        else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Function to choose image from gallery
     */
    private void fromGallery() {
        // chooserType is set before choose so a save during the pick records the right type;
        // ".FusionTemp" is the folder SplashFragment clears and recreates.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_PICK_PICTURE, ".FusionTemp", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // The loading dialog stays up until onImageChosen, onError or a non-OK result in
            // onActivityResult dismisses it, or until the catch below does.
            pickProgress = ProgressDialog.show(PhotoAdjustmentActivity.this, null, "Loading Image ...");
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            if (pickProgress != null && pickProgress.isShowing()) {
                pickProgress.dismiss();
            }
            Utils.toast(getApplicationContext(), "Something went wrong! Please try again");
        }

    }

    /**
     * Function to choose image from camera
     */
    private void fromCamera() {
        // Same flow as fromGallery, only with the capture request type.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_CAPTURE_PICTURE, ".FusionTemp", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            pickProgress = ProgressDialog.show(PhotoAdjustmentActivity.this, null, "Loading Image ...");
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            if (pickProgress != null && pickProgress.isShowing()) {
                pickProgress.dismiss();
            }
            Utils.toast(getApplicationContext(), "Something went wrong! Please try again");
        }
    }

    private void reinitializeImageChooser() {
        // Rebuilds the manager with the saved type; reinitialize passes back the saved path so
        // submit can resolve the result.
        imageChooserManager = new ImageChooserManager(this, chooserType, ".FusionTemp", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    // ---------------------------------------------------------------------------------------//

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {

        // runOnUiThread posts the work to the UI thread, where the dialog, view and thumbnail
        // strip are changed. A null image only closes the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (pickProgress != null && pickProgress.isShowing()) {
                    pickProgress.dismiss();
                }

                if (chosenImage != null) {
                    Utils.logger(chosenImage.getFilePathOriginal());
                    Bitmap image = Utils.getScaledBitmap(getApplicationContext(), chosenImage.getFilePathOriginal());
                    // The layer is added and init runs before addThumbnail, so the thumbnail's
                    // click can select the new layer; imageCounter is raised afterwards so the
                    // thumbnail takes the old count as its id.
                    image = Utils.adjustImage(image, chosenImage.getFilePathOriginal());
                    photoSorter.addImages(image);
                    photoSorter.init(getApplicationContext());
                    addThumbnail(image);
                    imageCounter++;
                    photoSorter.invalidate();
                }
            }
        });

    }

    @Override
    public void onError(final String s) {
        // Errors close the loading dialog and show the chooser's message; no layer is added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pickProgress != null && pickProgress.isShowing()) {
                    pickProgress.dismiss();
                }
                Utils.toast(getApplicationContext(), "Error: " + s);
            }
        });
    }

    /**
     * onClick event to each Thumbnail.
     * when trigger gives the current image the selected layer.
     */
    private class OnSelectedImageChange implements View.OnClickListener {
        /**
         * Handles the OnClick Events
         *
         * @param v - the view
         */
        @Override
        public void onClick(View v) {
            // The view's current id is the layer position passed to the view. Renumbering then
            // moves the tapped thumbnail to the top id and shifts higher ids down by one. Example
            // with ids 0, 1, 2 and a tap on 0: it becomes 2 and red, 1 becomes 0, and 2 becomes 1.
            int clickedId = v.getId();
            LinearLayout thumView = (LinearLayout) findViewById(R.id.pa_thum_view);
            try {
                photoSorter.selectLayerAtPossition(clickedId);
                int numberOfChild = thumView.getChildCount();
                for (int i = 0; i < numberOfChild; i++) {
                    View subView = thumView.getChildAt(i);
                    int id = subView.getId();
                    if (id < clickedId) {
                        subView.setId(id);
                        subView.setBackgroundColor(Color.TRANSPARENT);
                    } else if (id == clickedId) {
                        subView.setId(numberOfChild - 1);
                        subView.setBackgroundColor(Color.RED);
                    } else {
                        subView.setId(id - 1);
                        subView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
