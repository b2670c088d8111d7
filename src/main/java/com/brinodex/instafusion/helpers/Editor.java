package com.brinodex.instafusion.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * The photo booth's edits. Each returns a new bitmap and leaves its input alone.
 */
public class Editor
{
	/** Turns the image 90 degrees clockwise. */
	public static Bitmap Rotate(Bitmap src)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Stretches the histogram: the luminance range left after clipping the darkest and the
	 * brightest strength per mille of the pixels is spread over 0..255, on every channel alike.
	 */
	public static Bitmap Enhance(Bitmap src, int strength)
	{
		int[] px = Finesse.pixels(src);
		int[] histogram = new int[256];
		for (int c : px)
			histogram[Math.round(Finesse.luminance(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF))]++;
		int clip = px.length * strength / 1000, low = 0, high = 255;
		for (int seen = histogram[0]; seen <= clip && low < 255; seen += histogram[++low]);
		for (int seen = histogram[255]; seen <= clip && high > 0; seen += histogram[--high]);
		if (high <= low)
			return src.copy(Bitmap.Config.ARGB_8888, false); // one tone: nothing to stretch
		final float scale = 255f / (high - low);
		final int from = low;
		return Finesse.map(src, new Finesse.Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return Finesse.rgb((r - from) * scale, (g - from) * scale, (b - from) * scale);
			}
		});
	}

	/** Count 5 leaves the image; each step below darkens and each step above brightens by 20. */
	public static Bitmap brightness(Bitmap src, int count)
	{
		final int offset = (count - 5) * 20;
		return Finesse.map(src, new Finesse.Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return Finesse.rgb(r + offset, g + offset, b + offset);
			}
		});
	}

	/** Value 50 leaves the image; 0 halves the distance from mid grey and 100 makes it 1.5 times. */
	public static Bitmap contrast(Bitmap src, int value)
	{
		final float k = (50 + value) / 100f;
		return Finesse.map(src, new Finesse.Pixel()
		{
			public int rgb(int i, int r, int g, int b)
			{
				return Finesse.rgb(128 + (r - 128) * k, 128 + (g - 128) * k, 128 + (b - 128) * k);
			}
		});
	}

	/** The image with the frame scaled to its size drawn over it. */
	public static Bitmap combineImages(Bitmap frame, Bitmap image)
	{
		Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
		return result;
	}
}
