/*
 * Robolectric tests of the exit dialog that RCAd builds and of the ad and push entry points. The
 * dialog tests click its views and then read back what followed: the calls to the confirm
 * listener, whether the dialog is still showing, and the Intent recorded as started by the host
 * activity. A row written to the DatabaseHelper table between two dialogs changes what the second
 * one shows and what it opens. The push calls are checked only through the messages they log.
 */
package com.nordetix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.nordetix.ad.view.EditExitAd;
import com.nordetix.apps.db.DatabaseHelper;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.push.UmengPushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import phot.woo.mdm.AppConnect;

@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    private static String textOf(EditExitAd dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** With no stored app the dialog shows the built-in entry; confirm reaches the host, cancel closes. */
    @Test
    public void exitDialogConfirmsThroughTheListenerAndCancelDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<EditExitAd> confirmed = new ArrayList<EditExitAd>();
        // The confirm listener is the list's add method, so every confirm call leaves the dialog
        // it was passed in the list.
        EditExitAd dialog = new RCAd(activity).getEditExitAd(confirmed::add, true);
        dialog.show();
        assertEquals(activity.getString(R.string.com_nordetix_ad_sdk_edit_exit_desc), textOf(dialog, R.id.tv_desc));

        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(1, confirmed.size());
        assertSame(dialog, confirmed.get(0));
        // Confirming does not dismiss the dialog by itself.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without calling the listener again, so the count stays at one.
        assertEquals(1, confirmed.size());
    }

    /** The ad area opens an installed app and searches the store for one that is not installed. */
    @Test
    public void adAreaOpensAnInstalledAppOrSearchesTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditExitAd fallback = new RCAd(activity).getEditExitAd(null, false);
        fallback.show();
        fallback.findViewById(R.id.rl_ad).performClick();
        // The built-in entry is opened directly: the recorded Intent targets its package rather
        // than a store page.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nordetix.selfiecamera", launch.getComponent().getPackageName());
        fallback.dismiss();

        ContentValues app = new ContentValues();
        app.put("name", "Other");
        app.put("package_name", "com.example.other");
        app.put("app_desc", "Another app");
        // The row fills the columns the dialog reads; its package is not installed, so the click
        // below becomes a VIEW Intent on the market details URI for that package.
        new DatabaseHelper(activity).getWritableDatabase().insert(DatabaseHelper.TABLE_NAME, null, app);
        EditExitAd stored = new RCAd(activity).getEditExitAd(null, false);
        stored.show();
        assertEquals("Another app", textOf(stored, R.id.tv_desc));
        stored.findViewById(R.id.rl_ad).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://details?id=com.example.other", search.getDataString());
    }

    /** The ad calls go to the SDK stand-in, which offers nothing; push is enabled, started, handled. */
    @Test
    public void adAndPushCallsReachTheirSdks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadAdUtil.initAd(activity);
        LoadAdUtil.initPopAdInfo(activity);
        LoadAdUtil.initDiyAdInfo(activity);
        LoadAdUtil.loadPopAd(activity);
        LoadAdUtil.showOffer(activity);
        // The ad calls must return without throwing; the empty offer list is the only state they
        // are checked against.
        assertTrue(AppConnect.getInstance(activity).getAdInfoList().isEmpty());

        UmengNotificationClickHandler handler = new UmengNotificationClickHandler();
        UmengPushUtils.enableUmengPush(activity);
        UmengPushUtils.appStart(activity);
        UmengPushUtils.setNotificationClickHandler(activity, handler);
        List<String> logged = new ArrayList<String>();
        // ShadowLog keeps the log calls made during the test; only the PushAgent tag is read, in
        // the order the calls were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushAgent")) {
            logged.add(item.msg);
        }
        // Exactly three messages, one for each push call.
        assertEquals(3, logged.size());
        assertEquals("push enabled", logged.get(0));
        assertTrue(logged.get(1).startsWith("app start recorded"));
        assertEquals("notification click handler set: " + handler, logged.get(2));
    }
}
