/*
 * Robolectric tests of the photo editor ImagePostProductionActivity on a 360x640dp xxhdpi screen,
 * 1080 px wide. setUp writes two one-colour PNGs at the paths of category -27's sticker URLs and
 * serves the temporary folder through ContentServer, so the image loader fetches known art. The
 * helpers advance the main looper, poll a condition until it holds, click list items, find views
 * in the menu fragments and replay drags on the StickerView. The tests check the chosen filter and
 * stickers, the comment dialog before the first save, the saved bitmap, the sticker limit and a
 * picture that cannot be read.
 */
package com.nordetix.selfiecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.SelfieCameraPackagedStickers;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.sticker.StickerView;
import com.nordetix.selfiecamera.widget.CommentDialog;
import com.nordetix.selfiecamera.widget.ImageLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImagePostProductionActivityTest {
	/**
	 * Colours of the photo and of the two sticker images; the tests read pixels back and compare
	 * them with these.
	 */
	private static final int PHOTO = Color.GREEN, BLUE = Color.BLUE, RED = Color.RED;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ContentServer server;
	private ImagePostProductionActivity activity;

	@Before
	public void setUp() throws IOException {
		// Category -27's first two URLs get a 100x100 blue and a 200x100 red image, written at the
		// URLs' paths under the folder so that ContentServer serves them for those URLs.
		String[] urls = SelfieCameraPackagedStickers.getStickerById(-27);
		png(new File(folder.getRoot(), Uri.parse(urls[0]).getPath()), 100, 100, BLUE);
		png(new File(folder.getRoot(), Uri.parse(urls[1]).getPath()), 200, 100, RED);
		server = ContentServer.start(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static File png(File file, int w, int h, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void idle() {
		// Runs the main-looper tasks due within the next 500 ms of simulated time, so posted work
		// and short delays finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static <T> T await(Callable<T> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T result;
		// Polls for up to 20 s of real time because loading runs on other threads; the looper is
		// idled between tries so that results posted back to the main thread are delivered. A null
		// or FALSE result means not yet, and any other value is returned.
		while ((result = done.call()) == null || Boolean.FALSE.equals(result)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
		return result;
	}

	private ImagePostProductionActivity open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(ImagePostProductionActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void click(RecyclerView list, int position) {
		list.scrollToPosition(position);
		idle();
		// The scroll lets the list bind a holder for the position first;
		// findViewHolderForAdapterPosition gives null for an item that is not laid out.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	/**
	 * index is the fragment's position in the fragment manager: in these tests 0 is the filter
	 * menu and 1 the sticker menu.
	 */
	private View menu(int index, int id) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return fragments.get(index).getView().findViewById(id);
	}

	/** Whether the view shows a picture of about that file's colour in its middle (RGB_565 keeps 5-6 bits). */
	private static boolean shows(ImageView view, String file) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap(), art = BitmapFactory.decodeFile(file);
		int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		int a = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(a)) + Math.abs(Color.green(c) - Color.green(a))
				+ Math.abs(Color.blue(c) - Color.blue(a)) < 24;
	}

	private void touch(StickerView view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Up to ten evenly spaced moves, 20 ms apart; a press and release at one point sends no
		// move, so it acts as a tap.
		for (int step = 1; step <= 10 && (x0 != x1 || y0 != y1); step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	@Test
	public void editsASentPhotoWithALockedFilterAndStickers() throws Exception {
		File photo = png(folder.newFile("photo.png"), 600, 800, PHOTO);
		open(new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		final ImageLayout imageLayout = (ImageLayout) activity.findViewById(R.id.image_layout);
		await(() -> ((ImageView) imageLayout.getChildAt(0)).getDrawable());

		// a locked filter, chosen in the filter menu that the editor opens on
		List<FilterCategory> categories = CameraFilterFactory.getImageCategories();
		int cate = 0, index = -1;
		// Finds the first category holding a locked filter; the outer loop steps cate once past
		// the found category, hence cate - 1 below. If no category has one, get throws and the
		// test fails.
		for (; index < 0; cate++) {
			List<CameraFilter> filters = categories.get(cate).getFilters();
			for (int i = 0; i < filters.size() && index < 0; i++) {
				index = CameraFilterFactory.isLockedFilter(filters.get(i)) ? i : -1;
			}
		}
		click((RecyclerView) menu(0, R.id.rcv_cates), cate - 1);
		// The filter sits at list position index + 1, one place after its index within the
		// category.
		click((RecyclerView) menu(0, R.id.rcv_filters), index + 1);

		// two stickers of the first packaged category, fetched from the HTTP stand-in
		activity.findViewById(R.id.rb_sticker).performClick();
		idle();
		click((RecyclerView) menu(1, R.id.rcv_cates), 0);
		final String[] urls = SelfieCameraPackagedStickers.getStickerById(-27);
		// Both images must be in the disk cache before the items are clicked, so that the chosen
		// stickers have their art.
		await(() -> ImageLoader.getInstance().getDiskCache().get(urls[1]).exists()
				&& ImageLoader.getInstance().getDiskCache().get(urls[0]).exists());
		RecyclerView stickers = (RecyclerView) menu(1, R.id.rcv_stickers);
		click(stickers, 1);
		click(stickers, 2);
		StickerView stickerView = imageLayout.getStickerView();
		assertEquals(2, stickerView.getStickerCount());

		// the red one (on top, 200x100 in the middle) is moved, the blue one (100x100) is deleted
		// with its handle on its top-left corner
		touch(stickerView, 540, 720, 840, 1020);
		// A tap at (453, 633), derived from the blue sticker's top-left corner at (490, 670),
		// removes that sticker.
		touch(stickerView, 490 - 37, 670 - 37, 490 - 37, 670 - 37);
		assertEquals(1, stickerView.getStickerCount());

		// The first confirm opens the CommentDialog instead of saving, and no activity is started
		// yet.
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((CommentDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ApplicationPreference.isCommented());
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		// await polls until the save has started PreviewActivity.
		Intent preview = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		Bitmap result = PhotographResultKeeper.getKeptBitmap();
		assertEquals(600, result.getWidth());
		// The result keeps the photo's 600 px width while the screen is 1080 px wide, so screen
		// points scale by 600/1080: the drag's end point (840, 1020) maps to (466, 566), and the
		// old centre (540, 720) maps to (300, 400), where only the photo remains.
		float scale = 600f / 1080;
		assertEquals(RED, result.getPixel((int) (840 * scale), (int) (1020 * scale)));
		assertEquals(PHOTO, result.getPixel((int) (540 * scale), (int) (720 * scale)));
	}

	@Test
	public void takesTheKeptPhotoAndAtMostTenStickers() throws Exception {
		Bitmap kept = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// A kept bitmap and a PARAM_KEY_FROM extra open the editor with no sent photo, on the
		// sticker menu.
		PhotographResultKeeper.keepBitmap(kept);
		open(new Intent().putExtra(ImagePostProductionActivity.PARAM_KEY_FROM, "x"));
		assertTrue(menu(1, R.id.rcv_cates).isShown());
		String sticker = png(folder.newFile("sticker.png"), 50, 50, BLUE).getPath();
		// Eleven selections against a limit of ten: the last one is refused with a toast that
		// names the limit.
		for (int i = 0; i < 11; i++) {
			activity.onStickerSelected(sticker);
		}
		StickerView stickerView = ((ImageLayout) activity.findViewById(R.id.image_layout)).getStickerView();
		assertEquals(10, stickerView.getStickerCount());
		assertEquals(activity.getString(R.string.sticker_count_max, 10), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPictureThatCannotBeReadClosesTheEditor() throws Exception {
		// newFile makes an empty file, which cannot be decoded as a picture.
		File bad = folder.newFile("bad.jpg");
		open(new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bad)));
		await(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.image_load_failed), ShadowToast.getTextOfLatestToast());
	}

	/** The result screen's Edit opens the sticker tab; its art comes from stubs/content, as at the start. */
	@Test
	public void theStickerTabLoadsTheServedArtAndATapPutsAStickerOnThePhoto() throws Exception {
		// This test uses the art under stubs/content, so the server from setUp is replaced;
		// tearDown stops the new one.
		server.stop();
		server = ContentServer.start(new File("stubs/content"));
		PhotographResultKeeper.keepBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
		open(new Intent().putExtra(ImagePostProductionActivity.PARAM_KEY_FROM, PreviewActivity.class.getName()));
		RecyclerView cates = (RecyclerView) menu(1, R.id.rcv_cates);
		assertTrue(cates.isShown());
		// the second category, -28 (the other tests serve their own art under -27's URLs): its icon
		// is the served one, not the loading placeholder
		ImageView icon = (ImageView) cates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon);
		await(() -> shows(icon, "stubs/content/sticker/28/icon.png"));

		click(cates, 1);
		RecyclerView stickers = (RecyclerView) menu(1, R.id.rcv_stickers);
		await(() -> shows((ImageView) stickers.findViewHolderForAdapterPosition(1).itemView
				.findViewById(R.id.iv_preview), "stubs/content/sticker/28/01.png"));
		click(stickers, 1);
		assertEquals(1, ((ImageLayout) activity.findViewById(R.id.image_layout)).getStickerView().getStickerCount());
	}
}
