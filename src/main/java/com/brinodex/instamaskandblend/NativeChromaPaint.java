/*
 * Loads its native library when the class initializes and declares one static native call that
 * takes two bitmaps, a mask and a destination.
 */
package com.brinodex.instamaskandblend;

import android.graphics.Bitmap;

public class NativeChromaPaint {

    static {
        System.loadLibrary("com_brinodex_instamaskandblend_NativeChromaPaint");
    }

    public native static void chromaBlend(Bitmap first,
                                          Bitmap second, Bitmap mask, Bitmap dest,
                                          int width, int height, boolean reverse);
}
