/*
 * Splash screen that slides the logo into place and then reveals two buttons: one opens
 * FetchPhotoFragment on the back stack, the other starts OtherAppsActivity. Each time its view is
 * created it deletes ".FusionTemp" on external storage, runs Utils.scanPhoto on the storage root,
 * then recreates the folder with a .nomedia file. That folder is where PhotoAdjustmentActivity's
 * image chooser works.
 */
package com.brinodex.instafusion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinodex.instafusion.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class SplashFragment extends Fragment implements View.OnClickListener {

    private ImageView imageView;

    public SplashFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_splash, container, false);
        view.findViewById(R.id.splash_blend).setOnClickListener(this);
        view.findViewById(R.id.splash_other_apps).setOnClickListener(this);
        // The buttons start invisible so they cannot be tapped while the logo is still moving.
        view.findViewById(R.id.splash_blend).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.splash_other_apps).setVisibility(View.INVISIBLE);
        imageView = (ImageView) view.findViewById(R.id.splash_logo);
        // ObjectAnimator exists from API 11, so older devices skip the animation and show the
        // buttons at once; otherwise the logo moves up 1000 px over 2000 ms.
        if (Build.VERSION.SDK_INT > 10) {
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(imageView, "translationY", 1000.0f, 0.0f);
            transAnimation.setDuration(2000);
            transAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.findViewById(R.id.splash_blend).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.splash_other_apps).setVisibility(View.VISIBLE);
                }
            });
            transAnimation.start();
        } else {
            view.findViewById(R.id.splash_blend).setVisibility(View.VISIBLE);
            view.findViewById(R.id.splash_other_apps).setVisibility(View.VISIBLE);
        }
        initializedDirectory();
        return view;
    }

    private void initializedDirectory() {
        // Order matters: the old folder and its contents are removed, the scan runs, and only then
        // is an empty folder created again.
        deleteDir(".FusionTemp");

        Utils.scanPhoto(new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString(), getActivity());

        createTempDirectory(".FusionTemp");
    }

    public void createTempDirectory(String folderName) {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName);
        // mkdirs also creates any missing parents; mkdir is tried once more if the folder still
        // does not exist before .nomedia is written.
        directory.mkdirs();
        if (!directory.exists()) {
            directory.mkdir();
        }
        writeNoMediaFile(directory.getAbsolutePath());
    }

    /**
     * A .nomedia file tells the media scanner to skip the folder. One zero byte is written only
     * when the file is missing, and any exception yields false.
     */
    public boolean writeNoMediaFile(String directoryPath) {
        boolean success = true;

        try {
            Utils.logger("directoryPath: " + directoryPath);
            File noMedia = new File(directoryPath,
                    ".nomedia");

            if (!noMedia.exists()) {
                FileOutputStream noMediaOutStream = new FileOutputStream(noMedia);
                try {
                    noMediaOutStream.write(0);
                } finally {
                    noMediaOutStream.close();
                }
            }
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public boolean deleteDir(String folder) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folder);

        return deleteDirectory(path);

    }

    /**
     * Deletes files and recurses into subfolders, then deletes the folder itself, whose result is
     * returned; a missing folder therefore returns false. When listFiles returns null the method
     * returns true without deleting anything, and failures on nested entries are ignored.
     */
    private boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return path.delete();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_blend:
                // The fragment is replaced in R.id.container and put on the back stack, so Back
                // returns to this splash.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new FetchPhotoFragment(), "FetchPhoto")
                        .addToBackStack("FetchPhoto")
                        .commit();
                break;
            case R.id.splash_other_apps:
                Intent otherAppsActivity = new Intent(getActivity(), OtherAppsActivity.class);
                otherAppsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(otherAppsActivity);
                break;
        }
    }

    /**
     * Opens the market details page for the given package id, with a toast when no activity
     * handles the market scheme.
     */
    private void openPlayStore(String bundleId) {
        Uri uri = Uri.parse("market://details?id=" + bundleId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Utils.toast(getActivity(), "Couldn't Launch the play store");
        }
    }

}
