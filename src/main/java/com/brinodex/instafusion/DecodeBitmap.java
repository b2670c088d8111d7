package com.brinodex.instafusion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picked photos at a reduced size and turns drawables into bitmaps for the screens
 * that build their views in code.
 */
public class DecodeBitmap {

    private static final String TAG = "DecodeBitmap";

    /** Decodes the opened file, sampled down as far as it stays at least reqWidth×reqHeight. */
    public Bitmap decodeSampledBitmapFromResourcePicker(FileDescriptor fd, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Log.d(TAG, path + " at 1/" + options.inSampleSize);
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** Decodes the picture behind a content Uri, sampled down as far as it stays at least reqWidth×reqHeight. */
    public Bitmap decodeSampledBitmapFromPicasa(Context context, Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return decodeStream(context, uri, options);
    }

    public Bitmap DrawableToBitmapOthers(int res, Context context) {
        return drawableToBitmap(res, context);
    }

    public Bitmap DrawableToBitmapButton(int res, Context context) {
        return drawableToBitmap(res, context);
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    /** The largest power of two that keeps both sides at least the requested ones. */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap drawableToBitmap(int res, Context context) {
        Drawable drawable = context.getResources().getDrawable(res);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
