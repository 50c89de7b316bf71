/*
 * The two overloads differ only in whether the message is a string resource id or literal text,
 * and both fix the duration to Toast.LENGTH_SHORT.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;
import android.widget.Toast;

import com.nordetix.selfiecamera.utils.ToastUtils;

/**
 * Short toasts, through the app's ToastUtils.
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        ToastUtils.showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.showToast(context, text, Toast.LENGTH_SHORT);
    }
}
