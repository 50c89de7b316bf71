/*
 * File helpers for captured pictures: they write raw bytes or a compressed Bitmap, stamp EXIF
 * tags, notify the album and build timestamped names. writePictureData closes the stream before
 * opening the file with ExifInterface, so the tags go into the finished file.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.nordetix.moreapp.util.RCImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PictureUtils {
	/**
	 * EXIF tags apply only for a non-null, non-empty map. An IOException from the EXIF step
	 * reaches the caller after the image bytes are already on disk.
	 */
	public static void writePictureData(byte[] data, File resultFile, Map<String, String> attributeMap) throws IOException {
		checkAndCreateParentDirs(resultFile);
		FileOutputStream fos = new FileOutputStream(resultFile);
		try {
			fos.write(data);
			fos.flush();
		} finally {
			// Closing in finally releases the file even when write throws, and happens before
			// ExifInterface rewrites it.
			fos.close();
		}

		if (attributeMap != null && attributeMap.size() > 0) {
			addHeaderInfo(resultFile, attributeMap);
		}
	}
	
	public static void checkAndCreateParentDirs(File file) {
		File parentDir = file.getParentFile();
		if (!parentDir.exists() || !parentDir.isDirectory()) {
			parentDir.mkdirs();
		}
	}
	public static void addHeaderInfo(File file,
			Map<String, String> attributeMap) throws IOException {
		ExifInterface exif = new ExifInterface(file.getPath());
		// Each key is passed as an ExifInterface tag name; saveAttributes writes them all at once.
		for (String tag : attributeMap.keySet()) {
			exif.setAttribute(tag, attributeMap.get(tag));
		}
		exif.saveAttributes();
	}

	public static void notifyAlbum(Context ctx, File file) {
		RCImageUtils.notifyAlbumInsertToContentProvider(ctx, file);
	} 
	
	/**
	 * Names carry the milliseconds, so two captures in the same second get names of their own.
	 */
	public static String getPictureName() {
		Date date = new Date();
		// 文件名中带"yyyyMMddHHmmssSSS"时间戳
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.getDefault());
		// Gives "BestMe_", 17 timestamp characters from year to milliseconds, then ".jpg".
		return "BestMe_" + sdf.format(date) + ".jpg";
	}
	
	/**
	 * Overwrites the file; quality follows Bitmap.compress's 0 to 100 scale.
	 */
	public static void compressBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
		checkAndCreateParentDirs(file);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
