/*
 * Treats a sticker category as downloaded only when its stored directory path names an existing,
 * non-empty directory.
 */
package com.nordetix.sticker.utils;

import android.text.TextUtils;

import com.nordetix.stickers.bean.StickerCate;

import java.io.File;

public class StickerUtils {

	public static boolean isStickerDownloaded(StickerCate cate) {
		String dirPath = cate.getStickerDirPath();
		boolean isDownloaded = true;
		// The literal text "null" counts as no path, just like null or empty.
		if (TextUtils.isEmpty(dirPath) || "null".equals(dirPath)) {
			isDownloaded = false;
		}

		if (isDownloaded) {
			File file = new File(dirPath);
			// list() returns null for a missing or non-directory path; an empty directory also
			// counts as not downloaded.
			String[] list = file.list();
			if (!file.exists() || !file.isDirectory()
					|| list == null || list.length <= 0) {
				isDownloaded = false;
			}
		}
		return isDownloaded;
	}
}
