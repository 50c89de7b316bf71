/*
 * Static helpers that start other apps through intents, falling back to the browser when the
 * target app is missing, and that read this app's manifest, theme and display facts through the
 * given Context.
 */
package com.nordetix.moreapp.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Helpers about apps: the store, other apps, and this app's own facts.
 */
public class RCAppUtils {
    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void searchAppInGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-activity Context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, flags kept, is sent again with a web URL; if that also finds no
            // handler, the second ActivityNotFoundException reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Starts the app's launcher activity, or the named activity of it.
     */
    public static void startApplication(Context context, String packageName, String activityName) {
        Intent intent;
        if (activityName == null || activityName.length() == 0) {
            // Null when the package is not installed or has no launcher activity, and the null
            // check below then makes the call do nothing.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            // An explicit activity name skips that null check, so an unknown class throws from
            // startActivity instead.
            intent.setClassName(packageName, activityName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This app's id on the content servers, from the manifest's RC_AD_ID meta-data.
     */
    public static String getRCAdId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest's application element has no meta-data at all; a
            // missing RC_AD_ID key also gives null.
            return info.metaData == null ? null : info.metaData.getString("RC_AD_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static int getActionbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the theme's complex dimension to pixels, e.g. 56dp at density 3 gives 168;
            // a theme without actionBarSize gives 0.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getApplicationVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getScreenSizeStr(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current orientation, e.g. "1080x1920" in portrait but "1920x1080" in
        // landscape, unlike Constants, which sorts the two sides.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getLanguage() {
        // Only the default locale's language code, e.g. "en" for both en_US and en_GB.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Opens the user's profile in the Instagram app, or in the browser without it.
     */
    public static void startInstagramUserProfile(Context context, String user) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + user));
        // Pinning the package makes the _u path open in that app only; when it is not installed
        // startActivity throws.
        intent.setPackage("com.instagram.android");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets any browser take the plain profile URL.
            intent.setPackage(null);
            intent.setData(Uri.parse("http://instagram.com/" + user));
            context.startActivity(intent);
        }
    }
}
