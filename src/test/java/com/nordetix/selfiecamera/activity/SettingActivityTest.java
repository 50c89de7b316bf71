/*
 * Exercises the entries of SettingActivity under Robolectric and follows each one into the screen
 * or preference it drives: save path and auto save into PreviewActivity, the watermark into
 * BitmapUtils.addWatermark, rate us into filter unlocking, the share and feedback intents, and the
 * browser and guide screens. setUp builds one fully started SettingActivity per test. The click
 * helper taps a view and returns the next activity start the shadow recorded, or null when nothing
 * started.
 */
package com.nordetix.selfiecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.utils.BitmapUtils;
import com.nordetix.selfiecamera.utils.SettingUtils;
import com.nordetix.selfiecamera.widget.CommentDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so that browserAloneOpensTheCameraOnBack can destroy the settings screen and leave the
     * browser alone.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each recorded start
        // is seen once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The result screen saves by itself into the folder that the settings name. */
    @Test
    public void autoSaveAndSavePathReachTheResultScreen() throws Exception {
        File album = folder.newFolder("album");
        click(R.id.tv_save_path);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(album.getPath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the button, so the preference is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(album, ApplicationPreference.getSavePath());
        // Auto save is off by default, and one tap on the checkbox turns it on.
        assertFalse(ApplicationPreference.isAutoSave());
        click(R.id.cb_auto_save);
        assertTrue(ApplicationPreference.isAutoSave());

        Bitmap edited = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The keeper gets the same state the editor leaves behind: null camera data, plus one
        // bitmap kept as both result and preview.
        PhotographResultKeeper.keepData(null, PhotographResultKeeper.TYPE_SINGLE);
        PhotographResultKeeper.keepBitmap(edited);
        PhotographResultKeeper.keepPreviewBitmap(edited);
        Intent result = new Intent(activity, PreviewActivity.class)
                .putExtra(PreviewActivity.PARAM_KEY_FROM, ImagePostProductionActivity.class.getName())
                .putExtra(PreviewActivity.PARAM_KEY_PHOTO_RATIO, 1.3333F);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, result).setup().get();
        // With auto save on, the save button is already disabled when the screen has just started.
        assertFalse(preview.findViewById(R.id.frame_save).isEnabled());
        // Waits up to 20 seconds for the first file in the chosen folder, idling the main looper
        // each round so the save can finish.
        long end = System.currentTimeMillis() + 20000;
        while (album.list().length == 0) {
            assertTrue("not saved", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void togglesTheWatermarkOfSavedPhotos() {
        // The watermark preference holds a string key that the checkbox switches between two
        // values.
        assertEquals("watermark_default", ApplicationPreference.getWatermark());
        click(R.id.cb_watermark);
        assertEquals("watermark_none", ApplicationPreference.getWatermark());
        // With no watermark the corner pixel stays black; with the default one, something is drawn
        // over it.
        assertEquals(Color.BLACK, watermarkedCorner());
        click(R.id.cb_watermark);
        assertEquals("watermark_default", ApplicationPreference.getWatermark());
        assertTrue(Color.BLACK != watermarkedCorner());
    }

    /** The bottom-right corner of a black photo after the saving pipeline's watermark step. */
    private int watermarkedCorner() {
        // 500x500 black, sampled at (480,480), 20 px in from the right and bottom edges, where the
        // corner mark is checked.
        Bitmap photo = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        BitmapUtils.addWatermark(activity, photo);
        return photo.getPixel(480, 480);
    }

    @Test
    public void rateUsOpensTheStoreAndUnlocksTheFilters() {
        CameraFilter locked = null;
        // The loop keeps overwriting, so locked ends up as the last locked filter in list order,
        // or null if there is none.
        for (CameraFilter f : CameraFilterFactory.getAllFilters()) {
            if (CameraFilterFactory.isLockedFilter(f)) {
                locked = f;
            }
        }
        assertTrue(CameraFilterFactory.isNeedShowUnLockDialog(locked));
        Intent store = click(R.id.tv_rate_us);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent points at this app's own package through a market details URI.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Opening the store is enough to drop the need for the unlock dialog on a locked filter.
        assertFalse(CameraFilterFactory.isNeedShowUnLockDialog(locked));
    }

    /** The rate-to-unlock dialog reports rate as 1 and later as 0. */
    @Test
    public void commentDialogReportsWhichButton() {
        final List<Integer> which = new ArrayList<Integer>();
        SettingUtils.showCommentDialog(activity, new CommentDialog.OnCommentDialogButtonClickListener() {
            @Override
            public void onCommentButtonClicked(int w, CommentDialog d) {
                which.add(w);
                d.dismiss();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener dismissed the dialog after the first click, so it is shown again before the
        // negative button can be pressed.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 0), which);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheSharePicture() throws Exception {
        // Deleting the file first shows that the tap writes the share picture anew.
        Constants.SHARE_IMAGE_FILE.delete();
        Intent send = click(R.id.tv_share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The target package comes from the share_app string resource, not from a constant.
        assertEquals(activity.getString(R.string.share_app), send.getPackage());
        assertEquals("Take better selfies with Selfie Camera: http://share.example/app",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(Constants.SHARE_IMAGE_FILE), send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] jpeg = Files.readAllBytes(Constants.SHARE_IMAGE_FILE.toPath());
        // The file starts with FF D8, the JPEG start-of-image marker, so a real JPEG was written.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void feedbackMailsTheDeviceFacts() {
        Intent mail = click(R.id.tv_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mailto address is the scheme-specific part and comes from the feedback_email
        // resource.
        assertEquals(activity.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertEquals("Selfie Camera  Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body begins with "1,", which is followed by the device facts.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("1,"));
    }

    @Test
    public void hintsOpensTheBrowserWithItsUrlAndTitle() {
        Intent page = click(R.id.tv_hints);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(activity.getString(R.string.hints), browser.getSupportActionBar().getTitle());
        // The WebView is checked as the first child of the content frame, without a layout id.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.url_hints), shadowOf(web).getLastLoadedUrl());
        // not the only activity: back only closes the page
        browser.onBackPressed();
        // When another activity is below it, back only finishes the browser and starts nothing.
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserAloneOpensTheCameraOnBack() {
        // Destroying the settings screen leaves the browser as the only activity, which changes
        // what back does.
        controller.pause().stop().destroy();
        Intent intent = new Intent().putExtra("website_url", "http://privacy.example/policy/privacy.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Only a URL is passed, yet the title resolves to the privacy policy string.
        assertEquals(activity.getString(R.string.privacy_policy), browser.getSupportActionBar().getTitle());
        browser.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageOpensTheGuideWithSevenPages() {
        Intent guide = click(R.id.tv_usage);
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        // Jumps to the last page without animation; idling lets the pager create the pages around
        // it.
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> shown = new ArrayList<Integer>();
        // Only pages near the current one are attached, so the colour is searched among the
        // children present rather than at a fixed index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            shown.add(((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
        }
        assertTrue(shown.contains(0xFF8E24AA)); // setting_guide_7
    }
}
