package com.nordetix.stickers.bean;

import java.io.Serializable;

/**
 * One category of the sticker/background store: what the store list gives, plus where its
 * unzipped files lie once downloaded (the sticker_cate row of sticker.db). Used by both store
 * libraries and by the app's sticker picker.
 */
public class StickerCate implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String downloadUrl;
	private String previewUrl;
	private String md5;
	private String price;
	private long size;
	private String stickerDirPath;
	private long downloadTime;
	private boolean isLooked;
	private boolean isShown;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/** Size of the zip in bytes. */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** Folder of the unzipped pack, null while not downloaded. */
	public String getStickerDirPath() {
		return stickerDirPath;
	}

	public void setStickerDirPath(String stickerDirPath) {
		this.stickerDirPath = stickerDirPath;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public boolean isLooked() {
		return isLooked;
	}

	public void setLooked(boolean isLooked) {
		this.isLooked = isLooked;
	}

	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
