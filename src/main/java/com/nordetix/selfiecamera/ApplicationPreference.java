/*
 * Static getters and setters over one private SharedPreferences file; each call fetches the file
 * through the Application object, so SelfieApplication.onCreate must have run first. Setters use
 * apply, so a new value can be read at once while the disk write happens later. Collected filters
 * are stored as one comma-joined string of ids, which is read into a fresh list, changed, and
 * written back whole.
 */
package com.nordetix.selfiecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file. Defaults are values that the
 * MoreFragment and RatioListFragment lists hold.
 */
public class ApplicationPreference {
    /**
     * Renaming this file or any KEY_ value below leaves existing users' saved settings unread, and
     * every setting falls back to its default.
     */
    private static final String PREF_NAME = "selfie_camera_pref";
    private static final String KEY_AUTO_SAVE = "is_auto_save";
    private static final String KEY_FRONT_CAMERA_MIRROR = "is_front_camera_mirror";
    private static final String KEY_COLLECTED_FILTERS = "collected_filters";
    private static final String KEY_COMMENTED = "is_commented";
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_FLASH_LIGHT_MODE = "flash_light_mode";
    private static final String KEY_LOMO_ENABLE = "is_lomo_enable";
    private static final String KEY_PHOTOGRAPH_DELAY_TIME = "photograph_delay_time";
    private static final String KEY_PHOTO_PANES_SPACE_TIME = "photo_panes_space_time";
    private static final String KEY_EMOJI_CLICKED = "is_emoji_clicked";
    private static final String KEY_GUIDE_101_COMPLETED = "is_guide_101_completed";
    private static final String KEY_SAVE_PATH = "save_path";
    private static final String KEY_WATERMARK = "watermark";
    private static final String DEFAULT_WATERMARK = "watermark_default";

