/*
 * Tests MainActivity, the camera screen, with Camera shadowed by PictureCamera; as the tests
 * assert, a shot delivers the bytes of the file named by the PICTURE_PROPERTY system property.
 * Activities are started through start(), which records each controller so tearDown can end it,
 * and which waits until the preview view is in the camera layout. Taps and double taps are sent as
 * touch events at the centre of the decor view. Results produced off the main thread, such as
 * camera opens, count-downs and picture processing, are awaited with waitFor, which drains the
 * main looper and sleeps until a condition holds or 10 s pass. The kept result and the current
 * filter are static, so setUp resets them before every test.
 */
package com.nordetix.selfiecamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.filter.opengl.widget.OpenGLImageView;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.CameraInf;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.bean.PanePhotoCache;
import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;
import com.nordetix.selfiecamera.bean.PhotographInfo;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.fragment.RatioListFragment;
import com.nordetix.selfiecamera.widget.CameraLayout;
import com.nordetix.selfiecamera.widget.CommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PictureCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureCamera.class)
public class MainActivityTest {
    /**
     * A relative path read both through the system property on the camera side and directly by
     * tests that compare bytes.
     */
    private static final String PICTURE = "stubs/camera/picture.jpg";
    /**
     * Newest first: start() inserts at index 0, so remove(0) ends the activity started last.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Set again for every test because aFrontCameraShotIsMirrored points the property at a
        // temporary file.
        System.setProperty(PictureCamera.PICTURE_PROPERTY, PICTURE);
        PhotographResultKeeper.clear();
        // the filter catalogue is static: start from an unlocked filter whatever ran before
        selectFilter(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            // Ends every activity a test started, including those it did not end itself, so none
            // outlives its test.
            controller.pause().stop().destroy();
        }
    }

    /** The camera opens (the front one at first) below the menu, which starts on its second page. */
    @Test
    public void opensOnTheCameraWithTheMenu() {
        MainActivity activity = start();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraId(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_menu_pager);
        // Advances the looper clock so delayed work due within 1.5 s, such as a pager slide, has
        // run before the page is read.
        idle(1500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_emoji_attention).getVisibility());

