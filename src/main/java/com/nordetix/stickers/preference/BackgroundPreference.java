/*
 * Store preferences for the background store, kept in background.pref.
 */
package com.nordetix.stickers.preference;

public class BackgroundPreference extends StorePreference {

	public final String PREF_NAME = "background.pref";

	@Override
	public String getPrefName() {
		return PREF_NAME;
	}

}
