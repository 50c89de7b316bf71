/*
 * Applies a drag as one rigid translation of the four points that PointHandleUtil reports as the
 * current left, top, right and bottom, either moving all of them or none.
 */
package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.Points;
import com.nordetix.cropper.util.PointHandleUtil;

/**
 * Moves the whole crop window when its center is dragged, as long as the
 * moved window stays inside the image rect.
 */
public class PointCenterHandleHelper extends PointHandleHelper {
	PointCenterHandleHelper() {
		super(null, null);
	}

	@Override
	public void updateCropWindow(float downX, float downY, float x, float y,
			Rect imageRect, float degree, float minDistance) {
		// The offset is the touch position minus the press point, e.g. press (10,10) and touch
		// (15,12) give a shift of (5,2).
		float offsetX = x - downX;
		float offsetY = y - downY;

		imageRect.width();
		imageRect.height();

		Points currentLeft = PointHandleUtil.getCurrentLeft();
		Points currentTop = PointHandleUtil.getCurrentTop();
		Points currentRight = PointHandleUtil.getCurrentRight();
		Points currentBottom = PointHandleUtil.getCurrentBottom();

		Points points[] = { currentLeft, currentTop, currentRight,
				currentBottom };
		// All four shifted positions go into one isOutOfRect call, and when it reports out of rect
		// no point moves, so the four keep their relative positions.
		boolean outofRect = PointHandleUtil.isOutOfRect(
				currentLeft.getX() + offsetX, currentLeft.getY() + offsetY,
				currentTop.getX() + offsetX, currentTop.getY() + offsetY,
				currentBottom.getX() + offsetX, currentBottom.getY() + offsetY,
				currentRight.getX() + offsetX, currentRight.getY() + offsetY,
				imageRect);
		// X and Y shifts are applied in separate passes; each point gets both, so the pass order
		// does not change the result.
		if (!outofRect) {
			for (Points point : points) {
				point.offsetX(offsetX);
			}
			for (Points point : points) {
				point.offsetY(offsetY);
			}
		}

	}
}
