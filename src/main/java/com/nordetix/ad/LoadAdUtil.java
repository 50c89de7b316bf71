/*
 * Static helpers that pass each ad action to the AppConnect instance returned by getInstance for
 * the given context; initAd only obtains that instance.
 */
package com.nordetix.ad;

import android.content.Context;

import phot.woo.mdm.AppConnect;

public class LoadAdUtil {
	public static void initAd(Context context) {
		AppConnect.getInstance(context);
	}
	public static void initPopAdInfo(Context context){
		AppConnect.getInstance(context).initPopAd(context);
	}
	public static void initDiyAdInfo(Context context) {
		AppConnect.getInstance(context).initAdInfo();
	}
	public static void loadPopAd(Context context) {
		// Only the pop-ad display catches exceptions, printing the stack trace rather than passing
		// them to the caller.
		try {
			AppConnect.getInstance(context).showPopAd(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static void showOffer(Context context) {
		AppConnect.getInstance(context).showOffers(context);
	}
}
