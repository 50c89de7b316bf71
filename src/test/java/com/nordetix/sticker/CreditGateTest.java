/*
 * Tests the credit gate of the com.nordetix.sticker store. Without credit, downloading a category
 * offers the app wall and writes nothing to storage. With the isUnlock credit set, the download
 * runs and unpacks the pack. Only installing an app recorded from the app wall grants that credit.
 * Each test starts from reset loader and database singletons, a ContentServer over stubs/content,
 * and the first category loaded through LoadStickerStoreDataTask for type 0.
 */
package com.nordetix.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.nordetix.sticker.activity.AppWallActivity;
import com.nordetix.sticker.activity.CatePreviewActivity;
import com.nordetix.sticker.preference.CreditsPreference;
import com.nordetix.sticker.receiver.PackageAddedReceiver;
import com.nordetix.sticker.task.LoadStickerStoreDataTask;
import com.nordetix.stickers.StickerStoreTest;
import com.nordetix.stickers.bean.StickerCate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CreditGateTest {
    private ContentServer server;
    private Activity host;
    /**
     * First category of the loaded list; its pack goes to packDir().
     */
    private StickerCate hearts;

    @Before
    public void setUp() throws Exception {
        // Clears singletons that an earlier test could have left bound to its own application.
        StickerStoreTest.resetStatics();
        server = ContentServer.start(new File("stubs/content"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<StickerCate> loaded = new ArrayList<StickerCate>();
        final LoadStickerStoreDataTask task = LoadStickerStoreDataTask.getInstance(host, 0);
        // The listener appends every loaded list, and waitFor then blocks until loading ends or
        // fails after about 20 s.
        task.addStickerLoadedListener(loaded::addAll);
        task.startLoading();
        StickerStoreTest.waitFor(() -> !task.isLoading());
        hearts = loaded.get(0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets again so that later tests start clean as well.
        StickerStoreTest.resetStatics();
    }

    private CatePreviewActivity openPreview() {
        // Robolectric only records the started intent, so the preview is built from that intent by
        // hand.
        CatePreviewActivity.startActivityForResult(host, 0, hearts, 1);
        return Robolectric.buildActivity(CatePreviewActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    private static File packDir() {
        // Download target: the zip sits at this path plus .zip and unpacks into the directory
        // itself.
        return new File(Environment.getExternalStorageDirectory(), Constants.STICKER_DIR + "/1");
    }

    @Test
    public void withoutCreditTheDownloadOffersTheAppWallAndFetchesNothing() throws Exception {
        CatePreviewActivity preview = openPreview();
        preview.findViewById(R.id.ib_download).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Cancel dismisses the offer and starts nothing.
        offer.findViewById(R.id.tv_cancel).performClick();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());

        preview.findViewById(R.id.ib_download).performClick();
        offer.findViewById(R.id.tv_submit).performClick();
        Intent wall = shadowOf(preview).getNextStartedActivity();
        assertEquals(AppWallActivity.class.getName(), wall.getComponent().getClassName());
        // A real 500 ms pause gives any download started by mistake time to create the zip or the
        // directory before the checks.
        Thread.sleep(500);
        assertFalse(new File(packDir().getPath() + ".zip").exists());
        assertFalse(packDir().exists());

        AppWallActivity appWall = Robolectric.buildActivity(AppWallActivity.class, wall).setup().get();
        final View empty = appWall.findViewById(R.id.iv_empty_appwall);
        // The wall opened from the offer ends on its empty view; waitFor polls for up to about 20
        // s.
        StickerStoreTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withCreditItDownloadsAndKnowsThePackAfterwards() throws Exception {
        // test-only: the credit that an installed app-wall app would give
        RuntimeEnvironment.getApplication().getSharedPreferences("credits_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("isUnlock", true).commit();
        // commit() writes synchronously, so the credit is stored before the preview reads it.
        final CatePreviewActivity preview = openPreview();
        preview.findViewById(R.id.ib_download).performClick();
        // The download is done when the pack directory exists and the download button is visible
        // again.
        StickerStoreTest.waitFor(() -> packDir().isDirectory()
                && preview.findViewById(R.id.ib_download).getVisibility() == View.VISIBLE);
        // No offer dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());

        // Giving the category its directory makes the preview treat it as downloaded, so the
        // download button then returns RESULT_OK at once.
        hearts.setStickerDirPath(packDir().getPath());
        CatePreviewActivity again = openPreview();
        again.findViewById(R.id.ib_download).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void onlyAnInstalledAppWallAppUnlocks() {
        Context app = RuntimeEnvironment.getApplication();
        CreditsPreference credits = new CreditsPreference(app);
        Intent other = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        // The manifest registers PackageAddedReceiver for ACTION_PACKAGE_ADDED with package: URIs.
        assertEquals(PackageAddedReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(other, 0).get(0).activityInfo.name);
        // An app that was not recorded from the wall grants no credit.
        new PackageAddedReceiver().onReceive(app, other);
        assertFalse(credits.isStickerCanDownload());

        // Recording the package first is what lets its install broadcast count.
        credits.adAppDownload("com.example.game");
        new PackageAddedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertTrue(credits.isStickerCanDownload());
        assertTrue(credits.isAppIntalled("com.example.game"));
    }
}
