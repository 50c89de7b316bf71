/*
 * Builds the final picture on a worker thread and reports the outcome to a Handler. run takes the
 * data left in PhotographResultKeeper: a PhotographInfo for a single shot, or a PanePhotoCache for
 * a grid. It renders that data to a bitmap, stamps a watermark and compresses the result into the
 * target file. If the file then exists, its decoded bitmap is kept back in PhotographResultKeeper
 * and 1001 is sent; otherwise 1002 is sent. The keeper must already hold data of the type passed
 * in.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.nordetix.selfiecamera.SelfieApplication;
import com.nordetix.selfiecamera.bean.PanePhotoCache;
import com.nordetix.selfiecamera.bean.PhotographInfo;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.umeng.EventUtil;

import java.io.File;

public class ImageStoreTask implements Runnable {
	/**
	 * Chooses which kind of kept data run casts and renders; a value matching neither type leaves
	 * the bitmap null.
	 */
	private int mPhotoType;
	private Handler mResultHandler;
	private File mTargetFile;

	public ImageStoreTask(Handler resultHandler, int photoType, File targetFile) {
		mResultHandler = resultHandler;
		mPhotoType = photoType;
		mTargetFile = targetFile;
	}
	
	@Override
	public void run() {
		Context context = SelfieApplication.getApplication();
		// Obtained up front so this one message is filled in and sent at the end.
		Message msg = mResultHandler.obtainMessage();
		Bitmap bitmap = null;
		// 2: 单张照片, 1: 多格拼图
		if (mPhotoType == PhotographResultKeeper.TYPE_SINGLE) {
			PhotographInfo data = (PhotographInfo) PhotographResultKeeper
					.getKeptData();
			try {
				// Rendering failures are only logged; bitmap stays null and the failure event is
				// recorded below.
				bitmap = BitmapUtils.createTakePhotoPictureApplyFilter(
						context, data.getPhotoData(),
						(int) data.getPhotographAngle(), data.getCropPart(),
						data.isMirror(), data.getDeviceOrientation(),
						data.getFilter(), false, data.isNeedFilter());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mPhotoType == PhotographResultKeeper.TYPE_MULTI) {
			PanePhotoCache cache = (PanePhotoCache) PhotographResultKeeper.getKeptData();
			try {
				bitmap = cache.generateBitmap(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			BitmapUtils.addWatermark(context, bitmap);
			// BitmapCompressTask.run executes synchronously on this thread, so the file check
			// below sees the written file.
			compressBitmap(context, bitmap);
		} else {
			EventUtil.Failure.generateFailure();
		}
		// Success is judged by the file on disk, not by the bitmap built above.
		if (mTargetFile.exists()) {
			PhotographResultKeeper.keepBitmap(BitmapFactory.decodeFile(mTargetFile.getPath()));
			// Grid results get an extra message 1000, sent before the 1001 message.
			if (!isSingle()) {
				mResultHandler.sendEmptyMessage(1000);
			}
			msg.what = 1001;
		} else {
			msg.what = 1002;
		}
		// The target file is attached in both the success and failure case.
		msg.obj = mTargetFile;
		mResultHandler.sendMessage(msg);
	}

	private boolean isSingle() {
		return mPhotoType == PhotographResultKeeper.TYPE_SINGLE;
	}

	private void compressBitmap(Context context, Bitmap bitmap) {
		new BitmapCompressTask(context, bitmap, mTargetFile).run();
	}
}
