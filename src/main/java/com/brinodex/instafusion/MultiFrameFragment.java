/*
 * Runs a two-photo blend screen: the user picks one of two split layouts, shoots two photos in
 * turn with a GPUImage camera preview, then adjusts the blend and sends the result on. A layout is
 * chosen either by tapping a grid item or by pressing a layout button. Either way, the previous
 * frame view is removed, a new one is added over the preview, frameCase is set to 1 or 2 and the
 * photo count is reset. CameraLoader owns the open Camera and opens or releases it with the
 * fragment lifecycle and between shots. The picture callback fills the frame view's first bitmap,
 * then its second, and unlocks the blur slider and frame toggle. The finished bitmap is passed to
 * ShareFragment through MainActivity.resultantImage.
 */
package com.brinodex.instafusion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinodex.instafusion.gpuimage.CameraHelper;
import com.brinodex.instafusion.helper.RecyclerItemClickListener;
import com.brinodex.instafusion.helper.Utils;
import com.brinodex.multiframeblend.helper.HorinzontalTwoFrames;
import com.brinodex.multiframeblend.helper.VerticalTwoFrames;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class MultiFrameFragment extends Fragment implements View.OnClickListener
{
    private Context context;
    private GPUImage mGPUImage;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private List<FrameItem> frameItemList = new ArrayList<>();
    private CustomFrameSelection adapter;
    private RecyclerView recList;
    /**
     * Selects which frame view is live: 0 until a layout is picked, 1 for horinzontalTwoFrames, 2
     * for verticalTwoFrames. Every switch on it does nothing for 0, so the slider, frame toggle
     * and captures have no target before a layout is chosen.
     */
    int frameCase;
    HorinzontalTwoFrames horinzontalTwoFrames;
    VerticalTwoFrames verticalTwoFrames;
    /**
     * A new dialog is made for each accepted capture tap and dismissed at the end of the picture
     * callback.
     */
    ProgressDialog pb;
    /**
     * Degrees by which a captured JPEG is rotated. setUpCamera overwrites it with the display
     * orientation each time a camera opens, so 90 is used only until the first camera is set up.
     */
    int iOrientation = 90;

    /**
     * Set in setUpCamera to true when the open camera faces front; captures are then mirrored to
     * match the preview.
     */
    boolean iFlipHorizontal;
    /**
     * Toggled by the hide/show button before being passed to setShowPath, so the first tap passes
     * false.
     */
    boolean canHideFrame = true;
    /**
     * Captures taken into the current layout. It is reset to 0 on each layout pick and incremented
     * in the picture callback. Capture is accepted only below 2, and leaving for effects needs
     * exactly 2.
     */
    int numberOfphoto = 0;

    /**
     * Type codes accepted by flipImage; only FLIP_HORIZONTAL is used, for front-camera shots.
     */
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;
    /**
     * Nothing in this class sets it, so here it stays false and a blank split image is saved on
     * each layout pick.
     */
    boolean notFirstRun;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Sends one screen view to the analytics tracker each time the host activity is created.
        super.onActivityCreated(savedInstanceState);
        ////// Google Analytics ///////
        Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Blend Pack 5 Fragment");
        t.send(new HitBuilders.AppViewBuilder().build());
        ////////////////////
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_multi_frame, container, false);

        context = getActivity();
        //Set up the GPU preview and the camera loader; the camera itself is opened in onResume
        mGPUImage = new GPUImage(context);
        // GPUImage renders the camera preview into the layout's GLSurfaceView. CameraLoader later
        // passes each opened camera to mGPUImage.setUpCamera.
        mGPUImage.setGLSurfaceView((GLSurfaceView) view.findViewById(R.id.surfaceView));
        mCameraHelper = new CameraHelper(context);
        mCamera = new CameraLoader();

        // The list is a field that outlives the view, so clearing it keeps a second onCreateView
        // from doubling the two entries.
        frameItemList.clear();
        frameItemList.add(new FrameItem(R.drawable.blend_frame1, "Layout 1", false));
        frameItemList.add(new FrameItem(R.drawable.blend_frame2, "Layout 2", false));

        recList = (RecyclerView) view.findViewById(R.id.frame_itemList);
        recList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Two-column grid, so the two layouts sit side by side.
        GridLayoutManager glm = new GridLayoutManager(context, 2);
        recList.setLayoutManager(glm);

        adapter = new CustomFrameSelection(frameItemList);
        recList.setAdapter(adapter);

        // Item taps pick a layout by its label. The strings compared below must match those added
        // above, or the UI switches to capture mode with no frame view.
        recList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View viewChild, int position)
            {
                view.findViewById(R.id.frame_itemList).setVisibility(View.GONE);

                view.findViewById(R.id.select_layot_top_bar).setVisibility(View.GONE);
                view.findViewById(R.id.frame_blend_top_bar).setVisibility(View.VISIBLE);
                view.findViewById(R.id.blend_frame_btm_bar).setVisibility(View.VISIBLE);

                //Swap Views
                view.findViewById(R.id.blur_seekbar).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.on_capture_image).setVisibility(View.VISIBLE);

                //Hide Show frame button
                view.findViewById(R.id.hide_show_frame).setVisibility(View.INVISIBLE);

                // Only one camera means switchCamera would reopen the same id, so the button is
                // hidden.
                if (mCameraHelper.getNumberOfCameras() == 1)
                {
                    view.findViewById(R.id.switch_camera).setVisibility(View.GONE);
                }
                Utils.logger("NUMBER OF CAMERA: " + mCameraHelper.getNumberOfCameras());

                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.display_panel);

                // Removes every child of the display panel except the preview surface and the
                // list, which drops a frame view left from an earlier layout.
                int count = rl.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View vc = rl.getChildAt(i);
                    if (!(vc instanceof GLSurfaceView) && !(vc instanceof RecyclerView))
                    {
                        rl.removeView(vc);
                    }
                }

                if(!notFirstRun){
                    // Sized from the panel's current bounds, so the panel must already be laid
                    // out: Bitmap.createBitmap throws on a width or height of 0. The blank bitmap
                    // is saved, and its path is stored in MainActivity.splitpicImagePath.
                    Bitmap b = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
                    MainActivity.splitpicImagePath = Utils.saveImageAndGetPath("split", b);
                    Utils.logger(MainActivity.splitpicImagePath);
                }

                // "Layout 1" maps to frameCase 1 with a HorinzontalTwoFrames; "Layout 2" maps to
                // frameCase 2 with a VerticalTwoFrames. Each new view starts with no bitmaps.
                if (frameItemList.get(position).getName().equals("Layout 1"))
                {
                    Utils.logger("pack 1");
                    frameCase = 1;
                    numberOfphoto = 0; //set as first photo
                    horinzontalTwoFrames = new HorinzontalTwoFrames(context);
                    rl.addView(horinzontalTwoFrames, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                else if (frameItemList.get(position).getName().equals("Layout 2"))
                {
                    Utils.logger("pack 2");
                    frameCase = 2;
                    numberOfphoto = 0; //set as first photo
                    verticalTwoFrames = new VerticalTwoFrames(context);
                    rl.addView(verticalTwoFrames, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }));

        view.findViewById(R.id.blend_back).setOnClickListener(this);
        view.findViewById(R.id.load_frame).setOnClickListener(this);
        view.findViewById(R.id.blend_back_frame_select).setOnClickListener(this);
        view.findViewById(R.id.switch_camera).setOnClickListener(this);
        view.findViewById(R.id.load_ins).setOnClickListener(this);
        view.findViewById(R.id.video_link).setOnClickListener(this);
        view.findViewById(R.id.goto_to_effects).setOnClickListener(this);
        view.findViewById(R.id.on_capture_image).setOnClickListener(this);
        view.findViewById(R.id.hide_show_frame).setOnClickListener(this);
        view.findViewById(R.id.multiframe_ins).setOnClickListener(this);

        // The initial state shows the layout-selection bar and hides both capture bars until a
        // layout is chosen.
        view.findViewById(R.id.select_layot_top_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.frame_blend_top_bar).setVisibility(View.GONE);
        view.findViewById(R.id.blend_frame_btm_bar).setVisibility(View.GONE);

        // The help overlay starts hidden; the multiframe_ins click case hides it again.
        view.findViewById(R.id.multiframe_ins).setVisibility(View.GONE);
        view.findViewById(R.id.verticalFrame).setOnClickListener(this);
        view.findViewById(R.id.horizontalFrame).setOnClickListener(this);

        ((SeekBar) view.findViewById(R.id.blur_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // The blur is applied only when the thumb is released, not on each progress step. It
            // is then followed by invalidate so the frame view redraws with the new width.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                switch (frameCase)
                {
                    case 1:
                        Utils.logger("Val1: " + seekBar.getProgress());
                        horinzontalTwoFrames.setBlurWidth(seekBar.getProgress());
                        horinzontalTwoFrames.invalidate();
                        break;
                    case 2:
                        Utils.logger("Val: " + seekBar.getProgress());
                        verticalTwoFrames.setBlurWidth(seekBar.getProgress());
                        verticalTwoFrames.invalidate();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        // Opens the camera on every resume, whatever state it was left in; with no camera
        // available isRunning stays false.
        mCamera.onResume();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // releaseCamera dereferences mCameraInstance, so pausing is skipped when no camera is
        // open, for example after the second shot already released it.
        if (mCamera.isRunning())
        {
            mCamera.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View vClicked)
    {
        ////// Google Analytics ///////
        Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        ///////////////////////////////

        View v = getView();
        assert v != null;

        switch (vClicked.getId())
        {
            case R.id.blend_back:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Back").setLabel("In Blend 5 Fragment").setValue(1).build());
                // Back leaves the fragment by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // Shows the capture bars again over whatever frame view is already in the panel,
            // without building a new one.
            case R.id.load_frame:
                v.findViewById(R.id.select_layot_top_bar).setVisibility(View.GONE);
                v.findViewById(R.id.frame_blend_top_bar).setVisibility(View.VISIBLE);
                v.findViewById(R.id.blend_frame_btm_bar).setVisibility(View.VISIBLE);
                v.findViewById(R.id.frame_itemList).setVisibility(View.GONE);
                break;
            case R.id.blend_back_frame_select:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_BackTo_FrameChosing").setLabel("In Blend 5 Fragment").setValue(1).build());

                // Returning to layout choice removes the current frame view, so its bitmaps are
                // dropped with it.
                RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.display_panel);

                int count = rl.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View vc = rl.getChildAt(i);
                    if (!(vc instanceof GLSurfaceView) && !(vc instanceof RecyclerView))
                    {
                        rl.removeView(vc);
                    }
                }

                // After the second shot the camera is released, so it is reopened here for the
                // next layout.
                if (!mCamera.isRunning())
                {
                    mCamera.onResume();
                }

                v.findViewById(R.id.select_layot_top_bar).setVisibility(View.VISIBLE);
                v.findViewById(R.id.frame_blend_top_bar).setVisibility(View.GONE);
                v.findViewById(R.id.blend_frame_btm_bar).setVisibility(View.GONE);
                // The grid stays hidden; the select_mode panel is shown instead, and its
                // verticalFrame and horizontalFrame buttons lead to setUIOnLayoutSelect.
                v.findViewById(R.id.frame_itemList).setVisibility(View.GONE);
                v.findViewById(R.id.select_mode).setVisibility(View.VISIBLE);
                break;
            case R.id.switch_camera:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Camera_Switch").setLabel("In Blend 5 Fragment").setValue(1).build());
                // Cycles to the next camera id and reopens; see CameraLoader.switchCamera.
                mCamera.switchCamera();
                break;
            case R.id.video_link:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Video_Help").setLabel("In Blend 5 Fragment").setValue(1).build());
                // Hands a help video link to whatever app handles ACTION_VIEW.
                Intent videoLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/YHQLs_ftzG8"));
                startActivity(videoLink);
                break;
            case R.id.load_ins:
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Load_Help").setLabel("In Blend 5 Fragment").setValue(1).build());

                Intent tutorialActivity = new Intent(getActivity(), BlendTutorialActivity.class);
                // If the tutorial activity is already in the task, the activities above it are
                // cleared and that instance is brought forward instead of a second one being
                // stacked.
                tutorialActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(tutorialActivity);
                break;
            case R.id.goto_to_effects: //Go to share fragment after blending two images into one
                // Leaving for effects needs both photos in a chosen layout. frameCase picks the view
                // whose result is used.
                if (numberOfphoto == 2 && frameCase != 0)
                {
                    switch (frameCase)
                    {
                        case 1:
                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Vertical_Frame_To_Effcets").setLabel("In Blend 5 Fragment").setValue(1).build());

                            // The frame view's combined bitmap goes through Utils.getScaledBitmap
                            // into the static MainActivity.resultantImage, where ShareFragment
                            // reads it.
                            MainActivity.resultantImage = Utils.getScaledBitmap(horinzontalTwoFrames.getResultBitmap());
                            break;
                        case 2:
                            t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_horinzontal_Frame_To_Effects").setLabel("In Blend 5 Fragment").setValue(1).build());

                            MainActivity.resultantImage = Utils.getScaledBitmap(verticalTwoFrames.getResultBitmap());
                            break;
                    }
                    // Added to the back stack, so Back from the share screen returns here with the
                    // frame view and its photos intact.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShareFragment(), "Share").addToBackStack("Share").commit();
                }
                else
                {
                    Utils.toast(getActivity(), "Please take two images");
                }
                break;
            case R.id.verticalFrame:
            case R.id.horizontalFrame:
                setUIOnLayoutSelect(vClicked.getId());
                break;
            case R.id.hide_show_frame:
                // Flipped before use, so the analytics event and setShowPath both see the new
                // state.
                canHideFrame = !canHideFrame;
                if (canHideFrame)
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Hide_Frame_Bar").setLabel("In Blend 5 Fragment").setValue(1).build());
                }
                else
                {
                    t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Show_Frame_Bar").setLabel("In Blend 5 Fragment").setValue(1).build());
                }
                switch (frameCase)
                {
                    case 1:
                        horinzontalTwoFrames.setShowPath(canHideFrame);
                        break;
                    case 2:
                        verticalTwoFrames.setShowPath(canHideFrame);
                        break;
                }
                break;
            case R.id.on_capture_image:
                // Taps after the second photo, or while no camera could be opened, are ignored, and
                // no dialog is shown for them.
                if (numberOfphoto < 2 && mCamera.isRunning())
                {
                    // The dialog covers the time between the tap and the end of the picture
                    // callback, which dismisses it.
                    pb = new ProgressDialog(context);
                    pb.setMessage("Processing");
                    pb.show();

                    //Delay Image Capture to Auto Focus
                    if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    {
                        takePicture();
                    }
                    else
                    {
                        mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback()
                        {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera)
                            {
                                takePicture();
                            }
                        });
                    }
                }
                break;
            case R.id.multiframe_ins: //Hide the multiframe help view
                t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Hide_Help").setLabel("In Blend 5 Fragment").setValue(1).build());
                getView().findViewById(R.id.multiframe_ins).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Does the same switch to capture mode as a grid tap, but picks the layout by button id and
     * also hides the select_mode panel. It does nothing when the fragment has no view. The
     * verticalFrame button gives frameCase 1 with a HorinzontalTwoFrames; horizontalFrame gives
     * frameCase 2 with a VerticalTwoFrames.
     */
    private void setUIOnLayoutSelect(int id)
    {
        ////// Google Analytics ///////
        Tracker t = ((InstafusionApplication) getActivity().getApplication()).getTracker(
                InstafusionApplication.TrackerName.APP_TRACKER);
        ///////////////////////////////

        View view = getView();
        if (view != null)
        {
            view.findViewById(R.id.frame_itemList).setVisibility(View.GONE);

            view.findViewById(R.id.select_layot_top_bar).setVisibility(View.GONE);
            view.findViewById(R.id.frame_blend_top_bar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.blend_frame_btm_bar).setVisibility(View.VISIBLE);

            //Swap Views
            view.findViewById(R.id.blur_seekbar).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.on_capture_image).setVisibility(View.VISIBLE);
            //Hide Show frame button
            view.findViewById(R.id.hide_show_frame).setVisibility(View.INVISIBLE);

            view.findViewById(R.id.select_mode).setVisibility(View.GONE);

            if (mCameraHelper.getNumberOfCameras() == 1)
            {
                view.findViewById(R.id.switch_camera).setVisibility(View.GONE);
            }
            Utils.logger("NUMBER OF CAMERA: " + mCameraHelper.getNumberOfCameras());

            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.display_panel);

            int count = rl.getChildCount();
            for (int i = 0; i < count; i++)
            {
                View vc = rl.getChildAt(i);
                if (!(vc instanceof GLSurfaceView) && !(vc instanceof RecyclerView))
                {
                    rl.removeView(vc);
                }
            }

            // This uses the same blank panel-sized image as the grid path, with the same need for
            // a laid-out panel.
            if(!notFirstRun){
                Bitmap b = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
                MainActivity.splitpicImagePath = Utils.saveImageAndGetPath("split", b);
                Utils.logger(MainActivity.splitpicImagePath);
            }


            switch (id)
            {
                case R.id.verticalFrame:
                    Utils.logger("pack 1");
                    t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Vertical_Frame").setLabel("In Blend 5 Fragment").setValue(1).build());

                    frameCase = 1;
                    numberOfphoto = 0;
                    horinzontalTwoFrames = new HorinzontalTwoFrames(context);
                    rl.addView(horinzontalTwoFrames, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                case R.id.horizontalFrame:
                    Utils.logger("pack 2");
                    t.send(new HitBuilders.EventBuilder().setCategory("Load Fragment").setAction("Blend_Pack_5_Horinzontal_Frame").setLabel("In Blend 5 Fragment").setValue(1).build());

                    frameCase = 2;
                    numberOfphoto = 0;
                    verticalTwoFrames = new VerticalTwoFrames(context);
                    rl.addView(verticalTwoFrames, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
            }
        }

    }

    /**
     * Captures one photo and routes it by numberOfphoto: the first goes to the frame view's
     * setlBitmap, the second to setrBitmap. Each photo is scaled to the frame view's current size.
     * The callback uses the field pb, so a dialog must have been created before this is called.
     */
    private void takePicture()
    {
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                // The data arrives as the camera's JPEG bytes; decodeByteArray turns them into a
                // full-size bitmap.
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);

                Matrix mat = new Matrix();
                // Rotation is applied before halving. For example, with iOrientation 90 a
                // 4000x3000 shot becomes 3000x4000, then 1500x2000.
                mat.postRotate(iOrientation);
                mat.postScale(0.5f, 0.5f);

                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), mat, true);

                // Mirrors front-camera shots to match the flipped preview GPUImage was set up
                // with.
                if (iFlipHorizontal)
                {
                    picture = flipImage(picture, FLIP_HORIZONTAL);
                }

                // The count is raised before the checks, so the first shot sees 1 and the second
                // sees 2.
                numberOfphoto++;
                if (numberOfphoto == 1)
                {
                    switch (frameCase)
                    {
                        case 1:
                            horinzontalTwoFrames.setlBitmap(Bitmap.createScaledBitmap(picture, horinzontalTwoFrames.getWidth(), horinzontalTwoFrames.getHeight(), true));
                            break;
                        case 2:
                            verticalTwoFrames.setlBitmap(Bitmap.createScaledBitmap(picture, verticalTwoFrames.getWidth(), verticalTwoFrames.getHeight(), true));
                            break;
                    }
                    // Android's camera stops its preview after takePicture, so the camera is
                    // released and reopened to restart the preview for the second shot.
                    mCamera.onPause();
                    mCamera.onResume();
                }
                else if (numberOfphoto == 2)
                {
                    View v = getView();
                    assert v != null;

                    switch (frameCase)
                    {
                        case 1:
                            Utils.logger("set image 2");
                            horinzontalTwoFrames.setrBitmap(Bitmap.createScaledBitmap(picture, horinzontalTwoFrames.getWidth(), horinzontalTwoFrames.getHeight(), true));
                            // The second photo picks up the slider's current value, so the first
                            // render already uses it.
                            horinzontalTwoFrames.setBlurWidth(((SeekBar) v.findViewById(R.id.blur_seekbar)).getProgress());
                            horinzontalTwoFrames.invalidate();
                            break;
                        case 2:
                            verticalTwoFrames.setrBitmap(Bitmap.createScaledBitmap(picture, verticalTwoFrames.getWidth(), verticalTwoFrames.getHeight(), true));
                            verticalTwoFrames.setBlurWidth(((SeekBar) v.findViewById(R.id.blur_seekbar)).getProgress());
                            verticalTwoFrames.invalidate();
                            break;
                    }
                    // Both photos are in, so the camera is released. It is reopened only by
                    // onResume or by going back to layout choice.
                    mCamera.onPause();

                    //UI Changes
                    v.findViewById(R.id.blur_seekbar).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.on_capture_image).setVisibility(View.INVISIBLE);
                    //Hide Show frame button
                    v.findViewById(R.id.hide_show_frame).setVisibility(View.VISIBLE);
                    //hide switch camera button
                    v.findViewById(R.id.switch_camera).setVisibility(View.GONE);
                }
                // This runs for every shot, including a count beyond 2, so the dialog from this
                // tap always closes.
                pb.dismiss();
            }
        });
    }

    /**
     * Owns the single open Camera for the fragment; a null mCameraInstance means no camera is
     * open. mCurrentCameraId survives release, so a pause and resume reopens the same camera.
     */
    private class CameraLoader
    {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public boolean isRunning()
        {
            return (mCameraInstance != null);
        }

        public void onResume()
        {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause()
        {
            releaseCamera();
        }

        public void switchCamera()
        {
            if (isRunning())
            {
                releaseCamera();
            }
            // The id wraps around the camera count: with two cameras it goes 0, 1, 0; with one it
            // stays 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id)
        {
            // getCameraInstance returns null when opening fails; the exception is only printed and
            // no preview is set up.
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null)
            {
                return;
            }

            // Orientation and the front-facing flag configure the GPUImage preview. They are also
            // copied to iOrientation and iFlipHorizontal so captured photos get the same rotation
            // and mirroring.
            int orientation = mCameraHelper.getCameraDisplayOrientation(getActivity(), mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            iOrientation = orientation;
            iFlipHorizontal = flipHorizontal;
        }

        private Camera getCameraInstance(final int id)
        {
            Camera c = null;
            try
            {
                c = mCameraHelper.openCamera(id);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * This needs an open camera. The preview callback is cleared before release, and nulling
         * the field is what makes isRunning report false.
         */
        private void releaseCamera()
        {
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }

    /**
     * One layout entry in the grid: a drawable id for its preview, a label that the click handler
     * compares, and a lock flag.
     */
    private class FrameItem
    {
        int image;
        String name;
        boolean isLocked;

        private FrameItem(int image, String name, boolean isLocked)
        {
            this.image = image;
            this.name = name;
            this.isLocked = isLocked;
        }

        public int getImage()
        {
            return image;
        }

        public void setImage(int image)
        {
            this.image = image;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public void setLocked(boolean isLocked)
        {
            this.isLocked = isLocked;
        }
    }

    //Custom Adapter
    private class CustomFrameSelection extends RecyclerView.Adapter<CustomFrameSelection.ViewHolder>
    {
        /**
         * This is the fragment's own frameItemList instance, so onCreateView's clear and adds are
         * what the grid shows.
         */
        List<FrameItem> itemList;

        private CustomFrameSelection(List<FrameItem> itemList)
        {
            this.itemList = itemList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_frame_items, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Each row shows the item's drawable as the image background and its label as text.
            FrameItem fi = itemList.get(position);
            holder.frame.setBackgroundResource(fi.getImage());
            holder.name.setText(fi.getName());
        }

        @Override
        public int getItemCount()
        {
            return itemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            protected ImageView frame;
            protected TextView name;

            public ViewHolder(View itemView)
            {
                super(itemView);

                frame = (ImageView) itemView.findViewById(R.id.frame_image);
                name = (TextView) itemView.findViewById(R.id.frame_name);
            }
        }
    }

    @Override
    public void onDetach()
    {
        // This only logs; the camera is released in onPause, not here.
        Utils.logger("onDetach");
        super.onDetach();
    }

    /**
     * Returns a mirrored copy of src with the same size: FLIP_VERTICAL turns it upside down and
     * FLIP_HORIZONTAL swaps left and right. Any other type returns null without touching src.
     */
    public Bitmap flipImage(Bitmap src, int type)
    {
        // create new matrix object
        Matrix matrix = new Matrix();
        if (type == FLIP_VERTICAL)
        {
            // if vertical flip needed
            matrix.preScale(1.0f, -1.0f);
        }
        else if (type == FLIP_HORIZONTAL)
        {
            // if horizontal flip needed
            matrix.preScale(-1.0f, 1.0f);
        }
        else
        {
            return null;
        }
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
