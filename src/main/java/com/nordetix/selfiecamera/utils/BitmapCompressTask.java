/*
 * A Runnable that writes one bitmap to a file as JPEG at quality 70 through PictureUtils, then
 * runs an optional follow-up task on the same thread. An IOException is reported through EventUtil
 * and logged. The follow-up still runs after a failure, so it cannot tell success from failure.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.selfiecamera.umeng.EventUtil;

import java.io.File;
import java.io.IOException;

public class BitmapCompressTask implements Runnable {

	private Bitmap mBitmap;
	private Context mContext;
	private File mFile;
	private Runnable mTaskRunAfterCompress;

	public BitmapCompressTask(Context context, Bitmap bitmap, File file) {
		mBitmap = bitmap;
		this.mContext = context.getApplicationContext();
		this.mFile = file;
	}

	@Override
	public void run() {
		try {
			PictureUtils.compressBitmap(mBitmap, mFile, Bitmap.CompressFormat.JPEG,
					70);
		} catch (IOException e) {
           EventUtil.Failure.saveFailure();
			e.printStackTrace();
		}
		if (mTaskRunAfterCompress != null) {
			mTaskRunAfterCompress.run();
		}
	}

	/**
	 * The task is read once, after compression, so it must be set before run() starts to take
	 * effect.
	 */
	public void setTaskRunAfterCompress(Runnable task) {
		this.mTaskRunAfterCompress = task;
	}

}
