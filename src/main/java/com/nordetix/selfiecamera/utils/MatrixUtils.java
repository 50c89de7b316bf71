/*
 * Builds Matrix transforms that place a bitmap inside a destination rectangle. The bitmap is
 * either fitted whole (fit-center, allowing 90/270 rotation) or made to cover the rectangle with
 * overflow (center-crop). Each builder gets a target rectangle from a Rect helper and derives a
 * uniform scale from its width. It then translates to the rectangle's top-left, maps the bitmap's
 * center through that partial matrix, and posts a rotation about the mapped center. The Rect
 * helpers return coordinates relative to the destination's own origin, and the builders add
 * dstRect.left/top.
 */
package com.nordetix.selfiecamera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class MatrixUtils {
	/**
	 * Example: 400x200 bitmap, 100x100 dst at origin, angle 90: swapped 200x400 fits as 50x100,
	 * scale 50/200 = 0.25 gives a 100x50 box at (0, 25); rotating about its center (50, 50) yields
	 * a 50x100 box at (25, 0).
	 */
	public static Matrix getBitmapFitCenterMatrix(Bitmap bitmap,
			RectF dstRect, int angle) {
		boolean isNeedRotation = isAngleNeedRotate(angle);
		Rect rectFitCenter = getBitmapRectFitCenter(bitmap.getWidth(),
				bitmap.getHeight(), dstRect.width(), dstRect.height(),
				isNeedRotation);

		// Snapping edges to the bounds changes the width used for the scale below, e.g. left 4
		// becomes 0 and widens the rectangle by 4.
		optimizeTranslatedRectF(rectFitCenter, dstRect);

		float[] centerPoints = new float[] { bitmap.getWidth() / 2.0f,
				bitmap.getHeight() / 2.0f };
		float[] centerPointsDst = centerPoints.clone();
		Matrix matrix = new Matrix();
		float scale, translateX, translateY;
		if (isNeedRotation) {
			// Rotated case: the fit width matches the bitmap's height, and the unrotated box is
			// centered using the swapped rectangle sizes.
			scale = rectFitCenter.width() / (float) bitmap.getHeight();
			translateX = dstRect.left
					+ (dstRect.width() - rectFitCenter.height()) / 2.0f;
			translateY = dstRect.top
					+ (dstRect.height() - rectFitCenter.width()) / 2.0f;
		} else {
			scale = rectFitCenter.width() / (float) bitmap.getWidth();
			translateX = dstRect.left + rectFitCenter.left;
			translateY = dstRect.top + rectFitCenter.top;
		}
		// Scale then translate, so the center mapped next is the bitmap's center in destination
		// coordinates and the rotation pivots there without moving it.
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		matrix.mapPoints(centerPointsDst, centerPoints);
		matrix.postRotate(angle, centerPointsDst[0], centerPointsDst[1]);

		return matrix;
	}
	
	/**
	 * Mutates target in place; edges within 10 px snap. Example: dst 100 wide, target left 4,
	 * right 95: left becomes 0, right becomes 100.
	 */
	private static void optimizeTranslatedRectF(Rect target, RectF dstRect) {
		final int offsetIngnore = 10;
		// target is relative to dstRect's origin, so it is compared with dstRect's own size.
		if (Math.abs(target.left) <= offsetIngnore) {
			target.left = 0;
		}
		if (Math.abs(target.top) <= offsetIngnore) {
			target.top = 0;
		}
		if (Math.abs(target.right - dstRect.width()) <= offsetIngnore) {
			target.right = (int) Math.ceil(dstRect.width());
		}
		if (Math.abs(target.bottom - dstRect.height()) <= offsetIngnore) {
			target.bottom = (int) Math.ceil(dstRect.height());
		}
	}

	/**
	 * Unlike fit-center, width and height are never swapped for the angle, so the crop is sized
	 * for the unrotated bitmap.
	 */
	public static Matrix getBitmapCenterCropMatrix(Bitmap bitmap, Rect dstRect, float angle) {
		Rect rectCenterCrop = getBitmapRectCenterCrop(bitmap.getWidth(),
				bitmap.getHeight(), dstRect.width(), dstRect.height());
		float[] centerPoints = new float[] { bitmap.getWidth() / 2.0f,
				bitmap.getHeight() / 2.0f };
		float[] centerPointsDst = centerPoints.clone();
		Matrix matrix = new Matrix();
		// Example: 200x100 bitmap into 50x50: scale max(0.25, 0.5) = 0.5 gives 100x50 and crop
		// rect (-25, 0, 75, 50), so the bitmap starts 25 px left of dstRect.
		float scale = rectCenterCrop.width() / (float) bitmap.getWidth();
		matrix.postScale(scale, scale);
		matrix.postTranslate(dstRect.left + rectCenterCrop.left,
				dstRect.top + rectCenterCrop.top);
		matrix.mapPoints(centerPointsDst, centerPoints);
		matrix.postRotate(angle, centerPointsDst[0],
				centerPointsDst[1]);
		
		return matrix;
	}
	
	/**
	 * Scales by the smaller ratio so the whole image fits. left/top are truncated and right/bottom
	 * rounded up, so the rect can be a pixel larger than the exact image. Example: 300x200 into
	 * 100x100: scale 1/3, height 66.67, top 16.67 becomes 16, bottom ceil(83.33) = 84, giving (0,
	 * 16, 100, 84).
	 */
	public static Rect getBitmapRectFitCenter(int bitmapWidth,
			int bitmapHeight, float viewWidth, float viewHeight, boolean isNeedRotation) {
		if (isNeedRotation) {
			int temp = bitmapWidth;
			bitmapWidth = bitmapHeight;
			bitmapHeight = temp;
		}
		float scaleWidth = viewWidth / bitmapWidth;
		float scaleHeight = viewHeight / bitmapHeight;
		float scale = Math.min(scaleWidth, scaleHeight);

		float imageRectWidth = bitmapWidth * scale;
		float imageRectHeight = bitmapHeight * scale;
		float left = (viewWidth - imageRectWidth) / 2;
		float top = (viewHeight - imageRectHeight) / 2;
		float leftOffset = (viewWidth - imageRectWidth) / 2.0f;
		float topOffset = (viewHeight - imageRectHeight) / 2.0f;
		int right = (int) Math.ceil(leftOffset + imageRectWidth);
		int bottom = (int) Math.ceil(topOffset + imageRectHeight);

		return new Rect((int) left, (int) top, right,
				bottom);
	}
	
	/**
	 * Scales by the larger ratio so the image covers the view, leaving a negative left or top on
	 * the overflowing side; left/top truncate toward zero while right/bottom are rounded.
	 */
	public static Rect getBitmapRectCenterCrop(int bitmapWidth,
			int bitmapHeight, int viewWidth, int viewHeight) {
		float scaleWidth = (float) viewWidth / bitmapWidth;
		float scaleHeight = (float) viewHeight / bitmapHeight;
		float scale = (scaleWidth > scaleHeight) ? scaleWidth
				: scaleHeight;
		float imageRectWidth = bitmapWidth * scale;
		float imageRectHeight = bitmapHeight * scale;
		// 取中心点
		int left = (int) ((viewWidth - imageRectWidth) / 2);
		int top = (int) ((viewHeight - imageRectHeight) / 2);

		int leftOffset = Math.round((viewWidth - imageRectWidth) / 2.0f);
		int topOffset = Math.round((viewHeight - imageRectHeight) / 2.0f);

		return new Rect(left, top, Math.round(imageRectWidth)
				+ leftOffset, Math.round(imageRectHeight) + topOffset);
	}
	
	/**
	 * Only exactly 90 and 270 match; -90 or 450 do not swap dimensions.
	 */
	public static boolean isAngleNeedRotate(int angle) {
		return angle == 90 || angle == 270;
	}
}
