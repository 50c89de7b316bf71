/*
 * Tracks the device's physical rotation as one of 0, 90, 180 or 270 and shares it through static
 * state. startListen attaches an OrientationEventListener whose raw degree readings are bucketed
 * into quadrants. Registered listeners are notified only when the bucket changes. stopListen
 * disables sensing, resets the value to 0 and drops every listener. Mutating methods synchronise
 * on the class, so notifications run under that lock.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceOrientationUtil {
	private static OrientationEventListener listener;
	/**
	 * Kept in the opposite sense to the raw sensor degrees, see the bucketing below.
	 */
	private static int currentDeviceOrientation;
	/**
	 * Last raw reading, updated even when the bucket does not change. It can be
	 * ORIENTATION_UNKNOWN (-1) when the device lies flat.
	 */
	private static int mOrientationSource;

	public static synchronized void startListen(Context context) {
		listener = new OrientationEventListener(context) {

			@Override
			public void onOrientationChanged(int orientation) {
				onDeviceOrientationChanged(orientation);
			}
		};
		listener.enable();
	}

	private static synchronized void onDeviceOrientationChanged(int orientation) {
		mOrientationSource = orientation;
		int deviceOrientation = 0;
		// Each 90° sector is centred on a quadrant and mapped to 360 minus that quadrant. For
		// example, 100 maps to 270 and 200 maps to 180. Readings above 315, up to 45, and -1 all
		// map to 0.
		if (orientation > 45 && orientation <= 135) {
			deviceOrientation = 270;
		} else if (orientation > 135 && orientation <= 225) {
			deviceOrientation = 180;
		} else if (orientation > 225 && orientation <= 315) {
			deviceOrientation = 90;
		} else {
			deviceOrientation = 0;
		}
		if (currentDeviceOrientation != deviceOrientation) {
			currentDeviceOrientation = deviceOrientation;
			for (OnDeviceOrientationChangedListener listener : mListeners) {
				listener.onDeviceOrientationChanged(currentDeviceOrientation);
			}
		}
	}

	public synchronized static void stopListen() {
		if (listener != null) {
			listener.disable();
			listener = null;
		}
		// Resetting here means a later startListen begins from 0 until the first reading arrives.
		currentDeviceOrientation = 0;
		mListeners.clear();
	}

	public static int getDeviceOrientation() {
		return currentDeviceOrientation;
	}

	public static int getOrientationSource() {
		return mOrientationSource;
	}

	public interface OnDeviceOrientationChangedListener {
		public void onDeviceOrientationChanged(int orientation);
	}

	private static List<OnDeviceOrientationChangedListener> mListeners = new ArrayList<DeviceOrientationUtil.OnDeviceOrientationChangedListener>();

	public synchronized static void addOnDeviceOrientationChangedListener(
			OnDeviceOrientationChangedListener listener) {
		// A new listener is called back immediately with the current value before joining the
		// list, so it never waits for a change to learn the state.
		listener.onDeviceOrientationChanged(currentDeviceOrientation);
		mListeners.add(listener);
	}

	public synchronized static void removeOnDeviceOrientationChangedListener(
			OnDeviceOrientationChangedListener listener) {
		mListeners.remove(listener);
	}
}
