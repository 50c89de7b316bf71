/*
 * Drives PreviewActivity under Robolectric from the states that the camera, the editor and flag
 * face leave in PhotographResultKeeper, then checks the temp JPEG it writes, saving to the album,
 * sharing, pane retaking, failure banners and navigation. Each test first fills the keeper, then
 * starts the activity with a "from" class name and a photo ratio. It then polls the main looper
 * until a banner text appears, because the result is only ready some time after the start call
 * returns. setUp points the save path at a fresh temporary album, so every test begins with an
 * empty album.
 */
package com.nordetix.selfiecamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.PanePhotoCache;
import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;
import com.nordetix.selfiecamera.bean.PhotographInfo;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.widget.PhotoPanesPreviewView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Each test gets its own files under a new root, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application, used to build intents and to read recorded broadcasts and the
     * shadow package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Save folder that the assertions list; setUp replaces it before every test.
     */
    private File album;

    @Before
    public void setUp() throws Exception {
        album = folder.newFolder("album");
        // This must run before any activity starts, so that saves land in the temporary album and
        // not in a real folder.
        ApplicationPreference.setSavePath(album.getPath());
    }

    /** A 400x300 JPEG file, red on the left and blue on the right; its bytes, as a camera gives. */
    private byte[] pictureFile() throws Exception {
        // The bitmap is written at quality 90 to a temp file and read back, so the activity
        // receives real encoded JPEG bytes and not raw pixels.
        Bitmap picture = picture();
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // eraseColor fills the whole bitmap red; the clip below then limits the blue fill to x
        // 200..400, so pixel (100,150) stays red and pixel (300,150) turns blue.
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        return picture;
    }

    /** The camera keeps a single shot as its data (here turned 90 degrees) and a small preview. */
    private void keepCameraShot() throws Exception {
        // The keeper is reached through static calls, so it is cleared before new data is stored
        // over what an earlier test kept.
        PhotographResultKeeper.clear();
        PhotographResultKeeper.keepPreviewBitmap(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        // The 90 is the turn named in the comment above; the rect spans the whole unit square, so
        // the full picture is used.
        PhotographResultKeeper.keepData(new PhotographInfo(null, 90, new RectF(0, 0, 1, 1), pictureFile(), 0,
                false, false), PhotographResultKeeper.TYPE_SINGLE);
    }

    /** The camera keeps a multi-pane photo as its pane cache, one shot a pane. */
    private PanePhotoCache keepPanes(PhotoPaneRoot root) throws Exception {
        PanePhotoCache cache = new PanePhotoCache(root);
        byte[] jpeg = pictureFile();
        // cache.next() hands out panes until it returns null; every pane gets the same JPEG, the
        // whole-frame rect and the 90 turn.
        for (PhotoPane pane = cache.next(); pane != null; pane = cache.next()) {
            cache.put(pane, null, new RectF(0, 0, 1, 1), 90, 0, false, false, jpeg);
        }
        // Clearing happens after the cache is filled and right before it is stored, so the cache
        // is the only data kept.
        PhotographResultKeeper.clear();
        PhotographResultKeeper.keepData(cache, PhotographResultKeeper.TYPE_MULTI);
        return cache;
    }

    /** The editor and flag face keep the finished bitmap. */
    private void keepEditedBitmap() {
        // A single result with null camera data, followed by the same finished picture kept as
        // both the bitmap and the preview.
        PhotographResultKeeper.keepData(null, PhotographResultKeeper.TYPE_SINGLE);
        PhotographResultKeeper.keepBitmap(picture());
        PhotographResultKeeper.keepPreviewBitmap(picture());
    }

    private PreviewActivity start(Class<?> from) {
        // PARAM_KEY_FROM carries the class name of the calling screen, which decides the buttons
        // and the flow; 1.3333 is a 4:3 ratio.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.PARAM_KEY_FROM, from.getName())
                .putExtra(PreviewActivity.PARAM_KEY_PHOTO_RATIO, 1.3333F);
        // setup() takes the activity through create, start and resume, so its views exist and its
        // start-up work has begun.
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Checks the condition every 10 ms against a 20-second deadline, idling the main looper each
     * round so posted results and UI updates run; past the deadline it fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitForBanner(final Activity activity, int textId) throws InterruptedException {
        final String text = activity.getString(textId);
        // Compares the result banner's text with the string resource, so the wait ends on the
        // exact message and not on any change.
        waitUntil(() -> text.equals(((TextView) activity.findViewById(R.id.tv_save_result_attention)).getText()
                .toString()));
    }

    private File tempFile() {
        // Picks the file with the latest modification time; with >= a tie goes to the file listed
        // later. TEMP_DIR must exist and hold at least one file, or files[0] fails.
        File[] files = Constants.TEMP_DIR.listFiles();
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    private static int[] size(File jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the header gives {width, height} without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        return new int[] { options.outWidth, options.outHeight };
    }

    @Test
    public void makesTheCameraShotAndSavesItToTheAlbum() throws Exception {
        keepCameraShot();
        PreviewActivity activity = start(MainActivity.class);
        waitForBanner(activity, R.string.image_proccess_completed);
        File temp = tempFile();
        // The 400x300 shot turned 90 degrees comes out 300 wide and 400 high.
        assertEquals(300, size(temp)[0]);
        assertEquals(400, size(temp)[1]);

        activity.findViewById(R.id.frame_save).performClick();
        waitForBanner(activity, R.string.photo_save_completed);
        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        // The saved name is a fixed prefix, 17 digits and ".jpg"; the name is the failure message.
        assertTrue(saved[0].getName(), saved[0].getName().matches("BestMe_\\d{17}\\.jpg"));
        // Equal bytes show that the save copies the temp file and does not encode it again.
        assertArrayEquals(Files.readAllBytes(temp.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertFalse(activity.findViewById(R.id.frame_save).isEnabled());
        // The last broadcast names the saved file's URI, which shows the new file was announced
        // after the save.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        // getLatestDialog can be null when no dialog was ever made, so a missing dialog also
        // passes.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoSaveSavesWithoutATap() throws Exception {
        // With auto save on, coming from the editor is enough to reach the save-completed banner.
        ApplicationPreference.setAutoSave(true);
        keepEditedBitmap();
        PreviewActivity activity = start(ImagePostProductionActivity.class);
        waitForBanner(activity, R.string.photo_save_completed);
        assertEquals(1, album.listFiles().length);
    }

    @Test
    public void sharesTheTempFile() throws Exception {
        keepEditedBitmap();
        PreviewActivity activity = start(ImagePostProductionActivity.class);
        waitForBanner(activity, R.string.image_proccess_completed);
        Uri stream = Uri.fromFile(tempFile());

        activity.findViewById(R.id.frame_share_all).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, all.getAction());
        assertEquals("image/*", all.getType());
        assertEquals(stream, all.getParcelableExtra(Intent.EXTRA_STREAM));
        // No package means the system may offer any app that accepts the image.
        assertNull(all.getPackage());

        activity.findViewById(R.id.frame_share_vip2).performClick();
        // The second featured share button starts an activity of this app rather than a bare send
        // intent.
        assertEquals(InstagramSendActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.frame_share_vip1).performClick();
        // With no matching package installed, nothing starts and a toast says so.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cannot_find_app), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a PackageInfo under the package name the first button looks for makes that
        // button reveal its panel instead of the toast.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        activity.findViewById(R.id.frame_share_vip1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_wechat).getVisibility());
        activity.findViewById(R.id.frame_timeline).performClick();
        // The timeline button sends the same stream, aimed at that package only.
        Intent toWechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toWechat.getAction());
        assertEquals("com.tencent.mm", toWechat.getPackage());
        assertEquals(stream, toWechat.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aTappedPaneIsReturnedForRetaking() throws Exception {
        // two side-by-side panes
        PanePhotoCache cache = keepPanes(Constants.PHOTO_PANE_ROOTS[1]);
        PreviewActivity activity = start(MainActivity.class);
        waitForBanner(activity, R.string.image_proccess_completed);
        // Two panes give a 1200x1600 composite, bigger than the single 300x400 shot.
        assertEquals(1200, size(tempFile())[0]);
        assertEquals(1600, size(tempFile())[1]);
        // The waiting dialog shown while the panes were being made is closed once they are ready.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This relies on the panes view being the second child of rela_root.
        PhotoPanesPreviewView panes = (PhotoPanesPreviewView) ((ViewGroup) activity
                .findViewById(R.id.rela_root)).getChildAt(1);
        // 75% of the width and 50% of the height falls in the right half, that is, in the second
        // pane, index 1.
        float x = panes.getWidth() * 0.75F;
        float y = panes.getHeight() * 0.5F;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap without movement.
        panes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        panes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of looper time lets the delayed finish and result run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The tapped pane goes back as a serializable extra, so the camera knows which pane to
        // shoot again.
        assertEquals(cache.getPane(1), shadowOf(activity).getResultIntent().getSerializableExtra(PreviewActivity.RESULT_KEY_CANCELED_PANE));
    }

    @Test
    public void aLandscapeLayoutKeepsTheLongSideWide() {
        // A root of ratio 0.75 with one pane over the whole unit square; the width gets the long
        // target dimension and the height is 1200.
        Bitmap photo = new PanePhotoCache(new PhotoPaneRoot(0.75F, new PhotoPane(0.75F, 0, 0, 1, 1))).generateBitmap(app);
        assertEquals(Constants.TARGET_DIMENSION_LONG, photo.getWidth());
        assertEquals(1200, photo.getHeight());
    }

    /** A temp file that cannot be written: the banner says so, and a save then fails without hanging. */
    @Test
    public void aFailedTempFileFailsTheSaveAndClosesTheDialog() throws Exception {
        // The new folder would sit under a regular file, so it cannot be created and writing the
        // temp JPEG fails.
        Constants.TEMP_DIR = new File(folder.newFile(), "temp"); // the application sets it anew a test
        keepEditedBitmap();
        PreviewActivity activity = start(ImagePostProductionActivity.class);
        waitForBanner(activity, R.string.image_proccess_failed);
        activity.findViewById(R.id.frame_save).performClick();
        waitForBanner(activity, R.string.photo_save_failed);
        // The saving dialog is closed even though the save failed, and the album stays empty.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertFalse(saving.isShowing());
        assertEquals(0, album.listFiles().length);

        // a multi-pane photo shows a waiting dialog until its panes are ready, or until it failed
        keepPanes(Constants.PHOTO_PANE_ROOTS[0]);
        activity = start(MainActivity.class);
        waitForBanner(activity, R.string.image_proccess_failed);
        // The multi-pane start shows a waiting dialog of its own, and failure closes it as well.
        assertNotSame(saving, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editsFromTheCameraResultAndGoesBackToCaptureAfterwards() throws Exception {
        keepEditedBitmap();
        // The bitmap reference is kept so the assertion below can check identity, not equality.
        Bitmap kept = PhotographResultKeeper.getKeptBitmap();
        PreviewActivity activity = start(MainActivity.class);
        waitForBanner(activity, R.string.image_proccess_completed);
        activity.findViewById(R.id.ib_image_post_producation).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePostProductionActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(PreviewActivity.class.getName(), edit.getStringExtra("from"));
        // The editor is started for a result with request code 1000, and "from" names the preview
        // screen.
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // the editor changes the kept photo and is canceled: the result screen's photo comes back
        PhotographResultKeeper.keepBitmap(null);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertSame(kept, PhotographResultKeeper.getKeptBitmap());

        activity.findViewById(R.id.iv_flagface).performClick();
        Intent face = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintFaceActivity.class.getName(), face.getComponent().getClassName());

        activity = start(ImagePostProductionActivity.class);
        waitForBanner(activity, R.string.image_proccess_completed);
        // When the preview was started from the editor, the flag face button is hidden.
        assertFalse(activity.findViewById(R.id.iv_flagface).isShown());
        activity.findViewById(R.id.ib_back_capture).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        // The back-to-capture intent goes through AlbumSendIntentActivity and carries "from_page".
        assertTrue(back.hasExtra("from_page"));
        AlbumSendIntentActivity router = Robolectric.buildActivity(AlbumSendIntentActivity.class, back).setup().get();
        Intent camera = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        // The router opens the camera with CLEAR_TOP, so screens above an existing camera are
        // removed, and then finishes itself.
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(router.isFinishing());
    }

    /** An image that another app sends opens in the editor, which decodes it since "from" is absent. */
    @Test
    public void aSentImageGoesToTheEditor() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A content URI of the kind another app would send with ACTION_SEND.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        AlbumSendIntentActivity router = Robolectric.buildActivity(AlbumSendIntentActivity.class, send).setup().get();
        Intent edit = shadowOf(router).getNextStartedActivity();
        assertEquals(ImagePostProductionActivity.class.getName(), edit.getComponent().getClassName());
        // The router forwards the stream unchanged and sets no "from", so the editor has to decode
        // the image itself.
        assertEquals(image, edit.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(edit.hasExtra("from"));
    }
}
