/*
 * Stores sticker categories and a list of recently used sticker paths in SQLite, using the table
 * and column names from StickerDatabaseOpenHelper.Table. The constructor opens a writable database
 * once, and the public methods are synchronized on the instance. The data methods check isOpen
 * first; when it is false they skip their work and return an empty list, false, 0 or null.
 * buildContentValue and cursorToStickerCate turn a StickerCate into a row and back, so the two
 * must stay in step column by column. A category counts as downloaded when its local dir is set
 * and its download time is above 0; setStickerDownloaded and setStickerUnDownloaded switch between
 * these states.
 */
package com.nordetix.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.sticker.db.StickerDatabaseOpenHelper.Table;

import java.util.ArrayList;
import java.util.List;

public class StickerDatabase implements StickerDatabaseInf {
   private SQLiteDatabase mDatabase;

   protected StickerDatabase(Context context) {
	mDatabase = new StickerDatabaseOpenHelper(context).getWritableDatabase();
   }

   /**
    * DatabaseHelper also reads this to decide whether to replace the instance with a fresh one.
    */
   public synchronized boolean isOpen() {
	return mDatabase.isOpen();
   }

   public synchronized void insertStickerCate(StickerCate cate) {
	if (isOpen()) {
	   ContentValues values = buildContentValue(cate);
	   mDatabase.insert(Table.StickerCate.TABLE_NAME, null, values);
	}
   }

   /**
    * Copies every StickerCate field into its column. SQLite assigns the row key _id, while the
    * category id goes in the separate id column. For example, a looked value of true is stored as
    * 1.
    */
   private ContentValues buildContentValue(StickerCate cate) {
	ContentValues value = new ContentValues();
	value.put(Table.StickerCate.COLUMN_DOWNLOAD_URL,cate.getDownloadUrl());
	value.put(Table.StickerCate.COLUMN_ID, cate.getId());
	value.put(Table.StickerCate.COLUMN_IS_LOOKED, getLooked(cate.isLooked()));
	value.put(Table.StickerCate.COLUMN_LOCAL_DIR, cate.getStickerDirPath());
	value.put(Table.StickerCate.COLUMN_MD5, cate.getMd5());
	value.put(Table.StickerCate.COLUMN_NAME, cate.getName());
	value.put(Table.StickerCate.COLUMN_PREVIEW_URL, cate.getPreviewUrl());
	value.put(Table.StickerCate.COLUMN_PRICE, cate.getPrice());
	value.put(Table.StickerCate.COLUMN_SIZE, cate.getSize());
	value.put(Table.StickerCate.COLUMN_DOWNLOAD_TIME, cate.getDownloadTime());
	value.put(Table.StickerCate.COLUMN_TYPE, cate.getType());
	return value;
   }

