/*
 * Tracks which panes of a multi-photo layout hold a capture and merges the captures into one
 * bitmap. Panes come from the PhotoPaneRoot at construction, and a HashMap links each filled pane
 * to its PhotographInfo. next() yields the first empty pane, put() fills it and cancel() empties
 * it again. generateBitmap() sizes the output from the root's ratio, then decodes and draws each
 * pane in array order.
 */
package com.nordetix.selfiecamera.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.utils.BitmapUtils;
import com.nordetix.selfiecamera.utils.EmojiUtils;

import java.util.HashMap;
import java.util.Map;

public class PanePhotoCache {
	private PhotoPaneRoot mRoot;
	/**
	 * Keys use PhotoPane's geometry-based equals and hashCode, so a pane's coordinates must not
	 * change while it is stored.
	 */
	private Map<PhotoPane, PhotographInfo> paneCache = new HashMap<PhotoPane, PhotographInfo>();

	private PhotoPane[] mPanes;

	public PanePhotoCache(PhotoPaneRoot root) {
		mRoot = root;
		mPanes = root.getPanes();

	}

	public float getPhotoRatio() {
		return mRoot.getRatio();
	}

	public PhotoPane next() {
		int index = getNextIndex();
		PhotoPane pane = null;
		if (index != -1)
			pane = mPanes[index];
		return pane;
	}

	/**
	 * Returns the first unfilled index, or -1 when all panes are filled or there are none; with
	 * three panes and only the first filled, it returns 1.
	 */
	private int getNextIndex() {
		int index = -1;
		for (int i = 0; i < mPanes.length; i++) {
			PhotoPane pane = mPanes[i];
			if (!paneCache.containsKey(pane)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public PhotoPane getPane(int index) {
		return mPanes[index];
	}

	public int getPaneCount() {
		return mPanes.length;
	}

	public void put(PhotoPane key, CameraFilter filter, RectF cropPart, float photographAngle, int deviceOrientation, boolean isMirror, boolean isNeedFilter, byte[] data) {
		paneCache.put(key, new PhotographInfo(filter, photographAngle, cropPart, data, deviceOrientation, isMirror, isNeedFilter));
	}

	public PhotographInfo get(PhotoPane key) {
		return paneCache.get(key);
	}

	public void clear() {
		paneCache.clear();
	}

	/**
	 * Emptying a pane lets next() return it again.
	 */
	public void cancel(PhotoPane pane) {
		paneCache.remove(pane);
	}

	public boolean isEmpty() {
		return paneCache.isEmpty();
	}

	public PhotoPaneRoot getPhotoPaneRoot() {
		return mRoot;
	}

	public Bitmap generateBitmap(Context context) {
		float ratio = getPhotoRatio();
		int width = 0, height = 0;
		// A ratio of 1 or more fixes the height and derives the width, e.g. ratio 1.5 with a long
		// side of 1500 gives 1000 wide; a landscape ratio fixes the width.
		if (ratio >= 1) {
			height = Constants.TARGET_DIMENSION_LONG;
			width = (int) (height / ratio);
		} else {
			width = Constants.TARGET_DIMENSION_LONG;
			height = (int) (width * ratio);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// An unfilled pane gets null from get(), so decoding throws and the catch skips it,
		// leaving that area transparent.
		for (int i = 0; i < getPaneCount(); i++) {
			PhotoPane pane = getPane(i);
			PhotographInfo cache = get(pane);
			try {
				Bitmap temp = decodePhotoPaneBitmap(context, pane, cache, width, height);
				// Pane coordinates are fractions, e.g. left 0.5 on a width of 1000 gives x 500.
				Rect bound = new Rect(Math.round(width * pane.getLeft()), Math.round(height * pane.getTop()), Math.round(width * pane.getRight()), Math.round(height
						* pane.getBottom()));
				canvas.drawBitmap(temp, null, bound, null);
				EmojiUtils.drawPaneEmoji(context, canvas, pane, bound);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		canvas.setBitmap(null);
		return result;
	}

	public Bitmap decodePhotoPaneBitmap(Context context, PhotoPane pane, PhotographInfo cache, int holeWidth, int holeHeight) throws Exception {
		float angle = cache.getPhotographAngle();

		CameraFilter filter = cache.getFilter();
		RectF cropPart = cache.getCropPart();
		byte[] data = cache.getPhotoData();

		Bitmap temp = BitmapUtils.createTakePhotoPictureApplyFilter(context, data, (int) angle, cropPart, cache.isMirror(), cache.getDeviceOrientation(), filter, true,
				cache.isNeedFilter());
		int measureWidth = temp.getWidth();
		int measureHeight = temp.getHeight();
		float heightByWidth = 1.0f * measureHeight / measureWidth;
		float widthByHeight = 1.0f * measureWidth / measureHeight;

		// The pane ratio acts as height over width: an 800x600 result gives 0.75 and 1.33, so a
		// pane ratio of 1.33 triggers rotation; a square result ties and is kept.
		float ratio = pane.getRatio();
		// Rotate when the swapped aspect ratio fits the pane better
		if (Math.abs(widthByHeight - ratio) < Math.abs(heightByWidth - ratio)) {
			Matrix matrix = new Matrix();
			// Turns by the stored device orientation in degrees.
			matrix.postRotate(cache.getDeviceOrientation());
			return Bitmap.createBitmap(temp, 0, 0, measureWidth, measureHeight, matrix, false);
		}
		return temp;
	}
}