    private static SharedPreferences getPreferences() {
        // getApplication returns null until the Application's onCreate has set it, and this line
        // would then throw.
        return SelfieApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAutoSave() {
        return getPreferences().getBoolean(KEY_AUTO_SAVE, false);
    }

    public static void setAutoSave(boolean autoSave) {
        getPreferences().edit().putBoolean(KEY_AUTO_SAVE, autoSave).apply();
    }

    public static boolean isFrontCameraMirror() {
        return getPreferences().getBoolean(KEY_FRONT_CAMERA_MIRROR, true);
    }

    public static void setFrontCameraMirror(boolean mirror) {
        getPreferences().edit().putBoolean(KEY_FRONT_CAMERA_MIRROR, mirror).apply();
    }

    /**
     * A new list on every call, newest first, so callers may change it freely.
     */
    public static List<Integer> getCollectedFilters() {
        List<Integer> filters = new ArrayList<Integer>();
        // The empty default splits into no ids, so a fresh install gets an empty list; a stored
        // "7,5,2" gives [7, 5, 2].
        String stored = getPreferences().getString(KEY_COLLECTED_FILTERS, "");
        for (String id : TextUtils.split(stored, ",")) {
            filters.add(Integer.valueOf(id));
        }
        return filters;
    }

    /**
     * Puts the filter first; false if it was already collected.
     */
    public static boolean addCollectedFilter(int filterIndex) {
        List<Integer> filters = getCollectedFilters();
        if (filters.contains(filterIndex)) {
            return false;
        }
        // Index 0 keeps the newest first: with "5,2" stored, adding 7 saves "7,5,2".
        filters.add(0, filterIndex);
        saveCollectedFilters(filters);
        return true;
    }

    public static void removeCollectedFilter(int filterIndex) {
        List<Integer> filters = getCollectedFilters();
        // Boxing picks remove(Object), which drops the matching id; remove(int) would drop by
        // position instead. The list is saved even when the id was absent.
        filters.remove(Integer.valueOf(filterIndex));
        saveCollectedFilters(filters);
    }

    private static void saveCollectedFilters(List<Integer> filters) {
        // Joining an empty list stores the empty string, which getCollectedFilters reads back as
        // no ids.
        getPreferences().edit().putString(KEY_COLLECTED_FILTERS, TextUtils.join(",", filters)).apply();
    }

    public static boolean isCommented() {
        return getPreferences().getBoolean(KEY_COMMENTED, false);
    }

    public static void setCommented() {
        // A one-way flag: nothing here sets it back to false.
        getPreferences().edit().putBoolean(KEY_COMMENTED, true).apply();
    }

    /**
     * 0 is the rear camera, 1 the front one.
     */
    public static int getCameraId() {
        // Default 1, so a fresh install opens on the front camera.
        return getPreferences().getInt(KEY_CAMERA_ID, 1);
    }

    public static void setCameraId(int cameraId) {
        getPreferences().edit().putInt(KEY_CAMERA_ID, cameraId).apply();
    }

    /**
     * 1 auto, 2 off, 3 on.
     */
    public static int getFlashLightMode() {
        // Default 2, flash off.
        return getPreferences().getInt(KEY_FLASH_LIGHT_MODE, 2);
    }

    public static void setFlashLightMode(int mode) {
        getPreferences().edit().putInt(KEY_FLASH_LIGHT_MODE, mode).apply();
    }

    public static boolean isLomoEnable() {
        return getPreferences().getBoolean(KEY_LOMO_ENABLE, false);
    }

    public static void setLomoEnable(boolean enable) {
        getPreferences().edit().putBoolean(KEY_LOMO_ENABLE, enable).apply();
    }

    /**
     * Seconds before a shot: 0, 3, 5, 10 or 15.
     */
    public static int getPhotographDelayTime() {
        // Default 0, the shot is taken at once.
        return getPreferences().getInt(KEY_PHOTOGRAPH_DELAY_TIME, 0);
    }

    public static void setPhotographDelayTime(int seconds) {
        getPreferences().edit().putInt(KEY_PHOTOGRAPH_DELAY_TIME, seconds).apply();
    }

    /**
     * Seconds between the shots of a multi-pane photo: 0, 1 or 3.
     */
    public static int getPhotoPanesSpaceTime() {
        // Default 1 second between panes.
        return getPreferences().getInt(KEY_PHOTO_PANES_SPACE_TIME, 1);
    }

    public static void setPhotoPanesSpaceTime(int seconds) {
        getPreferences().edit().putInt(KEY_PHOTO_PANES_SPACE_TIME, seconds).apply();
    }

    public static boolean isEmojiClicked() {
        return getPreferences().getBoolean(KEY_EMOJI_CLICKED, false);
    }

    public static void setEmojiClicked() {
        getPreferences().edit().putBoolean(KEY_EMOJI_CLICKED, true).apply();
    }

    public static boolean isGuide101Completed() {
        return getPreferences().getBoolean(KEY_GUIDE_101_COMPLETED, false);
    }

    public static void setGuide101Completed() {
        getPreferences().edit().putBoolean(KEY_GUIDE_101_COMPLETED, true).apply();
    }

    /**
     * The listener hears a change to any key of this file, not just one setting; pass the same
     * object to unregister it.
     */
    public static void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        getPreferences().registerOnSharedPreferenceChangeListener(l);
    }

    public static void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(l);
    }

    /**
     * The folder photos are saved to, made on first use.
     */
    public static File getSavePath() {
        // The default folder is BestMe under the public DCIM directory; a path set through
        // setSavePath replaces it.
        File defaultPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BestMe");
        File path = new File(getPreferences().getString(KEY_SAVE_PATH, defaultPath.getPath()));
        // Creates the folder and any missing parents on each call; a folder that already exists is
        // left as it is.
        path.mkdirs();
        return path;
    }

    public static void setSavePath(String path) {
        // Takes any path string unchecked; getSavePath tries to create that folder on its next
        // call.
        getPreferences().edit().putString(KEY_SAVE_PATH, path).apply();
    }

    /**
     * The name of the watermark drawable; "watermark_none" means no watermark.
     */
    public static String getWatermark() {
        // Until setWatermark is called, the drawable named watermark_default is used.
        return getPreferences().getString(KEY_WATERMARK, DEFAULT_WATERMARK);
    }

    public static void setWatermark(String watermark) {
        getPreferences().edit().putString(KEY_WATERMARK, watermark).apply();
    }
}
