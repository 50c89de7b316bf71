/*
 * Tracks the device accelerometer through one process-wide SensorManager registration. It passes
 * readings on to registered callbacks only when some axis moved by at least 2 since the previous
 * reading. startListen registers the shared listener at UI rate if an accelerometer exists. Each
 * event is compared with the stored x/y/z, sent to every listener if it jumped far enough, and
 * then becomes the new baseline. stopListen unregisters, drops all listeners and resets the
 * baseline to zero, and all of this state is static and shared by every caller.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class GSensorUtil {
	/**
	 * Receives the raw x, y, z of the event that crossed the threshold.
	 */
	public interface OnAccelerometerChangedListener {
		public void onAccelerometerChanged(float x, float y, float z);
	}

	/** 加速计偏移达到这个值时才会触发系统监听事件 */
	private final static float ACCELEROMETER_MIN_CHANGE_RANGE = 2;

	private final static String TAG = "GSENSOR";

	/**
	 * Set by startListen and cleared by stopListen.
	 */
	private static SensorManager mSensorManager;
	/**
	 * Lets stopListen unregister only when startListen actually registered.
	 */
	private static boolean hasAccelerometer = false;

	/**
	 * Starts at zero, so the first event after startListen notifies if any axis reads 2 or more,
	 * e.g. 9.8 on one axis.
	 */
	private static float mLastX = 0;
	private static float mLastY = 0;
	private static float mLastZ = 0;

	private static List<OnAccelerometerChangedListener> mListeners = new ArrayList<GSensorUtil.OnAccelerometerChangedListener>();

	private static SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor != null) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];
					// Example: last (0, 9.8, 0), now (1.5, 9.0, 0.4): no axis differs by 2, so
					// nothing is sent; now (2.1, 9.8, 0): x differs by 2.1 and every listener gets
					// the new values.
					if (isOverRange(mLastX, x) || isOverRange(mLastY, y)
							|| isOverRange(mLastZ, z)) {
						for (OnAccelerometerChangedListener l : mListeners) {
							l.onAccelerometerChanged(x, y, z);
						}
					}
					// The baseline moves on every event, not only on notified ones, so drift of
					// under 2 per event never triggers however long it adds up.
					mLastX = x;
					mLastY = y;
					mLastZ = z;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Inclusive: a difference of exactly 2 counts as a change.
	 */
	private static boolean isOverRange(float old, float nowValue) {
		return Math.abs(nowValue - old) >= ACCELEROMETER_MIN_CHANGE_RANGE;
	}

	/**
	 * With no sensor service or no accelerometer nothing is registered; listeners can still be
	 * added but never fire.
	 */
	public static void startListen(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			hasAccelerometer = sensor != null;
			if (hasAccelerometer) {
				mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public static void stopListen() {
		if (mSensorManager != null && hasAccelerometer) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mSensorManager = null;
		// Listeners must be added again after the next startListen.
		mListeners.clear();
		mLastX = 0;
		mLastY = 0;
		mLastZ = 0;
	}

	/**
	 * 监听器会一直保留，直到调用stopListen时才被清除
	 */
	public static void addOnAccelerometerChangedListener(
			OnAccelerometerChangedListener l) {
		// Duplicates are not filtered, so a listener added twice is called twice per change.
		mListeners.add(l);
	}
}
