package com.brinodex.instafusion.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Helpers the screens share: logging, toasts, the temp folders under external storage, and the
 * scaling, rotating and saving of the working bitmaps.
 */
public class Utils {

    /** The longest side of the working images the screens blend. */
    public static final int WORKING_SIZE = 480;

    private static final String TAG = "InstaFusion";

    public static void logger(String message) {
        Log.d(TAG, message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Asks the media scanner to index the given file or folder. */
    public static void scanPhoto(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Shows the overflow menu on devices that have a hardware menu key. */
    public static void forceShowActionBarOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            logger("Overflow menu: " + e);
        }
    }

    private static File externalFile(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name);
    }

    /** Deletes the folder under external storage with everything in it. */
    public static boolean deleteDir(String folder) {
        return deleteRecursively(externalFile(folder));
    }

    private static boolean deleteRecursively(File path) {
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        return path.delete();
    }

    /** Makes the folder under external storage, with a .nomedia file that hides it from the gallery. */
    public static void createTempDirectory(String folder) {
        File directory = externalFile(folder);
        directory.mkdirs();
        try {
            new File(directory, ".nomedia").createNewFile();
        } catch (IOException e) {
            logger("No .nomedia in " + directory + ": " + e);
        }
    }

    /** Decodes the file at a size that fits within the working size. */
    public static Bitmap getScaledBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= WORKING_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : getScaledBitmap(bitmap);
    }

    /** Scales the bitmap so that its longer side is the working size, keeping its aspect ratio. */
    public static Bitmap getScaledBitmap(Bitmap bitmap) {
        float scale = (float) WORKING_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return getResizedBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /** Turns the bitmap upright by the EXIF orientation of the file it came from. */
    public static Bitmap adjustImage(Bitmap bitmap, String path) {
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            logger("No EXIF in " + path + ": " + e);
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Writes the bitmap to the file as a JPEG at full quality; the file is closed even when writing fails. */
    public static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** Writes the bitmap as a PNG into the temp folder and returns its path. */
    public static String saveImageAndGetPath(String name, Bitmap bitmap) {
        File directory = externalFile(".FusionTemp");
        directory.mkdirs();
        File file = new File(directory, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            logger("Could not save " + file + ": " + e);
        }
        return file.getAbsolutePath();
    }
}
