package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A plain CPU blur: three box-blur passes across and down, which come close to a Gaussian blur.
 */
public class Blur {

	/**
	 * Returns a blurred copy of the bitmap; the source is left as it is. A radius below 1 gives a
	 * plain copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, h, w, w, 1, radius);
			boxBlur(temp, pixels, w, h, 1, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel of every line with the radius pixels on both sides, the edge pixels
	 * repeating past the ends. A line starts at line * lineStep and its pixels lie step apart.
	 */
	private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep,
			int step, int radius) {
		int size = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8
						| (b / size);
				int add = in[start + clamp(i + radius + 1, length) * step];
				int remove = in[start + clamp(i - radius, length) * step];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
