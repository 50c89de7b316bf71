package com.nordetix.selfiecamera.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;

/**
 * Shows a photo composed of the panes of a PhotoPaneRoot, stretched over the view, and reports
 * the pane that a tap falls in.
 */
public class PhotoPanesPreviewView extends ImageView {

	public interface OnPaneSelectedListener {
		void onPaneSeleted(PhotoPane pane);
	}

	private PhotoPaneRoot mPhotoPaneRoot;
	private OnPaneSelectedListener mOnPaneSelectedListener;

	public PhotoPanesPreviewView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setPhotoPaneRoot(PhotoPaneRoot root) {
		mPhotoPaneRoot = root;
	}

	public void setOnPaneSelectedListener(OnPaneSelectedListener l) {
		mOnPaneSelectedListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			PhotoPane pane = getPane(event.getX() / getWidth(), event.getY() / getHeight());
			if (pane != null && mOnPaneSelectedListener != null) {
				mOnPaneSelectedListener.onPaneSeleted(pane);
			}
		}
		return true;
	}

	/**
	 * The pane holding the point, given in fractions of the view as the pane edges are.
	 */
	private PhotoPane getPane(float x, float y) {
		if (mPhotoPaneRoot != null) {
			for (PhotoPane pane : mPhotoPaneRoot.getPanes()) {
				if (x >= pane.getLeft() && x < pane.getRight() && y >= pane.getTop()
						&& y < pane.getBottom()) {
					return pane;
				}
			}
		}
		return null;
	}
}
