/*
 * Checks whether a sticker category's files are on disk: its directory path must be set and must
 * name an existing, non-empty directory.
 */
package com.nordetix.stickers.utils;

import android.text.TextUtils;

import com.nordetix.stickers.bean.StickerCate;

import java.io.File;

public class StickerUtils {
    public static boolean isStickerDownloaded(StickerCate stickerCate){
        String path=stickerCate.getStickerDirPath();
        // The literal text "null" counts as no path, just like null or empty.
        boolean available=!TextUtils.isEmpty(path)&&!"null".equals(path);
        if (available) {
            File file = new File(path);
            String[] names=file.list();
            available = file.exists() && file.isDirectory()&&names!=null&&names.length>0;
        }
        return available;
    }
}
