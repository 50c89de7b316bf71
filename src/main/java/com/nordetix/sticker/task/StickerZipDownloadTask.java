/*
 * Downloads one URL into a local file on a background thread and reports progress, success,
 * failure or cancellation as Handler messages whose what codes the caller supplies. The
 * constructor creates the target file and its parent directories, and throws if the file still
 * cannot be made. startDownload runs downloadFile on a new thread, which streams 1 KB chunks and
 * posts the running byte count after each one. cancel clears a volatile flag that stops the loop,
 * deletes the partial file and nulls the handler. setHandler must be called before startDownload,
 * or every message is dropped.
 */
package com.nordetix.sticker.task;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载zip包的任务
 */
public class StickerZipDownloadTask {
	/**
	 * Both timeouts are in milliseconds (10 s), for HttpURLConnection's connect and read timeouts.
	 */
	private static final int CONNECT_TIME_OUT = 10000;
	private static final int READ_TIME_OUT = 10000;

	private File targetFile;
	private String downloadUrl;

	/**
	 * Written by cancel() on the caller's thread and read by the worker loop, hence volatile;
	 * nothing sets it back to true, so a cancelled task cannot be started again.
	 */
	private volatile boolean isCouldDownload = true;
	private boolean isDownloading = false;

	private Handler mHandler;
	private int mMsgWhatFailed;
	private int mMsgWhatSuccess;
	private int mMsgWhatProgress;
	private int mMsgWhatCanceled;
	
	// 需要下载的文件的长度
	private int length;

	/**
	 * length is only stored for getLength; downloadFile reads until end of stream whatever its
	 * value.
	 */
	public StickerZipDownloadTask(String downloadUrl, String targetPath, int length)
			throws FileNotFoundException {
		targetFile = initTargetFile(targetPath);
		if (targetFile == null) {
			throw new FileNotFoundException("cannot create file");
		}

		this.downloadUrl = downloadUrl;
		this.length = length;
	}

	/**
	 * An existing file is reused as is; a null return means creation failed and the constructor
	 * turns it into FileNotFoundException.
	 */
	private File initTargetFile(String targetPath) {
		File targetFile = new File(targetPath);

		if (!targetFile.exists()) {
			File dir = targetFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!targetFile.exists()) {
			targetFile = null;
		}
		return targetFile;
	}

	public void startDownload() {
		// The isDownloading check keeps a second call from starting a parallel thread while one is
		// running.
		if (targetFile.exists() && isCouldDownload && !isDownloading()) {
			isDownloading = true;
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					// Success is the default; the success message carries targetFile, while a
					// cancelled run sends null as its object.
					int resultWhat = mMsgWhatSuccess;
					File file = null;
					try {
						downloadFile();
						if(!isCouldDownload){
							resultWhat = mMsgWhatCanceled;
						}else{
							file = targetFile;
						}
					} catch (IOException e) {
						e.printStackTrace();
						resultWhat = mMsgWhatFailed;
					}
					// cancel() also nulls the handler, so the canceled message reaches nobody
					// unless setHandler is called again after cancel().
					sendMessage(resultWhat, file);
					isDownloading = false;
				}
			};
			thread.start();
		}
	}

	private void downloadFile() throws IOException {
		// Opening the stream truncates whatever the file held before.
		FileOutputStream fos = new FileOutputStream(targetFile);
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			int readedLength = 0;
			// The flag is checked before each read, so a cancel takes effect within one chunk or
			// one read timeout.
			while (isCouldDownload && (len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				readedLength += len;
				// The object is the cumulative Integer count, e.g. 3072 after three full 1024-byte
				// reads.
				sendMessage(mMsgWhatProgress,readedLength);
			}
			fos.flush();
			in.close();
		} finally {
			fos.close();
			conn.disconnect();
		}
		// Runs after both streams are closed, so the partial file is deleted only on cancel and
		// not after an IOException.
		if (!isCouldDownload) {
			targetFile.delete();
		}
	}
	
	private void sendMessage(int what, Object obj){
		// cancel() may clear the handler from another thread
		Handler handler = mHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	public int getLength() {
		return length;
	}

	public synchronized void setHandler(Handler handler, int whatSuccess,
			int whatFail,int whatProgress,int whatCanceled) {
		this.mHandler = handler;
		mMsgWhatFailed = whatFail;
		mMsgWhatSuccess = whatSuccess;
		mMsgWhatProgress = whatProgress;
		mMsgWhatCanceled = whatCanceled;
	}

	public void cancel() {
		isCouldDownload = false;
		mHandler = null;
	}

	public boolean isDownloading() {
		return isDownloading;
	}
}
