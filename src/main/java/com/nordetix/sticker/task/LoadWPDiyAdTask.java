/*
 * Fetches an ad list from the ad SDK on an AsyncTask. The listener hears when loading starts and
 * then gets the list, or null on failure.
 */
package com.nordetix.sticker.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import phot.woo.mdm.AdInfo;
import phot.woo.mdm.AppConnect;
import phot.woo.mdm.SDKUtils;

public class LoadWPDiyAdTask {
	private Context mContext;
	private OnDiyAdLoadedListener adLoadedListener;

	public LoadWPDiyAdTask(Context context, OnDiyAdLoadedListener loadedListener) {
		mContext = context;
		adLoadedListener = loadedListener;
	}

	public void exe() {
		new AsyncTask<Void, Void, List<AdInfo>>() {

			@Override
			protected void onPreExecute() {
				adLoadedListener.onDiyAdStartLoaded();
			}

			@Override
			protected List<AdInfo> doInBackground(Void... params) {
				List<AdInfo> list = null;
				try {
					// Up to 11 attempts with a 500 ms sleep after each empty result, so up to
					// about 5.5 s of sleeping.
					for (int i = 0; i <= 10; i++) {
						SDKUtils utils = new SDKUtils(mContext);
						boolean isConnected = utils.isConnect();
						// No connection ends the task at once with null.
						if(!isConnected){
							return null;
						}
						
						list = AppConnect.getInstance(mContext).getAdInfoList();
						if ((list == null) || list.isEmpty()) {
							try {
								Thread.sleep(500L);
								continue;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}
						return list;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<AdInfo> result) {
				// Receives null when there is no connection, when every attempt was empty, or when
				// an exception occurred.
				adLoadedListener.onDiyAdLoaded(result);
			}

		}.execute();
	}

	public static interface OnDiyAdLoadedListener {
		public void onDiyAdStartLoaded();

		public void onDiyAdLoaded(List<AdInfo> list);
	}
}
