package com.nordetix.selfiecamera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.activity.ImagePostProductionActivity;
import com.nordetix.selfiecamera.activity.PreviewActivity;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.widget.ImageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StickerFragmentTest {

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	/** Whether the view shows a picture of about that colour in its middle (RGB_565 keeps 5-6 bits). */
	private static boolean shows(ImageView view, int color) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
				+ Math.abs(Color.blue(c) - Color.blue(color)) < 24;
	}

	private static int middle(String file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The result screen's Edit opens the sticker tab; its art comes from stubs/content. */
	@Test
	public void stickerTabLoadsTheServedArtAndATapPutsAStickerOnThePhoto() throws Exception {
		ContentServer server = ContentServer.start(new File("stubs/content"));
		try {
			PhotographResultKeeper.keepBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
			Intent edit = new Intent().putExtra(ImagePostProductionActivity.PARAM_KEY_FROM, PreviewActivity.class.getName());
			ImagePostProductionActivity activity = Robolectric.buildActivity(ImagePostProductionActivity.class, edit)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
			RecyclerView cates = (RecyclerView) tab.findViewById(R.id.rcv_cates);
			assertTrue(cates.isShown());
			// the second category is -28 (ImagePostProductionActivityTest serves its own art for -27);
			// its icon is the served one, not the loading placeholder
			final ImageView icon = (ImageView) cates.findViewHolderForAdapterPosition(1).itemView
					.findViewById(R.id.iv_icon);
			final int iconColor = middle("stubs/content/sticker/28/icon.png");
			await(() -> shows(icon, iconColor));

			cates.findViewHolderForAdapterPosition(1).itemView.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final RecyclerView stickers = (RecyclerView) tab.findViewById(R.id.rcv_stickers);
			final int stickerColor = middle("stubs/content/sticker/28/01.png");
			await(() -> shows((ImageView) stickers.findViewHolderForAdapterPosition(1).itemView
					.findViewById(R.id.iv_preview), stickerColor));
			stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
			assertEquals(1, ((ImageLayout) activity.findViewById(R.id.image_layout)).getStickerView().getStickerCount());
		} finally {
			server.stop();
		}
	}
}
