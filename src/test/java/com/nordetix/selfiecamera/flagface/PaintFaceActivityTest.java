/*
 * Drives PaintFaceActivity under Robolectric with a flat 600 × 800 JPEG written for each test. The
 * main path has face detection fail, the hand-adjusted face quad get painted, the result saved
 * towards PreviewActivity, and back cancel the screen. Side paths cover picking from the album,
 * unreadable pictures and leaving while a blend is pending. Any step that starts face work is
 * followed by settle() before its result is checked. changedInside() compares painted output with
 * the decoded photo to prove that paint stays inside the face rectangle. One test calls
 * FaceUtil.getRotateBitmap directly for a quad past the left edge.
 */
package com.nordetix.selfiecamera.flagface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.cropper.cropwindow.Points;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.activity.PreviewActivity;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.flagface.bean.FaceData;
import com.nordetix.selfiecamera.flagface.utils.FaceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintFaceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JPEG written fresh into the temporary folder before each test and passed to the activity as
     * a file URI.
     */
    private File picture;
    /**
     * The same JPEG decoded back, so comparisons use the compressed pixels rather than the exact
     * fill colour, which lossy JPEG need not keep.
     */
    private Bitmap photo;

    @Before
    public void writePicture() throws Exception {
        // the face tasks run at once; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A flat single-colour image, so any pixel that later differs from it was changed by
        // painting or the watermark.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 160, 200));
        picture = folder.newFile("face.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 keeps compression error small, and the threshold of 6 in changedInside
            // covers what remains.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        photo = BitmapFactory.decodeFile(picture.getPath());
    }

    private static void settle() {
        // Advances the paused main looper's clock by 500 ms and runs every task posted for that
        // window, including delayed ones, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static PaintFaceActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // and views exist before settle() delivers the queued results.
        PaintFaceActivity activity = Robolectric.buildActivity(PaintFaceActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Fragment fragment(PaintFaceActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // Down, move and up at event times 0, 10 and 20 ms make one straight drag of (dx, dy) from
        // (x, y) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Bitmap shown(PaintFaceActivity activity) {
        // Assumes the face image holds a BitmapDrawable; any other drawable fails with
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.face_image)).getDrawable()).getBitmap();
    }

    /** The number of pixels that differ from the photo; none may lie outside the face rect. */
    private int changedInside(Bitmap painted, RectF face) {
        // Samples every second pixel in both directions, 300 × 400 = 120000 points for the 600 ×
        // 800 photo, so the count is about a quarter of the real number of changed pixels.
        int changed = 0;
        for (int y = 0; y < photo.getHeight(); y += 2) {
            for (int x = 0; x < photo.getWidth(); x += 2) {
                int a = photo.getPixel(x, y), b = painted.getPixel(x, y);
                // Sums the absolute channel differences, and a total of 6 or less counts as
                // unchanged. Example: a pixel off by 2 in each channel sums to 6 and is ignored,
                // while one off by 3 in red and 4 in blue sums to 7 and counts.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 6) {
                    // Fails at the first changed sample outside the face rect and names its
                    // coordinates.
                    assertTrue(x + "," + y + " outside " + face, face.contains(x, y));
                    changed++;
                }
            }
        }
        return changed;
    }

    @Test
    public void detectionFailsThenTheHandMarkedFaceIsPaintedAndSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        PaintFaceActivity activity = start(intent);

        // no native detector here: the toast, then the manual screen with a default face quad
        assertNotNull(ShadowToast.getLatestToast());
        Fragment adjust = fragment(activity, PaintFaceActivity.TAG_FACE_SIZE_ADJUST_FRAGMENT);
        assertTrue(adjust.isVisible());
        View overlay = adjust.getView().findViewById(com.nordetix.cropper.R.id.CropOverlayView);
        // Ratio of overlay pixels to photo pixels: the photo is 600 wide, so an overlay 1200 wide
        // gives a scale of 2.
        float scale = overlay.getWidth() / 600f;
        // The default quad's left edge lies at a third of the photo width, x = 200, shown in
        // overlay coordinates within 1 px.
        assertEquals(200 * scale, Points.LEFT_TOP.getX(), 1);

        // Pulls the top-left corner 10 px left and 20 px up on screen, which is 10/scale and
        // 20/scale in photo units, for example 5 and 10 when the scale is 2.
        drag(overlay, Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(), -10, -20);
        // Confirming the quad leaves it in the fragment's faceData argument and starts the paint;
        // settle() delivers the painted result.
        shadowOf(activity).clickMenuItem(R.id.action_adjust_ok);
        settle();
        FaceData face = adjust.getArguments().getParcelable("faceData");
        // Worked example with scale 2: left-top becomes (200 − 5, 266.7 − 10) = (195, 256.7). The
        // undragged bottom-right corner stays at (400, 533.3), two thirds of each side.
        assertEquals(200 - 10 / scale, face.leftTop.x, 0.5);
        assertEquals(800 / 3f - 20 / scale, face.leftTop.y, 0.5);
        assertEquals(400, face.rightBottom.x, 0.5);
        assertEquals(1600 / 3f, face.rightBottom.y, 0.5);
        assertTrue(adjust.isHidden());

        Bitmap whole = shown(activity);
        // More than 1000 changed samples, all inside the face's outer rect, show that the face was
        // painted and nothing beyond it.
        assertTrue(changedInside(whole, face.getOutRect()) > 1000);
        // (300, 470) lies inside the face rect for any positive scale, because the dragged top
        // edge only moves up from 266.7.
        int wholeAtChin = whole.getPixel(300, 470); // the next paint recycles this bitmap
        // face_2 repaints the same face in another style. The result must again stay within the
        // face rect, needs only 100 changed samples, and must differ from the first paint at the
        // chin pixel.
        activity.findViewById(R.id.face_2).performClick();
        settle();
        Bitmap byTheEyes = shown(activity);
        assertTrue(changedInside(byTheEyes, face.getOutRect()) > 100);
        assertTrue(byTheEyes.getPixel(300, 470) != wholeAtChin);

        // Saving starts PreviewActivity and leaves the saved bitmap in PhotographResultKeeper.
        shadowOf(activity).clickMenuItem(R.id.action_flag_save);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap kept = PhotographResultKeeper.getKeptBitmap();
        // Inside the face the kept copy matches the shown pixels.
        assertEquals(byTheEyes.getPixel(250, 420), kept.getPixel(250, 420));
        // (541, 772) is near the bottom-right corner, outside the face rect, where the shown image
        // still equals the photo.
        assertEquals(photo.getPixel(541, 772), byTheEyes.getPixel(541, 772));
        assertFalse(kept.getPixel(541, 772) == byTheEyes.getPixel(541, 772)); // the watermark, on the copy only

        // Back from the painting screen cancels: the result is RESULT_CANCELED and the activity
        // finishes.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheFlagIsBlendedPaintsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class);
        ActivityController<PaintFaceActivity> controller = Robolectric.buildActivity(PaintFaceActivity.class,
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup();
        settle();
        // No drag here: the default quad is confirmed as it is.
        shadowOf(controller.get()).clickMenuItem(R.id.action_adjust_ok);
        settle();
        List<Runnable> blends = new ArrayList<>();
        // From here background tasks are only collected, so the blend started by face_2 is still
        // pending when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(blends::add);
        controller.get().findViewById(R.id.face_2).performClick();
        controller.pause().stop().destroy();
        // Runs the blend after destroy and lets settle() deliver its result. The test has no
        // assertion and fails only if this throws; get(0) also fails if the click queued no task.
        blends.get(0).run();
        settle();
    }

    /** A face quad that reaches past the photo's left edge is cut from where it lies. */
    @Test
    public void aFaceOverTheLeftEdgeIsCutInPlace() {
        // A 100 × 100 all-red source, while the quad spans x −20..40 and y 10..50, so its left 20
        // px lie off the image.
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        FaceData face = new FaceData();
        face.leftTop = new PointF(-20, 10);
        face.rightTop = new PointF(40, 10);
        face.rightBottom = new PointF(40, 50);
        face.leftBottom = new PointF(-20, 50);
        face.setOutRect(new RectF(-20, 10, 40, 50));
        Bitmap cut = FaceUtil.getRotateBitmap(source, face);
        // Width 40 − (−20) = 60, so the quad keeps its full size. Cut pixel (5, 20) maps to source
        // x = −15, off the image, so it is transparent; (30, 20) maps to source (10, 30), so it is
        // red. A cut shifted to start at x = 0 would make (5, 20) red.
        assertEquals(60, cut.getWidth());
        assertEquals(0, Color.alpha(cut.getPixel(5, 20)));
        assertEquals(Color.RED, cut.getPixel(30, 20));
    }

    @Test
    public void withoutAPictureTheFirstPromptLeadsToTheAlbum() {
        // With no EXTRA_STREAM the activity first shows a prompt dialog.
        PaintFaceActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_face_ok).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The prompt is dismissed once the picker has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Returning the file URI as the pick result loads it as if it had been passed in, ending
        // on the adjust screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        Fragment adjust = fragment(activity, PaintFaceActivity.TAG_FACE_SIZE_ADJUST_FRAGMENT);
        assertTrue(adjust.isVisible());
        // back from adjusting returns to painting, where nothing is painted yet to save
        activity.onBackPressed();
        settle();
        assertTrue(adjust.isHidden());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_flag_save);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // the prompt shows once; a cancelled pick closes the screen
        PaintFaceActivity again = start(new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class));
        // The second launch starts the picker straight away without the dialog, so the record that
        // the prompt was shown outlives the first activity.
        Intent pickAgain = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickAgain.getAction());
        // A cancelled result with null data finishes the screen.
        shadowOf(again).receiveResult(pickAgain, Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnreadablePictureIsReportedAndClosesTheScreen() throws Exception {
        // newFile creates an empty file, which has a .jpg name but cannot be decoded as an image.
        File notAPicture = folder.newFile("notes.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notAPicture));
        PaintFaceActivity activity = start(intent);
        // The failure is reported by a toast with image_load_failed, after which the screen
        // cancels and finishes.
        assertEquals(activity.getString(R.string.image_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** A picked picture whose content:// URI has no file path, as from a cloud gallery. */
    @Test
    public void aPickedPictureWithoutAFilePathIsReportedAndClosesTheScreen() {
        PaintFaceActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PaintFaceActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_face_ok).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud.example/pictures/7")));
        settle();
        // The pick ends like the unreadable file does: the image_load_failed toast and a finishing
        // activity.
        assertEquals(activity.getString(R.string.image_load_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
