/*
 * Store preferences for the sticker store, kept in sticker.pref.
 */
package com.nordetix.stickers.preference;

public class StickerPreference extends StorePreference {

	public final String PREF_NAME = "sticker.pref";
	@Override
	public String getPrefName() {
		return PREF_NAME;
	}
	
}
