package com.nordetix.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.nordetix.ad.LoadAdUtil;
import com.nordetix.ad.R;
import com.nordetix.ad.RCAd;
import com.nordetix.ad.view.EditExitAd;
import com.nordetix.apps.db.DatabaseHelper;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.push.UmengPushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import phot.woo.mdm.AppConnect;

/**
 * How a host app uses the ad library and the push helper: an editor that asks through the exit
 * dialog before it closes, the ad SDK calls and Umeng push. Run it with
 * mvn -B test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    /** A host editor: back shows the exit dialog, confirm closes the dialog and the editor. */
    public static class EditorActivity extends Activity {
        EditExitAd exitAd;

        @Override
        public void onBackPressed() {
            exitAd = new RCAd(this).getEditExitAd(new EditExitAd.OnClickListener() {
                @Override
                public void onClick(EditExitAd dialog) {
                    System.out.println("confirm reached the host's listener: leaving the editor");
                    dialog.dismiss();
                    finish();
                }
            }, false);
            exitAd.show();
        }
    }

    private static String desc(EditExitAd dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString();
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();

        // No app stored by the more-apps library: the dialog shows its built-in entry.
        editor.onBackPressed();
        System.out.println("exit dialog shows: " + desc(editor.exitAd));
        editor.exitAd.findViewById(R.id.tv_cancel).performClick();
        System.out.println("after cancel the dialog is showing: " + editor.exitAd.isShowing());
        assertFalse(editor.exitAd.isShowing());

        // The more-apps library keeps an app that is not installed: the ad area searches the store.
        ContentValues app = new ContentValues();
        app.put("name", "Photo Frames");
        app.put("package_name", "com.example.photoframes");
        app.put("app_desc", "Frames for your selfies");
        new DatabaseHelper(editor).getWritableDatabase().insert(DatabaseHelper.TABLE_NAME, null, app);
        editor.onBackPressed();
        System.out.println("exit dialog shows: " + desc(editor.exitAd));
        editor.exitAd.findViewById(R.id.rl_ad).performClick();
        Intent search = shadowOf(editor).getNextStartedActivity();
        System.out.println("the ad area sent: " + search.getAction() + " " + search.getDataString());
        assertEquals("market://details?id=com.example.photoframes", search.getDataString());

        editor.exitAd.findViewById(R.id.tv_submit).performClick();
        assertTrue(editor.isFinishing());

        // The ad SDK calls go to its stand-in, which has no ads to offer.
        LoadAdUtil.initAd(editor);
        LoadAdUtil.initPopAdInfo(editor);
        LoadAdUtil.initDiyAdInfo(editor);
        LoadAdUtil.loadPopAd(editor);
        LoadAdUtil.showOffer(editor);
        System.out.println("ads offered by the SDK: " + AppConnect.getInstance(editor).getAdInfoList().size());

        // Push: enable, record the start, handle clicks on notifications (the stand-in logs each).
        UmengPushUtils.enableUmengPush(editor);
        UmengPushUtils.appStart(editor);
        UmengPushUtils.setNotificationClickHandler(editor, new UmengNotificationClickHandler());
    }
}
