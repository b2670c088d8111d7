package com.brinodex.instafusion.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The finishing effects of the photo booth. Each takes the strength count of the 0..10 slider,
 * returns a new bitmap and leaves its input alone; count 0 gives the image back as it is, but for
 * Reverse.
 */
public class Finesse
{
	/** Works out the new RGB of pixel i from its channels. */
	interface Pixel
	{
		int rgb(int i, int r, int g, int b);
	}

	/** A copy of the bitmap with every pixel's RGB replaced by the op's; alpha stays. */
	static Bitmap map(Bitmap src, Pixel op)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++)
		{
			int c = px[i];
			px[i] = (c & 0xFF000000) | op.rgb(i, Color.red(c), Color.green(c), Color.blue(c));
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	static int[] pixels(Bitmap src)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	/** Packs the channels, each rounded and clamped to 0..255. */
	static int rgb(float r, float g, float b)
	{
		return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int clamp(float v)
	{
		return Math.max(0, Math.min(255, Math.round(v)));
	}

	private static float mix(float from, float to, float t)
	{
		return from + (to - from) * t;
	}

	/** Sharpens: each inner pixel moves away from the mean of its four neighbours. */
	public static Bitmap Quicksharp(Bitmap src, int count)
	{
		final int w = src.getWidth(), h = src.getHeight();
		final int[] in = pixels(src);
		final float t = count / 10f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				int x = i % w, y = i / w;
				if (x == 0 || y == 0 || x == w - 1 || y == h - 1)
					return r << 16 | g << 8 | b;
				int[] n = { in[i - 1], in[i + 1], in[i - w], in[i + w] };
				float[] c = { r, g, b };
				for (int k = 0; k < 3; k++)
				{
					int shift = 16 - 8 * k;
					float sum = 0;
					for (int m : n)
						sum += m >> shift & 0xFF;
					c[k] += t * (4 * c[k] - sum);
				}
				return Finesse.rgb(c[0], c[1], c[2]);
			}
		});
	}

	/** Lifts the tones: a gamma curve that brightens the mid tones and keeps black and white. */
	public static Bitmap Toneup(Bitmap src, int count)
	{
		final int[] curve = new int[256];
		for (int v = 0; v < 256; v++)
			curve[v] = Math.round(255 * (float) Math.pow(v / 255.0, 1 / (1 + count / 10.0)));
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return curve[r] << 16 | curve[g] << 8 | curve[b];
			}
		});
	}

	/** A golden tint: red and green rise towards gold, blue falls. */
	public static Bitmap Goldify(Bitmap src, int count)
	{
		final float t = count / 10f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return Finesse.rgb(mix(r, 255, 0.3f * t), mix(g, 215, 0.2f * t), b * (1 - 0.4f * t));
			}
		});
	}

	/** Darkens through the dim texture (the image's size), drawn over the image with strength count. */
	public static Bitmap Dim(Bitmap src, Bitmap texture, int count)
	{
		final int[] tex = pixels(texture);
		final float t = count / 10f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				int c = tex[i];
				float a = Color.alpha(c) / 255f * t;
				return Finesse.rgb(mix(r, Color.red(c), a), mix(g, Color.green(c), a), mix(b, Color.blue(c), a));
			}
		});
	}

	/** Boosts saturation (away from the pixel's grey) and contrast (away from mid grey). */
	public static Bitmap Boost(Bitmap src, int count)
	{
		final float s = 1 + count / 10f, k = 1 + count / 20f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				float l = luminance(r, g, b);
				return Finesse.rgb(128 + (l + (r - l) * s - 128) * k, 128 + (l + (g - l) * s - 128) * k,
						128 + (l + (b - l) * s - 128) * k);
			}
		});
	}

	/** Towards grey: count 10 leaves only the luminance. */
	public static Bitmap Decolor(Bitmap src, int count)
	{
		final float t = count / 10f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				float l = luminance(r, g, b);
				return Finesse.rgb(mix(r, l, t), mix(g, l, t), mix(b, l, t));
			}
		});
	}

	/** The negative, at half contrast for count 0 up to the full negative for count 10. */
	public static Bitmap Reverse(Bitmap src, int count)
	{
		final float t = 0.75f + count / 40f;
		return map(src, new Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return Finesse.rgb(mix(r, 255 - r, t), mix(g, 255 - g, t), mix(b, 255 - b, t));
			}
		});
	}

	static float luminance(int r, int g, int b)
	{
		return 0.299f * r + 0.587f * g + 0.114f * b;
	}
}
