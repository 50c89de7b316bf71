/*
 * Reports whether the running device is on API level 21 (Lollipop) or newer.
 */
package com.nordetix.selfiecamera.utils;

import android.os.Build;

public class AndroidVersionUtils {
  public static boolean isAndroidSdkVersionOver21(){
      return Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP;
  }
}
