/*
 * Creates the SQLite file that StickerDatabase works on, with a sticker_cate table of category
 * data and a sticker_recently table of sticker paths, each keyed by an autoincrement _id. The
 * nested Table classes hold the table and column names that both this helper and StickerDatabase
 * use to build their SQL, so renaming a constant changes the schema and the queries together.
 * onCreate runs only when the database file is first created.
 */
package com.nordetix.stickers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME="sticker.db";
	private static final int DB_VERSION=1;
	public StickerDatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createStickerCateTable(db);
		createRecentStickerTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Holds only an _id and a path column; StickerDatabase ranks recent stickers by the order of
	 * the _id values.
	 */
	private void createRecentStickerTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR)";
		sql = String.format(sql, Table.StickerRecently.TABLE_NAME,Table.StickerRecently.COLUMN_STICKER_PATH);
		db.execSQL(sql);
	}
	
	/**
	 * The placeholders must match the argument order: id INTEGER, then name, download_url,
	 * preview_url, local_dir and md5 as VARCHAR, size and is_looked INTEGER, price VARCHAR,
	 * download_time defaulting to 0, and type INTEGER.
	 */
	private void createStickerCateTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s VARCHAR,%s VARCHAR,"
				+ "%s VARCHAR,%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s VARCHAR,%s LONG DEFAULT 0,%s INTEGER)";
		sql = String.format(sql, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_ID,
				Table.StickerCate.COLUMN_NAME,Table.StickerCate.COLUMN_DOWNLOAD_URL,Table.StickerCate.COLUMN_PREVIEW_URL,
				Table.StickerCate.COLUMN_LOCAL_DIR,Table.StickerCate.COLUMN_MD5,Table.StickerCate.COLUMN_SIZE,
				Table.StickerCate.COLUMN_IS_LOOKED,Table.StickerCate.COLUMN_PRICE,Table.StickerCate.COLUMN_DOWNLOAD_TIME,
				Table.StickerCate.COLUMN_TYPE);
		db.execSQL(sql);
	}
	
	/**
	 * Holds the names shared by the schema and by every query in StickerDatabase.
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
			public static final String COLUMN_PRICE = "price";
			public static final String COLUMN_IS_LOOKED = "is_looked";
			public static final String COLUMN_DOWNLOAD_TIME = "download_time";
			public static final String COLUMN_TYPE = "type";
		}
		protected static class StickerRecently{
			public static final String TABLE_NAME="sticker_recently";
			public static final String COLUMN_STICKER_PATH="sticker_path";
		}
	}

}
