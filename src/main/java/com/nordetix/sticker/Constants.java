/*
 * Holds the app's shared constants: negative ids for the built-in sticker categories, a sentinel
 * id for the recently used category, the sticker storage folder and preview file name, how many
 * recent stickers are kept, and the server endpoints.
 */
package com.nordetix.sticker;

public class Constants {
	// 封包内置贴纸的ID
	public static final int PACKAGED_STICKER_CATE_ID_1 = -1;
	public static final int PACKAGED_STICKER_CATE_ID_2 = -2;
	public static final int PACKAGED_STICKER_CATE_ID_3 = -3;
	public static final int PACKAGED_STICKER_CATE_ID_4 = -4;
	public static final int PACKAGED_STICKER_CATE_ID_5 = -5;
	public static final int PACKAGED_STICKER_CATE_ID_6 = -6;
	public static final int PACKAGED_STICKER_CATE_ID_7 = -7;
	public static final int PACKAGED_STICKER_CATE_ID_8 = -8;
	public static final int PACKAGED_STICKER_CATE_ID_9 = -9;

	/**
	 * Integer.MAX_VALUE keeps this id well apart from the negative built-in category ids.
	 */
	public static final int STICKER_CATE_RECENTLY = Integer.MAX_VALUE;

	/**
	 * This is a relative path; CatePreviewActivity resolves it under external storage for both the
	 * downloaded zip and its unpacked folder.
	 */
	public static final String STICKER_DIR = ".nordetix/store";
	public static final int RECENTLY_STICKER_COUNT = 20;
	
	
	public static final String STICKER_CATE_PREVIEW_FILE_NAME = "preview.png";

	
	
	// URLs
	public static final String URL_BASE = "http://stickers.example/InkpicWeb/stickNew/";
	/**
	 * Each endpoint is URL_BASE plus a page name; CatePreviewActivity posts a JSON body to the
	 * preview endpoint.
	 */
	public static final String URL_STICKER_CATE_LIST = URL_BASE + "getStickList.do";
	public static final String URL_STICKER_PREVIEW = URL_BASE + "getStickThumb.do";
	
}
