/*
 * Creates the SQLite file sticker.db at schema version 1 with two tables, one for sticker
 * categories and one for recently used sticker paths. The names of these tables and their columns
 * live in Table, which StickerDatabase uses to build its queries. SQLiteOpenHelper calls onCreate
 * only when the database file does not yet exist, so both tables are made together in that single
 * call.
 */
package com.nordetix.sticker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sticker.db";
	private static final int DB_VERSION = 1;

	public StickerDatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createStickerCateTable(db);
		createRecentStickerTable(db);
	}

	/**
	 * _id is AUTOINCREMENT, so each new row gets a larger key than any earlier row, and the
	 * ordering of the recent list depends on this.
	 */
	private void createRecentStickerTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "%s VARCHAR)";
		sql = String.format(sql, Table.StickerRecently.TABLE_NAME,
				Table.StickerRecently.COLUMN_STICKER_PATH);
		db.execSQL(sql);
	}

	private void createStickerCateTable(SQLiteDatabase db) {
		// The placeholders follow the argument order below, so adding a column means adding both a
		// %s here and its name at the same position. download_time defaults to 0, which the
		// downloaded-category queries treat as not downloaded.
		String sql = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "%s INTEGER,%s VARCHAR,%s VARCHAR,"
				+ "%s VARCHAR,%s VARCHAR,%s VARCHAR,"
				+ "%s INTEGER,%s INTEGER,"
				+ "%s VARCHAR,%s LONG DEFAULT 0,"
				+ "%s INTEGER)";
		sql = String.format(sql, Table.StickerCate.TABLE_NAME,
				Table.StickerCate.COLUMN_ID,
				Table.StickerCate.COLUMN_NAME,
				Table.StickerCate.COLUMN_DOWNLOAD_URL,
				Table.StickerCate.COLUMN_PREVIEW_URL,
				Table.StickerCate.COLUMN_LOCAL_DIR,
				Table.StickerCate.COLUMN_MD5,
				Table.StickerCate.COLUMN_SIZE,
				Table.StickerCate.COLUMN_IS_LOOKED,
				Table.StickerCate.COLUMN_PRICE,
				Table.StickerCate.COLUMN_DOWNLOAD_TIME,
				Table.StickerCate.COLUMN_TYPE);
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * _id is not listed here because the queries write it out directly.
	 */
	protected static class Table {
		protected static class StickerCate {
			public static final String TABLE_NAME = "sticker_cate";
			public static final String COLUMN_ID = "id";
			public static final String COLUMN_NAME = "name";
			public static final String COLUMN_DOWNLOAD_URL = "download_url";
			public static final String COLUMN_PREVIEW_URL = "preview_url";
			public static final String COLUMN_LOCAL_DIR = "local_dir";
			public static final String COLUMN_MD5 = "md5";
			public static final String COLUMN_SIZE = "size";
			public static final String COLUMN_IS_LOOKED = "is_looked";
			public static final String COLUMN_PRICE = "price";
			public static final String COLUMN_DOWNLOAD_TIME = "download_time";
			public static final String COLUMN_TYPE = "type";
		}

		protected static class StickerRecently {
			public static final String TABLE_NAME = "sticker_recently";
			public static final String COLUMN_STICKER_PATH = "sticker_path";
		}
	}
}
