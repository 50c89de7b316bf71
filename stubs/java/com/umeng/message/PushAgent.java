/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message); the served push SDK has no enable().
 * There is no push server behind it: it logs what it is asked to do and receives nothing.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent sInstance;
    private UmengNotificationClickHandler mNotificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
        Log.i(TAG, "push enabled");
    }

    public void onAppStart() {
        Log.i(TAG, "app start recorded at " + System.currentTimeMillis());
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
        Log.i(TAG, "notification click handler set: " + handler);
    }
}
