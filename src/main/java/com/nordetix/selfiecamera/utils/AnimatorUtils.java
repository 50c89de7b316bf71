/*
 * Rotates a view to the orientation last reported by DeviceOrientationUtil, animating the rotation
 * property over 200 ms.
 */
package com.nordetix.selfiecamera.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorUtils {
	public static void playDeviceOrientationAnimator(View target) {
		float targetRotation = DeviceOrientationUtil.getDeviceOrientation();
		float currentRotation = target.getRotation();
		// The animation starts from the view's present rotation, so a new call picks up from
		// wherever a previous animation left the view.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target,
				"rotation", currentRotation, targetRotation);
		objectAnimator.setDuration(200);
		objectAnimator.setTarget(target);
		objectAnimator.start();
	}
}
