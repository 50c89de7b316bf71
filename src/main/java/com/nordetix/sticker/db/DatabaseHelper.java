/*
 * Hands out one shared StickerDatabaseInf, creating a new StickerDatabase on first use or after
 * the current one reports closed.
 */
package com.nordetix.sticker.db;

import android.content.Context;

public class DatabaseHelper {
	private static StickerDatabaseInf mStickerDatabase;

	public static final synchronized StickerDatabaseInf getStickerDatabase(
			Context context) {
		if (mStickerDatabase == null || !mStickerDatabase.isOpen()) {
			mStickerDatabase = new StickerDatabase(context);
		}
		return mStickerDatabase;
	}
}