   /**
    * Reverses buildContentValue by finding each column by name, so the row must come from a SELECT
    * * on the category table. The stored looked flag is turned back into a boolean through
    * isLooked.
    */
   private StickerCate cursorToStickerCate(Cursor cursor) {
	String downloadUrl = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_DOWNLOAD_URL));
	int id = cursor.getInt(cursor.getColumnIndex(Table.StickerCate.COLUMN_ID));
	int looked = cursor.getInt(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_IS_LOOKED));
	String stickerDirPath = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_LOCAL_DIR));
	String md5 = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_MD5));
	String name = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_NAME));
	String previewUrl = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_PREVIEW_URL));
	String price = cursor.getString(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_PRICE));
	int size = cursor.getInt(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_SIZE));
	long downloadTime = cursor.getLong(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_DOWNLOAD_TIME));
	int type = cursor.getInt(cursor
			.getColumnIndex(Table.StickerCate.COLUMN_TYPE));
	boolean isLooked = isLooked(looked);
	StickerCate cate = new StickerCate();
	cate.setDownloadUrl(downloadUrl);
	cate.setId(id);
	cate.setLooked(isLooked);
	cate.setMd5(md5);
	cate.setName(name);
	cate.setPreviewUrl(previewUrl);
	cate.setPrice(price);
	cate.setSize(size);
	cate.setStickerDirPath(stickerDirPath);
	cate.setDownloadTime(downloadTime);
	cate.setType(type);
	return cate;
   }

   /**
    * Only an exact 1 means looked; 0 or any other stored value reads as false.
    */
   private boolean isLooked(int looked) {
	return looked == 1;
   }

   private int getLooked(boolean isLooked) {
	return (isLooked) ? 1 : 0;
   }

   public synchronized void setStickerShown(int... cateIds) {
	if (isOpen()) {
	   // Example: ids 3, 7 and 9 become UPDATE sticker_cate SET is_looked=1 WHERE id IN (3,7,9),
	   // which matches the category id column, not _id.
	   String sql = "UPDATE %s SET %s=%s WHERE %s IN (%s)";
	   StringBuilder sbUpdateIds = new StringBuilder();
	   for (int i = 0; i < cateIds.length; i++) {
		sbUpdateIds.append(cateIds[i]);
		if (i != cateIds.length - 1) {
		   sbUpdateIds.append(",");
		}
	   }
	   sql = String.format(sql, Table.StickerCate.TABLE_NAME,
			   Table.StickerCate.COLUMN_IS_LOOKED, 1,
			   Table.StickerCate.COLUMN_ID, sbUpdateIds.toString());
	   mDatabase.execSQL(sql);
	}
   }

   @Override
   public synchronized void getStickerById(int stickerId) {
   }

   /**
    * Returns every category row of the given type, whether downloaded or not, in the order SQLite
    * returns them.
    */
   public synchronized List<StickerCate> getStickersByType(int type) {
	List<StickerCate> result = new ArrayList<StickerCate>();
	if (isOpen()) {
	   String sql = "SELECT * FROM %s WHERE %s=" + type;
	   sql = String.format(sql, Table.StickerCate.TABLE_NAME,
			   Table.StickerCate.COLUMN_TYPE);
	   Cursor cursor = null;
	   // cursor starts as null and is checked in finally because rawQuery may throw before it is
	   // assigned.
	   try {
		cursor = mDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
		   result.add(cursorToStickerCate(cursor));
		}
	   } finally {
		if (cursor != null && !cursor.isClosed()) {
		   cursor.close();
		}
	   }
	}
	return result;
   }

   /**
    * Wraps the per-row inserts in one transaction. The nested insertStickerCate call enters this
    * instance's lock again, which Java's reentrant synchronized allows.
    */
   public synchronized void insertStickerCate(List<StickerCate> cates) {
	if (isOpen()) {
	   mDatabase.beginTransaction();
	   for (StickerCate cate : cates) {
		insertStickerCate(cate);
	   }
	   mDatabase.setTransactionSuccessful();
	   mDatabase.endTransaction();
	}
   }

   public synchronized void deleteAllByType(int type) {
	if (isOpen()) {
	   String sql = "DELETE FROM %s WHERE %s=" + type;
	   sql = String.format(sql, Table.StickerCate.TABLE_NAME,
			   Table.StickerCate.COLUMN_TYPE);
	   mDatabase.execSQL(sql);
	}
   }

   // Removes an existing entry for the path so it is re-added as the newest one
   public synchronized void addRecentSticker(String path) {
	if (isOpen()) {
	   String sql = "SELECT _id FROM %s WHERE %s=?";
	   sql = String.format(sql, Table.StickerRecently.TABLE_NAME,
			   Table.StickerRecently.COLUMN_STICKER_PATH);
	   Cursor cursor = mDatabase.rawQuery(sql, new String[] { String.valueOf(path) });
	   try {
		// Only the first matching row is deleted before the new insert.
		if (cursor.moveToNext()) {
		   int id = cursor.getInt(0);
		   sql = "DELETE FROM %s WHERE _id=" + id;
		   sql = String.format(sql, Table.StickerRecently.TABLE_NAME);
		   mDatabase.execSQL(sql);
		}
	   } finally {
		cursor.close();
	   }
	   // The insert comes after the delete, so the path receives a new, higher AUTOINCREMENT _id,
	   // and getRecentSticker sorts by that _id.
	   ContentValues values = new ContentValues();
	   values.put(Table.StickerRecently.COLUMN_STICKER_PATH, path);
	   mDatabase.insert(Table.StickerRecently.TABLE_NAME, null, values);
	}
   }

   /**
    * Returns up to count paths, newest first, because _id rises with each insert. Example: adding
    * a, b, then a again leaves b at _id 2 and a at _id 3, so a count of 2 returns a then b.
    */
   public synchronized List<String> getRecentSticker(int count) {
	List<String> result = new ArrayList<String>();
	if (isOpen()) {
	   String sql = "SELECT * FROM %s ORDER BY _id DESC LIMIT %s";
	   sql = String.format(sql, Table.StickerRecently.TABLE_NAME, count);
	   Cursor cursor = mDatabase.rawQuery(sql, null);
	   try {
		while (cursor.moveToNext()) {
		   String path = cursor.getString(cursor.getColumnIndex(Table.StickerRecently.COLUMN_STICKER_PATH));
		   result.add(path);
		}
	   } finally {
		cursor.close();
	   }
	}
	return result;
   }

   public synchronized boolean isHasRecentlyStickers() {
	boolean isHas = false;
	if (isOpen()) {
	   // COUNT always yields exactly one row, so the moveToNext branch runs whenever the query
	   // succeeds.
	   String sql = "SELECT COUNT(_id) FROM " + Table.StickerRecently.TABLE_NAME;
	   Cursor cursor = mDatabase.rawQuery(sql, null);
	   try {
		if (cursor.moveToNext()) {
		   if (cursor.getInt(0) > 0) {
			isHas = true;
		   } else {
			isHas = false;
		   }
		}
	   } finally {
		cursor.close();
	   }
	}
	return isHas;
   }

   /**
    * Returns only downloaded categories of the type, with the latest download time first.
    */
   public synchronized List<StickerCate> getDownloadedStickerCatesByType(
		   int type) {
	List<StickerCate> result = new ArrayList<StickerCate>();
	if (isOpen()) {
	   String sql = "SELECT * FROM %s WHERE %s IS NOT NULL AND %s>0 AND %s=%s ORDER BY %s DESC";
	   sql = String.format(sql, Table.StickerCate.TABLE_NAME,
			   Table.StickerCate.COLUMN_LOCAL_DIR,
			   Table.StickerCate.COLUMN_DOWNLOAD_TIME,
			   Table.StickerCate.COLUMN_TYPE, type,
			   Table.StickerCate.COLUMN_DOWNLOAD_TIME);
	   Cursor cursor = mDatabase.rawQuery(sql, null);
	   try {
		while (cursor.moveToNext()) {
		   result.add(cursorToStickerCate(cursor));
		}
	   } finally {
		cursor.close();
	   }
	}
	return result;
   }

   /**
    * Marks a category as downloaded into dirPath at downloadTime and resets its looked flag to 0.
    */
   public synchronized void setStickerDownloaded(int cateId, String dirPath,
		   long downloadTime) {
	setStickerDownloadState(cateId, dirPath, downloadTime);
   }

   /**
    * Matches rows on the category id column. Both download states go through here, and each call
    * clears the looked flag.
    */
   private void setStickerDownloadState(int cateId, String dirPath,
		   long downloadTime) {
	if (isOpen()) {
	   ContentValues value = new ContentValues();
	   value.put(Table.StickerCate.COLUMN_LOCAL_DIR, dirPath);
	   value.put(Table.StickerCate.COLUMN_DOWNLOAD_TIME, downloadTime);
	   value.put(Table.StickerCate.COLUMN_IS_LOOKED,
			   getLooked(false));
	   mDatabase.update(Table.StickerCate.TABLE_NAME, value,
			   Table.StickerCate.COLUMN_ID + "=?",
			   new String[] { cateId + "" });
	}
   }

   /**
    * A null dir and a time of 0 fail both the IS NOT NULL and the >0 checks, so the category drops
    * out of getDownloadedStickerCatesByType and getStickerCateByCateId.
    */
   public synchronized void setStickerUnDownloaded(int cateId) {
	setStickerDownloadState(cateId, null, 0);
   }

   /**
    * SQL MAX over no matching rows still returns one row, so the branch runs; maxId keeps its
    * starting 0 without a query only when the database is closed.
    */
   public synchronized int getMaxStickerCateIdByType(int type) {
	int maxId = 0;
	if (isOpen()) {
	   String sql = "SELECT MAX(%s) FROM %s WHERE %s=" + type;
	   sql = String.format(sql, Table.StickerCate.COLUMN_ID,
			   Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_TYPE);
	   Cursor cursor = mDatabase.rawQuery(sql, null);
	   try {
		if (cursor.moveToNext()) {
		   maxId = cursor.getInt(0);
		}
	   } finally {
		cursor.close();
	   }
	}
	return maxId;
   }

   /**
    * Only downloaded categories match. If several rows share the id, the loop keeps the last one
    * read, and the method returns null when none match.
    */
   public synchronized StickerCate getStickerCateByCateId(int cateId) {
	StickerCate cate = null;
	if (isOpen()) {
	   String sql = "SELECT * FROM %s WHERE %s IS NOT NULL AND %s>0 AND %s=%s";
	   sql = String.format(sql,
			   Table.StickerCate.TABLE_NAME,
			   Table.StickerCate.COLUMN_LOCAL_DIR,
			   Table.StickerCate.COLUMN_DOWNLOAD_TIME,
			   Table.StickerCate.COLUMN_ID, cateId);
	   Cursor cursor = mDatabase.rawQuery(sql, null);
	   try {
		while (cursor.moveToNext()) {
		   cate = cursorToStickerCate(cursor);
		}
	   } finally {
		cursor.close();
	   }
	}
	return cate;
   }
}
