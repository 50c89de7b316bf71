/*
 * Persists, for one store, the last server request time, a highest shown id and the language of
 * the last request. They live in a private SharedPreferences file whose name each subclass
 * supplies through getPrefName. Every setter commits synchronously, and the getters fall back to
 * 0, 0 and null until a value is saved.
 */
package com.nordetix.stickers.preference;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StorePreference {

	public static final String PREF_KEY_LAST_REQUEST_TIME = "pref_key_last_request_time";
	public static final String PREF_KEY_MAX_SHOWN_ID = "pref_key_max_shown_id";
	public static final String PREF_KEY_LAST_REQUEST_LANGUGAE = "pref_key_last_request_language";

	/**
	 * Each subclass must return its own name, or two stores would read and overwrite one file.
	 */
	public abstract String getPrefName();

	public SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(getPrefName(),
				Context.MODE_PRIVATE);
	}

	public void setLastRequestTime(Context context, long time) {
		getPref(context).edit().putLong(PREF_KEY_LAST_REQUEST_TIME, time)
				.commit();
	}

	public long getLastRequestTime(Context context) {
		return getPref(context).getLong(PREF_KEY_LAST_REQUEST_TIME, 0);
	}

	public void setMaxShownId(Context context, int maxId) {
		getPref(context).edit().putInt(PREF_KEY_MAX_SHOWN_ID, maxId).commit();
	}

	public int getMaxShownId(Context context) {
		return getPref(context).getInt(PREF_KEY_MAX_SHOWN_ID, 0);
	}

	public String getLastRequestLanguage(Context context) {
		// Returns null until setLastRequestLanguage has stored a value.
		return getPref(context).getString(PREF_KEY_LAST_REQUEST_LANGUGAE, null);
	}

	public void setLastRequestLanguage(Context context, String lanuage) {
		getPref(context).edit()
				.putString(PREF_KEY_LAST_REQUEST_LANGUGAE, lanuage).commit();
	}
}
