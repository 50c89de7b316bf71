package com.nordetix.selfiecamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.filter.opengl.renderer.RCSurfaceTextureFilterRender;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.CameraInf;
import com.nordetix.selfiecamera.bean.PanePhotoCache;
import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;
import com.nordetix.selfiecamera.bean.PhotographInfo;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.fragment.FilterListFragment;
import com.nordetix.selfiecamera.fragment.MainMenuFragment;
import com.nordetix.selfiecamera.fragment.MoreFragment;
import com.nordetix.selfiecamera.fragment.RatioListFragment;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;
import com.nordetix.selfiecamera.utils.SecondCountDown;
import com.nordetix.selfiecamera.utils.SettingUtils;
import com.nordetix.selfiecamera.utils.ToastUtils;
import com.nordetix.selfiecamera.widget.CameraLayout;
import com.nordetix.selfiecamera.widget.CommentDialog;

/**
 * The camera screen and the app's start: the live preview with the main menu below it, and the
 * filter, ratio and more panels opened in place of the menu. A tap on the preview shoots one
 * photo, or with a multi-pane layout one photo per pane, and the result goes to PreviewActivity.
 */
public class MainActivity extends FragmentActivity implements MainMenuFragment.OnMainMenuClickedListener,
        RatioListFragment.onRatioSelectedListener, MoreFragment.OnMoreSettingClickListener,
        CameraLayout.OnPhotographListener, CameraLayout.OnCameraChangedListener,
        CameraInf.OnCameraOperationFailedListener {
    private static final int REQUEST_CODE_MULTI = 100;
    private static final int REQUEST_CODE_ALBUM = 101;
    private static final String TAG_MENU = "main_menu";
    private static final String TAG_PANEL = "panel";

    private CameraLayout mCameraLayout;
    private TextView mTvCountDown;
    private MainMenuFragment mMainMenuFragment;
    private Fragment mPanel;
    /**
     * The photos of the chosen multi-pane layout; null while single photos are taken.
     */
    private PanePhotoCache mPaneCache;
    private SecondCountDown mCountDown;
    /**
     * From the tap until the photo is handed on; taps in between are ignored.
     */
    private boolean mIsPhotographing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
        mCameraLayout = (CameraLayout) findViewById(R.id.camera_layout);
        mCameraLayout.setOnPhotographListener(this);
        mCameraLayout.setOnCameraChangedListener(this);
        mCameraLayout.setOnCameraOperationFailedListener(this);
        mCameraLayout.setCameraId(ApplicationPreference.getCameraId());
        mCameraLayout.setFlashLightMode(ApplicationPreference.getFlashLightMode());
        mCameraLayout.setLomoEnable(ApplicationPreference.isLomoEnable());
        // no setting turns the filters' shadow off, so it stays as each filter has it
        mCameraLayout.setShadowEnable(true);
        mCameraLayout.replaceFilter(CameraFilterFactory.getCurrentFilter());

        if (savedInstanceState == null) {
            mMainMenuFragment = (MainMenuFragment) MainMenuFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.menu_container, mMainMenuFragment, TAG_MENU).commit();
        } else {
            mMainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU);
            mPanel = getSupportFragmentManager().findFragmentByTag(TAG_PANEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceOrientationUtil.startListen(this);
        mCameraLayout.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelCountDown();
        // a shot in flight ends with the camera
        mIsPhotographing = false;
        DeviceOrientationUtil.stopListen();
        mCameraLayout.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the menu has been shown once: from now on it slides to its first page by itself
        ApplicationPreference.setGuide101Completed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraLayout.destroy();
    }

    @Override
    public void onBackPressed() {
        if (mPanel != null) {
            onClose(0);
        } else {
            super.onBackPressed();
        }
    }

    private void showPanel(Fragment panel) {
        if (mPanel != null) {
            getSupportFragmentManager().beginTransaction().remove(mPanel).commit();
        }
        mPanel = panel;
        // the menu hides while a panel is open: the panel is shorter and see-through
        getSupportFragmentManager().beginTransaction().hide(mMainMenuFragment)
                .add(R.id.menu_container, panel, TAG_PANEL).commit();
    }

    @Override
    public void onClose(int type) {
        if (mPanel != null) {
            getSupportFragmentManager().beginTransaction().remove(mPanel).show(mMainMenuFragment).commit();
            mPanel = null;
        }
    }

    @Override
    public void onFilterMenuClick() {
        showPanel(FilterListFragment.getInstance());
    }

    @Override
    public void onRatioMenuClick() {
        showPanel(mPaneCache != null ? RatioListFragment.getInstance(mPaneCache.getPhotoPaneRoot())
                : RatioListFragment.getInstance(mCameraLayout.getCameraRatio()));
    }

    @Override
    public void onMoreMenuClick() {
        showPanel(MoreFragment.getInstance());
    }

    @Override
    public void onAlbumClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    @Override
    public void onFlagFaceClick() {
        PaintFaceActivity.showFlagFace(this);
    }

    @Override
    public void onActivityClick() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(getString(R.string.activity_page_url)));
        startActivity(intent);
    }

    @Override
    public void onFollowClick() {
        SettingUtils.startUsInstagramPage(this);
        EventUtil.CameraPage.followIG();
    }

    @Override
    public void onCameraRatioSelected(float ratio) {
        cancelCountDown();
        mPaneCache = null;
        mCameraLayout.setPreviewOverlay(null);
        mCameraLayout.changeRatio(ratio);
        int preview = ratio == 1 ? R.drawable.ratio_1_1 : ratio == Constants.RATIO_FULL ? R.drawable.ratio_full : R.drawable.ratio_4_3;
        mMainMenuFragment.setRatioPreview(getResources().getDrawable(preview));
    }

    @Override
    public void onPhotoPaneRootSelected(PhotoPaneRoot root) {
        cancelCountDown();
        mPaneCache = new PanePhotoCache(root);
        preparePane();
        mMainMenuFragment.setRatioPreview(root.getPreviewDrawable(getResources(), getPackageName()));
    }

    @Override
    public void onSpacingTimeChanged() {
        // the pane interval is read from ApplicationPreference before each pane
    }

    /**
     * Shows the preview of the next pane to shoot: its ratio and its emoji.
     */
    private void preparePane() {
        PhotoPane pane = mPaneCache.next();
        mCameraLayout.changeRatio(pane.getRatio());
        Bitmap emoji = null;
        if (pane.getEmojiResId() != 0) {
            emoji = BitmapFactory.decodeResource(getResources(), pane.getEmojiResId());
        }
        mCameraLayout.setPreviewOverlay(emoji);
    }

    @Override
    public void onFlashModeChanged(int flashMode) {
        mCameraLayout.setFlashLightMode(flashMode);
    }

    @Override
    public void onCameraChanged(int cameraId) {
        mCameraLayout.changeCamera(cameraId);
    }

    @Override
    public void onLomoChanged(boolean lomoEnable) {
        mCameraLayout.setLomoEnable(lomoEnable);
    }

    @Override
    public void onPhotographDelayChanged(int seconds) {
        // the delay is read from ApplicationPreference at the next shot
    }

    @Override
    public void onCamreaChangeStart() {
    }

    @Override
    public void onCamreaCompleted(int cameraId) {
        ApplicationPreference.setCameraId(cameraId);
        if (mPanel instanceof MoreFragment && mPanel.getView() != null) {
            ((MoreFragment) mPanel).setCamreaId(cameraId);
        }
    }

    @Override
    public void onCameraChangeFailed(int cameraId) {
        ToastUtils.showToast(this, R.string.camera_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCameraOperationFailed(int operationId) {
        if (operationId == CameraInf.OPERATION_PHOTOGRAPH) {
            mIsPhotographing = false;
            mCameraLayout.startPreview();
        }
        ToastUtils.showToast(this, R.string.camera_operation_failed, Toast.LENGTH_SHORT);
    }

    /**
     * The shutter: a locked filter asks for the comment first; otherwise the shot follows the
     * self-timer.
     */
    @Override
    public void onPhotograph() {
        if (mIsPhotographing || askForCommentIfLocked(CameraFilterFactory.getCurrentFilter())) {
            return;
        }
        mIsPhotographing = true;
        photographAfter(ApplicationPreference.getPhotographDelayTime());
    }

    /**
     * A locked filter asks for the comment instead of being shot: at the tap, and again at each
     * shot, as the filter may change during the self-timer or between panes.
     */
    private boolean askForCommentIfLocked(CameraFilter filter) {
        if (CameraFilterFactory.isNeedShowUnLockDialog(filter)) {
            SettingUtils.showCommentDialog(this, new CommentDialog.OnCommentDialogButtonClickListener() {
                @Override
                public void onCommentButtonClicked(int which, CommentDialog commentDialog) {
                    if (which == 1) {
                        SettingUtils.score(MainActivity.this);
                        if (mPanel instanceof FilterListFragment) {
                            ((FilterListFragment) mPanel).onFilterUnLocked();
                        }
                    }
                    commentDialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Counts the seconds down on the screen, then shoots.
     */
    private void photographAfter(int seconds) {
        if (seconds <= 0) {
            photograph();
            return;
        }
        final SecondCountDown countDown = new SecondCountDown();
        countDown.setCountDownSeconds(seconds);
        countDown.setOnSecondCountDownListener(new SecondCountDown.OnSecondCountDownListener() {
            @Override
            public void onSecondCountDown(int leaveTime) {
                if (countDown != mCountDown) {
                    return;
                }
                if (leaveTime > 0) {
                    mTvCountDown.setText(String.valueOf(leaveTime));
                    mTvCountDown.setVisibility(View.VISIBLE);
                } else {
                    mTvCountDown.setVisibility(View.GONE);
                    mCountDown = null;
                    photograph();
                }
            }
        });
        mCountDown = countDown;
        countDown.startCountDown();
    }

    private void cancelCountDown() {
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
            mTvCountDown.setVisibility(View.GONE);
            mIsPhotographing = false;
        }
    }

    private void photograph() {
        // the shot keeps the filter checked here, whatever the camera shows by the time it is taken
        CameraFilter filter = mCameraLayout.getCurrentFilter();
        if (askForCommentIfLocked(filter)) {
            mIsPhotographing = false;
        } else if (mPaneCache == null) {
            photographSingle(filter);
        } else {
            photographPane(mPaneCache, filter);
        }
    }

    /**
     * Keeps the preview as it was at the shutter and the photo with all it needs, then opens
     * PreviewActivity.
     */
    private void photographSingle(final CameraFilter filter) {
        mCameraLayout.getPreviewBitmapCapture(new RCSurfaceTextureFilterRender.OnBitmapCapturedListener() {
            @Override
            public void onBitmapCaptured(final Bitmap preview) {
                mCameraLayout.takePicture(new CameraLayout.OnPhotographCompleteListener(filter) {
                    @Override
                    protected void onPhotographCompleted(byte[] data) {
                        mIsPhotographing = false;
                        PhotographResultKeeper.clear();
                        PhotographResultKeeper.keepPreviewBitmap(preview);
                        PhotographResultKeeper.keepData(new PhotographInfo(getFilter(), getPhotographAngle(),
                                getCropRect(), data, getDeviceOrientation(), isNeedMirror(), isNeedFilter()),
                                PhotographResultKeeper.TYPE_SINGLE);
                        PreviewActivity.startForSingle(MainActivity.this, mCameraLayout.getCameraRatio());
                    }
                });
            }
        });
    }

    /**
     * Shoots the next pane. With a pane interval set the other panes follow by themselves;
     * without it each waits for a tap. The full layout goes to PreviewActivity.
     */
    private void photographPane(final PanePhotoCache cache, CameraFilter filter) {
        final PhotoPane pane = cache.next();
        mCameraLayout.takePicture(new CameraLayout.OnPhotographCompleteListener(filter) {
            @Override
            protected void onPhotographCompleted(byte[] data) {
                cache.put(pane, getFilter(), getCropRect(), getPhotographAngle(), getDeviceOrientation(),
                        isNeedMirror(), isNeedFilter(), data);
                mCameraLayout.startPreview();
                if (cache != mPaneCache) {
                    // another layout or ratio was chosen meanwhile
                    mIsPhotographing = false;
                    return;
                }
                if (cache.next() == null) {
                    mIsPhotographing = false;
                    PhotographResultKeeper.clear();
                    PhotographResultKeeper.keepData(cache, PhotographResultKeeper.TYPE_MULTI);
                    PreviewActivity.startForMulti(MainActivity.this, REQUEST_CODE_MULTI);
                } else {
                    preparePane();
                    int spaceTime = ApplicationPreference.getPhotoPanesSpaceTime();
                    if (spaceTime > 0) {
                        photographAfter(spaceTime);
                    } else {
                        mIsPhotographing = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ImagePostProductionActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, data.getData());
            startActivity(intent);
        } else if (requestCode == REQUEST_CODE_MULTI && mPaneCache != null) {
            // a pane to retake comes back with RESULT_CANCELED; otherwise the layout starts anew
            PhotoPane pane = data == null ? null
                    : (PhotoPane) data.getSerializableExtra(PreviewActivity.RESULT_KEY_CANCELED_PANE);
            if (resultCode == RESULT_CANCELED && pane != null) {
                mPaneCache.cancel(pane);
            } else {
                mPaneCache.clear();
            }
            preparePane();
        }
    }
}
