package com.brinodex.multiframeblend;

import android.graphics.Bitmap;

public class NativeSideBlur {

    static {
        // Loads the native library once, at class initialization, before any blur method can run.
        System.loadLibrary("com_brinodex_multiframeblend_NativeSideBlur");
    }

    public native static void getLSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, float blurWidth);

    /**
     * The callers shown pass the width of the part on the opposite side of the divider here.
     */
    public native static void getRSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, int width, float blurWidth);

    public native static void getTSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, float blurWidth);

    public native static void getBSideBlurBitmap(Bitmap inputBitmap, Bitmap outputBitmap, int height, float blurWidth);
}
