/*
 * Stand-in for the JniBitmap library (com.threekkapps.library.bitmap), which no package registry
 * serves: only the member this app calls, written from its caller, in Java instead of native code.
 */
package com.threekkapps.library.bitmap;

import android.graphics.Bitmap;

public class JniBitmap {

    /**
     * Fills, in place, the 4-connected region around (x, y) whose colours differ from the seed's by
     * less than the tolerance in each channel (alpha, red, green and blue) with newColor.
     */
    public static void floodFill(Bitmap bitmap, int x, int y, int newColor, int tolerance) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = y * w + x;
        seen[y * w + x] = true;
        while (head < tail) {
            int p = queue[head++];
            pixels[p] = newColor;
            int px = p % w;
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, p - w, p + w};
            for (int n : next) {
                if (n >= 0 && n < w * h && !seen[n] && near(pixels[n], seed, tolerance)) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static boolean near(int color, int seed, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((color >>> shift & 0xFF) - (seed >>> shift & 0xFF)) >= tolerance) {
                return false;
            }
        }
        return true;
    }
}
