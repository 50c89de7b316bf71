/*
 * Stores sticker categories and a recently used sticker list in SQLite through one writable
 * connection, which StickerDatabaseOpenHelper opens at construction. Every public method is
 * synchronized on the instance and checks isOpen first, so on a closed connection writes do
 * nothing and reads return an empty list, false or zero. Categories are written by
 * buildContentValue and read back by cursorToStickerCate, which map the same eleven sticker_cate
 * columns and store the looked flag as 1 or 0. Recent stickers are path strings ordered by their
 * autoincrement _id, with the newest highest.
 */
package com.nordetix.stickers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.db.StickerDatabaseOpenHelper.Table;

import java.util.ArrayList;
import java.util.List;

public class StickerDatabase implements StickerDatabaseInf {
	private SQLiteDatabase mDatabase;

	/**
	 * Protected, so instances are made from within the package, as DatabaseHelper does; the first
	 * getWritableDatabase on a new file runs the helper's onCreate, which creates both tables.
	 */
	protected StickerDatabase(Context context) {
		mDatabase = new StickerDatabaseOpenHelper(context).getWritableDatabase();
	}

	@Override
	public synchronized boolean isOpen() {
		return mDatabase.isOpen();
	}

	@Override
	public synchronized void insertStickerCate(StickerCate cate) {
		if (isOpen()) {
			ContentValues values = buildContentValue(cate);
			mDatabase.insert(Table.StickerCate.TABLE_NAME, null, values);
		}
	}

