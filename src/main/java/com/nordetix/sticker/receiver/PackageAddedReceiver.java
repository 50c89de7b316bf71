package com.nordetix.sticker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordetix.sticker.preference.CreditsPreference;

/**
 * Tells CreditsPreference of each app installed, so that an app chosen on the app wall unlocks the
 * sticker downloads.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new CreditsPreference(context).appInstalled(intent.getData().getSchemeSpecificPart());
	}
}
