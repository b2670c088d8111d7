package com.brinodex.instafusion.helpers;

import android.graphics.Bitmap;

/**
 * The blend engine of the mode buttons. Every blend lays image2 over image1 (both width×height)
 * with a per-channel blend, then mixes that into image1 with a weight that the geometry and the
 * slider's value (0..10) give each pixel. Value 0 leaves image1's pixels unchanged.
 */
public class Unify {

    /** Where the blend is mixed in: evenly, along a horizontal strip, where image2 is light, or radially. */
    private enum Geometry { EVEN, STRIP, LIGHT, RADIAL }

    /** The per-channel blends, with a the channel of image1 and b that of image2. */
    private enum Channel {
        NORMAL, SCREEN, SOFTLIGHT, OVERLAY, MULTIPLY,
        EXCLUSION, COLOR_DODGE, HARD_LIGHT, LINEAR_LIGHT, DIFFERENCE
    }

    // Cocktail (see_through): the blend mixed in evenly.
    public static Bitmap CocktailNormalBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.NORMAL);
    }

    public static Bitmap CocktailScreenBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.SCREEN);
    }

    public static Bitmap CocktailSoftlightBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.SOFTLIGHT);
    }

    public static Bitmap CocktailOverlayBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.OVERLAY);
    }

    public static Bitmap CocktailMultiplyBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.MULTIPLY);
    }

    // Blendstrip (unstrip): the blend mixed in along a horizontal strip gradient.
    public static Bitmap BlendstripNormalBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.STRIP, Channel.NORMAL);
    }

    public static Bitmap BlendstripScreenBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.STRIP, Channel.SCREEN);
    }

    public static Bitmap BlendstripSoftlightBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.STRIP, Channel.SOFTLIGHT);
    }

    public static Bitmap BlendstripOverlayBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.STRIP, Channel.OVERLAY);
    }

    public static Bitmap BlendstripMultiplyBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.STRIP, Channel.MULTIPLY);
    }

    // Mix (lightmex): the blend mixed in where image2 is light.
    public static Bitmap MixNormalBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.LIGHT, Channel.NORMAL);
    }

    public static Bitmap MixScreenBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.LIGHT, Channel.SCREEN);
    }

    public static Bitmap MixSoftlightBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.LIGHT, Channel.SOFTLIGHT);
    }

    public static Bitmap MixOverlayBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.LIGHT, Channel.OVERLAY);
    }

    public static Bitmap MixMultiplyBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.LIGHT, Channel.MULTIPLY);
    }

    // Midmix (radial_blend): the blend mixed in radially from the centre.
    public static Bitmap MidmixNormalBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.RADIAL, Channel.NORMAL);
    }

    public static Bitmap MidmixScreenBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.RADIAL, Channel.SCREEN);
    }

    public static Bitmap MidmixSoftlightBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.RADIAL, Channel.SOFTLIGHT);
    }

    public static Bitmap MidmixOverlayBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.RADIAL, Channel.OVERLAY);
    }

    public static Bitmap MidmixMultiplyBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.RADIAL, Channel.MULTIPLY);
    }

    // Photoshop (blend): the named blend mixed in evenly.
    public static Bitmap PhotoshopExclusionBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.EXCLUSION);
    }

    public static Bitmap PhotoshopColorDodgeBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.COLOR_DODGE);
    }

    public static Bitmap PhotoshopHardLightBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.HARD_LIGHT);
    }

    public static Bitmap PhotoshopLinearBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.LINEAR_LIGHT);
    }

    public static Bitmap PhotoshopDifferenceBlending(Bitmap image1, Bitmap image2, int width, int height, int value) {
        return blend(image1, image2, width, height, value, Geometry.EVEN, Channel.DIFFERENCE);
    }

    /** The one pixel loop: each pixel of image1 moves towards the channel blend by its weight. */
    private static Bitmap blend(Bitmap image1, Bitmap image2, int width, int height, int value,
                                Geometry geometry, Channel channel) {
        int[] pixels1 = new int[width * height];
        int[] pixels2 = new int[width * height];
        image1.getPixels(pixels1, 0, width, 0, 0, width, height);
        image2.getPixels(pixels2, 0, width, 0, 0, width, height);
        float strength = value / 10f;
        float halfDiagonal = (float) Math.hypot(width / 2f, height / 2f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int a = pixels1[i];
                int b = pixels2[i];
                float weight;
                switch (geometry) {
                    case STRIP:
                        // A gradient half the width wide that starts at the right edge at value 0
                        // and slides left as value grows, so the right side is mixed in first.
                        weight = (x / (float) Math.max(1, width - 1) - (1 - strength)) * 2;
                        break;
                    case LIGHT:
                        weight = luminance(b) / 255f * strength;
                        break;
                    case RADIAL:
                        float radius = strength * halfDiagonal;
                        float distance = (float) Math.hypot(x + 0.5f - width / 2f, y + 0.5f - height / 2f);
                        weight = radius > 0 ? 1 - distance / radius : 0;
                        break;
                    default:
                        weight = strength;
                        break;
                }
                weight = Math.min(1, weight);
                if (weight <= 0) {
                    continue;
                }
                int red = mix(a >> 16 & 0xFF, b >> 16 & 0xFF, weight, channel);
                int green = mix(a >> 8 & 0xFF, b >> 8 & 0xFF, weight, channel);
                int blue = mix(a & 0xFF, b & 0xFF, weight, channel);
                pixels1[i] = (a & 0xFF000000) | red << 16 | green << 8 | blue;
            }
        }
        return Bitmap.createBitmap(pixels1, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int luminance(int color) {
        return ((color >> 16 & 0xFF) * 299 + (color >> 8 & 0xFF) * 587 + (color & 0xFF) * 114) / 1000;
    }

    private static int mix(int a, int b, float weight, Channel channel) {
        return Math.round(a + (channel(a, b, channel) - a) * weight);
    }

    /** The blend of one channel, a of image1 under b of image2, each 0..255. */
    private static int channel(int a, int b, Channel channel) {
        switch (channel) {
            case SCREEN:
                return 255 - (255 - a) * (255 - b) / 255;
            case SOFTLIGHT:
                // Pegtop's soft light: (1 - 2b)a² + 2ba on 0..1 values.
                return Math.round((255 - 2 * b) * a / 255f * a / 255f + 2 * b * a / 255f);
            case OVERLAY:
                return hardLight(b, a);
            case MULTIPLY:
                return a * b / 255;
            case EXCLUSION:
                return a + b - 2 * a * b / 255;
            case COLOR_DODGE:
                return b == 255 ? 255 : Math.min(255, a * 255 / (255 - b));
            case HARD_LIGHT:
                return hardLight(a, b);
            case LINEAR_LIGHT:
                return Math.max(0, Math.min(255, a + 2 * b - 255));
            case DIFFERENCE:
                return Math.abs(a - b);
            default:
                return b;
        }
    }

    /** Multiply where the top layer b is dark, screen where it is light, both doubled. */
    private static int hardLight(int a, int b) {
        return b < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
    }
}
