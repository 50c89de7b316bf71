/*
 * Moves a corner by handing the same drag to the two PointHandle edges that meet at it, so each
 * edge helper applies its own limits.
 */
package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.Points;

public class PointCornerHandleHelper extends PointHandleHelper {
	PointCornerHandleHelper(Points first) {
		super(first, null);
	}
	
	@Override
	public void updateCropWindow(float downX, float downY, float x, float y,
			Rect imageRect, float degree, float minDistance) {
		// mFirst picks the edge pair, e.g. LEFT_TOP drives LEFT then TOP. The second edge runs on
		// points already moved by the first, and one edge may move while the other is refused; any
		// other point, such as an eye, does nothing.
		switch (mFirst) {
		case LEFT_TOP:
			PointHandle.LEFT.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			PointHandle.TOP.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			break;
		case LEFT_BOTTOM:
			PointHandle.LEFT.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			PointHandle.BOTTOM.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			break;
		case RIGHT_TOP:
			PointHandle.RIGHT.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			PointHandle.TOP.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			break;
		case RIGHT_BOTTOM:
			PointHandle.RIGHT.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			PointHandle.BOTTOM.updateCropWindow(downX, downY, x, y, imageRect,
					degree, minDistance);
			break;
		default:
			break;
		}
		
	}
}
