/*
 * Checks the blend engine, Unify, on solid and speckled 40×20 bitmaps. The first test loops over
 * six blend geometries and expects each to return image1 unchanged at value 0. It then probes the
 * places where each geometry should mix in image2: evenly, from the right edge, at the centre, or
 * where image2 is light. The second test runs ten per-channel blends at full strength, value 10,
 * on one known colour pair and compares each channel to a hand-worked value, allowing an error of
 * 1. Every blend is called through the Blend interface, so any Unify method with that signature
 * fits the loops.
 */
package com.brinodex.instafusion.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blend engine's rules: where each geometry mixes in, and the per-channel blends. */
@RunWith(RobolectricTestRunner.class)
public class UnifyTest {

    /**
     * W and H differ, so a result with its width and height swapped fails the size checks.
     */
    private static final int W = 40, H = 20;

    /**
     * Matches the parameter list shared by the Unify blend methods, so method references to them
     * can sit in one array.
     */
    private interface Blend {
        Bitmap apply(Bitmap image1, Bitmap image2, int width, int height, int value);
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** image1 with a few different pixels, so value 0 must keep each one. */
    private static Bitmap speckled() {
        // The odd pixels sit at both corners and at the centre, the places where the strip and
        // radial geometries differ.
        Bitmap bitmap = solid(Color.RED);
        bitmap.setPixel(0, 0, Color.YELLOW);
        bitmap.setPixel(W - 1, H - 1, 0xFF102030);
        bitmap.setPixel(W / 2, H / 2, Color.CYAN);
        return bitmap;
    }

    /**
     * Compares every pixel inside W×H by its packed ARGB value, so alpha counts too.
     */
    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                assertEquals(expected.getPixel(x, y), actual.getPixel(x, y));
            }
        }
    }

    @Test
    public void eachGeometryKeepsImage1AtZeroAndMixesInWhereItSays() {
        Blend[] all = {Unify::CocktailNormalBlending, Unify::BlendstripNormalBlending, Unify::MixNormalBlending,
                Unify::MidmixNormalBlending, Unify::PhotoshopDifferenceBlending, Unify::MixScreenBlending};
        Bitmap image1 = speckled(), image2 = solid(Color.WHITE);
        for (Blend blend : all) {
            Bitmap result = blend.apply(image1, image2, W, H, 0);
            assertEquals(W, result.getWidth());
            assertEquals(H, result.getHeight());
            assertSamePixels(image1, result);
        }

        Bitmap red = solid(Color.RED), blue = solid(Color.BLUE);
        // Cocktail and Photoshop: evenly, by value/10.
        assertEquals(0xFF800080, Unify.CocktailNormalBlending(red, blue, W, H, 5).getPixel(3, 3));
        assertEquals(Color.BLUE, Unify.CocktailNormalBlending(red, blue, W, H, 10).getPixel(3, 3));
        // The full difference of red and blue is magenta; half way from red gives blue 128 with
        // red kept at 255.
        assertEquals(0xFFFF0080, Unify.PhotoshopDifferenceBlending(red, blue, W, H, 5).getPixel(30, 15));
        // Blendstrip: the right side first, the left edge kept.
        Bitmap strip = Unify.BlendstripNormalBlending(red, blue, W, H, 8);
        assertEquals(Color.RED, strip.getPixel(0, 10));
        assertEquals(Color.BLUE, strip.getPixel(W - 1, 10));
        assertTrue(Color.blue(Unify.BlendstripNormalBlending(red, blue, W, H, 4).getPixel(W - 1, 10))
                < Color.blue(strip.getPixel(W - 1, 10)));
        // Midmix: the centre, not the corners.
        Bitmap radial = Unify.MidmixNormalBlending(red, blue, W, H, 10);
        assertEquals(Color.RED, radial.getPixel(0, 0));
        assertTrue(Color.blue(radial.getPixel(W / 2, H / 2)) > 230);
        assertEquals(Color.RED, Unify.MidmixNormalBlending(red, blue, W, H, 3).getPixel(W / 4, H / 2));
        // Mix: where image2 is light.
        Bitmap lightAndDark = solid(Color.WHITE);
        for (int y = 0; y < H; y++) {
            for (int x = W / 2; x < W; x++) {
                lightAndDark.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap mix = Unify.MixNormalBlending(red, lightAndDark, W, H, 10);
        assertEquals(Color.WHITE, mix.getPixel(5, 5));
        assertEquals(Color.RED, mix.getPixel(35, 5));
        // At value 5 the white half is mixed half way: green and blue go from 0 to 128.
        assertEquals(0xFFFF8080, Unify.MixNormalBlending(red, lightAndDark, W, H, 5).getPixel(5, 5));
    }

    @Test
    public void theChannelBlendsOnKnownValues() {
        // Per channel (red, green, blue): image1 128, 200, 100 under image2 128, 50, 255.
        Bitmap image1 = solid(Color.rgb(128, 200, 100)), image2 = solid(Color.rgb(128, 50, 255));
        // Each blend runs at value 10, so the pixel is the pure blend result for that channel
        // pair.
        Blend[] blends = {Unify::CocktailNormalBlending, Unify::CocktailMultiplyBlending, Unify::CocktailScreenBlending,
                Unify::CocktailOverlayBlending, Unify::CocktailSoftlightBlending, Unify::PhotoshopExclusionBlending,
                Unify::PhotoshopColorDodgeBlending, Unify::PhotoshopHardLightBlending,
                Unify::PhotoshopLinearBlending, Unify::PhotoshopDifferenceBlending};
        // Worked examples: multiply red is 128·128/255 = 64.25 → 64; screen green is 255 −
        // 55·205/255 ≈ 211; color dodge green is 200·255/205 ≈ 248.8, which the tolerance of 1
        // lets through as 248 or 249; linear green is 200 + 100 − 255 = 45.
        int[][] expected = {
                {128, 50, 255},  // normal: image2
                {64, 39, 100},   // multiply: a*b/255
                {192, 211, 255}, // screen: 255-(255-a)(255-b)/255
                {129, 167, 200}, // overlay: multiply or screen doubled, by a
                {128, 174, 161}, // soft light
                {128, 172, 155}, // exclusion: a+b-2ab/255
                {255, 248, 255}, // color dodge: a*255/(255-b), 255 at b 255
                {129, 78, 255},  // hard light: multiply or screen doubled, by b
                {129, 45, 255},  // linear light: a+2b-255, clamped
                {0, 150, 155},   // difference: |a-b|
        };
        for (int i = 0; i < blends.length; i++) {
            // Both inputs are solid, so any pixel stands for all of them; (7, 7) is simply inside.
            int pixel = blends[i].apply(image1, image2, W, H, 10).getPixel(7, 7);
            int[] actual = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            for (int c = 0; c < 3; c++) {
                assertTrue("blend " + i + " channel " + c + ": " + actual[c],
                        Math.abs(expected[i][c] - actual[c]) <= 1);
            }
        }
    }
}
