package com.nordetix.selfiecamera;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;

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
    /**
     * The multi-pane layouts of the ratio list. Ratios are height / width; pane edges are
     * fractions of the whole picture. The last one is an emoji layout: four panes, each with an
     * emoji (a raw image resource) drawn in its corner.
     */
    public static final PhotoPaneRoot[] PHOTO_PANE_ROOTS = {
            root(1.3333F, "grid_rows_2", null, new PhotoPane(0.6667F, 0, 0, 1, 0.5F), new PhotoPane(0.6667F, 0, 0.5F, 1, 1)),
            root(1.3333F, "grid_columns_2", null, new PhotoPane(2.6667F, 0, 0, 0.5F, 1), new PhotoPane(2.6667F, 0.5F, 0, 1, 1)),
            root(1.3333F, "grid_4", null, quarters()),
            root(1.3333F, "grid_emoji_4", "faces", quarters(R.raw.emoji_1, R.raw.emoji_2, R.raw.emoji_3, R.raw.emoji_4)) };

    private static PhotoPaneRoot root(float ratio, String preview, String emoji, PhotoPane... panes) {
        PhotoPaneRoot root = new PhotoPaneRoot(ratio, panes);
        root.setPreview(preview);
        root.setEmoji(emoji);
        return root;
    }

    /**
     * Four 4:3 panes, row by row, with the given emoji resource ids.
     */
    private static PhotoPane[] quarters(int... emojiResIds) {
        PhotoPane[] panes = new PhotoPane[4];
        for (int i = 0; i < 4; i++) {
            panes[i] = new PhotoPane(1.3333F, i % 2 * 0.5F, i / 2 * 0.5F, i % 2 * 0.5F + 0.5F, i / 2 * 0.5F + 0.5F);
            if (emojiResIds.length > i) {
                panes[i].setEmojiResId(emojiResIds[i]);
            }
        }
        return panes;
    }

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
