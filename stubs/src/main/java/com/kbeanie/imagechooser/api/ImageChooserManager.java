/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser), which no package registry
 * serves: only the members this app calls, written from its callers. It starts the gallery pick
 * or the camera capture, copies the result into its folder under external storage, writes a
 * thumbnail beside it and tells its listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    /** The longer side of a thumbnail at the most. */
    private static final int THUMBNAIL_SIZE = 480;

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;
    private String capturePath;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this(activity, null, type, folderName);
    }

    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        this(null, fragment, type, folderName);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type, String folderName) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the picker for this manager's type; returns the capture file's path (null for a pick). */
    public String choose() throws IOException {
        Intent intent;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            capturePath = newFile().getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return capturePath;
    }

    /** Restores the capture path after the activity was re-created. */
    public void reinitialize(String path) {
        capturePath = path;
    }

    /** Takes the picker's result and tells the listener. */
    public void submit(int requestCode, Intent data) {
        try {
            String original;
            if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                original = capturePath;
            } else {
                File copy = newFile();
                InputStream in = context().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                original = copy.getAbsolutePath();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(original);
            if (bitmap == null) {
                listener.onError("Could not read the image");
                return;
            }
            float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            File thumbnailFile = new File(original.replaceFirst("\\.jpg$", "") + "_thumb.jpg");
            OutputStream out = new FileOutputStream(thumbnailFile);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            listener.onImageChosen(new ChosenImage(original, thumbnailFile.getAbsolutePath()));
        } catch (Exception e) {
            listener.onError("Could not read the image: " + e.getMessage());
        }
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File newFile() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return File.createTempFile("image", ".jpg", folder);
    }
}
