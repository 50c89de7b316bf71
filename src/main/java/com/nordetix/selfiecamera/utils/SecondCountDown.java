/*
 * Runs a seconds countdown on a worker thread and posts each remaining whole second to the
 * listener through the class-wide Handler. startCountDown snapshots the duration and posts the
 * starting count at once. It then sleeps one second per step and posts the new count until zero or
 * cancel. Duration changes after start do not affect a running countdown.
 */
package com.nordetix.selfiecamera.utils;

import android.os.Handler;

public class SecondCountDown {
	private static final int ON_SECOND = 1000;
	private long mCountDownTimeMillion;

	public void setCountDownSeconds(int seconds) {
		// Example: 3 gives 3000 ms and posts 3, 2, 1, 0. The multiplication is int, so huge values
		// overflow before widening to long.
		mCountDownTimeMillion = seconds * ON_SECOND;
	}

	public void startCountDown() {
		// Reset here so an earlier cancel does not stop this run; an older thread keeps looping
		// but posts nothing once mCountDownThread points elsewhere.
		isCancelled = false;
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				long leaveTimeMillion = mCountDownTimeMillion;
				if (mListener != null) {
					updateLeaveTimeSecond((int) (leaveTimeMillion / ON_SECOND));
				}
				while (!isCancelled && leaveTimeMillion > 0) {
					try {
						// An interrupt only shortens this wait; the second is still subtracted.
						Thread.sleep(ON_SECOND);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					leaveTimeMillion -= ON_SECOND;
					// A cancel, or a newer countdown started since, stops the ticks of this one.
					if (mListener != null && !isCancelled && mCountDownThread == this) {
						updateLeaveTimeSecond((int) (leaveTimeMillion / ON_SECOND));
					}
				}
			}
		};
		mCountDownThread = thread;
		thread.start();
	}

	private volatile boolean isCancelled = false;
	private volatile Thread mCountDownThread;

	public void cancel() {
		isCancelled = true;
	}

	private void updateLeaveTimeSecond(final int leaveTime) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onSecondCountDown(leaveTime);
				}
			});
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that first loads this class, and every post runs
	 * there.
	 */
	private static Handler mHandler = new Handler();
	
	public interface OnSecondCountDownListener {
		public void onSecondCountDown(int leaveTime);
	}

	private OnSecondCountDownListener mListener;

	public void setOnSecondCountDownListener(OnSecondCountDownListener l) {
		mListener = l;
	}
}
