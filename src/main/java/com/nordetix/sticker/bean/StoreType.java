/*
 * Maps an integer store type code to a new StorePreference object: code 0 gives a
 * StickerPreference and code 1 gives a BackgroundPreference.
 */
package com.nordetix.sticker.bean;

import com.nordetix.sticker.preference.BackgroundPreference;
import com.nordetix.sticker.preference.StickerPreference;
import com.nordetix.sticker.preference.StorePreference;

public class StoreType {
	public static final int TYPE_STICKER =0;
	public static final int TYPE_BACKGROUND =1;
	
	public static StorePreference getPreference(int type) {
		StorePreference pref =null;
		switch (type) {
		case TYPE_STICKER:
			pref =new StickerPreference();
			break;
		case TYPE_BACKGROUND:
			pref =new BackgroundPreference();
			break;
		// Any other code leaves pref null, so callers must handle a null result.
		default:
			break;
		}
		return pref;
	}
}
