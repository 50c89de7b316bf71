/*
 * Downloads a URL into a target file on its own thread and reports progress, success, failure or
 * cancellation as Handler messages whose what codes are supplied through setHandler. The
 * constructor creates the file and its parent directories, and throws if the file cannot be
 * created. startDownload starts at most one download at a time, and cancel stops the read loop,
 * clears the handler so later messages are dropped, and causes the partial file to be deleted.
 * setHandler must come before startDownload, or no messages are sent and the what codes stay 0.
 */
package com.nordetix.stickers.task;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StickerZipDownloadTask {

	private static final int READ_TIME_OUT = 10 * 1000; 
	private static final int CONNECT_TIME_OUT = 10 * 1000; 
	private String downloadUrl;
	private int length;
	private File targetFile;
	private volatile boolean isCouldDownload = true;
	private Handler mHandler;
	private int mMsgWhatFailed;
	private int mMsgWhatSuccess; 
	private int mMsgWhatProgress;
	private int mMsgWhatCanceled;
	private boolean isDownloading = false; 

	public StickerZipDownloadTask(String downloadUrl, String targetPath, int length) throws FileNotFoundException {
		targetFile = initTargetFile(targetPath);
		if(targetFile == null){
			throw new FileNotFoundException("cannot create file");
		}
		this.downloadUrl = downloadUrl;
		this.length = length;
	}
	
	private File initTargetFile(String targetPath){
		File targetFile = new File(targetPath);
		if(!targetFile.exists()){
			File parentPath = targetFile.getParentFile();
			if(!parentPath.exists()){
				parentPath.mkdirs();
			}
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!targetFile.exists()){
			targetFile = null;
		}
		return targetFile;
	}
	
	public void startDownload(){
		// After cancel, isCouldDownload stays false, so the same task can never start again.
		if(targetFile.exists() && isCouldDownload && !isDownloading()){
			isDownloading = true;
			Thread downloadThread = new Thread(){
				@Override
				public void run() {
					super.run();
					int resultWhat = mMsgWhatSuccess;
					File file = null;
					try {
						downloadFile();
						// A cancel makes downloadFile return normally, so it is detected here;
						// sendMessage then drops the canceled message if cancel has already
						// cleared the handler.
						if(!isCouldDownload){
							resultWhat = mMsgWhatCanceled;
						}else{
							file = targetFile;
						}
					} catch (IOException e) {
						e.printStackTrace();
						resultWhat = mMsgWhatFailed;
					}
					// Only success carries the File as obj; failure and cancel carry null.
					sendMessage(resultWhat, file);
					isDownloading = false;
				}

			};
			downloadThread.start();
		}
	}

	/**
	 * FileOutputStream truncates the file, so any earlier content is replaced; length is not used
	 * here and is kept only for getLength.
	 */
	private void downloadFile() throws IOException {
		OutputStream outputStream = new FileOutputStream(targetFile);
		HttpURLConnection urlConnection = (HttpURLConnection)new URL(downloadUrl).openConnection();
		try {
			urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
			urlConnection.setReadTimeout(READ_TIME_OUT);
			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			int readedLength = 0;
			while(isCouldDownload && (len = inputStream.read(buffer)) != -1){
				outputStream.write(buffer, 0, len);
				readedLength += len;
				// Progress is the running byte total after each read of up to 1024 bytes; for
				// example, a 3000-byte body read in full chunks reports 1024, 2048 and 3000.
				sendMessage(mMsgWhatProgress, Integer.valueOf(readedLength));
			}
			outputStream.flush();
			inputStream.close();
		} finally {
			outputStream.close();
			urlConnection.disconnect();
		}
		if(!isCouldDownload){
			// Deleting the partial file also makes the exists check in startDownload fail for this
			// target afterwards.
			targetFile.delete();
		}
	}
	
	private void sendMessage(int what, Object obj){
		// Reading the field once keeps a concurrent cancel, which nulls mHandler, from causing a
		// null dereference between the check and the send.
		Handler handler = mHandler;
		if(handler != null){
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}
	
	public int getLength() {
		return length;
	}

	/**
	 * 设置回调处理器
	 * @param handler 消息处理器，用来处理各种下载结果
	 * @param msgSuccess 下载成功之后发出的消息编号
	 * @param msgFail 下载失败之后发出的消息编号
	 * @param msgProgress 下载中发出的消息编号
	 * @param msgCanceled 下载取消之后发出的消息编号
	 */
	public synchronized void setHandler(Handler handler, int msgSuccess, int msgFail, int msgProgress, int msgCanceled) {
		this.mHandler = handler;
		this.mMsgWhatFailed = msgFail;
		this.mMsgWhatSuccess = msgSuccess;
		this.mMsgWhatProgress = msgProgress;
		this.mMsgWhatCanceled = msgCanceled;
	}

	public void cancel() {
		this.isCouldDownload = false;
		this.mHandler = null;
	}
	
	public boolean isDownloading() {
		return isDownloading;
	}
	
}
