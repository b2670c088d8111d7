/*
 * Runs the photo booth's finishing effects and edits on tiny bitmaps and checks the outcomes. Each
 * test builds its input with the bitmap and grey helpers, applies an effect, and reads back either
 * every pixel through Finesse.pixels or the middle pixel's channels through rgb. The tests check
 * four things: the neutral settings leave the pixels and the input alone, each effect moves a
 * known pixel the right way, each edit moves a known pixel the right way, and the frame merge
 * keeps the image where the frame is transparent.
 */
package com.brinodex.instafusion.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the photo booth's finishing effects and edits. */
@RunWith(RobolectricTestRunner.class)
public class FinesseEditorTest {

    /**
     * Pixels are laid out row by row, w to a row, and the height is pixels.length / w, so the
     * count should be a multiple of w.
     */
    private static Bitmap bitmap(int w, int... pixels) {
        return Bitmap.createBitmap(pixels, w, pixels.length / w, Bitmap.Config.ARGB_8888);
    }

    /** The middle pixel's channels. */
    private static int[] rgb(Bitmap b) {
        // For the 3×3 inputs this is (1, 1), the fifth pixel; for 1×1 inputs it is the only one.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return new int[] { Color.red(c), Color.green(c), Color.blue(c) };
    }

    private static Bitmap grey(int v) {
        return bitmap(1, Color.rgb(v, v, v));
    }

    @Test
    public void countZeroAndTheNeutralValuesLeaveThePixels() {
        // The half-transparent 0x80FF0000 also checks that alpha passes through unchanged.
        Bitmap in = bitmap(3, 0xFF102030, 0xFFF0E0D0, 0xFF808080, 0xFF00FF00, 0xFF336699, 0xFFFFFFFF,
                0xFF000000, 0x80FF0000, 0xFF7F3F1F);
        int[] before = Finesse.pixels(in);
        Bitmap[] outs = { Finesse.Quicksharp(in, 0), Finesse.Toneup(in, 0), Finesse.Goldify(in, 0),
                Finesse.Dim(in, bitmap(3, new int[9]), 0), Finesse.Boost(in, 0), Finesse.Decolor(in, 0),
                Editor.brightness(in, 5), Editor.contrast(in, 50) };
        for (Bitmap out : outs) {
            assertArrayEquals(before, Finesse.pixels(out));
        }
        assertArrayEquals("the input stays as it was", before, Finesse.pixels(in));
    }

    @Test
    public void eachFinishingEffectMovesAKnownPixelTheWayItsNameSays() {
        int[] sharp = rgb(Finesse.Quicksharp(bitmap(3, 0xFF323232, 0xFF323232, 0xFF323232, 0xFF323232, 0xFF646464,
                0xFF323232, 0xFF323232, 0xFF323232, 0xFF323232), 5));
        // The centre sits 50 above its eight neighbours and comes out 100 above them, at 200.
        assertEquals("100 among 50s moves away from them", 200, sharp[0]);
        assertTrue(rgb(Finesse.Toneup(grey(100), 10))[0] > 120);
        assertEquals(255, rgb(Finesse.Toneup(grey(255), 10))[0]);
        int[] gold = rgb(Finesse.Goldify(grey(128), 10));
        assertTrue(gold[0] > gold[1] && gold[1] > 128 && gold[2] < 100);
        int[] dim = rgb(Finesse.Dim(grey(255), bitmap(1, Color.argb(153, 40, 40, 40)), 10));
        // Mask alpha 153 is 0.6 of 255, so white moves 60% of the 215 gap toward 40: 255 − 129 =
        // 126.
        assertEquals(255 - Math.round(215 * 0.6f), dim[0]);
        int[] boost = rgb(Finesse.Boost(bitmap(1, Color.rgb(160, 100, 100)), 10));
        assertTrue(boost[0] - boost[1] > 90);
        // The expected 76 is 255 × 0.299, rounded down.
        assertArrayEquals(new int[] { 76, 76, 76 }, rgb(Finesse.Decolor(bitmap(1, Color.RED), 10)));
        assertArrayEquals(new int[] { 239, 31, 255 }, rgb(Finesse.Reverse(bitmap(1, Color.rgb(16, 224, 0)), 10)));
        // At step 0 each channel goes three quarters of the way to its negative: 16 → 183, 224 →
        // 79, 0 → 191.
        assertArrayEquals("a negative at the lowest step too", new int[] { 183, 79, 191 },
                rgb(Finesse.Reverse(bitmap(1, Color.rgb(16, 224, 0)), 0)));
    }

    @Test
    public void eachEditMovesAKnownPixelTheWayItsNameSays() {
        // In the 2×2 grid [red, green; blue, white], the bottom-left pixel becomes the top-left
        // one.
        Bitmap turned = Editor.Rotate(bitmap(2, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE));
        assertArrayEquals("clockwise", new int[] { Color.BLUE, Color.RED, Color.WHITE, Color.GREEN }, Finesse.pixels(turned));
        assertArrayEquals(new int[] { Color.BLACK, Color.WHITE },
                Finesse.pixels(Editor.Enhance(bitmap(2, Color.rgb(100, 100, 100), Color.rgb(150, 150, 150)), 12)));
        // With 5 as neutral, each step is worth 20: step 3 gives 100 − 40 and step 8 gives 100 +
        // 60.
        assertEquals(60, rgb(Editor.brightness(grey(100), 3))[0]);
        assertEquals(160, rgb(Editor.brightness(grey(100), 8))[0]);
        // 152 is 24 above 128. At 100 the gap grows to 36 (×1.5), and at 0 it shrinks to 12
        // (×0.5).
        assertEquals(164, rgb(Editor.contrast(grey(152), 100))[0]);
        assertEquals(140, rgb(Editor.contrast(grey(152), 0))[0]);
        int f = 0xFF9E662E, b = Color.BLUE;
        // The frame's centre pixel is 0, fully transparent, so the blue image shows only there.
        Bitmap framed = Editor.combineImages(bitmap(3, f, f, f, f, 0, f, f, f, f), bitmap(3, b, b, b, b, b, b, b, b, b));
        assertArrayEquals("the frame over the image", new int[] { f, f, f, f, b, f, f, f, f }, Finesse.pixels(framed));
    }
}
