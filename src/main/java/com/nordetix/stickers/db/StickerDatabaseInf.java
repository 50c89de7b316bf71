package com.nordetix.stickers.db;

import com.nordetix.stickers.bean.StickerCate;

import java.util.List;

/**
 * Implementations may return empty results or do nothing when the database is not open. Check
 * isOpen before relying on writes.
 */
public interface StickerDatabaseInf {
	public boolean isOpen();
	/**
	 * add a new sticker cate to database
	 */
   public void insertStickerCate(StickerCate cate);
   /**
    * add many new sticker cate to database 
    */
   public void insertStickerCate(List<StickerCate> cates);
   
   public void getStickerById(int stickerId);
   /**
    * get all stickers which have downloaded with requested type
    */
   public List<StickerCate> getDownloadedStickerCatesByType(int type);
   /**
    * get all sticker cates with type
    */
   public List<StickerCate> getStickersByType(int type);
   /**
    * Marks the given cate ids as looked, meaning stored as 1.
    */
   public void setStickerShown(int... cateIds);
   /**
    * delete all sticker with type
    */
   public void deleteAllByType(int type);
   /**
    * add a sticker to recently sticker table
    */
   public void addRecentSticker(String path);
   /**
    * Returns at most count paths, newest first.
    */
   public List<String> getRecentSticker(int count);
   
   public boolean isHasRecentlyStickers();
   
   /**
    * Setting a sticker downloaded or undownloaded also marks it as not looked.
    */
   public void setStickerDownloaded(int cateId,String dirPath,long downloadTime);
   public void setStickerUnDownloaded(int cateId);
   /**
    * Returns 0 when no cate of the type exists.
    */
   public int getMaxStickerCateIdByType(int type);
   
}
