/*
 * Exercises the com.nordetix.stickers store against a ContentServer over stubs/content. It covers
 * loading and caching the category list, the new-category badge, downloading and unzipping a pack,
 * the failure and cancel paths, removing packs in ManagerActivity, the sticker pickers and their
 * image cache, the refresh indicator and ZipUtils. Host collects the sticker paths the pickers
 * report. resetStatics and waitFor are public and static so that CreditGateTest can share them.
 * The first clears loader and database singletons by reflection; the second pumps the main looper
 * until a condition holds.
 */
package com.nordetix.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordetix.sticker.utils.ZipUtils;
import com.nordetix.stickers.activity.ActionBarRefreshingActivity;
import com.nordetix.stickers.activity.CatePreviewActivity;
import com.nordetix.stickers.activity.ManagerActivity;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.db.DatabaseHelper;
import com.nordetix.stickers.db.StickerDatabaseInf;
import com.nordetix.stickers.fragment.PackagedStickerFragment;
import com.nordetix.stickers.fragment.StickerFragment;
import com.nordetix.stickers.fragment.inf.OnStickerSelectedListener;
import com.nordetix.stickers.preference.StickerPreference;
import com.nordetix.stickers.task.LoadStickerStoreDataTask;
import com.nordetix.stickers.task.StickerImageLoader;
import com.nordetix.stickers.widget.StoreNewImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private Host host;
    /**
     * Default locale captured at construction and restored in tearDown, because one test switches
     * to French.
     */
    private Locale locale = Locale.getDefault();

    /** A host app's screen that takes the picked sticker paths. */
    public static class Host extends Activity implements OnStickerSelectedListener {
        /**
         * Paths in the order the pickers reported them.
         */
        final List<String> picked = new ArrayList<String>();

        @Override
        public void onStickerSelected(String stickerPath) {
            picked.add(stickerPath);
        }
    }

    /** Leaves no loader singleton or open database bound to another test's application. */
    public static void resetStatics() throws Exception {
        // Each package keeps its own singleton fields, so all four are replaced: the loader
        // instance maps with empty SparseArrays and the databases with null.
        setStatic(LoadStickerStoreDataTask.class, "mInstances", new SparseArray<Object>());
        setStatic(com.nordetix.sticker.task.LoadStickerStoreDataTask.class, "mInstances", new SparseArray<Object>());
        setStatic(DatabaseHelper.class, "mStickerDatabase", null);
        setStatic(com.nordetix.sticker.db.DatabaseHelper.class, "mStickerDatabase", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException if a field is renamed, which fails the
        // setup rather than skipping the reset.
        Field f = c.getDeclaredField(name);
        // Allows writing private static fields, and the null target in set() is what a static
        // field takes.
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s in all; each round idles the main looper so
        // results that background threads post to it are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails as an AssertionError.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = ContentServer.start(new File("stubs/content"));
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetStatics();
        Locale.setDefault(locale);
    }

    private List<StickerCate> load() throws InterruptedException {
        final List<StickerCate> loaded = new ArrayList<StickerCate>();
        final LoadStickerStoreDataTask task = LoadStickerStoreDataTask.getInstance(host, 0);
        LoadStickerStoreDataTask.OnStickerDataLoadedListener listener = loaded::addAll;
        task.addStickerLoadedListener(listener);
        task.startLoading();
        waitFor(() -> !task.isLoading());
        // Removing the listener keeps a later load() from also appending to this list.
        task.removeStickerLoadedListener(listener);
        return loaded;
    }

    private static File storeDir(int id) {
        // Pack directory for a category id under .nordetix/store on external storage.
        return new File(Environment.getExternalStorageDirectory(), ".nordetix/store/" + id);
    }

    private CatePreviewActivity openPreview(StickerCate cate) {
        CatePreviewActivity.startActivityForResult(host, 0, cate, 1);
        return Robolectric.buildActivity(CatePreviewActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void loadsTheListOncePerDayOrOnANewLanguageKeepingDownloads() throws Exception {
        List<StickerCate> first = load();
        // The served list holds two categories, the first named Hearts, and loading it made one
        // POST.
        assertEquals(2, first.size());
        assertEquals("Hearts", first.get(0).getName());
        assertEquals(1, server.postCount());
        StickerDatabaseInf db = DatabaseHelper.getStickerDatabase(host);
        assertEquals(2, db.getStickersByType(0).size());
        // Marks category 1 as downloaded at /packs/1, so the later refresh can be checked for
        // keeping it.
        db.setStickerDownloaded(1, "/packs/1", 5L);

        assertEquals(2, load().size());
        assertEquals("within 24 h sticker.db answers", 1, server.postCount());

        Locale.setDefault(Locale.FRENCH);
        load();
        assertEquals("a new language asks again", 2, server.postCount());

        // Moves the last request time back by 24 h (86400000 ms) plus 1 s, just past the one-day
        // limit.
        new StickerPreference().setLastRequestTime(host, System.currentTimeMillis() - 86400000L - 1000);
        List<StickerCate> later = load();
        assertEquals("a day later it asks again", 3, server.postCount());
        // The download path of category 1 survives the refreshed list, both in the result and in
        // the database.
        assertEquals("/packs/1", later.get(0).getStickerDirPath());
        assertEquals("/packs/1", db.getDownloadedStickerCatesByType(0).get(0).getStickerDirPath());
    }

    @Test
    public void theBadgeShowsWhileANewerCategoryExists() throws Exception {
        // A new badge becomes VISIBLE on its own while a newer category exists.
        StoreNewImageView badge = new StoreNewImageView(host);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // After 2 is stored as the highest shown id, a single idle of the main looper is enough
        // for the badge to become GONE.
        new StickerPreference().setMaxShownId(host, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void downloadsAndUnzipsAPack() throws Exception {
        StickerCate hearts = load().get(0);
        final CatePreviewActivity preview = openPreview(hearts);
        // The preview grid's adapter is set asynchronously; the served pack has two preview
        // images.
        waitFor(() -> ((GridView) preview.findViewById(R.id.gv_previews)).getAdapter() != null);
        assertEquals(2, ((GridView) preview.findViewById(R.id.gv_previews)).getAdapter().getCount());

        preview.findViewById(R.id.ib_download).performClick();
        // The download is done once the button is visible again.
        waitFor(() -> preview.findViewById(R.id.ib_download).getVisibility() == View.VISIBLE);
        String[] files = storeDir(1).list();
        // File.list order is unspecified, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(Arrays.asList("01.png", "02.png", "preview.png"), Arrays.asList(files));
        // The zip is deleted once it has been unpacked.
        assertFalse(new File(storeDir(1).getPath() + ".zip").exists());
        assertEquals(storeDir(1).getPath(),
                DatabaseHelper.getStickerDatabase(host).getDownloadedStickerCatesByType(0).get(0).getStickerDirPath());

        // On a downloaded pack the same button ends the preview with RESULT_OK, the back-to-view
        // flag, and the category with its directory path set.
        preview.findViewById(R.id.ib_download).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(result.getBooleanExtra(CatePreviewActivity.RESULT_KEY_BACK_TO_VIEW, false));
        StickerCate downloaded = (StickerCate) result.getSerializableExtra(CatePreviewActivity.RESULT_KEY_DOWNLOADED_STICKER_CATE);
        assertEquals(storeDir(1).getPath(), downloaded.getStickerDirPath());
    }

    @Test
    public void aFailedDownloadSaysSoAndMarksNothing() throws Exception {
        StickerCate missing = load().get(0);
        // Points the category at 99.zip; the test expects that download to fail, leave the button
        // visible and record nothing.
        missing.setDownloadUrl("http://store.example/zip/0/99.zip");
        final CatePreviewActivity preview = openPreview(missing);
        preview.findViewById(R.id.ib_download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(preview.getString(R.string.com_nordetix_sticker_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ib_download).getVisibility());
        assertTrue(DatabaseHelper.getStickerDatabase(host).getDownloadedStickerCatesByType(0).isEmpty());
        // Back after the failure sets RESULT_CANCELED.
        preview.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    @Test
    public void backDuringADownloadAsksBeforeItCancels() throws Exception {
        StickerCate hearts = load().get(0);
        // Port 0 binds any free port, and the socket is never accepted from, so a connection to it
        // gets no reply.
        ServerSocket silent = new ServerSocket(0);
        // Sets http.proxyPort to that socket's port; the test relies on the download still running
        // when back is pressed.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            CatePreviewActivity preview = openPreview(hearts);
            preview.findViewById(R.id.ib_download).performClick();
            preview.onBackPressed();
            assertFalse(preview.isFinishing());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(preview.getString(R.string.com_nordetix_sticker_msg_cancel_download),
                    shadowOf(ask).getMessage().toString());
            // Confirming cancels the download, and after an idle the preview finishes with
            // RESULT_CANCELED.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(preview.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        } finally {
            // Closes the socket even if an assertion fails.
            silent.close();
        }
    }

    @Test
    public void theManagerRemovesAPackAndReturnsIt() throws Exception {
        StickerCate hearts = load().get(0);
        File dir = storeDir(1);
        // Seeds a downloaded pack by hand: a directory holding an empty 01.png, recorded in the
        // database under id 1.
        dir.mkdirs();
        new File(dir, "01.png").createNewFile();
        DatabaseHelper.getStickerDatabase(host).setStickerDownloaded(1, dir.getPath(), 5L);

        ManagerActivity.startActivityForResult(host, 2, 0);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.lv_sticker_downloaded);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds row 0 off-screen; its remove button opens a confirmation dialog, which is
        // answered with the positive button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ib_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount());
        // Removal deletes the directory even though it holds a file, and it clears the database
        // record.
        assertFalse(dir.exists());
        assertTrue(DatabaseHelper.getStickerDatabase(host).getDownloadedStickerCatesByType(0).isEmpty());
        manager.onBackPressed();
        // Back returns the removed categories as a serializable list in the result intent.
        List<?> removed = (List<?>) shadowOf(manager).getResultIntent()
                .getSerializableExtra(ManagerActivity.RESULT_KEY_REMOVED_STICKER_CATES);
        assertEquals(hearts.getId(), ((StickerCate) removed.get(0)).getId());
    }

    @Test
    public void pickersHandTheStickerPathToTheHost() throws Exception {
        // A pack directory with preview.png and one sticker, where only 01.png should show in the
        // picker grid.
        File dir = folder.newFolder("pack");
        new File(dir, "preview.png").createNewFile();
        new File(dir, "01.png").createNewFile();
        StickerCate cate = new StickerCate();
        cate.setStickerDirPath(dir.getPath());
        // A category with no directory path gets no fragment.
        assertNull(StickerFragment.getInstance(new StickerCate()));

        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        String url = "http://images.stickers.example/sticker/01Deco/01.png";
        for (android.app.Fragment fragment : new android.app.Fragment[] { StickerFragment.getInstance(cate),
                PackagedStickerFragment.getInstance(url) }) {
            // commitNow attaches each fragment synchronously so its view and grid exist at once;
            // the second fragment replaces the first in the same container.
            host.getFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
            GridView grid = (GridView) fragment.getView().findViewById(R.id.gv_stickers);
            assertEquals(1, grid.getAdapter().getCount());
            // Clicking item 0 reports its path to the host through OnStickerSelectedListener.
            grid.performItemClick(null, 0, 0);
        }
        // The local pack gives the file path, and the packaged URL gives its disc cache path.
        assertEquals(Arrays.asList(new File(dir, "01.png").getPath(),
                StickerImageLoader.getInstance(host).getDiscCachePath(url)), host.picked);
        String other = url.replace("01.png", "02.png");
        ImageView shown = new ImageView(host);
        // Loading 02.png shows the loading drawable first; waitFor ends when that drawable is
        // replaced.
        StickerImageLoader.getInstance(host).displaySticker(other, shown, R.drawable.com_nordetix_sticker_sticker_loading);
        Drawable loading = shown.getDrawable();
        waitFor(() -> shown.getDrawable() != loading);
        File cached = new File(StickerImageLoader.getInstance(host).getDiscCachePath(other)).getCanonicalFile();
        assertTrue(cached.length() > 0);
        // Each /proc/self/fd entry links to a file this process holds open, and canonical paths
        // resolve those links. A match would mean the cache file was left open. The check relies
        // on a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the disc cache file is closed", cached, fd.getCanonicalFile());
        }
    }

    @Test
    public void theRefreshIndicatorShowsUntilTheRefreshCompletes() {
        ActionBarRefreshingActivity store = Robolectric.buildActivity(ActionBarRefreshingActivity.class).setup().get();
        Activity old = Robolectric.buildActivity(com.nordetix.sticker.activity.ActionBarRefreshingActivity.class).setup().get();
        // RoboMenu gives each activity a menu to fill without a real action bar.
        Menu menu = new RoboMenu(store), oldMenu = new RoboMenu(old);
        store.onCreateOptionsMenu(menu);
        old.onCreateOptionsMenu(oldMenu);
        // Both store activities put an action view on the refreshing item when the menu is
        // created.
        assertNotNull(oldMenu.findItem(R.id.menu_item_refreshing).getActionView());
        assertNotNull(menu.findItem(R.id.menu_item_refreshing).getActionView());
        store.setRefreshCompleted();
        // setRefreshCompleted removes the action view again.
        assertNull(menu.findItem(R.id.menu_item_refreshing).getActionView());
    }

    @Test
    public void unzipsFoldersToo() throws Exception {
        File zip = folder.newFile("pack.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry a/, a 2-byte file inside it and an empty top-level 02.png;
        // putNextEntry closes the previous entry and close() closes the last.
        out.putNextEntry(new ZipEntry("a/"));
        out.putNextEntry(new ZipEntry("a/01.png"));
        out.write(new byte[] { 7, 8 });
        out.putNextEntry(new ZipEntry("02.png"));
        out.close();
        File dest = new File(folder.getRoot(), "out");
        // dest does not exist yet, and unZipFiles is expected to create it along with the a/
        // folder.
        ZipUtils.unZipFiles(zip, dest.getPath());
        assertEquals(2, new File(dest, "a/01.png").length());
        assertTrue(new File(dest, "02.png").isFile());
    }
}
