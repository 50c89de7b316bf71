/*
 * Loads the sticker categories of one store type, with one shared instance per type. startLoading
 * reads the local database on a new thread. When the language changed or a day has passed, it also
 * posts to the server, replaces that type's database rows with the reply and records the request
 * time and language. The list, either fresh or the cached one when no reload is due or the request
 * fails, goes through a Handler to the registered listeners, and that step clears isLoading.
 */
package com.nordetix.sticker.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.sticker.bean.StoreType;
import com.nordetix.sticker.db.DatabaseHelper;
import com.nordetix.sticker.db.StickerDatabaseInf;
import com.nordetix.sticker.preference.StorePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadStickerStoreDataTask {
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long REQUEST_DELAY_TIME = 24 * 60 * 60 * 1000;// 单位毫秒

	private boolean isLoading = false;

	private Context mContext;

	/**
	 * Keyed by type; reached only through the synchronized getInstance, so each type gets one
	 * instance.
	 */
	private static SparseArray<LoadStickerStoreDataTask> mInstances = new SparseArray<LoadStickerStoreDataTask>();

	private List<OnStickerDataLoadedListener> mListeners = new ArrayList<LoadStickerStoreDataTask.OnStickerDataLoadedListener>();

	private int mType;
	
	private StorePreference mStorepPreference;

	public static final synchronized LoadStickerStoreDataTask getInstance(Context context, int type) {
		LoadStickerStoreDataTask instance = mInstances.get(type);
		if (instance == null) {
			instance = new LoadStickerStoreDataTask(context, type);
			mInstances.put(type, instance);
		}

		return instance;
	}

	private LoadStickerStoreDataTask(Context context, int type) {
		// The application context is kept because the instance lives in a static map.
		mContext = context.getApplicationContext();
		mType = type;
		// The preference object chosen for the type holds the last-request time and language read
		// by isNeedToReload.
		mStorepPreference = StoreType.getPreference(type);
	}

	public void startLoading() {
		// Calls made while a load is in flight are ignored; the flag is cleared only when the
		// Handler delivers the result.
		if (!isLoading()) {
			Thread thread = new Thread() {

				@Override
				public void run() {
					List<StickerCate> cates = DatabaseHelper.getStickerDatabase(mContext)
							.getStickersByType(mType);
					// Stays the database list unless the network step completes.
					List<StickerCate> retureCates = cates;
					if (isNeedToReload()) {
						// Indexed by id so the server reply can carry over local state for
						// categories that already exist.
						SparseArray<StickerCate> map = new SparseArray<StickerCate>();
						for (StickerCate cate : cates) {
							map.put(cate.getId(), cate);
						}
						try {
							List<StickerCate> loadedCates = loadStickerFromInternet(map);
							retureCates = loadedCates;
							StickerDatabaseInf dbInf = DatabaseHelper.getStickerDatabase(mContext);
							// Delete then insert, so categories the server no longer returns
							// disappear; this runs only after a successful parse.
							dbInf.deleteAllByType(mType);
							dbInf.insertStickerCate(loadedCates);
							
							// Recorded only on success, so a failed request is retried on the next
							// startLoading.
							mStorepPreference.setLastRequestLanguage(mContext, Locale.getDefault()
									.getLanguage());
							mStorepPreference.setLastRequestTime(mContext,
									System.currentTimeMillis());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Message msg = mHandler.obtainMessage(MSG_WHAT_LOADED, retureCates);
					mHandler.sendMessage(msg);
				}

			};
			thread.start();
			isLoading = true;
		}
	}

	private List<StickerCate> loadStickerFromInternet(SparseArray<StickerCate> map)
			throws Exception {
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("lang", Locale.getDefault().getLanguage());
		jsonRequest.put("appId", RCAppUtils.getRCAdId(mContext));
		jsonRequest.put("plat", 0);
		jsonRequest.put("type", mType);

		String url = "https://store.example/StoreWeb/stickNew/getStickList.do";

		String result = DoPost.doPost(url, jsonRequest.toString());
		
		List<StickerCate> response = new ArrayList<StickerCate>();
		
		// An empty reply or a status other than 10000 throws, which keeps the cached list in
		// startLoading.
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonRes = new JSONObject(result);
			int errorCode = jsonRes.getInt("status");
			if (errorCode == 10000) {
				JSONArray array = jsonRes.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					
					// optInt returns 0 when "id" is absent.
					int id = json.optInt("id");
					StickerCate cate = map.get(id);
					
					String name = json.optString("name");
					String previewUrl = json.optString("url");
					String downloadUrl = json.optString("zipUrl");
					String md5 = json.optString("zipMd5");
					String price = json.optString("price");
					long size = json.optLong("size");
					
					StickerCate reponseCate = new StickerCate();
					reponseCate.setDownloadUrl(downloadUrl);
					reponseCate.setId(id);
					reponseCate.setMd5(md5);
					reponseCate.setName(name);
					reponseCate.setPreviewUrl(previewUrl);
					reponseCate.setPrice(price);
					// Every category from the server starts as not shown.
					reponseCate.setShown(false);
					reponseCate.setSize(size);
					reponseCate.setType(mType);
					response.add(reponseCate);
					
					boolean isLooked = false;
					String stickerDirPath = null;
					long downloadTime = 0;
					// Copies the looked flag, directory path and download time from the local row
					// with the same id; new ids get false, null and 0.
					if (cate != null) {
						isLooked = cate.isLooked();
						stickerDirPath = cate.getStickerDirPath();
						downloadTime = cate.getDownloadTime();
					}
					reponseCate.setLooked(isLooked);
					reponseCate.setStickerDirPath(stickerDirPath);
					reponseCate.setDownloadTime(downloadTime);
				}
			} else {
				throw new Exception("status " + errorCode);
			}
		} else {
			throw new Exception("empty answer");
		}
		
		return response;
	}

	private boolean isNeedToReload() {
		// Reloads when the language differs from the stored one or the elapsed time is at least
		// one day; on first use the stored null language and time 0 both force a reload.
		if (!Locale.getDefault().getLanguage().equals(mStorepPreference.getLastRequestLanguage(mContext))
				|| (System.currentTimeMillis() - mStorepPreference.getLastRequestTime(mContext) >= REQUEST_DELAY_TIME)) {
			return true;
		}

		return false;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void addStickerLoadedListener(OnStickerDataLoadedListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeStickerLoadedListener(OnStickerDataLoadedListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	private static final int MSG_WHAT_LOADED = 60000;
	/**
	 * A Handler built without a Looper binds to the thread that created the instance, so listeners
	 * run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_WHAT_LOADED) {
				isLoading = false;
				// Listeners are called while the list is locked and iterated, so a listener must
				// not add or remove listeners from inside onStickerLoaded.
				synchronized (mListeners) {
					if (mListeners.size() > 0) {
						@SuppressWarnings("unchecked")
						List<StickerCate> cates = (List<StickerCate>) msg.obj;
						for (OnStickerDataLoadedListener listener : mListeners) {
							listener.onStickerLoaded(cates);
						}
					}
				}

			}
		};
	};

	public static interface OnStickerDataLoadedListener {
		public void onStickerLoaded(List<StickerCate> cates);
	}

}
