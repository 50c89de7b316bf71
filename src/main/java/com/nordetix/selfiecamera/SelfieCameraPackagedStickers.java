package com.nordetix.selfiecamera;

import com.nordetix.stickers.PackagedStickers;

import java.util.Locale;

/**
 * The app's packaged sticker categories (ids -1..-24, -26..-31): the icon URL and the sticker URLs
 * of each. Ids -1..-4 are the library's PackagedStickers; the others follow the same URL form,
 * http://images.stickers.example/sticker/NN/MM.png, with NN the category number.
 */
public class SelfieCameraPackagedStickers {
	private static final String URL_BASE = "http://images.stickers.example/sticker/";
	private static final int STICKER_COUNT = 24;

	public static String[] getStickerById(int cateId) {
		String[] paths = PackagedStickers.getPackagedStickerPathsById(cateId);
		if (paths == null) {
			paths = new String[STICKER_COUNT];
			for (int i = 0; i < STICKER_COUNT; i++) {
				paths[i] = getCateUrl(cateId) + String.format(Locale.US, "%02d.png", i + 1);
			}
		}
		return paths;
	}

	public static String getStickerCateIconUrl(int cateId) {
		return getCateUrl(cateId) + "icon.png";
	}

	/** The category's folder URL, ending in a slash. */
	private static String getCateUrl(int cateId) {
		String[] paths = PackagedStickers.getPackagedStickerPathsById(cateId);
		if (paths != null) {
			return paths[0].substring(0, paths[0].lastIndexOf('/') + 1);
		}
		return URL_BASE + String.format(Locale.US, "%02d/", -cateId);
	}
}
