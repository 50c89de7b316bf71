/*
 * Turns raw capture bytes into the final photo and decorates existing bitmaps. The raw bytes are
 * decoded, cropped by a relative rectangle, mirrored and rotated. An OpenGL filter is then chosen
 * and applied, and grid-style filters get an extra rotate-before and rotate-back step. Other
 * helpers draw a watermark into the bottom-right corner of a mutable bitmap and rotate bitmaps by
 * arbitrary angles.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterGrid;

import java.io.IOException;

public class BitmapUtils {
	/***
	 * judge rotate or not
	 * 
	 * @return true if the rotated bitmap ratio is closer to the target ratio
	 */
	public static boolean isNeedRotation(Bitmap originBitmap, int toWidth,
			int toHeight) {
		float widthRatio = (float) originBitmap.getWidth()
				/ originBitmap.getHeight();
		float heightRatio = (float) originBitmap.getHeight()
				/ originBitmap.getWidth();
		float ratio = (float) toHeight / toWidth;
		// Compares the source's width/height against the target's height/width. For example, a
		// 4000x3000 source and a 1080x1920 target give 1.333 and 0.75 against 1.778, with
		// distances 0.444 and 1.028, so the result is true.
		return Math.abs(ratio - widthRatio) < Math.abs(ratio - heightRatio);
	}

	/**
	 * create takephoto picture
	 * 
	 * @param data
	 *            takephoto data
	 * @param orientation
	 *            rotation angle applied to the bitmap
	 * @param cropRect
	 *            relative crop area of the decoded bitmap
	 * @param isMirror
	 *            isMirror
	 * @param isMultiPane
	 *            isMultiPane
	 * @return createed bitmap
	 */
	public static Bitmap createBitmapFromTakePhotoData(byte[] data,
			int orientation, RectF cropRect, boolean isMirror,
			boolean isMultiPane) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A mutable decode is requested so that callers such as addWatermark can draw onto the
		// result with a Canvas.
		options.inMutable = true;
		if (isMultiPane) {
			// Halves each dimension, so a decode is a quarter of the pixels, when the photo is
			// destined for one of several panes.
			options.inSampleSize = 2;
		}
		Bitmap decoded = BitmapFactory
				.decodeByteArray(data, 0, data.length, options);
		int dataBitmapWidth = decoded.getWidth();
		int dataBitmapHeight = decoded.getHeight();
		// crop bitmap
		int x1 = (int) (dataBitmapWidth * cropRect.left);
		// Crop fractions scale by the decoded size. For example, width 4000 with left 0.1 and
		// right 0.9 gives x 400..3600. The swaps below accept a rectangle whose edges are given in
		// reverse order.
		int x2 = (int) (dataBitmapWidth * cropRect.right);
		if (x1 > x2) {
			int swap = x1;
			x1 = x2;
			x2 = swap;
		}
		int y1 = (int) (dataBitmapHeight * cropRect.top);
		int y2 = (int) (dataBitmapHeight * cropRect.bottom);
		if (y1 > y2) {
			int swap = y1;
			y1 = y2;
			y2 = swap;
		}
		// A crop whose edges coincide gives width or height 0, which createBitmap rejects with an
		// exception.
		Bitmap result = Bitmap.createBitmap(decoded, x1, y1, x2 - x1, y2 - y1);
		// mirror if needed
		if (isMirror) {
			Camera camera = new Camera();
			// A 180° turn about the Y axis yields a horizontal flip. createBitmap re-anchors the
			// transformed result at the origin, so the output is the mirror image at the same
			// size.
			camera.rotateY(180);
			Matrix matrix = new Matrix();
			camera.getMatrix(matrix);
			result = Bitmap.createBitmap(result, 0, 0,
					result.getWidth(), result.getHeight(), matrix, false);
		}
		// rotate
		if (orientation != 0) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(orientation);
			result = Bitmap.createBitmap(result, 0, 0,
					result.getWidth(), result.getHeight(), rotateMatrix, false);
		}
		return result;
	}

	public static Bitmap createTakePhotoPictureApplyFilter(Context context,
			byte[] data, int orientation, RectF cropRect, boolean isMirror,
			int deviceOrientation, CameraFilter preferenceCameraFilter,
			boolean isMultiPane, boolean isNeedFilter) throws Exception {
		// With no preference filter, no filter is applied. With one, isNeedFilter chooses between
		// that filter's own OpenGL filter and the index-0 filter built with CommonUtils.options.
		OpenGLFilter glFilter = null;
		if (preferenceCameraFilter != null) {
            if (isNeedFilter) {
				glFilter = preferenceCameraFilter.getOpenGLFilter(context);
			} else {
				glFilter = (OpenGLFilter) Filter.getFilterByIndex(context, 0,
						CommonUtils.options);
			}

		}
		Bitmap finalPhoto;
		if (BitmapUtils.isFilterGird(preferenceCameraFilter)) {
			// For grid filters the device orientation is folded into the initial rotation. The
			// filtered result is then turned back by -deviceOrientation. For example, orientation
			// 270 with device 90 rotates by 360 first, passes 270 to the filter, then rotates by
			// -90.
			finalPhoto = BitmapUtils.createBitmapFromTakePhotoData(data,
					orientation + deviceOrientation, cropRect, isMirror,
					isMultiPane);
			if (glFilter != null) {
				finalPhoto = glFilter.filterBitmap(context, finalPhoto, 0,
						360 - deviceOrientation, new RectF(0, 0, 1, 1));
				if (deviceOrientation != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(-deviceOrientation);
					finalPhoto = Bitmap.createBitmap(finalPhoto, 0, 0,
							finalPhoto.getWidth(), finalPhoto.getHeight(),
							matrix, false);
				}
			}
		} else {
			finalPhoto = BitmapUtils.createBitmapFromTakePhotoData(data,
					orientation, cropRect, isMirror, isMultiPane);
			if (glFilter != null) {
				// Non-grid filters get the bitmap rotated only by the camera orientation. No
				// compensating rotation follows.
				finalPhoto = glFilter.filterBitmap(context, finalPhoto, 0,
						360 - deviceOrientation, new RectF(0, 0, 1, 1));

			}
		}
		return finalPhoto;
	}

	/**
	 * True for CameraFilterGrid instances or any non-null filter with texture mappings. Null
	 * yields false, because instanceof is false for null.
	 */
	private static boolean isFilterGird(CameraFilter filter) {
		// No filter is no grid.
		return (filter instanceof CameraFilterGrid)
				|| (filter != null && !filter.getTextureMappings().isEmpty());
	}

	/**
	 * Fraction of the shorter usable side that the watermark's longer side occupies.
	 */
	private static final float WATERMARK_TAKE_PERCENT = 0.16f;

	/**
	 * Draws directly into bitmap, so it must be mutable. Example: a 1000x800 photo gives border
	 * 16, maxX 984 and maxY 784, so the long side is 125. A 200x100 watermark then becomes 125x62,
	 * drawn at (859,722)-(984,784).
	 */
	public static void addWatermark(Bitmap bitmap, Bitmap watermarkBitmap) {
		int border = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.02f);
		int maxX = bitmap.getWidth() - border;
		int maxY = bitmap.getHeight() - border;
		int watermarkSourceWidth = watermarkBitmap.getWidth();
		int watermarkSourceHeight = watermarkBitmap.getHeight();
		float wRatio = (float) watermarkSourceWidth / watermarkSourceHeight;
		int watermarkSourceLongBorder = (int) (WATERMARK_TAKE_PERCENT * Math
				.min(maxX, maxY));
		int watermarkWidth, watermarkHeight;
		if (watermarkSourceWidth > watermarkSourceHeight) {
			watermarkWidth = watermarkSourceLongBorder;
			watermarkHeight = (int) (watermarkWidth / wRatio);
		} else {
			watermarkHeight = watermarkSourceLongBorder;
			watermarkWidth = (int) (watermarkHeight * wRatio);
		}
		Rect dst = new Rect(maxX - watermarkWidth, maxY - watermarkHeight,
				maxX, maxY);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(watermarkBitmap, null, dst, null);
		// Detaches the canvas from the bitmap once drawing is done.
		canvas.setBitmap(null);
	}

	public static void addWatermark(Context context, Bitmap bitmap) {

		// The preference holds a drawable resource name. The value "watermark_none" turns the
		// watermark off; any other name is looked up among the app's drawables.
		String name = ApplicationPreference.getWatermark();
		if (!"watermark_none".equals(name)) {
			int resId = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			Bitmap watermarkBitmap = BitmapFactory.decodeResource(
					context.getResources(), resId);
			BitmapUtils.addWatermark(bitmap, watermarkBitmap);
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		// Any multiple of 360, including 0 and negatives, returns the same instance without
		// copying. Other angles produce a new bitmap, for example 450 behaves as 90.
		if (angle % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}
		return bitmap;
	}
}
