/*
 * Static wrappers over Umeng's PushAgent that enable push, report app start and set a notification
 * click handler, each fetching the agent from the given context; the private constructor blocks
 * instantiation.
 */
package com.umeng.push;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;

public class UmengPushUtils {
	private UmengPushUtils() {

	}

	
	public static void enableUmengPush(Context context) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
	}

	public static void appStart(Context context) {

		PushAgent.getInstance(context).onAppStart();

	}

	public static void setNotificationClickHandler(Context context,
			UmengNotificationClickHandler clickHandler) {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.setNotificationClickHandler(clickHandler);

	}

}
