package com.nordetix.selfiecamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.sticker.StickerView;

/**
 * The editor's photo: the bitmap run through the current filter, stretched over the view, with the
 * StickerView on top of it at the same size, so stickers map onto the saved photo proportionally.
 * start() renders the filtered photo, stop() lets it go.
 */
public class ImageLayout extends FrameLayout {

	private ImageView mImageView;
	private StickerView mStickerView;
	private Bitmap mBitmap;
	private CameraFilter mFilter;
	private boolean mIsLomoEnable;

	public ImageLayout(Context context) {
		this(context, null);
	}

	public ImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mStickerView = new StickerView(context);
		addView(mStickerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public StickerView getStickerView() {
		return mStickerView;
	}

	public void setBitmap(Bitmap bitmap) throws Exception {
		mBitmap = bitmap;
		start();
	}

	public void setFilter(CameraFilter filter) throws Exception {
		mFilter = filter;
		start();
	}

	public void setLomoEnable(boolean lomoEnable) {
		mIsLomoEnable = lomoEnable;
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows the bitmap through the filter, with the vignette as set here. */
	public void start() throws Exception {
		if (mBitmap == null || mFilter == null) {
			return;
		}
		boolean isLomoEnableCache = mFilter.isLomoEnable();
		mFilter.setLomoEnable(mIsLomoEnable);
		try {
			mImageView.setImageBitmap(mFilter.getOpenGLFilter(getContext()).filterBitmap(getContext(), mBitmap, false));
		} finally {
			mFilter.setLomoEnable(isLomoEnableCache);
		}
	}

	public void stop() {
		mImageView.setImageBitmap(null);
	}
}
