/*
 * Loads the list of sticker categories for one store type and delivers it to registered listeners.
 * startLoading reads the local database on a worker thread. When the device language changed or a
 * day has passed since the last request, it fetches the list from the server, keeps each known
 * category's local state, replaces that type's rows and records the language and time. Whether or
 * not the reload runs or succeeds, the chosen list goes to mHandler, which clears isLoading and
 * calls each listener. Listeners must be added before the load ends, because no result is kept for
 * later.
 */
package com.nordetix.stickers.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nordetix.moreapp.util.DoPost;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.bean.StoreType;
import com.nordetix.stickers.db.DatabaseHelper;
import com.nordetix.stickers.db.StickerDatabaseInf;
import com.nordetix.stickers.preference.StorePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载表情商店的数据缓存
 */
public class LoadStickerStoreDataTask {

	/**
	 * Message code used only between the worker thread and mHandler.
	 */
	private static final int MSG_WHAT_LOADED = 60000;
	/**
	 * One task per store type, keyed by type, so all getInstance callers share a type's loading
	 * state and listeners.
	 */
	private static SparseArray<LoadStickerStoreDataTask> mInstances = new SparseArray<LoadStickerStoreDataTask>();
	/**
	 * 86,400,000 ms, one day: the minimum gap between server requests while the language stays the
	 * same.
	 */
	private static final long REQUEST_DELAY_TIME = 86400000l;

	private Context mContext;
	private int mType;
	private StorePreference mStorepPreference;
	/**
	 * Set after the worker starts and cleared on the handler's thread; it is what keeps a second
	 * startLoading from starting a parallel load.
	 */
	private boolean isLoading = false;
	private List<OnStickerDataLoadedListener> mListeners = new ArrayList<OnStickerDataLoadedListener>();

	private LoadStickerStoreDataTask(Context context, int type) {
		// The application context is kept so the static instance cache holds no activity.
		mContext = context.getApplicationContext();
		mType = type;
		mStorepPreference = StoreType.getPreference(type);
	}

	/**
	 * Synchronized so two threads cannot create two tasks for the same type.
	 */
	public static final synchronized LoadStickerStoreDataTask getInstance(
			Context context, int type) {
		LoadStickerStoreDataTask result = mInstances.get(type);
		if (result == null) {
			result = new LoadStickerStoreDataTask(context, type);
			mInstances.put(type, result);
		}

		return result;
	}

