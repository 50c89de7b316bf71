/*
 * Tracks a two-finger rotation. A second finger going down starts it if the listener's
 * onRotateBegin returns true; each move then recomputes the angle and the listener reads the
 * change through getRotationDegreesDelta. A pointer lift, an up or a cancel ends it. The baseline
 * angle moves only when onRotate returns true, so a listener can let small changes add up.
 */
package com.nordetix.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. The delta is the change of the angle of the line from the first to the
 * second finger since the last accepted onRotate, in degrees, counter-clockwise on screen positive.
 */
public class RotateGestureDetector {

	private final OnRotateGestureListener mListener;
	private boolean mInProgress;
	private float mPrevAngle;
	private float mCurrAngle;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean handled = false;
		if (!mInProgress) {
			// Starts only when exactly two pointers are down; a third finger does not start a new
			// rotation.
			if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
				// Both angles start equal, so the first delta is 0.
				mPrevAngle = mCurrAngle = angle(event);
				mInProgress = mListener.onRotateBegin(this);
				handled = mInProgress;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			mCurrAngle = angle(event);
			handled = true;
			if (mListener.onRotate(this)) {
				// A refused onRotate keeps the old baseline, so the next delta includes this
				// change too.
				mPrevAngle = mCurrAngle;
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// Any pointer leaving ends the rotation, even if two fingers remain down.
			mInProgress = false;
			mListener.onRotateEnd(this);
			handled = true;
		}
		return handled;
	}

	private static float angle(MotionEvent e) {
		// The y difference is taken first minus second because screen y grows downward; this makes
		// counter-clockwise positive. A second finger straight right of the first gives 0, and one
		// straight above it gives 90.
		return (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(1) - e.getX(0)));
	}

	public float getRotationDegreesDelta() {
		float delta = mCurrAngle - mPrevAngle;
		// Wraps into the range (-180, 180]. Going from 170 to -170, for example, gives -340, which
		// becomes +20.
		if (delta > 180) {
			delta -= 360;
		} else if (delta <= -180) {
			delta += 360;
		}
		return delta;
	}

	public interface OnRotateGestureListener {
		boolean onRotateBegin(RotateGestureDetector detector);

		boolean onRotate(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}
}
