/*
 * Shows MainActivity.resultantImage and, for save or share, writes it as a new JPEG in an
 * InstaFusion folder on external storage. Save then asks Utils to scan the file, and share sends
 * the file's Uri in an ACTION_SEND intent. Back pops the fragment back stack.
 */
package com.brinodex.instafusion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinodex.instafusion.helper.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Shows the blend's result (MainActivity.resultantImage) and saves it to the gallery or shares it.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ((ImageView) view.findViewById(R.id.share_imageView)).setImageBitmap(MainActivity.resultantImage);
        view.findViewById(R.id.share_save).setOnClickListener(this);
        view.findViewById(R.id.share_share).setOnClickListener(this);
        view.findViewById(R.id.share_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_save:
                try {
                    // Each press writes a new file, so saving twice leaves two copies.
                    Utils.scanPhoto(saveResult().toString(), getActivity());
                    Utils.toast(getActivity(), "Image Saved!");
                } catch (IOException e) {
                    Utils.toast(getActivity(), "Cannot save image");
                }
                break;
            case R.id.share_share:
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // Share also saves first, so every share leaves a file in the folder too; the
                    // file Uri goes in EXTRA_STREAM.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveResult()));
                    startActivity(share);
                } catch (IOException e) {
                    Utils.toast(getActivity(), "Cannot save image");
                }
                break;
            case R.id.share_back:
                // Returns to whichever fragment was on the back stack before this one.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /** Writes the result as a JPEG into the gallery folder and returns the file. */
    private File saveResult() throws IOException {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaFusion");
        // Creates the folder and any missing parents; its false return when the folder already
        // exists is not checked.
        directory.mkdirs();
        // The current time in milliseconds makes the name, so saves made at least a millisecond
        // apart get separate files.
        File file = new File(directory, "InstaFusion" + System.currentTimeMillis() + ".jpg");
        Utils.saveJpeg(MainActivity.resultantImage, file);
        return file;
    }
}
