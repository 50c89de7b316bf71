/*
 * Records the exit dialog's three outcomes as Umeng analytics events. Every method sends the same
 * event name and differs only in its label, so all choices are grouped under one event.
 */
package com.nordetix.ad.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventUtil {

	/**
	 * 退出广告框
	 *
	 */
	public static class Exit {

		private static final String EVENT_NAME = "Editquit_";

		/**
		 * Every public method funnels through here, so the event name is set in one place.
		 */
		private static void onEvent(Context context, String key) {
			MobclickAgent.onEvent(context, EVENT_NAME, key);
		}

		// 退出插屏，点选取消
		public static void exit_cancel(Context context) {
			onEvent(context, "cancel");
		}

		// 退出插屏，点选确认退出
		public static void exit_submit(Context context) {
			onEvent(context, "confirm");
		}

		// 退出插屏，点击广告
		public static void exit_moreapp(Context context) {
			onEvent(context, "moreapps");
		}
	}
}
