/*
 * Hands out one shared sticker database, creating a new one when none exists or the cached one is
 * closed.
 */
package com.nordetix.stickers.db;

import android.content.Context;

public class DatabaseHelper {
	private static StickerDatabaseInf mStickerDatabase;
	public synchronized static final StickerDatabaseInf getStickerDatabase(Context context) {
		if (mStickerDatabase == null || !mStickerDatabase.isOpen()) {
			mStickerDatabase = new StickerDatabase(context);
		}
		return mStickerDatabase;
	}
}
