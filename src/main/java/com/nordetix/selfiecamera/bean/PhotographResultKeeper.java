/*
 * Keeps one capture result in static fields shared across the process: a full bitmap, a preview
 * bitmap and a data object tagged TYPE_MULTI or TYPE_SINGLE. Each keep call overwrites the
 * previous value. getCache snapshots the fields into a PhotographCache, and restore writes such a
 * snapshot back.
 */
package com.nordetix.selfiecamera.bean;

import android.graphics.Bitmap;

public class PhotographResultKeeper {

    public static class PhotographCache {
        public Bitmap preview, capture;
        public int type;
        public Object data;
    }

    public static final int TYPE_MULTI = 1;
    public static final int TYPE_SINGLE = 2;

    private static Bitmap mKeptPreviewBitmap;
    private static Bitmap mKeptBitmap;
    private static Object mKeptData;
    private static int mKeptDataType;

    public static void keepBitmap(Bitmap bm) {
        mKeptBitmap = bm;
    }

    public static void keepPreviewBitmap(Bitmap bm) {
        mKeptPreviewBitmap = bm;
    }

    public static Bitmap getKeptPreviewBitmap() {
        return mKeptPreviewBitmap;
    }

    public static Bitmap getKeptBitmap() {
        return mKeptBitmap;
    }

    public static void clear() {
        mKeptBitmap = null;
        mKeptPreviewBitmap = null;
        // After clear the type is 0, which matches neither TYPE_MULTI nor TYPE_SINGLE.
        mKeptDataType = 0;
        mKeptData = null;
    }

    public static void keepData(Object data, int type) {
        mKeptData = data;
        mKeptDataType = type;
    }

    public static Object getKeptData() {
        return mKeptData;
    }

    public static int getKeptDataType() {
        return mKeptDataType;
    }

    /**
     * The snapshot holds the same bitmap and data references, not copies.
     */
    public static PhotographCache getCache() {
        PhotographCache cache = new PhotographCache();
        cache.capture = mKeptBitmap;
        cache.data = mKeptData;
        cache.preview = mKeptPreviewBitmap;
        cache.type = mKeptDataType;
        return cache;
    }

    /**
     * Null fields in the snapshot overwrite current values too.
     */
    public static void restore(PhotographCache cache) {
        keepBitmap(cache.capture);
        keepPreviewBitmap(cache.preview);
        keepData(cache.data, cache.type);
    }
}
