/*
 * Lets the user pick one of 35 glass overlays from a horizontal strip and blends the chosen one
 * onto the shared input image off the UI thread. Setup runs in three steps: onCreate reads the
 * starting mode, onCreateView wires the buttons and the hold-to-compare handler, and
 * onActivityCreated copies MainActivity.resizedImage1 into workingBitmap, builds the strip and
 * clicks the starting item. Each strip click marks its thumbnail and starts a GenerateGlassBlend
 * task. That task reads workingBitmap, scales the chosen overlay to the same size, passes both
 * pixel arrays to NativeGlass.doBlend and publishes the output in tempBitmap. Apply makes
 * tempBitmap the new base, so later blends stack, and Next hands it on as
 * MainActivity.resultantImage.
 */
package com.brinodex.instafusion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinodex.instafusion.glassblend.NativeGlass;
import com.brinodex.instafusion.helper.Utils;

public class GlassBlendFragment extends Fragment implements View.OnClickListener {
    /**
     * Ratio of screen width to a 480 px reference, set in onActivityCreated before the strip is
     * built; for example, a 1080 px wide screen gives 2.25.
     */
    private float scaleX;
    /**
     * 1-based overlay index: strip item N-1 carries tag "mode_N" and doInBackground handles case
     * N, so the valid values run from 1 to 35.
     */
    private int selectedMode = 1;

    /**
     * Base image for every blend. It is a mutable ARGB_8888 copy, so resizedImage1 stays unchanged
     * for the compare button; Apply replaces it with tempBitmap.
     */
    private Bitmap workingBitmap;
    /**
     * Latest blend output, assigned only in onPostExecute, so it stays null until the first task
     * finishes.
     */
    private Bitmap tempBitmap;
    private ImageView imageView;
    /**
     * Strip item that is currently shown shrunk, kept so the next selection can restore its size.
     */
    private View lastModeView = null;

    /**
     * Thumbnails in strip order; entry i gets tag mode_(i+1), so its position must match the
     * overlay case with that number in doInBackground.
     */
    private int[] DRAWABLES_UNLOCKED = {R.drawable.abstract_icon, R.drawable.angled, R.drawable.angledice28, R.drawable.basics, R.drawable.casey,
            R.drawable.checkers35, R.drawable.coiled33, R.drawable.concave, R.drawable.cubicle, R.drawable.designer, R.drawable.dicy, R.drawable.disk22,
            R.drawable.dominoe, R.drawable.horizon, R.drawable.infinite34, R.drawable.looptic, R.drawable.orb, R.drawable.parade30, R.drawable.perimetric,
            R.drawable.perspective, R.drawable.polysphere23, R.drawable.ringtic, R.drawable.seathe32, R.drawable.skewish, R.drawable.incline, R.drawable.slant, R.drawable.squarish,
            R.drawable.tunnelbox25, R.drawable.twist24, R.drawable.unfold26, R.drawable.upright, R.drawable.window, R.drawable.wired31, R.drawable.worm_hole, R.drawable.wrap29};

    /**
     * Pixels taken off the selected thumbnail's width and height to mark it as chosen.
     */
    private int RESIZEFACTOR = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve passed parameters
        if (getArguments() != null) {
            // Falls back to mode 1 when the key is absent from the arguments.
            selectedMode = getArguments().getInt("selectedMode", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up from the inflated root here, because getView() only returns this
        // root after onCreateView has returned.
        View v = inflater.inflate(R.layout.fragment_glass_blend, container, false);

        imageView = (ImageView) v.findViewById(R.id.glass_imageView);

        /* Attach listeners */
        v.findViewById(R.id.glass_back).setOnClickListener(this);
        v.findViewById(R.id.glass_apply).setOnClickListener(this);
        v.findViewById(R.id.glass_next).setOnClickListener(this);
        v.findViewById(R.id.glass_help).setOnClickListener(this);
        v.findViewById(R.id.glass_help_view).setOnClickListener(this);
        v.findViewById(R.id.glass_home).setOnClickListener(this);
        ImageButton compareBtn = (ImageButton) v.findViewById(R.id.glass_compare);
        // While pressed, the button shows the untouched input; on release it shows the latest
        // blend. Returning true claims the gesture at ACTION_DOWN, which is what lets this
        // listener receive the matching ACTION_UP.
        compareBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView.setImageBitmap(MainActivity.resizedImage1);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    imageView.setImageBitmap(tempBitmap);
                }
                return true;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Screen Width
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Calculate scaling factor
        scaleX = width / 480f;
        // Initialise the working bitmap from resized image1 bitmap copy
        workingBitmap = MainActivity.resizedImage1.copy(Bitmap.Config.ARGB_8888, true);
        // Must run after scaleX is assigned, because thumbnail sizes are derived from it. The
        // simulated click below finds its item by tag, so it needs the strip built first, and a
        // selectedMode outside 1 to 35 finds no view.
        initializeBottomBar();
        // Simulate a click for initial mode selection
        if (getView() != null)
            getView().findViewWithTag("mode_" + selectedMode).performClick();

        // Logs the thumbnail count, which is 35 for the array above.
        Utils.logger("Size is " + DRAWABLES_UNLOCKED.length);
    }

