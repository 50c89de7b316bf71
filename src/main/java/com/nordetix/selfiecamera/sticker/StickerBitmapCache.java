/*
 * Returns sticker bitmaps by file path. It reuses a weakly held bitmap from the map while that
 * bitmap is still live and not recycled, and otherwise decodes the file again.
 */
package com.nordetix.selfiecamera.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class StickerBitmapCache {
	private Map<String, WeakReference<Bitmap>>  mCache;
	public StickerBitmapCache() {
		mCache = new HashMap<String, WeakReference<Bitmap>>();
	}
	
	public Bitmap getBimap(String imgPath){
		Bitmap result = null;
		WeakReference<Bitmap> reference = mCache.get(imgPath);
		if(reference != null){
			result = reference.get();
			
		}
		// A missing entry, a cleared weak reference and a recycled bitmap all fall back to
		// decoding the file from disk.
		if(result == null || result.isRecycled()){
			result = BitmapFactory.decodeFile(imgPath);
		}
		
		return result;
	}
	
	public void clearCache(){
		mCache.clear();
	}
}
