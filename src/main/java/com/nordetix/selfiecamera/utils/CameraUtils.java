/*
 * Reports whether the device declares a camera flash among its system features.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {
	public static boolean isFlashLightEnable(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

}
