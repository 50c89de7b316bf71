/*
 * Holds shared constants for the sticker store: server endpoints, file and directory names, the
 * recent-stickers category, and the ids of the categories bundled with the app.
 */
package com.nordetix.stickers;

public class Constants {
	public static final String URL_STICKER_CATE_LIST = "http://api.stickers.example/InkpicWeb/stickNew/getStickList.do";
	public static final String URL_BASE = "http://api.stickers.example/InkpicWeb/stickNew/";
	/**
	 * Built on URL_BASE, so both change together.
	 */
	public static final String URL_STICKER_PREVIEW = URL_BASE + "getStickThumb.do";

	public static final String STICKER_CATE_PREVIEW_FILE_NAME = "preview.png";
	/**
	 * A relative path with no leading slash.
	 */
	public static final String STICKER_DIR = ".photoapp/store";

	/**
	 * Integer.MAX_VALUE lies above any other int id.
	 */
	public static final int STICKER_CATE_RECENTLY = Integer.MAX_VALUE;

	// 最近使用的贴图的个数
	public static final int RECENTLY_STICKER_COUNT = 20;

	/**
	 * The four negative ids are the keys that PackagedStickers.getPackagedStickerPathsById
	 * resolves.
	 */
	public static final int PACKAGED_STICKER_CATE_ID_1 = -1;
	public static final int PACKAGED_STICKER_CATE_ID_2 = -2;
	public static final int PACKAGED_STICKER_CATE_ID_3 = -3;
	public static final int PACKAGED_STICKER_CATE_ID_4 = -4;

}