    private void initializeBottomBar() {
        if (getView() == null)
            return;
        LinearLayout modesLayout = (LinearLayout) getView().findViewById(R.id.glass_modes);
        // Square thumbnail edge scaled from an 80 px reference. At scaleX 2.25 this gives 180 px,
        // with a right margin of 11 px (5 × 2.25 = 11.25, truncated).
        final int ITEM_SIZE = (int) (80 * scaleX);
        for (int i = 0; i < DRAWABLES_UNLOCKED.length; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            lp.rightMargin = (int) (5 * scaleX);
            iv.setLayoutParams(lp);
            iv.setBackgroundResource(DRAWABLES_UNLOCKED[i]);
            iv.setOnClickListener(modesClickListener);
            // This tag is the only link between a thumbnail and its mode; modesClickListener
            // parses it and onActivityCreated searches for it.
            iv.setTag("mode_" + (i + 1));
            modesLayout.addView(iv);
        }
    }

    /**
     * Click listener for all Modes list items
     */
    private View.OnClickListener modesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode tags are of type: mode_1, mode_2..
            String tag = v.getTag().toString();
            // Takes the digits after the first underscore, for example "mode_12" becomes 12.
            selectedMode = Integer.parseInt(tag.substring(tag.indexOf("_") + 1));
            Utils.logger("Selected Mode = " + selectedMode);
            // The previous item is restored before the new one shrinks. For example, a 180 px item
            // drops to 160. If the same item is tapped again, lastModeView is v, so it grows to
            // 180 and shrinks back to 160, staying marked.
            if (lastModeView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastModeView.getLayoutParams();
                lp.width += RESIZEFACTOR;
                lp.height += RESIZEFACTOR;
                lastModeView.setLayoutParams(lp);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.width -= RESIZEFACTOR;
            lp.height -= RESIZEFACTOR;
            v.setLayoutParams(lp);
            // Remembered so the next click can undo this shrink. Every click, repeats included,
            // then launches a new GenerateGlassBlend with its own progress dialog.
            lastModeView = v;

            /* Start async task */
            new GenerateGlassBlend().execute(selectedMode);
        }
    };

    @Override
    public void onClick(View view) {
        // One handler serves all six buttons registered in onCreateView, told apart by view id.
        switch (view.getId()) {
            case R.id.glass_back:
                /* Show back prompt */
                showBackPrompt();
                break;
            case R.id.glass_apply:
                // Both fields now reference the same Bitmap, with no copy made. The next mode
                // selection therefore blends onto this result instead of the original image.
                workingBitmap = tempBitmap;
                Utils.toast(getActivity(), "Glass Blend Applied");
                break;
            case R.id.glass_next:
                // Passes the current blend to ShareFragment through a static field. The
                // transaction is added to the back stack, so pressing back returns here.
                MainActivity.resultantImage = tempBitmap;
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShareFragment(), "Share").addToBackStack("Share").commit();
                break;
            case R.id.glass_help:
                if (getView() != null) {
                    getView().findViewById(R.id.glass_help_view).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.glass_help_view:
                // The help overlay is its own click target and hides itself when tapped.
                view.setVisibility(View.GONE);
                break;
            case R.id.glass_home:
                // Replaces this screen without a back-stack entry, unlike Next.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SplashFragment(), "Splash").commit();
                break;
        }
    }

    /**
     * Asks for confirmation before leaving. Only Yes pops the back stack and returns to the
     * previous fragment; No just closes the dialog.
     */
    private void showBackPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);
        builder.setMessage("All effects would be lost. Are you sure?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread on either side of doInBackground, which
     * runs on a worker thread; the dialog field carries the progress dialog between the two
     * UI-thread steps.
     */
    private class GenerateGlassBlend extends AsyncTask<Integer, Void, Bitmap> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Shown before any work starts, so the user sees progress while the overlay is decoded
            // and blended.
            dialog = ProgressDialog.show(getActivity(), null, "Processing");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Closes the dialog only if it is still showing, then the result replaces the preview.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Stored so that Apply, Next and releasing the compare button all use this output.
            tempBitmap = result;
            imageView.setImageBitmap(tempBitmap);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            // Stays null unless the mode matches one of the cases below.
            Bitmap changed = null;

            // The base size sets both the overlay scale and the array sizes. For example,
            // 1080×1080 gives 1,166,400 ints per array, about 4.7 MB each, for three arrays.
            int w = workingBitmap.getWidth();
            int h = workingBitmap.getHeight();

            int[] basePixels = new int[w * h];
            int[] overlayPixels = new int[w * h];
            int[] result = new int[w * h];

            // A row stride equal to the width packs the rows with no gaps, so pixel (x, y) sits at
            // index y*w + x.
            workingBitmap.getPixels(basePixels, 0, workingBitmap.getWidth(), 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());

            // Takes the single mode passed to execute.
            int mode = params[0];

            // Each case decodes its overlay resource and scales it to w×h with filtering, so both
            // arrays line up pixel for pixel. There is no default case, so a mode outside 1 to 35
            // leaves changed null.
            switch (mode) {
                case 1:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_abstract), w, h, true);
                    break;
                case 2:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_angled), w, h, true);
                    break;
                case 3:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_angledice), w, h, true);
                    break;
                case 4:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_basics), w, h, true);
                    break;
                case 5:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_casey), w, h, true);
                    break;
                case 6:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_checkers), w, h, true);
                    break;
                case 7:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_coiled), w, h, true);
                    break;
                case 8:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_concave), w, h, true);
                    break;
                case 9:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_cubicle), w, h, true);
                    break;
                case 10:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_designer), w, h, true);
                    break;
                case 11:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_dicy), w, h, true);
                    break;
                case 12:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_disk), w, h, true);
                    break;
                case 13:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_dominoe), w, h, true);
                    break;
                case 14:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_horizon), w, h, true);
                    break;
                case 15:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_infinite), w, h, true);
                    break;
                case 16:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_looptic), w, h, true);
                    break;
                case 17:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_orb), w, h, true);
                    break;
                case 18:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_parade), w, h, true);
                    break;
                case 19:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_perimetric), w, h, true);
                    break;
                case 20:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_perspective), w, h, true);
                    break;
                case 21:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_polysphere), w, h, true);
                    break;
                case 22:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_ringtic), w, h, true);
                    break;
                case 23:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_swathe), w, h, true);
                    break;
                case 24:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_skewish2), w, h, true);
                    break;
                case 25:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_skewish1), w, h, true);
                    break;
                case 26:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_slant), w, h, true);
                    break;
                case 27:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_squarish), w, h, true);
                    break;
                case 28:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_tunnelbox), w, h, true);
                    break;
                case 29:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_twist), w, h, true);
                    break;
                case 30:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_unfold), w, h, true);
                    break;
                case 31:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_upright), w, h, true);
                    break;
                case 32:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_window), w, h, true);
                    break;
                case 33:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_wired), w, h, true);
                    break;
                case 34:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_wormhole), w, h, true);
                    break;
                case 35:
                    changed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.overlay_wrap), w, h, true);
                    break;
            }

            // Reads the overlay in the same packed layout as basePixels, so equal indices refer to
            // the same pixel position.
            changed.getPixels(overlayPixels, 0, w, 0, 0, w, h);

            // The native call combines the two arrays into result for the same w and h, with a
            // fixed factor of 0.8.
            NativeGlass.doBlend(basePixels, overlayPixels, result, w, h, 0.8f);
            // The output is written back into the scaled overlay bitmap, which becomes the
            // returned image, since its own pixels are no longer needed.
            changed.setPixels(result, 0, w, 0, 0, w, h);

            return changed;
        }
    }
}
