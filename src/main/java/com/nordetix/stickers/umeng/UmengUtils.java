/*
 * Sends Umeng analytics events through MobclickAgent: the sticker button on the edit screen
 * becomes a label under the STICKER event, and store downloads become labels under the STORE
 * event, built from the item type and category id.
 */
package com.nordetix.stickers.umeng;

import android.content.Context;

import com.nordetix.sticker.bean.StoreType;
import com.umeng.analytics.MobclickAgent;

public class UmengUtils {

	public static class Sticker {

		private static final String EVENT_NAME = "STICKER";
		
		private static void onEvent(Context ctx, String label){
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		
		
		/**编辑界面，点击sticker按钮*/
		public static void stickerStore(Context context) {
			onEvent(context, "edit_sticker_store");
		}
	}
	
	/*贴图商店*/
	public static class Store {

		private static final String EVENT_NAME = "STORE";

		private static void onEvent(Context ctx, String label){
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		

		/**背景分类下载*/
		private static void backgroundDownload(Context context, int categoryId){
			onEvent(context, "edit_background_store_download_" + categoryId);
		}
		
		/**贴图分类下载*/
		private static void stickerDownload(Context context, int categoryId){
			// Unlike the background label, there is no underscore before the id, so category 5
			// gives "edit_sticker_store_download5" while the background label is
			// "edit_background_store_download_5".
			onEvent(context, "edit_sticker_store_download" + categoryId);
		}

		/**下载*/
		public static void download(Context context, int type, int categoryId){
			// Types other than background or sticker send no event.
			if(type == StoreType.TYPE_BACKGROUND){
				backgroundDownload(context, categoryId);
			}else if(type == StoreType.TYPE_STICKER){
				stickerDownload(context, categoryId);
			}
		}
	}

}
