/*
 * Reports Umeng analytics events through MobclickAgent, grouped into nested classes that each send
 * under one fixed event name with a label per user action.
 */
package com.nordetix.sticker.umeng;

import android.content.Context;

import com.nordetix.sticker.bean.StoreType;
import com.umeng.analytics.MobclickAgent;

public class UmengUtils {

	public static class Sticker {

		private static final String EVENT_NAME = "STICKER";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}

		public static void stickerStore(Context context) {
			onEvent(context, "edit_sticker_store");
		}

	}

	public static class Support {
		private static final String EVENT_NAME = "Patterntoads_";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}

		public static void ignore(Context context) {
			onEvent(context, "ignore");
		}

		public static void support(Context context) {
			onEvent(context, "support");
		}
	}

	public static class Store {
		private static final String EVENT_NAME = "STORE";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}

		/**
		 * The label appends cateId after an underscore, e.g. cateId 7 gives
		 * "edit_background_store_download_7".
		 */
		private static void backgroundDownload(Context context, int cateId) {
			onEvent(context, "edit_background_store_download_" + cateId);
		}

		/**
		 * This label has no underscore before the id, so cateId 7 gives
		 * "edit_sticker_store_download7".
		 */
		private static void stickerDownload(Context context, int cateId) {
			onEvent(context, "edit_sticker_store_download" + cateId);
		}

		// typeId: 1 = background, 0 = sticker
		public static void download(Context context, int typeId, int cateId) {
			// A typeId matching neither constant sends no event.
			if (typeId == StoreType.TYPE_BACKGROUND) {
				backgroundDownload(context, cateId);
			} else if (typeId == StoreType.TYPE_STICKER) {
				stickerDownload(context, cateId);
			}
		}
	}
}
