/*
 * Base for the drag helpers: holds up to two Points that a helper moves together and declares the
 * updateCropWindow contract each subclass implements.
 */
package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.Points;

public abstract class PointHandleHelper {
	/** 点一，点二是相邻的点 **/
	protected Points mFirst;
	protected Points mSecond;

	PointHandleHelper(Points first, Points second) {
		mFirst = first;
		mSecond = second;
	}

	/** 移动已设置的点 **/
	public void offsetX(float x) {
		// Either point may be null (the center and corner helpers pass null), so only set points
		// move, both by the same amount.
		if (null != mFirst)
			mFirst.offsetX(x);
		if (null != mSecond)
			mSecond.offsetX(x);
		
	}

	public void offsetY(float y) {
		if (null != mFirst)
			mFirst.offsetY(y);
		if (null != mSecond)
			mSecond.offsetY(y);
		
	}

	public abstract void updateCropWindow(float downX, float downY, float x,
			float y, Rect imageRect, float degree,float minDistance);
}
