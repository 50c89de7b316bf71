package com.nordetix.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's gesture detector that also reports the finger going up, after the detector has
 * handled it (so onSingleTapUp still sees the state set in onDown).
 */
public class GestureDetector {

	private final android.view.GestureDetector mDetector;
	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mDetector.setIsLongpressEnabled(isLongpressEnabled);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

		public boolean onUp(MotionEvent e) {
			return false;
		}
	}
}
