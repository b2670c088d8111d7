/*
 * Blends two shared images from MainActivity into one result, through a mask the user either
 * paints on a DrawView or builds by picking a colour on the overlay image. onCreateView takes
 * working copies of both images and wires the controls, and a one-second timer then calls init(),
 * which fits the images to the drawing area and sets up the canvas or the picker for the current
 * chromaMode. init() runs again on swap, on the smart switch and on a mode change, so each of
 * these restarts the canvas or picker. Picks and tolerance changes run createMask in the
 * background, which leaves its result in applyChromaMask. Next works in two steps: the first press
 * renders the full-size blend into dest and previews it, the second hands dest to
 * MainActivity.resultantImage and opens the share screen; Back leaves the preview, or after a
 * prompt pops the back stack.
 */
package com.brinodex.instafusion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinodex.instafusion.helper.Brush;
import com.brinodex.instafusion.helper.DrawView;
import com.brinodex.instafusion.helper.Utils;
import com.brinodex.instamaskandblend.NativeChromaPaint;
import com.threekkapps.library.bitmap.JniBitmap;

public class MaskBlendFragment extends Fragment implements View.OnClickListener {
    /**
     * Mode codes kept in chromaMode; the field is static, so the last mode set outlives this
     * fragment instance, though onCreateView puts it back to paint.
     */
    private static final int CHROMA_MODE_PAINT = 101;
    private static final int CHROMA_MODE_PICK = 102;
    private static int chromaMode = CHROMA_MODE_PAINT;


    /**
     * Brush colour as an "#AARRGGBB" string; the opacity bar rewrites only its alpha byte and
     * keeps the rest white.
     */
    String color = "#FFFFFFFF";
    /**
     * Brush size as given to DrawView.setBrush; the size bar sets it to its progress plus one, so
     * it never falls to zero.
     */
    int size = 1;
    /**
     * Remembered brush, so a size change keeps the pencil or eraser the user chose.
     */
    int brushID = Brush.ROUND_BLUR_BRUSH_2;
    /**
     * Working copies of the two images at their resizedImage size; swap exchanges them and init()
     * only reads fresh copies of them.
     */
    Bitmap src1 = null;
    Bitmap overlay1 = null;
    /**
     * Kept so init() can move the size bar back.
     */
    SeekBar sizeBar = null;
    /**
     * Current state of the picked overlay at fitted size; a smart pick replaces it with the filled
     * result, so later picks start from earlier ones, while a plain pick reads it without changing
     * it.
     */
    Bitmap bitmapChroma;
    /**
     * Full-size blend shown in the preview; non-null means the preview is on screen, which is how
     * Back and Next choose their step.
     */
    Bitmap dest;
    DrawView drawView;
    /**
     * True while src1 and overlay1 are exchanged against resizedImage1 and resizedImage2; Next
     * uses it to choose the full-size source and to swap the paths for sharing.
     */
    boolean isSwaped;
    /**
     * Kept as fields so onDestroyView can cancel a pending init() and close its dialog.
     */
    CountDownTimer initTimer;
    ProgressDialog initProgress;

    /**
     * chromaReplaceColor is the ARGB pixel picked last; tolerance starts at 50, is set by the
     * tolerance bar, bounds the per-channel colour difference in plain mode and is passed to the
     * fill in smart mode.
     */
    int chromaReplaceColor, tolerance = 50;
    /**
     * Snapshot a smart fill starts from, taken at each pick so a tolerance change redoes the fill
     * from the same state.
     */
    Bitmap beforeChroma;
    /**
     * Last mask createMask made; Next blends with it in pick mode.
     */
    Bitmap applyChromaMask;
    /**
     * Pixel position of the last pick, reused when only the tolerance changes.
     */
    Point point = new Point();

