/*
 * Lets the user fill two photo slots from the camera or the gallery through ImageChooserManager,
 * storing each scaled and adjusted bitmap and its path in MainActivity's static fields. The other
 * buttons open the blend screens once the photos they need are there. A slot tap remembers the
 * tapped ImageView, and the chooser reports back through onActivityResult and then onImageChosen,
 * which writes into the remembered slot. Results from the mask and adjustment screens only redraw
 * the slots from the shared fields. The glass camera result replaces photo 1 before the glass
 * blend opens.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinodex.instafusion.helper.Utils;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

/**
 * Fetches the two photos the blends work on, from the camera or the gallery, into
 * MainActivity's shared images, and hands on to the blend screens.
 */
public class FetchPhotoFragment extends Fragment implements View.OnClickListener, ImageChooserListener {

    /**
     * Request codes for the activities started here; onActivityResult tells them apart from the
     * chooser's own ChooserType codes.
     */
    private static final int REQUEST_MASK = 1, REQUEST_ADJUST = 2, REQUEST_GLASS_CAMERA = 5;

    private View view;
    /**
     * The slot whose tap opened the prompt; onImageChosen writes into it, so it is set before
     * choose runs.
     */
    private ImageView selectedSlot;
    /**
     * Kept between choose and onActivityResult so the result goes to the same manager that started
     * the request; it is null until a slot has been tapped.
     */
    private ImageChooserManager imageChooserManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fetch_photo, container, false);
        // Every button in the layout goes through onClick, which switches on the view id.
        int[] clickable = {R.id.fetch_photo1, R.id.fetch_photo2, R.id.fetch_glass, R.id.fetch_glass_camera,
                R.id.fetch_multi_frame, R.id.fetch_paint_blend, R.id.fetch_mask, R.id.fetch_adjust};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Refills the slots from the static fields, so photos picked earlier reappear when the
        // view is recreated.
        showImages();
        return view;
    }

    /** Shows MainActivity's images in their slots. */
    private void showImages() {
        if (MainActivity.resizedImage1 != null) {
            ((ImageView) view.findViewById(R.id.fetch_photo1)).setImageBitmap(MainActivity.resizedImage1);
        }
        if (MainActivity.resizedImage2 != null) {
            ((ImageView) view.findViewById(R.id.fetch_photo2)).setImageBitmap(MainActivity.resizedImage2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_photo1:
            case R.id.fetch_photo2:
                // The two slot ids are the ImageViews themselves, so the clicked view is the slot
                // to fill.
                selectedSlot = (ImageView) v;
                showPrompt();
                break;
            case R.id.fetch_glass:
                // The glass blend needs only photo 1.
                if (MainActivity.resizedImage1 == null) {
                    Utils.toast(getActivity(), "Please select photo 1");
                } else {
                    openGlassBlend(null);
                }
                break;
            case R.id.fetch_glass_camera:
                // The camera screen's result comes back with REQUEST_GLASS_CAMERA in
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), GlassCameraActivity.class), REQUEST_GLASS_CAMERA);
                break;
            case R.id.fetch_multi_frame:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new MultiFrameFragment(), "MultiFrame")
                        .addToBackStack("MultiFrame")
                        .commit();
                break;
            case R.id.fetch_paint_blend:
            case R.id.fetch_mask:
            case R.id.fetch_adjust:
                // Paint blend, mask and adjust all need both photos; the id then picks which
                // screen opens.
                if (MainActivity.resizedImage1 == null || MainActivity.resizedImage2 == null) {
                    Utils.toast(getActivity(), "Please select two images");
                } else if (v.getId() == R.id.fetch_mask) {
                    startActivityForResult(new Intent(getActivity(), MaskActivity.class), REQUEST_MASK);
                } else if (v.getId() == R.id.fetch_adjust) {
                    startActivityForResult(new Intent(getActivity(), PhotoAdjustmentActivity.class), REQUEST_ADJUST);
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new MaskBlendFragment(), "MaskBlend")
                            .addToBackStack("MaskBlend").commit();
                }
                break;
        }
    }

    /** Opens the glass blend on photo 1, with the arguments (its "selectedMode") if any. */
    private void openGlassBlend(Bundle arguments) {
        GlassBlendFragment fragment = new GlassBlendFragment();
        // Null arguments leave the fragment with no "selectedMode", which is what a plain glass
        // button tap gives.
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "GlassBlend").addToBackStack("GlassBlend").commit();
    }

    private void showPrompt() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"From Camera", "From Gallery", "Cancel"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item indexes follow the array order: 0 is camera, 1 is gallery, 2 is
                        // cancel.
                        if (item == 0) {
                            choose(ChooserType.REQUEST_CAPTURE_PICTURE);
                        } else if (item == 1) {
                            choose(ChooserType.REQUEST_PICK_PICTURE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    private void choose(int chooserType) {
        // A new manager for each request, given the folder name ".FusionTemp".
        imageChooserManager = new ImageChooserManager(this, chooserType, ".FusionTemp", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            imageChooserManager.choose();
        } catch (Exception e) {
            Utils.toast(getActivity(), "Something went wrong! Please try again");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only chooser requests are submitted, and only if a manager exists; submit leads on to
        // onImageChosen or onError.
        if (resultCode == Activity.RESULT_OK && imageChooserManager != null
                && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            imageChooserManager.submit(requestCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GLASS_CAMERA) {
            // GlassCameraActivity saved its photo here and returns the glass mode it was taken with.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.FusionTemp/Instafusion_GlassCam.jpg";
            // Scaled and then adjusted by Utils with the file path, as picked photos are in
            // onImageChosen.
            MainActivity.resizedImage1 = Utils.adjustImage(Utils.getScaledBitmap(getActivity(), path), path);
            MainActivity.imagePath1 = path;
            Bundle arguments = new Bundle();
            // Falls back to mode 1 if the camera screen sent no "selectedMode".
            arguments.putInt("selectedMode", data.getIntExtra("selectedMode", 1));
            openGlassBlend(arguments);
        } else if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_MASK || requestCode == REQUEST_ADJUST)) {
            // Those screens may have changed the shared images, so the slots are redrawn.
            showImages();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The chooser's callback is posted to the UI thread because it touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String path = chosenImage.getFilePathOriginal();
                Bitmap image = Utils.adjustImage(Utils.getScaledBitmap(getActivity(), path), path);
                // Any slot other than photo 1 is treated as photo 2.
                if (selectedSlot.getId() == R.id.fetch_photo1) {
                    MainActivity.resizedImage1 = image;
                    MainActivity.imagePath1 = path;
                } else {
                    MainActivity.resizedImage2 = image;
                    MainActivity.imagePath2 = path;
                }
                selectedSlot.setImageBitmap(image);
            }
        });
    }

    @Override
    public void onError(final String reason) {
        // Also posted to the UI thread, for the toast.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.toast(getActivity(), "Error: " + reason);
            }
        });
    }
}
