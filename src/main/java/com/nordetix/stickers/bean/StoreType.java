package com.nordetix.stickers.bean;

import com.nordetix.stickers.preference.BackgroundPreference;
import com.nordetix.stickers.preference.StickerPreference;
import com.nordetix.stickers.preference.StorePreference;

/**
 * The store types of com.nordetix.sticker.bean.StoreType (TYPE_STICKER, TYPE_BACKGROUND), mapped
 * to this library's preferences.
 */
public class StoreType {

	/**
	 * A new preference object for the type; null for an unknown type.
	 */
	public static StorePreference getPreference(int type) {
		StorePreference pref = null;
		switch (type) {
		case com.nordetix.sticker.bean.StoreType.TYPE_STICKER:
			pref = new StickerPreference();
			break;
		case com.nordetix.sticker.bean.StoreType.TYPE_BACKGROUND:
			pref = new BackgroundPreference();
			break;
		default:
			break;
		}
		return pref;
	}
}