    /**
     * Set once the user touches the canvas or picks a colour; leaving pick mode asks for
     * confirmation only while it is true.
     */
    boolean isChromaApplyed;
    /**
     * Mirrors the smart switch and chooses between the flood fill and the colour match in
     * createMask.
     */
    boolean isSmart;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Records this screen with the application's analytics tracker once the activity exists.
        Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Blend Pack 4 Fragment");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Utils.logger("create");

        final View v = inflater.inflate(R.layout.fragment_mask_blend, container, false);

        // A view made again on the way back from sharing starts unswapped, so the swap goes back,
        // and with it the paths that Next swapped for the share screen.
        if (isSwaped) {
            isSwaped = false;
            String temp = MainActivity.imagePath1;
            MainActivity.imagePath1 = MainActivity.imagePath2;
            MainActivity.imagePath2 = temp;
        }

        // Copies are taken in MainActivity's own order, since any swap state was just undone
        // above.
        src1 = MainActivity.resizedImage1.copy(Config.ARGB_8888, true);
        overlay1 = MainActivity.resizedImage2.copy(Config.ARGB_8888, true);
        // The dialog stays up until the timer's onFinish has run init().
        initProgress = ProgressDialog.show(getActivity(), null, "Initialize..");
        // Delay initialisation so the drawing area has been laid out
        initTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // init() sizes everything from the drawing area's width and height, which are only
                // non-zero once the view has been laid out.
                init();
                initProgress.dismiss();
            }
        }.start();

        ((SeekBar) v.findViewById(R.id.opacbar))
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The progress becomes the alpha byte of color as two hex digits; values
                        // under 16 get a leading zero, so 10 gives "#0a" and then "#0affffff",
                        // while 200 gives "#c8ffffff". Any new opacity switches back to the pencil
                        // brush.
                        int progr = seekBar.getProgress();
                        String alphaHex;
                        if (seekBar.getProgress() < 16) {

                            alphaHex = "#0" + Integer.toHexString(progr);
                        } else {
                            alphaHex = "#" + Integer.toHexString(progr);
                        }

                        color = alphaHex + "ffffff";

                        drawView.setBrush(Brush.ROUND_BLUR_BRUSH_2, color, size);
                        brushID = Brush.ROUND_BLUR_BRUSH_2;

                        v.findViewById(R.id.pencil).setSelected(true);

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }
                });
        sizeBar = ((SeekBar) v.findViewById(R.id.rediousbar));
        sizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 gives size 1; the brush kept in brushID is reapplied with the current
                // colour.
                size = seekBar.getProgress() + 1;
                v.findViewById(R.id.pencil).setSelected(true);
                drawView.setBrush(brushID, color, size);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        // getView() is still null here because this method has not yet returned the view, so only
        // the mode field changes and setPaintChroma skips its visibility changes.
        setChromaMode(CHROMA_MODE_PAINT);
        v.findViewById(R.id.paint_chroma).setOnClickListener(this);
        v.findViewById(R.id.blend_swap).setOnClickListener(this);
        v.findViewById(R.id.maskblend_back).setOnClickListener(this);
        v.findViewById(R.id.maskblend_next).setOnClickListener(this);
        v.findViewById(R.id.undo).setOnClickListener(this);
        v.findViewById(R.id.pencil).setOnClickListener(this);
        v.findViewById(R.id.pencil).setSelected(true);
        v.findViewById(R.id.eraser).setOnClickListener(this);
        v.findViewById(R.id.clear).setOnClickListener(this);
        v.findViewById(R.id.redo).setOnClickListener(this);
        ((SwitchCompat) v.findViewById(R.id.smart_switch))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final Tracker t = ((InstafusionApplication) getActivity().getApplication())
                                .getTracker(InstafusionApplication.TrackerName.APP_TRACKER);
                        // init() rebuilds the picker or canvas, so earlier picks are dropped from
                        // the screen when the switch changes.
                        isSmart = isChecked;
                        if (isSmart) {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Pick_Smart_Mode_On")
                                    .setLabel("In Blend 4 Fragment").setValue(1).build());
                        } else {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Pick_Smart_Mode_Off")
                                    .setLabel("In Blend 4 Fragment").setValue(1).build());
                        }
                        init();
                    }
                });

        ((SeekBar) v.findViewById(R.id.tollarence_bar))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A new tolerance reruns createMask at the stored point, so the same pick
                        // is redone with the new limit.
                        tolerance = seekBar.getProgress();
                        new createMask().execute();
                    }
                });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init() needs this view, so a tick still pending is called off with its dialog; a view
        // made again starts its own.
        initTimer.cancel();
        initProgress.dismiss();
    }

    /**
     * Rebuilds the editing surface for chromaMode from src1 and overlay1: both are scaled to fit
     * the drawing area and then either layered under a fresh DrawView or shown in the picker. It
     * resets isChromaApplyed and must run after layout.
     */
    private void init() {

        final Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        isChromaApplyed = false;
        final View v = getView();
        assert v != null;
        final RelativeLayout main = ((RelativeLayout) v.findViewById(R.id.drawing_view));
        Utils.logger("Main: " + main.getWidth() + " " + main.getHeight());
        // Fresh copies leave src1 and overlay1 at their own size, so a later init() scales from
        // them again.
        final Bitmap[] src = {src1.copy(Bitmap.Config.ARGB_8888, true)};
        Bitmap overlay = overlay1.copy(Bitmap.Config.ARGB_8888, true);

        float newWidth, newHeight;
        // Fit the image into the drawing area, keeping its aspect ratio
        if (src[0].getWidth() * main.getHeight() > src[0].getHeight() * main.getWidth()) {
            newWidth = main.getWidth();
            // The product is worked out in int before being stored as a float, so it is truncated:
            // a 1000x333 image in an 800x800 area takes the width branch and gives newWidth 800
            // and newHeight 800*333/1000 = 266, not 266.4.
            newHeight = main.getWidth() * src[0].getHeight() / src[0].getWidth();
        } else {
            newHeight = main.getHeight();
            newWidth = main.getHeight() * src[0].getWidth() / src[0].getHeight();
        }

        src[0] = Utils.getResizedBitmap(src[0], Math.round(newWidth), Math.round(newHeight));
        // The overlay is stretched to the same box, so its own aspect ratio is not kept.
        Bitmap fittedOverlay = Utils.getResizedBitmap(overlay, Math.round(newWidth), Math.round(newHeight));

        switch (chromaMode) {
            case CHROMA_MODE_PAINT:

                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Mode_paint").setLabel("In Blend 4 Fragment")
                        .setValue(1).build());
                // Drops the DrawView a previous init() added, so the new canvas is not stacked on
                // an old one.
                int count = main.getChildCount();
                for (int i = 0; i < count; i++) {
                    View vDraw = main.getChildAt(i);
                    if (vDraw instanceof DrawView) {
                        main.removeView(vDraw);
                    }
                }

                drawView = new DrawView(getActivity());
                drawView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Marks the mask as edited on any touch; returning false leaves the touch
                        // for DrawView to draw with.
                        isChromaApplyed = true;
                        return false;
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(newWidth), Math.round(newHeight));
                // The canvas is centred over the fitted image.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                main.addView(drawView, layoutParams);
                // The background shows the source in full with the overlay at alpha 102 of 255,
                // about 40%, so both stay visible while painting; it is only a guide, as Next
                // reads the mask from drawView.getDrawBitmap().
                Bitmap bitmap = Bitmap.createBitmap(Math.round(newWidth), Math.round(newHeight), Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint p = new Paint();
                p.setFilterBitmap(true);
                canvas.drawBitmap(src[0], 0, 0, p);
                p.setAlpha(102);
                canvas.drawBitmap(fittedOverlay, 0, 0, p);
                drawView.setBackgroundBitmap(bitmap);
                drawView.invalidate();
                drawView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                // Moves the size bar back to 1; the size field itself changes only in
                // onStopTrackingTouch.
                sizeBar.setProgress(1);
                break;

            case CHROMA_MODE_PICK:
                // The tolerance bar stays hidden until the first pick, since it only reruns an
                // existing pick.
                v.findViewById(R.id.tollarence_bar_layout).setVisibility(View.INVISIBLE);
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Mode_Pick").setLabel("In Blend 4 Fragment")
                        .setValue(1).build());

                final Context context = getActivity();
                ImageView imageView = (ImageView) v.findViewById(R.id.pickImageView);
                imageView.setImageBitmap(fittedOverlay);

                // Both start as the fitted overlay, so the first pick reads and fills the unedited
                // image.
                beforeChroma = fittedOverlay.copy(Config.ARGB_8888, true);
                bitmapChroma = fittedOverlay.copy(Config.ARGB_8888, true);

                imageView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Work happens on ACTION_UP, and returning true below for every event
                        // keeps this listener receiving the gesture up to its end; a lift with
                        // more than one pointer is ignored.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (event.getPointerCount() > 1) {
                                return false;
                            }
                            showTolarenceBar();
                            final ProgressDialog pb = ProgressDialog.show(context, null, "Processing");

                            // Touch coordinates are used directly as pixel positions in
                            // bitmapChroma.
                            int xx = (int) event.getX();
                            int yy = (int) event.getY();

                            if (xx < 1 | yy < 1) {
                                xx = (int) event.getX(0);
                                yy = (int) event.getY(0);
                            }

                            // A touch past the bitmap's right or bottom edge falls back to pixel
                            // (0, 0) rather than reading outside it.
                            if (xx >= bitmapChroma.getWidth() || yy >= bitmapChroma.getHeight()) {
                                xx = 0;
                                yy = 0;
                            }

                            chromaReplaceColor = bitmapChroma.getPixel(xx, yy);

                            // The snapshot and point are stored before createMask starts, since
                            // its worker thread reads both.
                            beforeChroma = bitmapChroma.copy(Config.ARGB_8888, true);
                            point.x = xx;
                            point.y = yy;

                            // execute returns at once, so pb closes right away; createMask shows
                            // its own dialog until the mask is done.
                            new createMask().execute();

                            isChromaApplyed = true;
                            pb.dismiss();

                        }
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Shown after the first pick so tolerance changes have a point to rerun; does nothing without
     * a view.
     */
    private void showTolarenceBar() {
        Utils.logger("SHOW BAR");
        final View v = getView();
        if (v != null)
            v.findViewById(R.id.tollarence_bar_layout).setVisibility(View.VISIBLE);

    }

    /**
     * Dispatches the toolbar buttons by id; each branch logs its own analytics event.
     */
    @Override
    public void onClick(View vclick) {
        final View v = getView();
        final Tracker t =
                ((InstafusionApplication) getActivity().getApplication()).getTracker(
                        InstafusionApplication.TrackerName.APP_TRACKER);
        assert v != null;
        switch (vclick.getId()) {
            case R.id.blend_swap:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Swap").setLabel("In Blend 4 Fragment").setValue(1)
                        .build());
                // The images are exchanged through copies and init() rebuilds the surface, so a
                // painted mask or picks on the old pair are discarded.
                isSwaped = !isSwaped;
                Bitmap bm = src1.copy(Config.ARGB_8888, true);
                src1 = overlay1.copy(Config.ARGB_8888, true);
                overlay1 = bm.copy(Config.ARGB_8888, true);
                init();
                break;
            case R.id.maskblend_back:

                // A non-null dest means the preview is showing, so Back first returns to editing
                // with the mask kept; only with no preview does it ask to leave.
                if (dest != null) {
                    ImageView preview = (ImageView) v.findViewById(R.id.resultDisplayImageView);
                    preview.setVisibility(View.GONE);
                    v.findViewById(R.id.blend_swap).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.tabBar).setVisibility(View.VISIBLE);


                    // Clearing dest makes the next press of Next render again from the current
                    // mask.
                    dest = null;
                    switch (chromaMode) {
                        case CHROMA_MODE_PAINT:
                            v.findViewById(R.id.chroma_paint).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.resultDisplayImageView).setVisibility(View.GONE);

                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Paint_Back_FromPreview")
                                    .setLabel("In Blend 4 Fragment").setValue(1).build());
                            break;
                        case CHROMA_MODE_PICK:
                            v.findViewById(R.id.chroma_picker).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.resultDisplayImageView).setVisibility(View.GONE);

                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Pick_Back_FromPreview").setLabel("In Blend 4 Fragment").setValue(1).build());
                            break;

                    }


                } else {
                    showBackPrompt();

                }
                break;
            case R.id.maskblend_next:
                // First press renders at full size and previews; a second press, with dest set,
                // hands off to sharing.
                if (dest == null) {

                    ImageView preview = (ImageView) v.findViewById(R.id.resultDisplayImageView);
                    v.findViewById(R.id.blend_swap).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.tabBar).setVisibility(View.GONE);

                    Bitmap src, overlay;
                    // The full-size source follows the swap state so it matches src1; the overlay
                    // is stretched to the source's size, so the bitmaps passed to the blend share
                    // one width and height.
                    if (isSwaped) {
                        src = MainActivity.resizedImage2.copy(Config.ARGB_8888, true);
                        overlay = Utils.getResizedBitmap(MainActivity.resizedImage1, src.getWidth(), src.getHeight());
                    } else {
                        src = MainActivity.resizedImage1.copy(Config.ARGB_8888, true);
                        overlay = Utils.getResizedBitmap(MainActivity.resizedImage2, src.getWidth(), src.getHeight());
                    }
                    dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
                    Bitmap mask = null;
                    switch (chromaMode) {
                        case CHROMA_MODE_PAINT:
                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Paint_Load_Preview").setLabel("In Blend 4 Fragment").setValue(1).build());
                            // The painted mask, made at the fitted size, is scaled up to the
                            // source size; in this mode the overlay goes first in the call and the
                            // flag is false.
                            mask = Utils.getResizedBitmap(drawView.getDrawBitmap(), src.getWidth(), src.getHeight());
                            NativeChromaPaint.chromaBlend(overlay, src, mask, dest, src.getWidth(), src.getHeight(), false);

                            v.findViewById(R.id.chroma_paint).setVisibility(View.GONE);
                            break;
                        case CHROMA_MODE_PICK:
                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                    .setAction("Blend_Pack_4_Pick_Load_Preview").setLabel("In Blend 4 Fragment").setValue(1).build());
                            // The picked mask is scaled the same way; here the source goes first
                            // and the flag is true, the reverse of paint mode.
                            mask = Utils.getResizedBitmap(applyChromaMask, src.getWidth(), src.getHeight());
                            NativeChromaPaint.chromaBlend(src, overlay, mask, dest, src.getWidth(), src.getHeight(), true);
                            v.findViewById(R.id.chroma_picker).setVisibility(View.GONE);
                            break;
                    }

                    preview.setVisibility(View.VISIBLE);
                    preview.setImageBitmap(dest);

                } else {
                    // The paths are swapped to match the blended order; onCreateView swaps them
                    // back when the view is made again with isSwaped still set.
                    if (isSwaped) {
                        String temp = MainActivity.imagePath1;
                        MainActivity.imagePath1 = MainActivity.imagePath2;
                        MainActivity.imagePath2 = temp;
                    }
                    MainActivity.resultantImage = dest;
                    t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                            .setAction("Blend_Pack_4_To_Effects").setLabel("In Blend 4 Fragment").setValue(1).build());
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, new ShareFragment(), "Share")
                            .addToBackStack("Share").commit();
                    // dest is cleared after the hand-off so the next press of Next renders afresh.
                    dest = null;
                }

                break;

            case R.id.paint_chroma:

                // Acts only when leaving another mode; the confirmation guards a switch that would
                // drop an edited mask.
                if (chromaMode != CHROMA_MODE_PAINT) {
                    if (isChromaApplyed) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle(null);
                        builder1.setMessage("All effects would be lost. Are you sure?");
                        builder1.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        setChromaMode(CHROMA_MODE_PAINT);
                                        init();
                                    }
                                });

                        builder1.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else {
                        setChromaMode(CHROMA_MODE_PAINT);
                        init();
                    }
                }

                break;

            case R.id.undo:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Paint_undo").setLabel("In Blend 4 Fragment").setValue(1).build());
                drawView.undo();
                break;
            case R.id.pencil:

                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Paint_Pencil").setLabel("In Blend 4 Fragment").setValue(1).build());


                // drawView is null until init() has run.
                if (drawView != null)
                    drawView.setBrush(Brush.ROUND_BLUR_BRUSH_2, color, size);
                brushID = Brush.ROUND_BLUR_BRUSH_2;
                v.findViewById(R.id.opacbar_seekbar_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.eraser).setSelected(false);
                vclick.setSelected(true);

                break;
            case R.id.eraser:

                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Paint_eraser").setLabel("In Blend 4 Fragment").setValue(1).build());

                if (drawView != null)
                    drawView.setBrush(Brush.SIMPLE_ERASER_BRUSH, "#FFFFFFFF", size);
                brushID = Brush.SIMPLE_ERASER_BRUSH;
                v.findViewById(R.id.opacbar_seekbar_layout).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.pencil).setSelected(false);
                vclick.setSelected(true);

                break;

            case R.id.clear:

                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle(null);
                builder1.setMessage("All effects would be lost. Are you sure?");
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                        .setAction("Blend_Pack_4_Paint_clear").setLabel("In Blend 4 Fragment").setValue(1).build());
                                // Clearing resets the canvas and its undo/redo history;
                                // isChromaApplyed is reset only in paint mode, where the canvas is
                                // the mask.
                                if (chromaMode == CHROMA_MODE_PAINT) {
                                    isChromaApplyed = false;
                                }
                                drawView.resetCanvas();
                                drawView.undoRedoReset();
                                drawView.invalidate();
                            }
                        });

                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                        .setAction("Blend_Pack_4_Paint_Clear_cancel").setLabel("In Blend 4 Fragment").setValue(1).build());
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();


                break;
            case R.id.redo:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                        .setAction("Blend_Pack_4_Paint_redo").setLabel("In Blend 4 Fragment").setValue(1).build());
                drawView.redo();
                break;
        }
    }

    /**
     * Builds the pick-mode mask off the UI thread from point, beforeChroma, bitmapChroma and
     * tolerance, and shows the result in pickImageView when done. Smart mode fills from the picked
     * point through JniBitmap; plain mode clears pixels anywhere in the image whose colour is
     * close to the picked one.
     */
    public class createMask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        Bitmap colored;
        Bitmap bitmap;
        View v;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), null, "Processing");
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The picker image is updated only while this task's dialog is still up.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (v != null) {
                    if (isSmart) {
                        ((ImageView) v.findViewById(R.id.pickImageView)).setImageBitmap(bitmap);
                    } else {
                        ((ImageView) v.findViewById(R.id.pickImageView)).setImageBitmap(colored);
                        // Cleared pixels are transparent, so the blue background shows where the
                        // mask removed colour.
                        v.findViewById(R.id.pickImageView).setBackgroundColor(Color.BLUE);
                    }

                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no view the task does nothing and leaves the mask fields as they were.
            v = getView();
            if (v != null) {
                if (isSmart) {
                    // 0 is fully transparent black, what a cleared pixel reads as, so a pick on an
                    // already cleared pixel starts no fill.
                    if (chromaReplaceColor != 0) {
                        bitmap = beforeChroma.copy(Config.ARGB_8888, true);

                        // The fill colour 0x00ff0000 has alpha 0; the result replaces
                        // bitmapChroma, so the next pick builds on this fill, and becomes the mask
                        // for Next.
                        JniBitmap.floodFill(bitmap, point.x, point.y, 0x00ff0000, tolerance);
                        bitmapChroma = bitmap.copy(Config.ARGB_8888, true);

                        applyChromaMask = bitmap.copy(Config.ARGB_8888, true);

                    }
                } else {

                    Bitmap mask;
                    mask = bitmapChroma;
                    // Channels are split out of the packed ARGB int; alpha plays no part in the
                    // match.
                    int selectedColor = mask.getPixel(point.x, point.y);
                    int sG = (0x0000ff00 & selectedColor) >> 8;
                    int sR = (0x00ff0000 & selectedColor) >> 16;
                    int sB = (0x000000ff & selectedColor);
                    colored = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                    Canvas c = new Canvas(colored);
                    c.drawBitmap(bitmapChroma, 0, 0, null);
                    // Clear every pixel whose colour is within tolerance of the picked colour
                    for (int x = 0; x < mask.getWidth(); x++) {

                        for (int y = 0; y < mask.getHeight(); y++) {
                            int g = (mask.getPixel(x, y) & 0x0000ff00) >> 8;
                            int r = (mask.getPixel(x, y) & 0x00ff0000) >> 16;
                            int b = (mask.getPixel(x, y) & 0x000000ff);
                            // Each channel difference must be below tolerance: with a pick of
                            // (200,100,50) and tolerance 50, a pixel (230,80,60) differs by 30, 20
                            // and 10 and is cleared, while (250,100,50) differs by 50 in red and
                            // stays; tolerance 0 clears nothing.
                            if (Math.abs(sR - r) < tolerance && Math.abs(sG - g) < tolerance && Math.abs(sB - b) < tolerance) {
                                colored.setPixel(x, y, Color.TRANSPARENT);
                            }
                        }
                    }
                    // bitmapChroma is left unchanged in this mode, so plain picks do not build on
                    // each other; each starts from the same image.
                    applyChromaMask = colored.copy(Config.ARGB_8888, true);

                }
            }
            return null;
        }
    }

    /**
     * Stores the mode and shows its controls; any value other than CHROMA_MODE_PICK shows the
     * paint controls.
     */
    private void setChromaMode(int mode) {
        chromaMode = mode;

        switch (chromaMode) {
            case CHROMA_MODE_PICK:
                setPickChroma();
                break;
            default:
                setPaintChroma();
                break;
        }
    }

    private void setPaintChroma() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.chroma_paint).setVisibility(View.VISIBLE);
            v.findViewById(R.id.chroma_picker).setVisibility(View.GONE);
            // The paint-mode button is highlighted while this mode is active.
            v.findViewById(R.id.paint_selected_display).setBackgroundColor(getResources().getColor(R.color.modesBtnPressedColor));
        }

    }

    private void setPickChroma() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.chroma_paint).setVisibility(View.GONE);
            v.findViewById(R.id.chroma_picker).setVisibility(View.VISIBLE);
            // A transparent background removes the paint‑mode highlight.
            v.findViewById(R.id.paint_selected_display).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Asks before leaving, since popping the back stack discards the mask and every edit made
     * here.
     */
    private void showBackPrompt() {

        final Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(null);
        builder1.setMessage("All effects would be lost. Are you sure?");
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                .setAction("Blend_Pack_4_Back_To_Blend").setLabel("In Blend 4 Fragment").setValue(1).build());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment")
                                .setAction("Blend_Pack_4_Back_Cancel").setLabel("In Blend 4 Fragment").setValue(1).build());
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
