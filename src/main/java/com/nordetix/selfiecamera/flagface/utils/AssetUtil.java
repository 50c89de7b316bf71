/*
 * Decodes a bitmap from the application's assets by path. It returns null when the asset cannot be
 * opened, and it closes the stream in the finally block whether or not decoding succeeds.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    public static final int TYPE_SHAPE = 1;
    public static final int TYPE_PATTERN = 2;

    public static Bitmap getBitmap(Context context, String imgFullPath) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(imgFullPath);
            // BitmapFactory.decodeStream returns null when the data is not a decodable image, so
            // callers get null here as well as on IOException.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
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