        // once the first session's menu has been shown, the menu slides to its first page
        mControllers.remove(0).pause().stop().destroy();
        activity = start();
        pager = (ViewPager) activity.findViewById(R.id.main_menu_pager);
        idle(1500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.rb_page_one, ((android.widget.RadioGroup) activity.findViewById(R.id.rg_page_attention)).getCheckedRadioButtonId());
    }

    /** A tap shoots the picture file; PreviewActivity gets it turned upright. */
    @Test
    public void aTapShootsThePictureIntoPreviewActivity() throws Exception {
        // Set before start so the activity opens camera 0 instead of the default front camera.
        ApplicationPreference.setCameraId(0); // the back camera: its picture is not mirrored
        MainActivity activity = start();
        tap(activity);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // A delta of 0 means the extra must be exactly 1.3333F.
        assertEquals(1.3333F, preview.getFloatExtra(PreviewActivity.PARAM_KEY_PHOTO_RATIO, 0), 0);
        assertEquals(PhotographResultKeeper.TYPE_SINGLE, PhotographResultKeeper.getKeptDataType());
        PhotographInfo info = (PhotographInfo) PhotographResultKeeper.getKeptData();
        // Byte-for-byte equal to the file: the shot data is kept unchanged for the preview.
        assertArrayEquals(Files.readAllBytes(new File(PICTURE).toPath()), info.getPhotoData());
        assertNotNull(PhotographResultKeeper.getKeptPreviewBitmap());

        // PreviewActivity fills the kept bitmap later, so waitFor polls until it appears.
        mControllers.add(Robolectric.buildActivity(PreviewActivity.class, preview).setup());
        waitFor(() -> PhotographResultKeeper.getKeptBitmap() != null);
        Bitmap photo = PhotographResultKeeper.getKeptBitmap();
        // the 640x480 sensor picture turned 90 degrees: its green right edge is at the bottom
        assertEquals(480, photo.getWidth());
        assertTrue(photo.getHeight() >= 638);
        assertColor(0x87CEEB, photo.getPixel(60, 60));
        assertColor(0xFFD600, photo.getPixel(240, 200));
        assertColor(0x4CAF50, photo.getPixel(240, 600));
    }

    /** The front camera with the mirror setting on (the default): the photo is mirrored, then turned upright. */
    @Test
    public void aFrontCameraShotIsMirrored() throws Exception {
        // a white sensor picture with a red marker in its top-left corner
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 200, 160);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = File.createTempFile("marker", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), jpeg.toByteArray());
        System.setProperty(PictureCamera.PICTURE_PROPERTY, file.getPath());

        MainActivity activity = start();
        tap(activity);
        mControllers.add(Robolectric.buildActivity(PreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup());
        waitFor(() -> PhotographResultKeeper.getKeptBitmap() != null);
        Bitmap photo = PhotographResultKeeper.getKeptBitmap();
        // mirrored, the marker is in the top-right corner; turned 90 degrees, in the bottom-right one
        assertEquals(480, photo.getWidth());
        // Mirrored, the marker spans x 440 to 639; a quarter turn that maps (x, y) to (479 - y, x)
        // puts it at x 320 to 479 and y 440 to 639, so (360, 480) is red, while (360, 120) comes
        // from mirrored x 120 and is white.
        assertColor(0xFF0000, photo.getPixel(360, 480));
        assertColor(0xFFFFFF, photo.getPixel(360, 120));
    }

    /** A four-pane layout: one tap, four shots at the pane interval, then startForMulti; a pane sent back is shot again. */
    @Test
    public void aFourPaneLayoutShootsEachPaneThenStartsForMulti() {
        MainActivity activity = start();
        activity.findViewById(R.id.ib_ratio).performClick();
        idle(100);
        clickRatioItem(activity, 4 + 3); // the emoji layout
        CameraLayout cameraLayout = cameraLayout(activity);
        // The emoji overlay is the camera layout's last child.
        ImageView emoji = (ImageView) cameraLayout.getChildAt(cameraLayout.getChildCount() - 1);
        assertNotNull(emoji.getDrawable());
        assertTrue(ApplicationPreference.isEmojiClicked());
        // Choosing this layout also records the emoji as clicked and hides the attention badge.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_emoji_attention).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        tap(activity);
        // The four shots are spaced by the pane interval, so the test waits until the for-result
        // start appears.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult multi = shadow.getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), multi.intent.getComponent().getClassName());
        assertEquals(PhotographResultKeeper.TYPE_MULTI, PhotographResultKeeper.getKeptDataType());
        PanePhotoCache cache = (PanePhotoCache) PhotographResultKeeper.getKeptData();
        // The cache must hold this very layout object and a photo for each of its panes.
        PhotoPaneRoot root = Constants.PHOTO_PANE_ROOTS[3];
        assertEquals(root, cache.getPhotoPaneRoot());
        for (PhotoPane pane : root.getPanes()) {
            assertNotNull(cache.get(pane));
        }

        // PreviewActivity sends the third pane back: only that one is shot again
        PhotoPane third = root.getPanes()[2];
        // A cancel result naming a pane makes that pane the next to shoot, and nothing new is
        // started until a tap.
        shadow.receiveResult(multi.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(PreviewActivity.RESULT_KEY_CANCELED_PANE, third));
        assertEquals(third, cache.next());
        assertNull(shadow.getNextStartedActivityForResult());
        // One tap retakes only the third pane; with every pane filled again, next() returns null.
        tap(activity);
        assertNotNull(shadow.getNextStartedActivityForResult());
        assertNull(cache.next());

        // accepted: the layout starts anew
        shadow.receiveResult(multi.intent, Activity.RESULT_OK, null);
        assertEquals(root.getPanes()[0], cache.next());
    }

    /** Flash, camera and timer from the more panel reach the camera; a double tap switches too. */
    @Test
    public void flashCameraAndTimerReachTheCamera() {
        MainActivity activity = start();
        activity.findViewById(R.id.ib_more).performClick();
        idle(100);
        // The front camera reports no flash mode, so the parameters hold null even though auto is
        // now chosen.
        activity.findViewById(R.id.ib_flash).performClick(); // off -> auto; the front camera has no flash
        assertNull(openCamera(activity).getParameters().getFlashMode());
        activity.findViewById(R.id.ib_camera).performClick(); // front -> back
        // Switching reopens the camera in the background, so the test waits for the back one.
        waitFor(() -> cameraId(activity) == Camera.CameraInfo.CAMERA_FACING_BACK);
        // The auto mode chosen while the front camera was open is applied once a camera with flash
        // opens.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, openCamera(activity).getParameters().getFlashMode());
        activity.findViewById(R.id.ib_flash).performClick(); // auto -> on
        assertEquals(Camera.Parameters.FLASH_MODE_ON, openCamera(activity).getParameters().getFlashMode());

        doubleTap(activity);
        // The double tap is recognised after the tap timeout and saves camera id 1, the front
        // camera.
        waitFor(() -> ApplicationPreference.getCameraId() == 1);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraId(activity));
        // the panel follows the double tap: its next click goes back to the back camera at once
        sleep(1000); // the panel takes no second camera click within 1 s
        activity.findViewById(R.id.ib_camera).performClick();
        waitFor(() -> cameraId(activity) == Camera.CameraInfo.CAMERA_FACING_BACK);

        activity.findViewById(R.id.ib_delay).performClick(); // 0 -> 3 s
        tap(activity);
        TextView countDown = (TextView) activity.findViewById(R.id.tv_count_down);
        // The count-down label shows 3 first while nothing has started; when it runs out the
        // preview start appears and the label is hidden.
        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals("3", countDown.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.GONE, countDown.getVisibility());
    }

    /** 1:1 from the ratio list: a square preview below the top mask, and a square crop of the picture. */
    @Test
    public void theSquareRatioMasksThePreviewAndCropsThePicture() {
        MainActivity activity = start();
        activity.findViewById(R.id.ib_ratio).performClick();
        idle(100);
        clickRatioItem(activity, 0);
        CameraLayout cameraLayout = cameraLayout(activity);
        assertEquals(1F, cameraLayout.getCameraRatio(), 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraLayout.getChildAt(0).getLayoutParams();
        int width = Constants.SCREEN_WIDTH;
        // The rounded 4:3 preview height minus the square's side, halved: for a width of 1080,
        // round(1439.964) = 1440 and top = (1440 - 1080) / 2 = 180.
        int top = (Math.round(width * 1.3333F) - width) / 2;
        assertEquals(width, params.width);
        assertEquals(width, params.height);
        assertEquals(top, params.topMargin);
        // The bottom margin takes the rest of the screen height below the square.
        assertEquals(Constants.SCREEN_HEIGHT - width - top, params.bottomMargin);
        // The mask is scaled vertically by the top margin, so it covers the band above the square.
        assertEquals(top, cameraLayout.getChildAt(2).getScaleY(), 0); // the top mask

        tap(activity);
        assertEquals(1F, shadowOf(activity).getNextStartedActivity().getFloatExtra(PreviewActivity.PARAM_KEY_PHOTO_RATIO, 0), 0);
        // 640x480 preview: a centred 480-wide band, mirrored for the front camera
        PhotographInfo info = (PhotographInfo) PhotographResultKeeper.getKeptData();
        // A band 480/640 = 0.75 wide, centred, spans 0.125 to 0.875; mirroring swaps its edges, so
        // left is 0.875 and right 0.125, at full height.
        assertEquals(new RectF(0.875F, 0, 0.125F, 1), info.getCropPart());
        assertTrue(info.isMirror());
        // The photo is recorded to be turned 90 degrees.
        assertEquals(90, info.getPhotographAngle(), 0);
    }

    /** The ratio list checks the layout in use, also when its argument is a copy (a recreated list). */
    @Test
    public void theRatioListChecksTheLayoutInUse() throws Exception {
        MainActivity activity = start();
        // A serialise and deserialise round trip gives a distinct PhotoPaneRoot, so a check for
        // the layout in use that compared identity would select nothing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(Constants.PHOTO_PANE_ROOTS[2]);
        PhotoPaneRoot copy = (PhotoPaneRoot) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.menu_container, RatioListFragment.getInstance(copy)).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle(100);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hlv_ratios);
        // Scrolling six widths brings position 6 on screen so that its view holder is bound.
        list.scrollBy(list.getWidth() * 6, 0);
        assertTrue(list.findViewHolderForAdapterPosition(6).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(3).itemView.isSelected());
    }

    /** A locked filter at the shutter asks for the comment; rating unlocks it and the next tap shoots. */
    @Test
    public void aLockedFilterAsksForTheCommentFirst() {
        MainActivity activity = start();
        // Made current after start, so the lock is only checked at the shutter.
        selectFilter(true);
        assertTrue(CameraFilterFactory.isNeedShowUnLockDialog(CameraFilterFactory.getCurrentFilter()));
        tap(activity);
        // The locked filter blocks the shot: nothing is started, and the comment dialog shows
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(ApplicationPreference.isCommented());
        // Consumes the store page intent that rating starts, so the next read sees only the
        // preview start.
        shadowOf(activity).getNextStartedActivity(); // the store page

        tap(activity);
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A locked filter reached during the pane interval is not shot: the comment shows and the pane waits. */
    @Test
    public void aLockedFilterReachedBetweenPanesAsksForTheComment() {
        MainActivity activity = start();
        activity.findViewById(R.id.ib_ratio).performClick();
        idle(100);
        clickRatioItem(activity, 4); // two panes, 1 s apart
        // The pane cache is read by reflection from the activity's field.
        PanePhotoCache cache = ReflectionHelpers.getField(activity, "mPaneCache");
        PhotoPane second = cache.getPhotoPaneRoot().getPanes()[1];
        tap(activity);
        // After the first shot, the second pane waits for its timer.
        assertEquals(second, cache.next());
        // Locking the filter before the timer fires turns the second shot into the comment dialog.
        selectFilter(true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertNull(cache.get(second));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The other camera is busy: the switch fails, the open camera comes back, and once free the next switch opens it. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void aFailedSwitchReopensTheCameraThatWasOpen() {
        MainActivity activity = start();
        activity.findViewById(R.id.ib_more).performClick();
        idle(100);
        // From here on, opening camera 0, the back one, throws.
        BusyCamera.sBusyId = 0;
        activity.findViewById(R.id.ib_camera).performClick(); // front -> back
        // The failed switch is reported by a camera_failed toast.
        waitFor(() -> activity.getString(R.string.camera_failed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> openCamera(activity) != null);
        sleep(1000); // the panel takes no second camera click within 1 s
        idle(10);
        // The front camera is open again and the saved id is still 1, so a tap still shoots.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraId(activity));
        assertEquals(1, ApplicationPreference.getCameraId());
        tap(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // -1 matches no camera id, so every open succeeds again.
        BusyCamera.sBusyId = -1;
        activity.findViewById(R.id.ib_camera).performClick();
        waitFor(() -> cameraId(activity) == Camera.CameraInfo.CAMERA_FACING_BACK);
        waitFor(() -> ApplicationPreference.getCameraId() == 0);
    }

    /** An open panel takes the menu's place; closing it brings the menu back. */
    @Test
    public void anOpenPanelTakesTheMenusPlace() {
        MainActivity activity = start();
        View menu = activity.findViewById(R.id.main_menu_pager);
        activity.findViewById(R.id.ib_filters).performClick();
        idle(100);
        // isShown is false while the panel hides the menu pager.
        assertFalse(menu.isShown());
        assertTrue(activity.findViewById(R.id.rcv_cates).isShown());
        activity.onBackPressed();
        idle(100);
        assertTrue(menu.isShown());
    }

    /** Album, hot activity, follow and flag face from the menu's second page. */
    @Test
    public void theMenuOpensAlbumHotActivityFollowAndFlagFace() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.ib_album).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.fromFile(new File(PICTURE));
        // The picked Uri goes to the editor as EXTRA_STREAM, without a PARAM_KEY_FROM extra.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImagePostProductionActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture, editor.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(editor.hasExtra(ImagePostProductionActivity.PARAM_KEY_FROM));

        activity.findViewById(R.id.ib_activity).performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(activity.getString(R.string.activity_page_url), browser.getDataString());

        activity.findViewById(R.id.ib_follow).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("instagram.com"));

        activity.findViewById(R.id.ib_flagface).performClick();
        assertEquals(PaintFaceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** The camera stand-in with the camera of sBusyId taken by another app. */
    @Implements(Camera.class)
    public static class BusyCamera extends PictureCamera {
        /**
         * Id of the camera whose open throws; -1 matches none. It is static, so a value set in one
         * test stays for later tests unless reset.
         */
        static int sBusyId = -1;

        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == sBusyId) {
                // Throwing from open is what the activity sees as a failed switch.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return PictureCamera.open(cameraId);
        }
    }

    /**
     * Makes current the first filter, in category order and then filter order, whose locked state
     * matches; if none matches, the current filter is left as it is.
     */
    private static void selectFilter(boolean locked) {
        for (FilterCategory category : CameraFilterFactory.getAllCategories()) {
            for (CameraFilter filter : category.getFilters()) {
                if (CameraFilterFactory.isLockedFilter(filter) == locked) {
                    CameraFilterFactory.setCurrentFilter(filter, category);
                    return;
                }
            }
        }
    }

    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mControllers.add(0, controller);
        MainActivity activity = controller.get();
        // The activity counts as ready once the camera layout's first child is the OpenGLImageView
        // preview.
        waitFor(() -> cameraLayout(activity).getChildAt(0) instanceof OpenGLImageView);
        return activity;
    }

    private static CameraLayout cameraLayout(Activity activity) {
        return (CameraLayout) activity.findViewById(R.id.camera_layout);
    }

    private static Camera openCamera(Activity activity) {
        // mCamera is read by reflection; getCamera() gives the open Camera or null.
        CameraInf camera = ReflectionHelpers.getField(cameraLayout(activity), "mCamera");
        return camera.getCamera();
    }

    private static int cameraId(Activity activity) {
        // -1 while no camera is open; otherwise the id of the last open call that ShadowCamera
        // recorded.
        return openCamera(activity) == null ? -1 : ShadowCamera.getLastOpenedCameraId();
    }

    private static void clickRatioItem(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hlv_ratios);
        // Scrolling by position widths brings the item on screen; findViewHolderForAdapterPosition
        // returns null for an item that is not laid out.
        list.scrollBy(list.getWidth() * position, 0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /** A tap in the middle of the preview, confirmed once no second tap follows. */
    private static void tap(Activity activity) {
        touch(activity, 0);
        // Waiting 400 ms lets the double-tap window pass, so the single tap is confirmed and acted
        // on.
        idle(400);
    }

    private static void doubleTap(Activity activity) {
        touch(activity, 0);
        // The second touch is 150 ms after the first, inside the double-tap window.
        touch(activity, 150);
        idle(400);
    }

    private static void touch(Activity activity, long offset) {
        View root = activity.getWindow().getDecorView();
        // Times are offset from now; up comes 50 ms after down, short enough to count as a tap.
        long time = SystemClock.uptimeMillis() + offset;
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long millis) {
        // idleFor advances the looper's clock and runs tasks that fall due, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until work of other threads (camera, count-down, picture tasks) is in. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs due main-looper tasks, then sleeps 20 ms so background threads can progress
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * The summed channel differences must stay below 40; for example, expected 0xFF0000 against
     * 0xF01008 gives 15 + 16 + 8 = 39 and passes.
     */
    private static void assertColor(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), distance < 40);
    }
}
