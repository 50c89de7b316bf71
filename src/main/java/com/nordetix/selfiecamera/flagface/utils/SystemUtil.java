/*
 * Gives the current display width in pixels, taken from the context's resources.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;

public class SystemUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
