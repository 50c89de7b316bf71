/*
 * Resizes an ImageView so its height follows the bitmap's aspect ratio at the view's width, then
 * shows the bitmap stretched with FIT_XY to fill those bounds.
 */
package com.nordetix.sticker.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 按图片宽高比，根据控件宽度设置控件高度
 */
public class BoundDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		final int imageViewWidth = imageAware.getWidth();

		// The cast assumes the loader only ever wraps an ImageView.
		final ImageView iv = (ImageView) imageAware.getWrappedView();

		// Width over height; a 400x200 bitmap gives 2.0, so a 300 px wide view gets a height of
		// 150.
		final float bitmapRadio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		// Zero width means the view has not been measured yet, so sizing waits for the next global
		// layout pass.
		if (imageViewWidth == 0) {
			iv.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself at once, so the resize runs once and
							// does not fire again on the layout it triggers.
							iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int imageViewWidth = iv.getMeasuredWidth();

							final int imageViewHeight = (int) (imageViewWidth / bitmapRadio);
							ViewGroup.LayoutParams params = iv.getLayoutParams();
							params.width = imageViewWidth;
							params.height = imageViewHeight;
							iv.setLayoutParams(params);
						}
					});
		} else {
			final int viewHeight = (int) (imageViewWidth / bitmapRadio);
			iv.getLayoutParams().width = imageViewWidth;
			iv.getLayoutParams().height = viewHeight;
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageAware.setImageBitmap(bitmap);
	}

}
