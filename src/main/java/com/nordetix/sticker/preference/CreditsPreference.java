/*
 * Tracks ad-app downloads and installs in a private SharedPreferences file to decide whether
 * stickers are unlocked. adAppDownload records a "package;timestamp" entry and drops stale ones.
 * appInstalled later matches an install against that entry, adds the package to the installed set
 * when it falls inside the time window, broadcasts ACTION_APP_INSTALLED and sets the unlock flag.
 * isStickerCanDownload reads that flag, and isAppIntalled checks the recorded set and then
 * PackageManager.
 */
package com.nordetix.sticker.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CreditsPreference {
	private static final String KEY_MAX_AD_APP_NUM = "key_max_ad_app_num";
	private static final int DEFAULT_MAX_AD_APP_NUM = 3;
	private static final String KEY_MAX_TIMEDIFFERENCE = "key_max_timedifference";
	private static final int DEFAULT_MAX_TIMEDIFFERENCE = 30;// 单位是分钟，30分钟
	private static final String KEY_INSTALLED_APP_PACKAGE_NAMES = "key_installed_app_package_names";// 存入的是app的包名，用作判断是否已经下载安装过了
	private static final String KEY_ONE_APP_CAN_DOWNLOAD_STICKER_NUM = "key_one_app_can_download_sticker_num";
	private static final int DEFAULT_ONE_APP_CAN_DOWNLOAD_STICKER_NUM = 2;// 一个应用可以解锁两个sticker
	private static final String KEY_DOWNLOAD_APP_PACKAGE_NAMES = "key_download_app_package_names";// 存入的格式是packageName;当前时间戳
	private static final String KEY_STICKER_DOWNLOADED_NUM = "key_sticker_downloaded_num";
	public static final String ACTION_APP_INSTALLED = "action_app_installed";
	private SharedPreferences pref;
	private static final String PREF_NAME = "credits_preference";
	
	private Context mContext;

	public CreditsPreference(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * 是否已经解锁
	 * 
	 * @return
	 */
	public boolean isStickerCanDownload() {
		// The "isUnlock" literal is written in this class only by appInstalled; it defaults to
		// false.
		boolean isUnLock = pref.getBoolean("isUnlock", false);
		return isUnLock;
	}

	/**
	 * 
	 * @param packageName
	 * @return true 已记录为安装过或者当前已安装
	 */
	public boolean isAppIntalled(String packageName) {
		boolean result = true;
		Set<String> packageNames = pref.getStringSet(KEY_INSTALLED_APP_PACKAGE_NAMES,
				new HashSet<String>());
		// A package that is not recorded falls back to a live PackageManager lookup, so a recorded
		// package counts as installed even if it was later removed.
		if (!packageNames.contains(packageName)) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException exception) {
				
			}
			// NameNotFoundException leaves packageInfo null, which makes the result false.
			if (packageInfo == null) {
				result = false;
			}
		}
		return result;
		
	}

	public void setMaxAdAppNum(int num) {
		pref.edit().putInt(KEY_MAX_AD_APP_NUM, num).commit();
	}

	public void setMaxTimeDifference(int time) {
		pref.edit().putInt(KEY_MAX_TIMEDIFFERENCE, time).commit();
	}

	public void setOneAppCanDownloadStickerNum(int num) {
		pref.edit().putInt(KEY_ONE_APP_CAN_DOWNLOAD_STICKER_NUM, num).commit();
	}

	public void modifyStickerDownloadedNum(int num) {
		// Adds num, which may be negative, to the stored count, which starts at 0; for example,
		// stored 3 and num -1 store 2.
		int stickerDownloadedNum = pref.getInt(KEY_STICKER_DOWNLOADED_NUM, 0);
		pref.edit().putInt(KEY_STICKER_DOWNLOADED_NUM, (stickerDownloadedNum += num)).commit();
	}

	private void modifyInstalledApps(String packageName) {
        // Copied into a new set so the set returned by SharedPreferences is not changed in place
        // and the put is saved as a new value.
        Set<String> packageNames = new HashSet<String>(pref.getStringSet(KEY_INSTALLED_APP_PACKAGE_NAMES,
        		new HashSet<String>()));
        packageNames.add(packageName);
        pref.edit().putStringSet(KEY_INSTALLED_APP_PACKAGE_NAMES, packageNames).commit();
        // Sent after commit, so receivers that read this preference file already see the new
        // package.
        Intent intent = new Intent(ACTION_APP_INSTALLED);
        mContext.sendBroadcast(intent);
	}
	//记录广告的下载记录
	public void adAppDownload(String packageName) {
		// Copied for the same reason as in modifyInstalledApps, because entries are removed and
		// added below.
		Set<String> packageNames = new HashSet<String>(pref.getStringSet(KEY_DOWNLOAD_APP_PACKAGE_NAMES,
				new HashSet<String>()));
		// Minutes become milliseconds; the default of 30 gives 30 * 60 * 1000 = 1,800,000.
		long maxTimeDifference = pref.getInt(KEY_MAX_TIMEDIFFERENCE, DEFAULT_MAX_TIMEDIFFERENCE) * 60
				* 1000;
		Iterator<String> iterator = packageNames.iterator();
		while (iterator.hasNext()) {
			String strs = iterator.next();
			String[] str = strs.split(";");
			long downloadTime = Long.parseLong(str[1]);// 下载的时间
			long timeDifference = System.currentTimeMillis() - downloadTime;// 差值
			// Drops entries older than the window and any earlier entry for the same package, so
			// each package keeps at most one entry; with a 30-minute window, an entry written 45
			// minutes ago is removed.
			if (timeDifference > maxTimeDifference || packageName.equals(str[0])) {
				iterator.remove();
			}
		}
		StringBuilder packageAndTime = new StringBuilder();
		// The fresh entry gets the current time, so the install window restarts on every recorded
		// download.
		packageAndTime.append(packageName).append(";").append(System.currentTimeMillis());
		packageNames.add(packageAndTime.toString());
		pref.edit().putStringSet(KEY_DOWNLOAD_APP_PACKAGE_NAMES, packageNames).commit();
        
	}
	//当软件安装完成后
	public void appInstalled(String packageName) {
		Log.e("break4", "appInstalled");
		Set<String> packageNames = new HashSet<String>(pref.getStringSet(KEY_DOWNLOAD_APP_PACKAGE_NAMES,
				new HashSet<String>()));
		long maxTimeDifference = pref.getInt(KEY_MAX_TIMEDIFFERENCE, DEFAULT_MAX_TIMEDIFFERENCE) * 60
				* 1000;
		Iterator<String> iterator = packageNames.iterator();
		while (iterator.hasNext()) {
			String[] str = iterator.next().split(";");
			// Only the first entry whose package part matches is handled; if none matches, nothing
			// is written.
			if (packageName.equals(str[0])) {
				long downloadTime = Long.parseLong(str[1]);// 下载的时间
				long timeDifference = System.currentTimeMillis() - downloadTime;// 差值
				// Only an install within the window since the recorded download is added to the
				// installed set, which also sends the broadcast.
				if (timeDifference <= maxTimeDifference) {
					modifyInstalledApps(packageName);
				}
				// Whatever the entry's age, the entry is removed and the unlock flag is set, in
				// two separate commits.
				iterator.remove();
				Log.e("break4", "appInstalled true");
				pref.edit().putBoolean("isUnlock", true).commit();
				pref.edit().putStringSet(KEY_DOWNLOAD_APP_PACKAGE_NAMES, packageNames).commit();
				break;
			}
		}
	}

}
