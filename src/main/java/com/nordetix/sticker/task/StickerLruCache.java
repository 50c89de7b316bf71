package com.nordetix.sticker.task;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.WeakReference;

/**
 * Memory cache of the sticker image loaders (both store libraries), keyed by URL and sized in
 * bytes of the bitmaps it holds.
 */
public class StickerLruCache extends LruCache<String, WeakReference<Bitmap>> {

	public StickerLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, WeakReference<Bitmap> value) {
		Bitmap bitmap = value.get();
		return bitmap == null ? 1 : bitmap.getByteCount();
	}
}
