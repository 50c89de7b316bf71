/*
 * Shows sticker images in ImageViews by looking first in an in-memory cache of weak bitmap
 * references, then in a disk cache whose file names come from an MD5 name generator, then on the
 * network, saving network results to disk as PNG. A single instance comes from getInstance, which
 * also re-creates the five-thread pool after release; displaySticker only queues work while the
 * loader is initialized and not shut down. Each task tags its view with the URL and posts a
 * LoadResult to a Handler, which applies the bitmap only if the tag still matches, so a reused
 * view never shows an older sticker.
 */
package com.nordetix.stickers.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;
import com.nordetix.sticker.task.StickerLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StickerImageLoader {

	private static final String TAG = "stickerImageLoader";
	private StickerLruCache mCache;
	private static final int CACHE_MAX_SIZE = 2 * 1024 * 1024;
	private ThreadPoolExecutor mThreadPool;
	private boolean isShutDown = true;
	private File mCacheDir;
	private FileNameGenerator fileNameGenerator;
	private boolean isInited = false;
	private static StickerImageLoader mInstance;
	
	/**
	 * Built without a Looper argument, so handleMessage runs on the looper of the thread that
	 * constructs the instance; views are touched there, so the first getInstance call has to
	 * happen on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadResult result = (LoadResult) msg.obj;
			if (result != null) {
				result.setImage();
			}
		}

	};
	private static final int MSG_WHAT_LOADED_OVER = 50000;

	private StickerImageLoader(Context context) {
		mCache = new StickerLruCache(CACHE_MAX_SIZE);
		setDiscCacheDir(context.getCacheDir());
	}
	
	private synchronized void init(){
		if(!isInited){
			fileNameGenerator = new Md5FileNameGenerator();
			// Core and maximum are both 5 and the deque is LIFO, so the most recently requested
			// stickers load first; for example, while a list scrolls, the newly visible views are
			// served before older requests.
			mThreadPool = new ThreadPoolExecutor(5, 5, 0, TimeUnit.MILLISECONDS,new LIFOLinkedBlockingDeque<Runnable>());
			isShutDown = false;
			isInited = true;
		}
	}
	
	/**
	 * The first context fixes the disk cache directory, and later contexts are ignored; after
	 * release, the next call runs init again.
	 */
	public static final synchronized StickerImageLoader getInstance(Context context){
		if(mInstance == null){
			mInstance = new StickerImageLoader(context);
		}
		if(!mInstance.isInited){
			mInstance.init();
		}
		return mInstance;
	}
	
	public synchronized boolean isInited(){
		return isInited;
	}

	
	/**
	 * shutdown still runs tasks that were already queued, and their results are still posted;
	 * nulling the pool makes isReady false until init runs again.
	 */
	public synchronized void release() {
		isShutDown = true;
		isInited = false;
		mCache.evictAll();
		if (mThreadPool != null) {
			mThreadPool.shutdown();
			mThreadPool = null;
		}
	}

	/**
	 * The default image is set at once on the calling thread, so the view never keeps a previous
	 * sticker while the new one loads; nothing happens after release.
	 */
	public synchronized void displaySticker(String imgUrl, ImageView imageView, int defaultResId) {
		if (isReady()) {
			doPreOperation(imageView, defaultResId);
			mThreadPool.execute(new LoadStickerTask(imgUrl, imageView, defaultResId));
		}
	}

	private void doPreOperation(ImageView imageView, int defaultResId) {
		imageView.setImageResource(defaultResId);
	}

	private boolean isReady() {
		return !isShutDown && isInited;
	}

	public void setDiscCacheDir(File cacheDir) {
		mCacheDir = cacheDir;
		checkDir(cacheDir);
	}

	private void checkDir(File cacheDir) {
		if (!cacheDir.exists() || !cacheDir.isDirectory()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Builds the same path the tasks read and write, so a caller can find the cached file for a
	 * URL.
	 */
	public String getDiscCachePath(String key) {
		return new File(mCacheDir, fileNameGenerator.generate(key)).getPath();
	}
	
	class LoadStickerTask implements Runnable {
		private String path;
		private ImageView imageView;
		private static final int CONNECTION_TIME_OUT = 10 * 1000;
		private static final int READ_TIME_OUT = 10 * 1000;
		private int emptyDrawableResId;

		public LoadStickerTask(String path, ImageView imageView, int defaultResId) {
			this.path = path;
			this.imageView = imageView;
			this.emptyDrawableResId = defaultResId;
			// This runs on the caller's thread, so the latest request for a view overwrites the
			// tag, and results from earlier requests for that view are dropped in isImageCorrect.
			this.imageView.setTag(path);
		}

		@Override
		public void run() {
			Bitmap originalResult = null;
			// An empty path skips all loading and posts a null bitmap, so the view keeps the
			// default resource.
			if (!TextUtils.isEmpty(path)) {
				WeakReference<Bitmap> bitmapWeakReference = mCache.get(path);
				if (bitmapWeakReference != null) {
					originalResult = bitmapWeakReference.get();
				}
				if (isNeedLoadBitmap(originalResult)) {
					Log.e(TAG, "load from disc cache " + path);
					originalResult = loadBitmapFromDiskCache();
				}
				if (isNeedLoadBitmap(originalResult)) {
					Log.e(TAG, "load from internet" + path);
					originalResult = loadBitmapFromNet();
					if(originalResult != null){
						// Only network results are written to disk; bitmaps found in memory or on
						// disk are not rewritten.
						compassBitmap(originalResult);
					}
				}
			}
			LoadResult result = new LoadResult(path, originalResult, imageView, emptyDrawableResId);
			Message msg = mHandler.obtainMessage(MSG_WHAT_LOADED_OVER, result);
			mHandler.sendMessage(msg);
		}

		private boolean isNeedLoadBitmap(Bitmap originalResult) {
			return originalResult == null || originalResult.isRecycled();
		}

		/**
		 * Catching Throwable also covers decode errors such as running out of memory, which yield
		 * null and fall through to the network load.
		 */
		private Bitmap loadBitmapFromDiskCache() {
			File bitmapFile = new File(mCacheDir, fileNameGenerator.generate(path));
			Bitmap localBitmap = null;
			if (bitmapFile.exists() && bitmapFile.isFile()) {
				try {
					localBitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return localBitmap;
		}
		
		/**
		 * PNG ignores the quality value of 100 because it is lossless; a failed write is only
		 * logged, and the next load goes to the network again.
		 */
		private void compassBitmap(Bitmap originalResult) {
			File cahceFile = new File(mCacheDir, fileNameGenerator.generate(path));
			try {
				FileOutputStream out = new FileOutputStream(cahceFile);
				originalResult.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Each timeout is 10 seconds; any failure, or data that BitmapFactory cannot decode,
		 * returns null.
		 */
		private Bitmap loadBitmapFromNet() {
			URLConnection connection;
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				URL urlObject = new URL(path);
				connection = urlObject.openConnection();
				connection.setReadTimeout(READ_TIME_OUT);
				connection.setConnectTimeout(CONNECTION_TIME_OUT);
				is = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				return bitmap;
			} catch (Throwable e) {
				e.printStackTrace();
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
	}

	/**
	 * Carries everything needed to apply a result on the handler thread, away from the worker
	 * thread.
	 */
	static class LoadResult {
		public final String path;
		public final Bitmap bitmap;
		public final ImageView imageView;
		public final int emptyDrawableResId;
		public LoadResult(String path, Bitmap bitmap, ImageView imageView, int emptyDrawableResId) {
			super();
			this.path = path;
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.emptyDrawableResId = emptyDrawableResId;
		}

		public boolean isEmpty() {
			return bitmap == null || bitmap.isRecycled();
		}

		// the view may have been reused for another sticker while loading
		public boolean isImageCorrect() {
			Object tag = imageView.getTag();
			return tag != null && tag.equals(path);
		}

		public void setImage() {
			if (isImageCorrect()) {
				if (isEmpty()) {
					// The empty resource is the defaultResId that was passed to displaySticker.
					imageView.setImageResource(emptyDrawableResId);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	} 
}