	/**
	 * Puts each StickerCate field into its sticker_cate column; _id is left out so SQLite assigns
	 * it, and the looked flag becomes 1 or 0 through getLooked.
	 */
	private ContentValues buildContentValue(StickerCate cate) {
		ContentValues value = new ContentValues();
		value.put(Table.StickerCate.COLUMN_DOWNLOAD_URL, cate.getDownloadUrl());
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
	 * Inverse of buildContentValue. It finds each column by name rather than by position, so it
	 * works with SELECT * whatever the column order; any stored looked value other than 1 becomes
	 * false.
	 */
	private StickerCate cursorToStickerCate(Cursor cursor) {
		String downloadUrl = cursor.getString(cursor
				.getColumnIndex(Table.StickerCate.COLUMN_DOWNLOAD_URL));
		int id = cursor.getInt(cursor.getColumnIndex(Table.StickerCate.COLUMN_ID));
		int looked = cursor.getInt(cursor.getColumnIndex(Table.StickerCate.COLUMN_IS_LOOKED));
		String stickerDirPath = cursor.getString(cursor
				.getColumnIndex(Table.StickerCate.COLUMN_LOCAL_DIR));
		String md5 = cursor.getString(cursor.getColumnIndex(Table.StickerCate.COLUMN_MD5));
		String name = cursor.getString(cursor.getColumnIndex(Table.StickerCate.COLUMN_NAME));
		String previewUrl = cursor.getString(cursor
				.getColumnIndex(Table.StickerCate.COLUMN_PREVIEW_URL));
		String price = cursor.getString(cursor.getColumnIndex(Table.StickerCate.COLUMN_PRICE));
		int size = cursor.getInt(cursor.getColumnIndex(Table.StickerCate.COLUMN_SIZE));
		long downloadTime = cursor.getLong(cursor
				.getColumnIndex(Table.StickerCate.COLUMN_DOWNLOAD_TIME));
		int type = cursor.getInt(cursor.getColumnIndex(Table.StickerCate.COLUMN_TYPE));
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

	private boolean isLooked(int looked) {
		return looked == 1;
	}

	private int getLooked(boolean isLooked) {
		return isLooked ? 1 : 0;
	}

	@Override
	public synchronized void setStickerShown(int... cateIds) {
		if (isOpen()) {
			// For ids 3 and 7 this becomes UPDATE sticker_cate SET is_looked=1 WHERE id IN (3,7);
			// the loop puts commas between ids and none after the last.
			String sql = "UPDATE %s SET %s=%s WHERE %s IN (%s)";
			StringBuilder sbUpdateIds = new StringBuilder();
			for (int i = 0; i < cateIds.length; i++) {
				sbUpdateIds.append(cateIds[i]);
				if (i != cateIds.length - 1) {
					sbUpdateIds.append(",");
				}
			}
			sql = String.format(sql, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_IS_LOOKED, 1,
					Table.StickerCate.COLUMN_ID, sbUpdateIds.toString());
			mDatabase.execSQL(sql);
		}
	}

	@Override
	public synchronized void getStickerById(int stickerId) {
		
	}

	@Override
	public synchronized List<StickerCate> getStickersByType(int type) {
		List<StickerCate> result = new ArrayList<StickerCate>();
		if (isOpen()) {
			// The type is concatenated before formatting, so type 2 gives SELECT * FROM
			// sticker_cate WHERE type=2.
			String sql = "SELECT * FROM %s WHERE %s=" + type;
			sql = String.format(sql, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_TYPE);
			Cursor cursor = null;
			try {
				cursor = mDatabase.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					result.add(cursorToStickerCate(cursor));
				}
			} finally {
				// Closing in finally releases the cursor even when reading a row throws.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return result;
	}

	@Override
	public synchronized void insertStickerCate(List<StickerCate> cates) {
		if (isOpen()) {
			// Each nested insertStickerCate call re-enters this object's lock and runs inside the
			// open transaction, so the whole list is committed together at endTransaction.
			mDatabase.beginTransaction();
			for (StickerCate cate : cates) {
				insertStickerCate(cate);
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}

	}

	@Override
	public synchronized void deleteAllByType(int type) {
		if (isOpen()) {
			// Removes every category of the given type, downloaded or not, in one statement.
			String sql = "DELETE FROM %s WHERE %s=" + type;
			sql = String.format(sql, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_TYPE);
			mDatabase.execSQL(sql);
		}
	}

	@Override
	public synchronized void addRecentSticker(String path) {
		if (isOpen()) {
			// Moves a path to the top of the recent list. The first row found with this path is
			// deleted and a new row is inserted, whose fresh autoincrement _id ranks it newest.
			// Because every call does this, the table holds at most one row per path.
			String sql="SELECT _id FROM %s WHERE %s=?";
			sql=String.format(sql, Table.StickerRecently.TABLE_NAME,Table.StickerRecently.COLUMN_STICKER_PATH);
			Cursor cursor=mDatabase.rawQuery(sql, new String[] { path });
			try {
				if (cursor.moveToNext()) {
					int id=cursor.getInt(0);
					sql="DELETE FROM %s WHERE _id="+id;
					sql=String.format(sql, Table.StickerRecently.TABLE_NAME);
					mDatabase.execSQL(sql);
				}
			} finally{
				cursor.close();
			}
			
			ContentValues values = new ContentValues();
			values.put(Table.StickerRecently.COLUMN_STICKER_PATH, path);
			mDatabase.insert(Table.StickerRecently.TABLE_NAME, null, values);
		}
	}

	@Override
	public synchronized List<String> getRecentSticker(int count) {
		List<String> result = new ArrayList<String>();
		if (isOpen()) {
			// With count 5 this gives SELECT * FROM sticker_recently ORDER BY _id DESC LIMIT 5,
			// which is the five most recently added paths, newest first.
			String sql = "SELECT * FROM %s ORDER BY _id DESC LIMIT %s";
			sql = String.format(sql, Table.StickerRecently.TABLE_NAME, count);
			Cursor cursor = mDatabase.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(Table.StickerRecently.COLUMN_STICKER_PATH));
					result.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public synchronized boolean isHasRecentlyStickers() {
		boolean isHas=false;
		if (isOpen()) {
			// The table name is written out here instead of taken from Table.StickerRecently.
			// COUNT returns a single row, so the result is true only when at least one recent
			// sticker exists.
			String sql="SELECT COUNT(_id) FROM sticker_recently";
			Cursor cursor=mDatabase.rawQuery(sql, null);
			try {
				if (cursor.moveToNext()) {
					if (cursor.getInt(0)>0) {
						isHas=true;
					}else{
						isHas=false;
					}
				}
			} finally{
				cursor.close();
			}
		}
		return isHas;
	}

	@Override
	public synchronized List<StickerCate> getDownloadedStickerCatesByType(int type) {
		List<StickerCate> result = new ArrayList<StickerCate>();
		if (isOpen()) {
			// A category counts as downloaded only when local_dir is not null and download_time is
			// positive; setStickerUnDownloaded clears both. Rows come newest download first.
			String sql = "SELECT * FROM %s WHERE %s IS NOT NULL AND %s>0 AND %s=%s ORDER BY %s DESC";
			sql = String.format(sql, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_LOCAL_DIR, Table.StickerCate.COLUMN_DOWNLOAD_TIME,Table.StickerCate.COLUMN_TYPE,type,Table.StickerCate.COLUMN_DOWNLOAD_TIME);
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

	@Override
	public synchronized void setStickerDownloaded(int cateId, String dirPath, long downloadTime) {
		setStickerDownloadState(cateId, dirPath, downloadTime);

	}

	/**
	 * Shared by the downloaded and undownloaded setters. It matches on the category id column, not
	 * _id, and always resets is_looked to 0. It is called only from synchronized methods and takes
	 * no lock itself.
	 */
	private void setStickerDownloadState(int cateId, String dirPath, long downloadTime) {
		if (isOpen()) {
			ContentValues value = new ContentValues();
			value.put(Table.StickerCate.COLUMN_LOCAL_DIR, dirPath);
			value.put(Table.StickerCate.COLUMN_DOWNLOAD_TIME, downloadTime);
			value.put(Table.StickerCate.COLUMN_IS_LOOKED, getLooked(false));
			mDatabase.update(Table.StickerCate.TABLE_NAME, value, Table.StickerCate.COLUMN_ID + "=?", new String[] { "" + cateId });
		}
	}

	@Override
	public synchronized void setStickerUnDownloaded(int cateId) {
		// A null directory and time 0 make the row fail both conditions of
		// getDownloadedStickerCatesByType.
		setStickerDownloadState(cateId, null, 0);
	}

	@Override
	public synchronized int getMaxStickerCateIdByType(int type) {
		int maxId = 0;
		if (isOpen()) {
			// For type 4 the query is SELECT MAX(id) FROM sticker_cate WHERE type=4, giving the
			// largest category id rather than the row _id; maxId stays 0 when the database is
			// closed.
			String sql = "SELECT MAX(%s) FROM %s WHERE %s=" + type;
			sql = String.format(sql, Table.StickerCate.COLUMN_ID, Table.StickerCate.TABLE_NAME, Table.StickerCate.COLUMN_TYPE);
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

}
