/*
 * Base for per-store preference files: subclasses give only the file name, and the shared methods
 * read and write the last request time, the highest shown id and the last request language in that
 * file. LoadStickerStoreDataTask uses the time and language to decide when to call the server
 * again.
 */
package com.nordetix.sticker.preference;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StorePreference {
	public static final String STORE_PREF_KEY_LAST_REQUEST_TIME = "store_pref_key_last_request_time";
	public static final String STORE_PREF_KEY_MAX_SHOWN_ID = "store_pref_key_max_shown_id";
	public static final String STORE_PREF_KEY_LAST_REQUEST_LANGUGAE = "store_pref_key_last_request_language";
	
	/**
	 * Opens the file named by the subclass on each call; a Context is needed every time, and no
	 * instance holds one.
	 */
	public SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
	}
	
	
	public abstract String getPrefName();
	
	
	public void setLastRequestTime(Context context, long time) {
		// commit writes synchronously, so a later read on another thread sees the value.
		getPref(context).edit().putLong(STORE_PREF_KEY_LAST_REQUEST_TIME, time).commit();
	}
	
	public long getLastRequestTime(Context context) {
		// Defaults to 0 when nothing was stored, so the elapsed time since "the last request" is
		// huge on first use.
		return getPref(context).getLong(STORE_PREF_KEY_LAST_REQUEST_TIME, 0);
	}
	
	
	public void setMaxShownId(Context context, int id) {
		getPref(context).edit().putInt(STORE_PREF_KEY_MAX_SHOWN_ID, id).commit();
	}
	
	public int getMaxShownId(Context context) {
		return getPref(context).getInt(STORE_PREF_KEY_MAX_SHOWN_ID, 0);
	}
	
	
	public String getLastRequestLanguage(Context context) {
		// Defaults to null, which never equals a real language code.
		return getPref(context).getString(STORE_PREF_KEY_LAST_REQUEST_LANGUGAE, null);
	}
	
	
	public void setLastRequestLanguage(Context context, String lan) {
		getPref(context).edit().putString(STORE_PREF_KEY_LAST_REQUEST_LANGUGAE, lan).commit();
	}
}
