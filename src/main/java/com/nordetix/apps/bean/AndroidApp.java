/*
 * Holds one stored app row as DatabaseHelper.getShareApp builds it, with constructor arguments in
 * the order of its COLUMNS array. Only the description, icon URL and package name can be read
 * back.
 */
package com.nordetix.apps.bean;

/**
 * One app that the more-apps library promotes, as it keeps it locally.
 */
public class AndroidApp {
    private int id;
    private String name;
    private String packageName;
    private String iconUrl;
    private String imageUrl;
    private String desc;
    /**
     * Kept as an int, as stored in the integer column is_new.
     */
    private int isNew;
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    /**
     * Read from the column app_order; it plays no part in which row getShareApp picks.
     */
    private int order;
    private String language;

    public AndroidApp(int id, String name, String packageName, String iconUrl, String imageUrl, String desc,
            int isNew, String downloadUrl, int versionCode, String versionName, int order, String language) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.desc = desc;
        this.isNew = isNew;
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.order = order;
        this.language = language;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
