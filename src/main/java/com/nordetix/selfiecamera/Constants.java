package com.nordetix.selfiecamera;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * App-wide values. The screen values and the folders are filled by init when the application
 * starts.
 */
public class Constants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * The full-screen ratio (height / width), never 1 or 4:3 on a phone.
     */
    public static float RATIO_FULL;
    /**
     * The long side of a saved photo, in pixels.
     */
    public static final int TARGET_DIMENSION_LONG = 1600;
    public static File TEMP_DIR;
    public static File SHARE_IMAGE_FILE;
    public static final Collection<String> DEFAULT_CHECKED_TAGS = Arrays.asList("#selfie", "#selfiecamera");

    static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = Math.min(metrics.widthPixels, metrics.heightPixels);
        SCREEN_HEIGHT = Math.max(metrics.widthPixels, metrics.heightPixels);
        RATIO_FULL = SCREEN_HEIGHT / (float) SCREEN_WIDTH;
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        TEMP_DIR = new File(root, "temp");
        TEMP_DIR.mkdirs();
        SHARE_IMAGE_FILE = new File(root, "share_image.jpg");
    }
}
