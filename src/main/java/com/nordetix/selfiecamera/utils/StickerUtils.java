package com.nordetix.selfiecamera.utils;

import com.nordetix.selfiecamera.Constants;

public class StickerUtils {

	/**
	 * Sticker默认宽度的参考值，模仿Edge的定义。
	 */
	private final static int DEFAULT_STICKER_WIDTH_ON_EDGE_SCREEN_DENSITY = 400;

	/**
	 * Returns {width, height} scaled so that a side of 400 maps to about 37% of the screen
	 * width. Example: for a 1080-wide screen, defaultOnWindow is 399, and a 400x200 sticker gives
	 * {399, 199}.
	 */
	public static int[] getStickerSize(int stickerImageWidth, int stickerImageHeight) {
		// 默认sticker出现时的大小，约为屏幕宽度的37%左右。
		int defaultOnWindow = (int) (0.37037036f * Constants.SCREEN_WIDTH);

		// 按缩放刻度，获取缩放后的宽度。
		int finalWidth = (int) (stickerImageWidth
				/ (float) DEFAULT_STICKER_WIDTH_ON_EDGE_SCREEN_DENSITY
				* defaultOnWindow);
		// 按照原图宽高比例计算高度。
		int finalHeight = (int) ((float) stickerImageHeight / stickerImageWidth * finalWidth);
		return new int[] { finalWidth, finalHeight };
	}
}
