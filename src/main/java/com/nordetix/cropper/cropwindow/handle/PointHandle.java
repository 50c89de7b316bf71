package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.Points;

/**
 * Maps each touch area to the helper that moves the shared Points for it.
 */
public enum PointHandle
{
	/**
	 * A reacting area when the touch events affect the left eye-ball.
	 */
	LEFT_EYE(new PointEyeHandleHelper(Points.LEFT_EYE)), 
	/**
	 * A reacting area when the touch events affect the right eye-ball.
	 */
	RIGHT_EYE(new PointEyeHandleHelper(Points.RIGHT_EYE)),
	/**
	 * A reacting area when the touch events affect left top point.
	 */
	LEFT_TOP(new PointCornerHandleHelper(Points.LEFT_TOP)),
	/**
	 * A reacting area when the touch events affect right top point.
	 */
	RIGHT_TOP(new PointCornerHandleHelper(Points.RIGHT_TOP)),
	/**
	 * A reacting area when the touch events affect left bottom point.
	 */
	LEFT_BOTTOM(new PointCornerHandleHelper(Points.LEFT_BOTTOM)), 
	/**
	 * A reacting area when the touch events affect right bottom point.
	 */
	RIGHT_BOTTOM(new PointCornerHandleHelper(Points.RIGHT_BOTTOM)), 
	
	/**
	 * Endpoint order matters: getLineToOppositeDistance matches these exact pairs to find the
	 * opposite edge.
	 */
	LEFT(new PointEdgeHandleHelper(Points.LEFT_TOP, Points.LEFT_BOTTOM)), 
	TOP(new PointEdgeHandleHelper(Points.LEFT_TOP, Points.RIGHT_TOP)), 
	RIGHT(new PointEdgeHandleHelper(Points.RIGHT_TOP, Points.RIGHT_BOTTOM)),
	BOTTOM(new PointEdgeHandleHelper(Points.LEFT_BOTTOM, Points.RIGHT_BOTTOM)),
	
	/**
	 * CENTER's helper holds no points; it reads the current corners from PointHandleUtil.
	 */
	CENTER(new PointCenterHandleHelper());
	
    private PointHandleHelper mHelper;
    PointHandle(PointHandleHelper helper) {
        mHelper = helper;
    }
    public void updateCropWindow(float downX,
            float downY, float x, float y, Rect imageRect, float degree,float minDistance) {
        // downX/downY are the press position, so helpers compute deltas from it; degree is unused
        // by every helper.
        mHelper.updateCropWindow(downX, downY, x, y, imageRect, degree,minDistance);
    }
}
