/*
 * Drives the sticker store flow under Robolectric against a local content server that serves the
 * files under stubs/content. It loads the sticker store list through LoadStickerStoreDataTask,
 * then downloads one pack through CatePreviewActivity and checks the unzipped folder on external
 * storage. It removes that pack again through ManagerActivity, and finally opens the
 * com.nordetix.sticker preview, whose download button leads to an app wall. The steps share the
 * host activity, the first category row and packDir, so they only work in this order. waitFor lets
 * results from worker threads arrive by pumping the main looper between polls.
 */
package com.nordetix.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nordetix.sticker.bean.StoreType;
import com.nordetix.stickers.R;
import com.nordetix.stickers.activity.CatePreviewActivity;
import com.nordetix.stickers.activity.ManagerActivity;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.db.DatabaseHelper;
import com.nordetix.stickers.task.LoadStickerStoreDataTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ContentServer;

/**
 * How a host app uses the two sticker stores against the content stand-in (serving stubs/content):
 * load the store list, download and unzip a pack, remove it again, and meet the credit gate of
 * com.nordetix.sticker. Run it with
 * mvn -B test -Dtest=StickerStoreExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreExample {

    /** Waits for the libraries' worker threads, running what they post to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 50 ms apart, so about 20 s in all. Each round first idles the
        // main looper so that callbacks worker threads posted there run, since the condition often
        // depends on them (isLoading turning false, the listener filling loaded).
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test when the condition still does not hold after the last round, instead of
        // carrying on with a half-finished step.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        // Started before the try, so the finally block only stops a server that actually started.
        ContentServer server = ContentServer.start(new File("stubs/content"));
        try {
            // Every startActivityForResult below records its intent on this host, and
            // shadowOf(host).getNextStartedActivity reads that intent back.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            // 1. The store list of stickers: asked of the server, kept in sticker.db.
            final List<StickerCate> loaded = new ArrayList<StickerCate>();
            LoadStickerStoreDataTask task = LoadStickerStoreDataTask.getInstance(host, StoreType.TYPE_STICKER);
            // Collects the categories the task delivers, so the first printout can compare them
            // with what was stored in sticker.db.
            task.addStickerLoadedListener(loaded::addAll);
            task.startLoading();
            waitFor(() -> !task.isLoading());
            List<StickerCate> rows = DatabaseHelper.getStickerDatabase(host).getStickersByType(StoreType.TYPE_STICKER);
            System.out.println("store list: " + loaded.size() + " categories, sticker.db rows: " + rows.size()
                    + ", server asked " + server.postCount() + " time(s)");
            // The assertion checks the rows kept in sticker.db for this type, not the listener's
            // list.
            assertEquals(2, rows.size());

            // A second load within 24 h answers from sticker.db and asks the server nothing.
            int posts = server.postCount();
            // Cleared so the next printout counts only what the second load delivered.
            loaded.clear();
            task.startLoading();
            waitFor(() -> !task.isLoading());
            System.out.println("second load: " + loaded.size() + " categories, new requests: " + (server.postCount() - posts));
            assertEquals(posts, server.postCount());

            // 2. Preview and download a pack with com.nordetix.stickers.
            StickerCate hearts = rows.get(0);
            // Request code 1. The preview is then built from the recorded intent, so it receives
            // the category the host passed.
            CatePreviewActivity.startActivityForResult(host, StoreType.TYPE_STICKER, hearts, 1);
            Intent open = shadowOf(host).getNextStartedActivity();
            CatePreviewActivity preview = Robolectric.buildActivity(CatePreviewActivity.class, open).setup().get();
            preview.findViewById(R.id.ib_download).performClick();
            // The folder the download is expected to unzip into, named by the category id; steps 3
            // and 4 check that it is gone.
            final File packDir = new File(Environment.getExternalStorageDirectory(), ".nordetix/store/" + hearts.getId());
            // The download button showing again, together with the folder, is taken as the sign
            // that the download has ended.
            waitFor(() -> packDir.isDirectory() && preview.findViewById(R.id.ib_download).getVisibility() == View.VISIBLE);
            System.out.println("unzipped into " + packDir + ": " + Arrays.toString(packDir.list()));
            preview.findViewById(R.id.ib_download).performClick(); // done: back to the host
            // The category comes back as a Serializable extra of the preview's result intent.
            StickerCate downloaded = (StickerCate) shadowOf(preview).getResultIntent()
                    .getSerializableExtra(CatePreviewActivity.RESULT_KEY_DOWNLOADED_STICKER_CATE);
            System.out.println("result: " + downloaded.getName() + " at " + downloaded.getStickerDirPath());

            // 3. The manager lists it and removes it again.
            ManagerActivity.startActivityForResult(host, 2, StoreType.TYPE_STICKER);
            ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ListView list = (ListView) manager.findViewById(R.id.lv_sticker_downloaded);
            System.out.println("manager lists " + list.getAdapter().getCount() + " downloaded pack(s)");
            // Builds row 0 straight from the adapter so its remove button can be clicked; this
            // needs at least one listed pack.
            list.getAdapter().getView(0, null, list).findViewById(R.id.ib_remove).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs whatever the confirmation posted to the main thread before the back press
            // collects the removed list into the result.
            shadowOf(Looper.getMainLooper()).idle();
            manager.onBackPressed();
            List<?> removed = (List<?>) shadowOf(manager).getResultIntent()
                    .getSerializableExtra(ManagerActivity.RESULT_KEY_REMOVED_STICKER_CATES);
            System.out.println("removed: " + removed.size() + ", pack folder left: " + packDir.exists());
            assertFalse(packDir.exists());

            // 4. com.nordetix.sticker without credit offers the app wall and downloads nothing.
            com.nordetix.sticker.activity.CatePreviewActivity.startActivityForResult(host, StoreType.TYPE_STICKER, hearts, 3);
            com.nordetix.sticker.activity.CatePreviewActivity gated = Robolectric.buildActivity(
                    com.nordetix.sticker.activity.CatePreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            gated.findViewById(com.nordetix.sticker.R.id.ib_download).performClick();
            // Confirming the dialog that the download button raised is what starts the next
            // activity, read back from the gated preview.
            ShadowDialog.getLatestDialog().findViewById(com.nordetix.sticker.R.id.tv_submit).performClick();
            Intent wall = shadowOf(gated).getNextStartedActivity();
            System.out.println("without credit the download button opened " + wall.getComponent().getShortClassName()
                    + "; pack folder: " + packDir.exists());
            // The pack folder removed in step 3 must still be absent, so this download button
            // downloaded nothing.
            assertFalse(packDir.exists());
            com.nordetix.sticker.activity.AppWallActivity appWall = Robolectric.buildActivity(
                    com.nordetix.sticker.activity.AppWallActivity.class, wall).setup().get();
            View empty = appWall.findViewById(com.nordetix.sticker.R.id.iv_empty_appwall);
            // The empty view may only become visible after the wall's loading finishes off the
            // main thread, hence the wait.
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            System.out.println("the app wall has no ads from the SDK stand-in and shows its empty view");
        } finally {
            // Runs whether a step passed or failed, so the server's port is released.
            server.stop();
        }
    }
}
