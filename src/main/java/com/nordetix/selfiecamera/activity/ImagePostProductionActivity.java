/*
 * Edits one photo before preview: it shows the image with a live filter and an optional lomo
 * vignette, and lets stickers be placed over it. The bitmap comes from PhotographResultKeeper when
 * the intent has the from key. Otherwise it comes from an asynchronous decode of the EXTRA_STREAM
 * Uri, whose outcome arrives as message 2000 or 2001 on mHandler. Two menu fragments are added
 * hidden and shown one at a time by the radio group. Saving filters the bitmap and draws stickers
 * on a worker thread, then keeps the result and opens PreviewActivity.
 */
package com.nordetix.selfiecamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetix.moreapp.util.BitmapDecoder;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.fragment.ImageFilterListFragment;
import com.nordetix.selfiecamera.fragment.StickerFragment;
import com.nordetix.selfiecamera.sticker.StickerView;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.BitmapUtils;
import com.nordetix.selfiecamera.utils.CommonUtils;
import com.nordetix.selfiecamera.utils.FileUtils;
import com.nordetix.selfiecamera.utils.SettingUtils;
import com.nordetix.selfiecamera.utils.ToastUtils;
import com.nordetix.selfiecamera.widget.CommentDialog;
import com.nordetix.selfiecamera.widget.ImageLayout;
import com.nordetix.stickers.fragment.inf.OnStickerSelectedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ImagePostProductionActivity extends BaseActionbarActivity implements RadioGroup.OnCheckedChangeListener,
        ImageFilterListFragment.OnFilterSelectedListener, View.OnClickListener, OnStickerSelectedListener,
        StickerView.OnStickerClickListener {

    public static final String PARAM_KEY_FROM = "from";

    private StickerView mStickerView;

    private ActionBar mActionBar;

    private ImageLayout mImageView;

    private Bitmap mBitmap;

    /**
     * Vignette state shown on screen and toggled by the lomo action; it is copied onto each
     * selected filter and applied temporarily when saving.
     */
    private boolean mIsHasLomo = false;

    /**
     * Filter last applied without error; it starts as the normal filter and is the one used for
     * the saved image.
     */
    private CameraFilter mFilter = CameraFilterFactory.getNormalFilter();

    /**
     * True while a tap on the image has hidden the action bar and the menu.
     */
    private boolean mIsHide = false;

    /**
     * Menu fragment last opened, set by openFuncMenu; hideFuncMenu, showFuncMenu and unlockFilters
     * act on it.
     */
    private Fragment mCurrentFragment;

    /**
     * Index 0 is the filter list and index 1 the sticker fragment; onCheckedChanged and onClick
     * depend on this order.
     */
    private List<Fragment> mMenus = new ArrayList<Fragment>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 2000 carries the decoded bitmap in obj and opens the filter menu. What 2001
            // reports a failure, and onBackPressed then finishes the activity. The waiting dialog
            // is dismissed for either message.
            switch (msg.what) {
            case 2000:
                mBitmap = (Bitmap) msg.obj;
                initViews(R.id.rb_filter);
                break;

            case 2001:
                ToastUtils.showToast(getApplicationContext(), R.string.image_load_failed, Toast.LENGTH_SHORT);
                onBackPressed();
                break;
            }
            dismissWaitingDialog();
        }
    };

    private File mTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_post_producation);
        mActionBar = initActionbar(R.string.page_image_post_producation);
        mMenus.add(ImageFilterListFragment.getInstance());
        mMenus.add(new StickerFragment());
        // Menus are added before the image data loads, because initViews opens one of them.
        addMenus();
        initImageView();
        initData();
    }

    private void addMenus() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment menu : mMenus) {
            // Every menu starts hidden; openFuncMenu later shows exactly one.
            transaction.add(R.id.func_menu_content, menu).hide(menu);
        }
        transaction.commitAllowingStateLoss();
    }

    private void initImageView() {
        mImageView = (ImageLayout) findViewById(R.id.image_layout);
        mStickerView = mImageView.getStickerView();
        mStickerView.setOnStickerClickListener(this);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = Constants.SCREEN_WIDTH;
        // Height is width times 1.3333, a 3:4 frame; a 1080-pixel screen width gives (int) 1439.96
        // = 1439.
        params.height = (int) (Constants.SCREEN_WIDTH * 1.3333f);
        mImageView.setLayoutParams(params);
        mImageView.setOnClickListener(this);
    }

    private void addSticker(Bitmap stickerBitmap) {
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(stickerBitmap);
        // The sticker gets its bitmap's own size, and the screen width is passed for both of the
        // last two arguments.
        mStickerView.addSticker(iv, stickerBitmap.getWidth(), stickerBitmap.getHeight(), Constants.SCREEN_WIDTH,
                Constants.SCREEN_WIDTH);
    }

    private void initData() {
        mTempFile = FileUtils.getTempFile();
        try {
            // A failure to create the temp file is only logged, and decoding still goes ahead with
            // its path.
            CommonUtils.createFile(mTempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the key's presence matters. With it, the kept bitmap is used at once and the
        // sticker menu opens. Without it, a waiting dialog shows until mHandler receives the
        // decode result, sized to the long target dimension on both axes.
        if (getIntent().getExtras().containsKey(PARAM_KEY_FROM)) {
            mBitmap = PhotographResultKeeper.getKeptBitmap();
            initViews(R.id.rb_sticker);
        } else {
            showWaitingDialog();
            new BitmapDecoder(this, mHandler, 2000, 2001)
                    .decoderBitmapFromUriAsync(imageUri, mTempFile.getPath(),
                            Constants.TARGET_DIMENSION_LONG, Constants.TARGET_DIMENSION_LONG);
        }
    }

    private void initViews(int checkedButtonId) {
        RadioGroup rgFuncs = (RadioGroup) findViewById(R.id.rg_funcs);
        // The button is checked before the listener is attached, so this check does not reach
        // onCheckedChanged or log an event; performClick at the end opens the menu through onClick
        // instead.
        rgFuncs.check(checkedButtonId);
        rgFuncs.setOnCheckedChangeListener(this);
        findViewById(R.id.rb_sticker).setOnClickListener(this);
        findViewById(R.id.rb_filter).setOnClickListener(this);
        try {
            // Errors while applying the bitmap or filter are only logged, and the menu still
            // opens.
            mImageView.setBitmap(mBitmap);
            mImageView.setFilter(mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(checkedButtonId).performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment menuFragment = null;
        // Unknown ids leave menuFragment null, so no menu changes.
        switch (checkedId) {
        case R.id.rb_filter:
            menuFragment = mMenus.get(0);
            EventUtil.EditPage.filter();
            break;
        case R.id.rb_sticker:
            menuFragment = mMenus.get(1);
            EventUtil.EditPage.sticker();
            break;
        }
        if (menuFragment != null) {
            openFuncMenu(menuFragment);
        }
    }

    private void openFuncMenu(Fragment f) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A single transaction shows the chosen menu and hides every other one.
        for (Fragment menu : mMenus) {
            if (f == menu) {
                transaction.show(menu);
            } else {
                transaction.hide(menu);
            }
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = f;

        // Opening a menu also restores the action bar and clears mIsHide, so the next tap on the
        // image hides both again.
        if (!mActionBar.isShowing()) {
            mActionBar.show();
            mIsHide = false;
        }
    }

    @Override
    public void onClose(int fragmentId) {
    }

    @Override
    public void onFilterSelected(CameraFilter filter) {
        // The new filter takes the on-screen vignette state before it is applied.
        filter.setLomoEnable(mIsHasLomo);
        try {
            mImageView.setFilter(filter);
            mImageView.setLomoEnable(mIsHasLomo);
            // mFilter changes only after both calls succeed, so a filter that throws leaves the
            // previous one in use for saving.
            mFilter = filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_post_production, menu);
        MenuItem item = menu.findItem(R.id.action_lomo);
        // The icon reflects mIsHasLomo at the time the menu is built.
        setLomoItemIcon(item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        EventUtil.EditPage.back();
        // Always cancels and finishes, without calling super.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_confirm) {
            // A filter that needs unlocking shows the comment dialog instead of saving. Button 1
            // calls score and unlocks filters, and any button dismisses the dialog. The image is
            // saved only on a later confirm. The save event is logged in both branches.
            if (CameraFilterFactory.isNeedShowUnLockDialog(mFilter)) {
                CommentDialog.OnCommentDialogButtonClickListener listener = new CommentDialog.OnCommentDialogButtonClickListener() {
                    @Override
                    public void onCommentButtonClicked(int which, CommentDialog commentDialog) {
                        switch (which) {
                        case 1:
                            SettingUtils.score(ImagePostProductionActivity.this);
                            unlockFilters();
                            break;
                        }
                        commentDialog.dismiss();
                    }
                };
                SettingUtils.showCommentDialog(this, listener);
            } else {
                saveImage();
            }
            EventUtil.EditPage.save();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_lomo) {
            onLomoChanged(item);
            EventUtil.EditPage.vignetteButton();
        }
        return super.onOptionsItemSelected(item);
    };

    protected void unlockFilters() {
        // Acts only while the filter list is the open menu.
        if (mCurrentFragment instanceof ImageFilterListFragment) {
            ((ImageFilterListFragment) mCurrentFragment).onFilterUnLocked();
        }
    }

    private void onLomoChanged(MenuItem lomoItem) {
        // Flipping the flag updates the icon and the preview; mFilter's own flag is left for
        // getFinalBitmap to set.
        mIsHasLomo = !mIsHasLomo;
        setLomoItemIcon(lomoItem);

        if (mImageView != null) {
            mImageView.setLomoEnable(mIsHasLomo);
        }
    }

    private void setLomoItemIcon(MenuItem lomoItem) {
        lomoItem.setIcon(mIsHasLomo ? R.drawable.ic_lomo_on_image_post_production
                : R.drawable.ic_lomo_off_image_post_production);
    }

    private void saveImage() {

        // The sticker selection is cleared before the sticker view is drawn into the result.
        mStickerView.clearSelected();
        Thread thread = new Thread() {

            public void run() {
                Runnable resultTask = null;
                try {
                    // Filtering runs on this worker thread; only the sticker drawing is sent to
                    // the UI thread.
                    final Bitmap result = getFinalBitmap();
                    final Canvas canvas = new Canvas(result);
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Stickers are drawn on the UI thread; wait until they are done
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Scales from view size to bitmap size: a 1440x1920 result over a
                            // 1080x1440 view gives 1.3333 on both axes. The x factor uses the
                            // measured width, the y factor the laid-out height.
                            canvas.scale((float) canvas.getWidth() / mStickerView.getMeasuredWidth(),
                                    (float) canvas.getHeight() / mStickerView.getHeight(), 0, 0);
                            mStickerView.draw(canvas);
                            latch.countDown();
                        }
                    });
                    // Blocks until the UI thread has drawn the stickers, so the watermark and the
                    // keeper see the finished image.
                    latch.await();
                    // Detaches the canvas from the result before the bitmap is watermarked and
                    // stored.
                    canvas.setBitmap(null); 
                    BitmapUtils.addWatermark(ImagePostProductionActivity.this, result);

                    // The same result is kept as both the full and the preview bitmap, with null
                    // data for a single shot.
                    PhotographResultKeeper.keepData(null, PhotographResultKeeper.TYPE_SINGLE);
                    PhotographResultKeeper.keepBitmap(result);
                    PhotographResultKeeper.keepPreviewBitmap(result);
                    resultTask = new Runnable() {

                        @Override
                        public void run() {
                            // Passes the height-to-width ratio, for example 1920/1440 = 1.333.
                            PreviewActivity.startForSingle(ImagePostProductionActivity.this,
                                    (float) result.getHeight() / result.getWidth());
                            dismissWaitingDialog();
                        }

                    };
                } catch (Exception e) {
                    e.printStackTrace();
                    resultTask = new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showToast(getApplicationContext(), R.string.image_create_failed,
                                    Toast.LENGTH_SHORT);
                            dismissWaitingDialog();
                        }

                    };

                }

                // Either outcome runs on the main thread through mHandler, and each one dismisses
                // the waiting dialog.
                mHandler.post(resultTask);
            }

        };
        // The dialog is shown before the thread starts, so it is already up when either result
        // task dismisses it.
        showWaitingDialog();
        thread.start();
    }

    private Bitmap getFinalBitmap() throws Exception {
        // The filter's own lomo flag is swapped for the on-screen state only for this render and
        // then restored.
        boolean isLomoEnableCache = mFilter.isLomoEnable();
        mFilter.setLomoEnable(mIsHasLomo);
        Bitmap result = mFilter.getOpenGLFilter(this).filterBitmap(this, mBitmap, false);
        mFilter.setLomoEnable(isLomoEnableCache);
        return result;
    }

 
    @Override
    protected void onStart() {
        super.onStart();
        if (mImageView != null) {
            try {
                // Start errors are logged and ignored.
                mImageView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mImageView != null) {
            mImageView.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_layout:
            // Each tap on the image toggles the action bar and the current menu together.
            mIsHide = !mIsHide;
            if (mIsHide) {
                mActionBar.hide();
                hideFuncMenu();
            } else {
                mActionBar.show();
                showFuncMenu();
            }
            break;
        case R.id.rb_filter:
            // Clicking a radio button opens its menu even when it is already checked, a case in
            // which onCheckedChanged does not fire.
            openFuncMenu(mMenus.get(0));
            break;
        case R.id.rb_sticker:
            openFuncMenu(mMenus.get(1));
            break;
        }
    }

    private void hideFuncMenu() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding uses only an exit animation; showFuncMenu uses only an enter animation.
        transaction.setCustomAnimations(0, R.anim.anim_edit_menu_hide);
        transaction.hide(mCurrentFragment).commitAllowingStateLoss();
    }

    private void showFuncMenu() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_edit_menu_show, 0);
        transaction.show(mCurrentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onStickerSelected(String stickerPath) {
        // Ten stickers is the cap: at ten, a toast shows the limit and nothing is added.
        if (mStickerView.getStickerCount() == 10) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.sticker_count_max, 10), Toast.LENGTH_SHORT);
        } else {
            Bitmap stickerBitmap = BitmapFactory.decodeFile(stickerPath);
            // A path that fails to decode is ignored without a message.
            if (stickerBitmap != null) {
                addSticker(stickerBitmap);
            }
        }
    }

    @Override
    public void onStickerSelected(StickerView.ViewImage stickerView) {
    }

    @Override
    public void onStickerDoubleClick(StickerView.ViewImage stickerView) {
    }

    @Override
    public void onStickerDeletePressed(StickerView.ViewImage stickerView) {
        mStickerView.deleteSticker(stickerView);
    }
}
