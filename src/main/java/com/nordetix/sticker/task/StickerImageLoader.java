/*
 * Singleton that shows sticker images in ImageViews through a background pool. displaySticker sets
 * the placeholder, tags the view with the path and queues a task on a five-thread pool whose LIFO
 * queue runs the newest request first. The task tries the memory cache, then a disc file named by
 * the MD5 name generator, then the network, and saves network images to disc as PNG. A Handler
 * hands the result back to the thread that built the loader, where it is applied only if the
 * view's tag still matches. release stops the pool, and getInstance initializes it again.
 */
package com.nordetix.sticker.task;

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
	/**
	 * Limit handed to StickerLruCache: 2 * 1024 * 1024 = 2,097,152.
	 */
	private static final int CACHE_MAX_SIZE = 2 * 1024 * 1024;
	private static StickerImageLoader mInstance;
	private static final int MSG_WHAT_LOADED_OVER = 50000;

	private StickerLruCache mCache;
	private FileNameGenerator fileNameGenerator;
	private File mCacheDir;
	private boolean isShutDown;
	private ThreadPoolExecutor mThreadPool;
	private boolean isInited;

	private StickerImageLoader(Context context) {
		mCache = new StickerLruCache(CACHE_MAX_SIZE);
		// Starts shut down; only init makes the loader ready.
		isShutDown = true;
		isInited = false;
		setDiscCacheDir(context.getCacheDir());
	}

	private synchronized void init() {
		if (!isInited) {
			fileNameGenerator = new Md5FileNameGenerator();
			// Five core and five max threads; the LIFO deque serves the most recent request before
			// older queued ones, for example while a list scrolls.
			mThreadPool = new ThreadPoolExecutor(5, 5, 0, TimeUnit.MILLISECONDS,
					new LIFOLinkedBlockingDeque());
			isShutDown = false;
			isInited = true;
		}
	}

	public static final synchronized StickerImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StickerImageLoader(context);
		}
		// Also runs after release, which rebuilds the pool and name generator.
		if (!mInstance.isInited) {
			mInstance.init();
		}
		return mInstance;
	}

	public synchronized boolean isInited() {
		return isInited;
	}

	public synchronized void release() {
		isShutDown = true;
		isInited = false;
		mCache.evictAll();
		if (mThreadPool != null) {
			// shutdown still runs tasks already queued, and their results still reach the Handler.
			mThreadPool.shutdown();
			mThreadPool = null;
		}
	}

	public synchronized void displaySticker(String path, ImageView imageView, int emptyResId) {
		// When the loader is not ready, the view is left as it was, with no placeholder.
		if (isReady()) {
			doPreOperation(imageView, emptyResId);
			mThreadPool.execute(new LoadStickerTask(path, imageView, emptyResId));
		}
	}

	private Bitmap loadBitmapFromAssets() {
		return null;
	}

	private void doPreOperation(ImageView imageView, int emptyResId) {
		// The placeholder shows at once so a reused view does not keep its previous image while
		// loading.
		imageView.setImageResource(emptyResId);
	}

	private boolean isReady() {
		return !isShutDown && isInited;
	}

	public void setDiscCacheDir(File dir) {
		mCacheDir = dir;
		checkDir(dir);
	}

	private void checkDir(File dir) {
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	public String getDiscCachePath(String uri) {
		// Depends on fileNameGenerator, which init sets; it gives the same file name the load task
		// uses.
		return new File(mCacheDir, fileNameGenerator.generate(uri)).getPath();
	}

	/**
	 * Created during the constructor, so it binds to the Looper of the thread that first calls
	 * getInstance.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LoadResult result = (LoadResult) msg.obj;
			if (result != null) {
				result.setImage();
			}
		};
	};

	class LoadStickerTask implements Runnable {
		private static final int CONNECTION_TIME_OUT = 10 * 1000;
		private static final int READ_TIME_OUT = 10 * 1000;

		private String path;
		private ImageView imageView;
		private int emptyDrawableResId;

		public LoadStickerTask(String path, ImageView imageView, int emptyDrawableResId) {
			super();
			this.path = path;
			this.imageView = imageView;
			this.emptyDrawableResId = emptyDrawableResId;
			// The tag is set on the caller's thread when the task is made, so the latest display
			// call for a view decides which result LoadResult accepts.
			imageView.setTag(path);
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(path)) {

				// The memory cache holds weak references, so a collected bitmap comes back as null
				// and falls through to the disc.
				WeakReference<Bitmap> bitmapRef = mCache.get(path);
				if (bitmapRef != null) {
					bitmap = bitmapRef.get();
				}
				if (isNeedLoadBitmap(bitmap)) {
					Log.e(TAG, "load from disc cache " + path);
					// load from disc
					bitmap = loadBitmapFromDiskCache();
				}
				if (isNeedLoadBitmap(bitmap)) {
					Log.e(TAG, "load from internet" + path);
					// load from url
					bitmap = loadBitmapFromNet();
					if (bitmap != null) {
						// Written to disc so the next request for this path is served from the
						// disc cache.
						compassBitmap(bitmap);
					}
				}
				// load from assets
				if (isNeedLoadBitmap(bitmap)) {
					bitmap = loadBitmapFromAssets();
					if (bitmap != null) {
						compassBitmap(bitmap);
					}
				}
			}

			// A result is posted even when the bitmap is null, so setImage can set the
			// placeholder.
			LoadResult result = new LoadResult(path, bitmap, imageView, emptyDrawableResId);
			Message msg = mHandler.obtainMessage(MSG_WHAT_LOADED_OVER, result);
			mHandler.sendMessage(msg);
		}

		private boolean isNeedLoadBitmap(Bitmap bitmap) {
			return bitmap == null || bitmap.isRecycled();
		}

		private Bitmap loadBitmapFromDiskCache() {
			Bitmap bitmap = null;
			File file = new File(mCacheDir, fileNameGenerator.generate(path));
			if (file.exists() && file.isFile()) {
				try {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		private void compassBitmap(Bitmap bitmap) {
			File resultFile = new File(mCacheDir, fileNameGenerator.generate(path));
			try {
				FileOutputStream out = new FileOutputStream(resultFile);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private Bitmap loadBitmapFromNet() {
			Bitmap result = null;
			InputStream in = null;
			try {
				URL url = new URL(path);
				URLConnection connection = url.openConnection();
				connection.setReadTimeout(READ_TIME_OUT);
				// Ten seconds each for connecting and for reading.
				connection.setConnectTimeout(CONNECTION_TIME_OUT);
				in = connection.getInputStream();
				// decodeStream returns null for data it cannot decode.
				result = BitmapFactory.decodeStream(in);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

	}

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

		public boolean isImageCorrect() {
			Object tag = imageView.getTag();
			// A view that was rebound to another path since the request has a different tag, so
			// the stale result is dropped.
			return tag != null && tag.equals(path);
		}

		public void setImage() {
			if (isImageCorrect()) {
				if (isEmpty()) {
					imageView.setImageResource(emptyDrawableResId);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