	public void startLoading() {
		// Calls made while a load is running are ignored; listeners added in the meantime still
		// get that load's result.
		if (!isLoading()) {
			Thread thread = new Thread() {

				@Override
				public void run() {
					// 先获取本地存储的数据
					List<StickerCate> result;
					StickerDatabaseInf database = DatabaseHelper
							.getStickerDatabase(mContext);
					List<StickerCate> localCates = database
							.getStickersByType(mType);
					// The local list is the result when no reload is needed or the request fails.
					result = localCates;
					// 判断是否需要重新请求数据
					if (isNeedToReload()) {
						// 需要重新加载网络数据，
						SparseArray<StickerCate> localSticker = new SparseArray<StickerCate>();
						// 设置本地表情的原始信息
						for (StickerCate stickerCate : localCates) {
							// Indexed by id so the server list can carry over each category's
							// local state.
							localSticker.put(stickerCate.getId(), stickerCate);
						}
						try {
							List<StickerCate> netCates = loadStickerFromInternet(localSticker);
							// result switches to the server list before the database writes, so a
							// failure in those writes still delivers the fresh list.
							result = netCates;
							database = DatabaseHelper.getStickerDatabase(mContext);
							// 删除本地数据
							database.deleteAllByType(mType);
							// 存入新数据
							database.insertStickerCate(netCates);

							// Language and time are saved only after the writes succeed, so any
							// failure leaves the data stale and the next load tries again.
							mStorepPreference.setLastRequestLanguage(mContext,
									Locale.getDefault().getLanguage());
							mStorepPreference.setLastRequestTime(mContext,
									System.currentTimeMillis());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The result goes through mHandler so listeners run on the handler's thread
					// rather than the worker.
					Message msg = mHandler.obtainMessage(MSG_WHAT_LOADED,
							result);
					mHandler.sendMessage(msg);
				}
			};
			thread.start();
			isLoading = true;
		}
	}

	private List<StickerCate> loadStickerFromInternet(
			SparseArray<StickerCate> localCates) throws Exception {
		JSONObject jsonObject = new JSONObject();
		// The request body names the device language, the app id, plat 0 and this store type.
		jsonObject.put("lang", Locale.getDefault().getLanguage());
		jsonObject.put("appId", RCAppUtils.getRCAdId(mContext));
		jsonObject.put("plat", 0);
		jsonObject.put("type", mType);

		String json = jsonObject.toString();
		// An empty response throws, and so does any status other than 10000; startLoading then
		// keeps the local list.
		String strResul = DoPost
				.doPost("https://store.example/api/stickNew/getStickList.do", json);

		List<StickerCate> result = new ArrayList<StickerCate>();
		if (!TextUtils.isEmpty(strResul)) {
			JSONObject jsonRes = new JSONObject(strResul);
			int status = jsonRes.getInt("status");

			if (status == 10000) {
				JSONArray arraySticker = jsonRes.getJSONArray("list");
				for (int i = 0; i < arraySticker.length(); i++) {
					JSONObject jsonStickerCate = arraySticker.getJSONObject(i);
					// The opt getters give 0 or an empty string for missing fields instead of
					// throwing.
					int id = jsonStickerCate.optInt("id");
					StickerCate localCate = localCates.get(id);
					String name = jsonStickerCate.optString("name");
					String previewUrl = jsonStickerCate.optString("url");
					String downloadUrl = jsonStickerCate.optString("zipUrl");
					String md5 = jsonStickerCate.optString("zipMd5");
					String price = jsonStickerCate.optString("price");
					long sizeBytes = jsonStickerCate.optLong("size");

					boolean isLooked = false;
					String localDirPath = null;
					long downloadTime = 0;
					// A category also stored locally keeps its looked flag, folder path and
					// download time, so a downloaded pack stays linked after the refresh; a new
					// one starts unlooked with no folder.
					if (localCate != null) {
						isLooked = localCate.isLooked();
						localDirPath = localCate.getStickerDirPath();
						downloadTime = localCate.getDownloadTime();
					}

					StickerCate cate = new StickerCate();
					cate.setDownloadUrl(downloadUrl);
					cate.setId(id);
					cate.setMd5(md5);
					cate.setName(name);
					cate.setPreviewUrl(previewUrl);
					cate.setPrice(price);
					// shown is reset to false for every server entry.
					cate.setShown(false);
					cate.setSize(sizeBytes);
					cate.setType(mType);
					cate.setLooked(isLooked);
					cate.setStickerDirPath(localDirPath);
					cate.setDownloadTime(downloadTime);
					result.add(cate);
				}
			} else {
				throw new Exception("status " + status);
			}
		} else {
			throw new Exception("empty answer");
		}
		return result;
	}

	/*
	 * 是否需要重新加载网络数据 1.语言发生变化 2.超过24小时没有网络请求
	 */
	private boolean isNeedToReload() {
		// At first the stored language is null, so equals fails and a reload is forced. With the
		// same language stored and the last request 10 hours ago, 36,000,000 < 86,400,000 and no
		// reload happens.
		if (!Locale.getDefault().getLanguage()
				.equals(mStorepPreference.getLastRequestLanguage(mContext))) {
			return true;
		} else {
			if (System.currentTimeMillis()
					- mStorepPreference.getLastRequestTime(mContext) < REQUEST_DELAY_TIME) {
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void addStickerLoadedListener(OnStickerDataLoadedListener listener) {
		synchronized (mListeners) {

			mListeners.add(listener);
		}
	}

	public void removeStickerLoadedListener(
			OnStickerDataLoadedListener listener) {
		synchronized (mListeners) {

			mListeners.remove(listener);
		}
	}

	public interface OnStickerDataLoadedListener {
		void onStickerLoaded(List<StickerCate> result);
	}

	/**
	 * Handler() binds to the Looper of the thread that builds the task, so the first getInstance
	 * for a type must run on a thread with a looper, usually the main thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_WHAT_LOADED:
				// Cleared before notifying, so a listener may call startLoading again right away.
				isLoading = false;
				synchronized (mListeners) {

					// Listeners stay registered after delivery and are called again on every later
					// load.
					if (mListeners.size() > 0) {
						List<StickerCate> data = (List<StickerCate>) msg.obj;
						for (OnStickerDataLoadedListener listener : mListeners) {
							listener.onStickerLoaded(data);
						}

					}
				}
				break;

			default:
				break;
			}
		};
	};
}
