/*
 * Moves one eye point by the full drag from the press point with no bounds or distance check,
 * ignoring imageRect, degree and minDistance.
 */
package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.Points;

public class PointEyeHandleHelper extends PointHandleHelper {
	PointEyeHandleHelper(Points first) {
		super(first, null);
	}

	@Override
	public void updateCropWindow(float downX, float downY, float x, float y,
			Rect imageRect, float degree, float minDistance) {
		float offsetX = x - downX;
		float offsetY = y - downY;
		offsetX(offsetX);
		offsetY(offsetY);
	}
}
