/*
 * Tests InstagramSendActivity against a synthetic photo that is kept in PhotographResultKeeper
 * before the activity is built: a 400x300 bitmap, red on its left half and blue on its right. The
 * main looper is drained after setup, so work the activity posted while starting has run before
 * any test reads its views. One test toggles tag check boxes, taps confirm and polls for the
 * started send intent, then checks its caption, the clipboard and the decoded square image by
 * sampling pixels. The other taps the background menu item once per mode and samples both the
 * item's icon and the image view's background.
 */
package com.nordetix.selfiecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramSendActivityTest {
    private InstagramSendActivity activity;

    /** The kept photo: 400x300, red on the left and blue on the right. */
    @Before
    public void setUp() {
        // The canvas clip limits drawColor to x 200 to 399, so only the right half turns blue; the
        // tests tell the sharp picture from its blurred background by this split.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        // Kept before buildActivity so the photo is in place when the activity is created and set
        // up.
        PhotographResultKeeper.keepBitmap(picture);
        activity = Robolectric.buildActivity(InstagramSendActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flattens the tag grid: linear_tags holds rows and each row holds check boxes, returned row
     * by row. A child of another type fails the cast with ClassCastException.
     */
    private List<CheckBox> tags() {
        List<CheckBox> tags = new ArrayList<CheckBox>();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.linear_tags);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tags.add((CheckBox) row.getChildAt(j));
            }
        }
        return tags;
    }

    /** The caption holds tag_start and the checked tags in the order they were checked. */
    @Test
    public void sendsASquareJpegWithTheCaptionToInstagram() throws Exception {
        List<CheckBox> tags = tags();
        // Every string of the tags array must have produced exactly one box.
        assertEquals(activity.getResources().getStringArray(R.array.tags).length, tags.size());
        for (CheckBox tag : tags) {
            String text = tag.getText().toString();
            // Only #selfie and #selfiecamera start checked; the tag text is the failure message,
            // so a failure names the box.
            assertEquals(text, text.equals("#selfie") || text.equals("#selfiecamera"), tag.isChecked());
            // Clicking unchecks #selfie and checks #me, which leaves #selfiecamera and then #me in
            // the expected caption.
            if (text.equals("#selfie") || text.equals("#me")) {
                tag.performClick();
            }
        }

        shadowOf(activity).clickMenuItem(R.id.action_confirm);
        Intent send = null;
        // The send intent comes after work off the main thread, so the loop sleeps 10 ms, drains
        // the looper and polls for up to 20 s; on timeout send stays null and assertNotNull fails.
        long end = System.currentTimeMillis() + 20000;
        while (send == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            send = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        String caption = activity.getString(R.string.tag_start) + "#selfiecamera#me";
        assertEquals(caption, send.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(caption, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The stream extra is a file Uri, so decoding its path reads back the image that was
        // written.
        Bitmap sent = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(1600, sent.getWidth());
        assertEquals(1600, sent.getHeight());
        // the picture fills the width in the middle; above it the blurred picture mixes red and blue
        // where the halves meet, and is red at the left
        assertColor(0xff0000, sent.getPixel(100, 800));
        assertColor(0x0000ff, sent.getPixel(1500, 800));
        // At (800, 100) the sharp picture is absent; both channels above 60 show that the blur has
        // mixed the two halves.
        int mixed = sent.getPixel(800, 100);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 60 && Color.blue(mixed) > 60);
        assertColor(0xff0000, sent.getPixel(20, 100));
    }

    /**
     * Each tap shows the next background and its icon: pixelation keeps hard blocks where the
     * blurs mix red and blue at the top middle.
     */
    @Test
    public void cyclesTheSixBackgroundsWithTheirIcons() {
        // by mode: double blur, blur, pixelation, white frame (over the blur), white, black
        int[] icons = { 0x1565c0, 0x90caf9, 0x9c27b0, 0x009688, 0xffffff, 0x000000 };
        // 1 only marks the modes checked by channel thresholds; it cannot equal the opaque colours
        // stored beside it.
        int mixed = 1;
        int[] tops = { mixed, mixed, Color.BLUE, mixed, Color.WHITE, Color.BLACK };
        ImageView image = (ImageView) activity.findViewById(R.id.iv_image);
        ActionMenuItemView item = (ActionMenuItemView) activity.findViewById(R.id.action_background);
        // Tap n is expected to show the mode listed at n, wrapping from 5 back to 0 and 1; icons
        // and tops are looked up by mode, not by tap.
        for (int mode : new int[] { 2, 3, 4, 5, 0, 1 }) {
            shadowOf(activity).clickMenuItem(R.id.action_background);
            Bitmap icon = ((BitmapDrawable) item.getItemData().getIcon()).getBitmap();
            // Masking with 0xffffff drops alpha, so only the RGB at the icon's point (24, 24) is
            // compared.
            assertEquals("mode " + mode, icons[mode], icon.getPixel(24, 24) & 0xffffff);
            Bitmap background = ((BitmapDrawable) image.getBackground()).getBitmap();
            // Sampled 5 px below the top at mid-width, where the blurred red and blue halves meet.
            int top = background.getPixel(background.getWidth() / 2, 5);
            if (tops[mode] == mixed) {
                assertTrue("mode " + mode, Color.red(top) > 60 && Color.blue(top) > 60);
            } else {
                assertEquals("mode " + mode, tops[mode], top);
            }
        }
    }

    /**
     * Each channel may differ by at most 39; for example, a pixel 0xffe81010 against 0xff0000
     * differs by 23, 16 and 16 and passes.
     */
    private static void assertColor(int rgb, int pixel) {
        int[] want = { Color.red(rgb | 0xff000000), Color.green(rgb | 0xff000000), Color.blue(rgb | 0xff000000) };
        int[] got = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
        for (int i = 0; i < 3; i++) {
            assertTrue(Integer.toHexString(pixel), Math.abs(want[i] - got[i]) < 40);
        }
    }
}
