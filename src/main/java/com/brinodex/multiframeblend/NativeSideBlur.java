package com.brinodex.multiframeblend;

import android.graphics.Bitmap;

public class NativeSideBlur {

    static {
        // Loads the native library once, at class initialization, before any blur method can run.
        System.loadLibrary("com_brinodex_multiframeblend_NativeSideBlur");
    }

    public native static void getLSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, float blurWidth);

    /**
     * width is the left part's width, which is where the right part starts on screen.
     */
    public native static void getRSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, int width, float blurWidth);

    public native static void getTSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, float blurWidth);

    public native static void getBSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, int height, float blurWidth);
}
