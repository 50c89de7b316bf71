/*
 * Declares the sticker database operations that DatabaseHelper hands out and StickerDatabase
 * implements: inserting categories, querying and deleting them by type, updating looked and
 * download state by category id, and keeping the list of recent sticker paths.
 */
package com.nordetix.sticker.db;

import com.nordetix.stickers.bean.StickerCate;

import java.util.List;

public interface StickerDatabaseInf {
	public boolean isOpen();

	public void insertStickerCate(StickerCate cate);

	public void setStickerShown(int... cateIds);

	public void getStickerById(int stickerId);

	public List<StickerCate> getStickersByType(int type);

	public void insertStickerCate(List<StickerCate> cates);

	public void deleteAllByType(int type);

	public void addRecentSticker(String path);

	public List<String> getRecentSticker(int count);

	public boolean isHasRecentlyStickers();

	public List<StickerCate> getDownloadedStickerCatesByType(int type);

	public void setStickerDownloaded(int cateId, String dirPath,
			long downloadTime);

	public void setStickerUnDownloaded(int cateId);

	public int getMaxStickerCateIdByType(int type);

	public StickerCate getStickerCateByCateId(int cateId);
}
