package com.brinodex.instafusion.glassblend;

public class NativeGlass {

    static {
        // Loads the native library once, at class initialization, before doBlend can run.
        System.loadLibrary("com_brinodex_instafusion_glassblend_NativeGlass");
    }

    /**
     * Multiplies each overlay pixel onto the base pixel (as GPUImage's multiply blend does) and
     * mixes that in with weight factor; the base alpha is kept. All arrays hold w * h ARGB ints.
     */
    public native static void doBlend(int[] base, int[] overlay, int[] result, int w, int h, float factor);
}
