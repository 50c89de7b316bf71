/*
 * Shows a just-captured photo, either a single shot or a multi-pane collage, and lets the user
 * save it, share it, edit it, or retake one pane. onCreate reads the kept photo data from
 * PhotographResultKeeper, builds the views and starts writing the photo to a temp file on a worker
 * thread. Worker tasks report back through mHandler with numeric codes, which update flags and the
 * UI on the main thread. mIsTempFileCreateCompleted gates every action that needs the file.
 * mNeedInsertAlbum lets an album save requested early wait until the file exists. Every way out
 * goes through a short slide-out animation, and multi-pane callers receive a result.
 */
package com.nordetix.selfiecamera.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.moreapp.util.RCImageUtils;
import com.nordetix.moreapp.util.RCThreadPool;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.PanePhotoCache;
import com.nordetix.selfiecamera.bean.PhotoPane;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.AndroidVersionUtils;
import com.nordetix.selfiecamera.utils.BitmapCompressTask;
import com.nordetix.selfiecamera.utils.BitmapUtils;
import com.nordetix.selfiecamera.utils.CommonUtils;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;
import com.nordetix.selfiecamera.utils.FileUtils;
import com.nordetix.selfiecamera.utils.ImageStoreTask;
import com.nordetix.selfiecamera.utils.MatrixUtils;
import com.nordetix.selfiecamera.utils.SendUtils;
import com.nordetix.selfiecamera.utils.ToastUtils;
import com.nordetix.selfiecamera.widget.PhotoPanesPreviewView;
import com.umeng.fb.util.Log;

import java.io.File;

/**
 * the activity which display the photograph preview
 *
 */
public class PreviewActivity extends BaseActivity implements
        PhotoPanesPreviewView.OnPaneSelectedListener, View.OnClickListener,
        DeviceOrientationUtil.OnDeviceOrientationChangedListener {
    /**
     * Holds the class name of the launching activity; initPageRelateButtons compares it with class
     * names to decide what the shared overlay button does.
     */
    public static final String PARAM_KEY_FROM = "from";
    /**
     * Read by initData only for non-multi photos; a multi-pane photo takes its ratio from the pane
     * cache instead.
     */
    public static final String PARAM_KEY_PHOTO_RATIO = "photo_ratio";
    /**
     * Result extra carrying the PhotoPane the user chose to retake, returned together with
     * RESULT_CANCELED.
     */
    public static final String RESULT_KEY_CANCELED_PANE = "canceled_pane";

    /**
     * Both request codes lead onActivityResult to restore the keeper cache snapshot when the
     * launched screen returns canceled.
     */
    private static final int REQUEST_CODE_POST_PRODUCTION = 1000;
    private static final int REQUEST_CODE_FLAG_FACE = 1001;

    /**
     * Set only for TYPE_MULTI in initData; initMultiPanesImageView reads its pane tree, so that
     * path needs it non-null.
     */
    private PanePhotoCache mPaneCache;

    private PhotoPanesPreviewView mPhotoPanePreviewView;
    // when only single photo,use this imageview
    private ImageView mSinglePhotoImageView;
    // PARAM_KEY_FROM param
    private String mFrom;

    private PopupWindow mGuidePopupWindow;

    private ViewGroup mViewRoot;

    /**
     * Kept data type from PhotographResultKeeper; it decides between the single and multi layouts
     * and what back does.
     */
    private int mPhotoType;
    private View mLinearShareButtons;

    /**
     * The attention animator currently running; kept so that a newer message can cancel it before
     * starting a fresh one.
     */
    private Animator mAttentationAnimation;

    private TextView mTvAttention;
    private View mAttentionLayout;
    private BroadcastReceiver mPhotoSaveResultReceiver;

    /**
     * Height over width: getLayoutParams computes height as width times this value, so 1.3333
     * gives a 3:4 portrait frame.
     */
    private float mPhotoRatio;
    private View mLinearBottomBar;

    /**
     * Left null until a 1001 result for the current target arrives; doInsert copies from it.
     */
    private File mTempFile;
    /**
     * Becomes true on any 1001 or 1002 result, even before the path check; insertToAlbum uses it
     * to decide whether to copy now or wait.
     */
    private boolean mIsTempFileCreateOver = false;
    /**
     * True only after a successful 1001 for the current target; share, edit and flag-face refuse
     * to run with a "please wait" toast until then.
     */
    private boolean mIsTempFileCreateCompleted = false;

    /**
     * Starts as the auto-save preference and turns true when save is tapped; the temp-file result
     * then starts the album copy.
     */
    private boolean mNeedInsertAlbum;
    /**
     * Set on a 3000 result; afterwards insertToAlbum no longer shows the dialog or copies again.
     */
    private boolean mIsSaved = false;

    /**
     * True when BitmapUtils reports that the single preview bitmap must be rotated to fit its
     * frame; only then do orientation changes redraw it.
     */
    private boolean mIsNeedRotation;
    private int mCurrentDeviceOrientation;

    /**
     * Uri of the temp file chosen in startPictureProcess; temp-file results for any other path are
     * ignored, and share and edit pass this Uri on.
     */
    private Uri mPhotoFileUri;

    private ImageButton mIbSave;
    private View mLinearWechatBtns;

    private View mSaveFrame;
    /**
     * Snapshot of the keeper cache taken just before launching edit or flag-face, so that a
     * canceled return can put it back.
     */
    private PhotographResultKeeper.PhotographCache mPhotographCache;

    /**
     * Bound to the thread that builds the activity and drains worker results there: 1000
     * multi-pane view ready, 1001/1002 temp file written or not, 3000/3001 album copy done or
     * failed. Messages that arrive while finishing are dropped so that no UI is touched on a
     * closing screen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (PreviewActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {

                // Builds the pane view only now, after the worker has finished, and closes the
                // waiting dialog opened for non-single photos in startPictureProcess.
                case 1000:
                    initMultiPanesImageView();
                    dismissWaitingDialog();
                    break;

                // Album copy results from AlbumInsertTak; the dialog closed here was opened by
                // insertToAlbum.
                case 3000:
                case 3001:
                    onPhotoSaveResult(msg.what);
                    dismissWaitingDialog();
                    break;

                case 1001:
                case 1002:
                    onTempFileCreateResult(msg);
                    if (msg.what == 1002) {
                        // a multi-pane photo that failed gets no 1000 to close its waiting dialog
                        dismissWaitingDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Launches without expecting a result; the ratio travels as an extra, and the 0, 0 transition
     * suppresses the window animation.
     */
    public final static void startForSingle(Activity from, float photoRatio) {
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra(PARAM_KEY_PHOTO_RATIO, photoRatio);
        intent.putExtra(PARAM_KEY_FROM, from.getClass().getName());
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    /**
     * Launches for a result: the caller gets RESULT_OK when the photo is confirmed on back, or
     * RESULT_CANCELED with the pane to retake.
     */
    public final static void startForMulti(Activity from, int requestCode) {
        Intent intent = new Intent(from, PreviewActivity.class);
        intent.putExtra(PARAM_KEY_FROM, from.getClass().getName());
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen does not rebuild itself from saved state; a recreated instance finishes
        // immediately instead of redisplaying.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_preview);

        // initData must run first, because initViews reads mNeedInsertAlbum and mPhotoType.
        initData();
        initViews();

        // Registered here and removed in onDestroy, so the callback only reaches a live activity.
        DeviceOrientationUtil.addOnDeviceOrientationChangedListener(this);

        startPictureProcess();
    }

    /**
     * start to create the temp file of the photograph
     */
    private void startPictureProcess() {
        // When the keeper holds no full bitmap, ImageStoreTask writes the file for the given type;
        // otherwise the kept bitmap is compressed into the same target file.
        File targetFile = FileUtils.getTempFile();
        mPhotoFileUri = Uri.fromFile(targetFile);

        // Only multi-pane photos block with a dialog; 1000 or 1002 closes it, and single photos
        // stay usable while the file is written.
        if (!isSingle()) {
            showWaitingDialog();
        }

        Bitmap bitmap = PhotographResultKeeper.getKeptBitmap();
        if (bitmap == null) {
            RCThreadPool.getInstance().addTask(
                    new ImageStoreTask(mHandler, mPhotoType, targetFile));
        } else {
            compressBitmap(targetFile, bitmap);
        }

    }

    /**
     * The follow-up runnable treats "target file exists" as success: it posts 1001 if the file
     * exists and 1002 if not, with the file as msg.obj so the handler can match its path.
     */
    private void compressBitmap(final File targetFile, final Bitmap bitmap) {
        Runnable taskRunAfterCompress = new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                if (targetFile.exists()) {
                    msg.what = 1001;
                } else {
                    msg.what = 1002;
                }
                msg.obj = targetFile;
                mHandler.sendMessage(msg);

            }
        };
        BitmapCompressTask bitmapCompressTask = new BitmapCompressTask(this,
                bitmap, targetFile);
        bitmapCompressTask.setTaskRunAfterCompress(taskRunAfterCompress);
        RCThreadPool.getInstance().addTask(bitmapCompressTask);
    }

    /**
     * A result for a file other than mPhotoFileUri only sets the over flag. For the current file,
     * a pending save runs now. Example: the user taps save before the file is ready, insertToAlbum
     * shows the dialog and sets the flag, this method calls doInsert, and a later 3000 closes the
     * dialog.
     */
    private void onTempFileCreateResult(Message message) {
        mIsTempFileCreateOver = true;
        File file = (File) message.obj;
        int attetionId = 0;
        if (file.getPath().equals(mPhotoFileUri.getPath())) {
            if (message.what == 1001) {
                mIsTempFileCreateCompleted = true;
                mTempFile = file;
                attetionId = R.string.image_proccess_completed;
            } else if (message.what == 1002) {
                mIsTempFileCreateCompleted = false;
                attetionId = R.string.image_proccess_failed;
            }

            if (mNeedInsertAlbum) {
                doInsert();
            }
            if (attetionId != 0) {
                showAttentionText(attetionId);
            }
        }
    }

    /**
     * when save to album,receive the message
     *
     * @param what
     */
    private void onPhotoSaveResult(int what) {
        // On success the photo is marked saved, the save button is disabled and the share
        // container is enabled; a failure only shows the message.
        int attetionId = 0;

        if (what == 3000) {
            setSaved();
            attetionId = R.string.photo_save_completed;
            setShareButtonsEnable();
        } else if (what == 3001) {
            attetionId = R.string.photo_save_failed;
        }

        if (attetionId != 0) {
            showAttentionText(attetionId);
        }

    }

    /**
     * A new animator is inflated on each call and the previous one is canceled, so quick
     * successive messages restart the animation instead of overlapping.
     */
    private void showAttentionText(int textResId) {
        Log.e("preview", "show attention");
        mTvAttention.setText(textResId);
        if (mAttentationAnimation != null) {
            mAttentationAnimation.cancel();
        }

        mAttentationAnimation = AnimatorInflater
                .loadAnimator(this, R.animator.photo_save_result_animator);

        mAttentationAnimation.setTarget(mAttentionLayout);

        mAttentationAnimation.start();
    }

    private void initViews() {
        mAttentionLayout = findViewById(R.id.frame_save_result);
        mTvAttention = (TextView) findViewById(R.id.tv_save_result_attention);
        mLinearBottomBar = findViewById(R.id.linear_bottom_bar);
        mViewRoot = (ViewGroup) findViewById(R.id.rela_root);

        mLinearShareButtons = findViewById(R.id.linear_share_buttons);
        // The share container stays disabled until setShareButtonsEnable runs after a successful
        // album save.
        mLinearShareButtons.setEnabled(false);

        findViewById(R.id.frame_share_vip1).setOnClickListener(this);
        findViewById(R.id.frame_share_all).setOnClickListener(this);
        findViewById(R.id.frame_share_vip2).setOnClickListener(this);

        findViewById(R.id.ib_back).setOnClickListener(this);

        mSaveFrame = findViewById(R.id.frame_save);
        mSaveFrame.setOnClickListener(this);
        // With auto-save on, the save control starts disabled and shows the disabled icon, because
        // the copy starts by itself once the temp file is ready.
        mSaveFrame.setEnabled(!mNeedInsertAlbum);

        mIbSave = (ImageButton) findViewById(R.id.ib_save);
        mIbSave.setImageResource(mNeedInsertAlbum ? R.drawable.ic_save_disable
                : R.drawable.ic_save_normal);

        initPageRelateButtons();

        // The single view can be built at once from the preview bitmap; the multi-pane view waits
        // for message 1000.
        if (isSingle()) {
            initSingleImageView();
        }

        findViewById(R.id.back_view).setOnClickListener(this);

    }

    /**
     * Makes saving one-shot: the frame no longer takes clicks and its icon switches to the
     * disabled drawable.
     */
    private void setSaved() {
        mIsSaved = true;
        mSaveFrame.setEnabled(false);
        mIbSave.setImageResource(R.drawable.ic_save_disable);
    }

    @SuppressLint("NewApi")
    private void initPageRelateButtons() {
        // One ImageButton serves two roles, and its id is rewritten so that the switch in onClick
        // routes it. Coming from the edit or flag-face screen, it returns to the camera and the
        // flag-face entry is hidden. Coming from MainActivity, it opens the editor with an
        // animated icon, using the themed getDrawable on API 21 and later. From any other caller
        // it keeps its layout id, and its click falls to the default case.
        ImageButton ib = (ImageButton) findViewById(R.id.ib_overlay);
        ImageView ivFlagFace = (ImageView) findViewById(R.id.iv_flagface);

        if (ImagePostProductionActivity.class.getName().equals(mFrom)
                || PaintFaceActivity.class.getName().equals(mFrom)) {
            ib.setId(R.id.ib_back_capture);

            ib.setImageResource(R.drawable.ic_back_capture);
            ((TextView) findViewById(R.id.tv_overlay)).setText(R.string.preview_camera);

            ((View) ivFlagFace.getParent()).setVisibility(View.GONE);

        } else if (MainActivity.class.getName().equals(mFrom)) {
            AnimationDrawable ad;

            if (AndroidVersionUtils.isAndroidSdkVersionOver21()) {
                ad = (AnimationDrawable) getResources().getDrawable(
                        R.drawable.ic_image_post_producation_anim, getTheme());
            } else {
                ad = (AnimationDrawable) getResources().getDrawable(
                        R.drawable.ic_image_post_producation_anim);
            }
            ib.setId(R.id.ib_image_post_producation);
            ib.setImageDrawable(ad);
            ((TextView) findViewById(R.id.tv_overlay)).setText(R.string.preview_edit);
            ad.start();

        }

        ivFlagFace.setOnClickListener(this);
        ib.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Slides the bottom bar left by one screen width over 200 ms, then finishes without a
     * transition. Any setResult made before calling it therefore still applies. If the animation
     * is canceled, onAnimationEnd still runs, so the activity still finishes.
     */
    private void playBottomBarOutAnimation() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(mLinearBottomBar,
                "translationX", 0, -Constants.SCREEN_WIDTH);
        oa.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PreviewActivity.this.finish();
                PreviewActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        oa.setDuration(200);
        oa.start();
    }

    /**
     * init the single imageview
     */
    private void initSingleImageView() {
        // The frame is always 4:3 (1.3333), whatever mPhotoRatio is. The rotation check compares
        // the bitmap with width by width times mPhotoRatio. The device orientation is sampled only
        // when rotation is needed; otherwise it stays 0 for the first matrix. Adding at index 1
        // places the view just above the root's first child.
        Bitmap bitmap = PhotographResultKeeper.getKeptPreviewBitmap();
        RelativeLayout.LayoutParams params = getLayoutParams(1.3333F);

        mIsNeedRotation = BitmapUtils.isNeedRotation(bitmap, params.width,
                (int) (params.width * mPhotoRatio));
        mSinglePhotoImageView = new ImageView(this);
        mSinglePhotoImageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (mIsNeedRotation) {
            mCurrentDeviceOrientation = DeviceOrientationUtil
                    .getDeviceOrientation();
        }
        mSinglePhotoImageView.setImageBitmap(PhotographResultKeeper
                .getKeptPreviewBitmap());
        mSinglePhotoImageView
                .setImageMatrix(getSingleImageViewMatrix(mCurrentDeviceOrientation));
        mSinglePhotoImageView.setLayoutParams(params);
        mSinglePhotoImageView.setBackgroundColor(getResources().getColor(
                R.color.camera_bg));
        // add the single imageview to viewroot
        mViewRoot.addView(mSinglePhotoImageView, 1);
    }

    /**
     * init pane photo preview
     */
    private void initMultiPanesImageView() {
        // Unlike the single view, this one is sized by mPhotoRatio and shows the full kept bitmap
        // with its pane tree, so that taps can report a pane.
        RelativeLayout.LayoutParams params = getLayoutParams(mPhotoRatio);
        mPhotoPanePreviewView = new PhotoPanesPreviewView(this);
        mPhotoPanePreviewView.setOnPaneSelectedListener(this);
        mPhotoPanePreviewView.setPhotoPaneRoot(mPaneCache.getPhotoPaneRoot());
        mPhotoPanePreviewView.setImageBitmap(PhotographResultKeeper
                .getKeptBitmap());
        mPhotoPanePreviewView.setLayoutParams(params);
        mPhotoPanePreviewView.setBackgroundColor(getResources().getColor(
                R.color.camera_bg));
        // add the panes photo preview view to viewroot
        mViewRoot.addView(mPhotoPanePreviewView, 1);

    }

    /**
     * get the layoutparams according to the param
     *
     * @param photoRatio
     * @return
     */
    private RelativeLayout.LayoutParams getLayoutParams(float photoRatio) {
        // Fits the photo inside a screen-wide 4:3 box and centers it there with margins;
        // RATIO_FULL fills the whole screen with no margins. Example with a width of 1080: the box
        // is 1080x1440. Ratio 1.0 gives 1080x1080 with deltaY 180 and deltaX 0. Ratio 2.0 (above
        // 1.3333) gives height 1440 and width 720, with deltaX 180 and deltaY 0.
        int currentWidth;
        int currentHeight;
        int deltaX = 0;
        int deltaY = 0;

        if (photoRatio == Constants.RATIO_FULL) {
            currentWidth = Constants.SCREEN_WIDTH;
            currentHeight = Constants.SCREEN_HEIGHT;
        } else {
            int internalWidth;
            int internalHeight;

            internalWidth = Constants.SCREEN_WIDTH;
            internalHeight = (int) (Constants.SCREEN_WIDTH * 1.3333F);

            if (photoRatio > 1.3333F) {
                currentHeight = internalHeight;
                currentWidth = (int) (currentHeight / photoRatio);

            } else {
                currentWidth = internalWidth;
                currentHeight = (int) (currentWidth * photoRatio);
            }

            deltaY = (internalHeight - currentHeight) / 2;
            deltaX = (internalWidth - currentWidth) / 2;

        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
        params.setMargins(deltaX, deltaY, 0, 0);
        return params;
    }

    /**
     * The null check skips the call when no receiver is held, exceptions from unregistering are
     * only printed, and the field is cleared in every case.
     */
    private void unregistePhotoSaveReceiver() {
        if (mPhotoSaveResultReceiver != null) {
            try {
                unregisterReceiver(mPhotoSaveResultReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mPhotoSaveResultReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregistePhotoSaveReceiver();
        DeviceOrientationUtil.removeOnDeviceOrientationChangedListener(this);
        // Clears the kept photo data, so any later reader of PhotographResultKeeper finds it
        // empty.
        PhotographResultKeeper.clear();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Assumes extras exist; both startFor methods always put PARAM_KEY_FROM.
        mFrom = bundle.getString(PARAM_KEY_FROM);

        mPhotoType = PhotographResultKeeper.getKeptDataType();

        // type 1: multiple panes photo
        if (mPhotoType == PhotographResultKeeper.TYPE_MULTI) {
            mPaneCache = (PanePhotoCache) PhotographResultKeeper.getKeptData();
            mPhotoRatio = mPaneCache.getPhotoRatio();
        } else {
            mPhotoRatio = bundle.getFloat(PARAM_KEY_PHOTO_RATIO);
        }

        mNeedInsertAlbum = ApplicationPreference.isAutoSave();
    }

    // type 2: single photo
    private boolean isSingle() {
        return mPhotoType == PhotographResultKeeper.TYPE_SINGLE;
    }

    /**
     * The null check covers calls made before initViews has found the share container.
     */
    private void setShareButtonsEnable() {
        if (mLinearShareButtons != null) {
            mLinearShareButtons.setEnabled(true);
        }
    }

    /**
     * Dismisses any guide popup first, then asks for confirmation; only the positive button starts
     * a retake, and the dialog closes after either choice.
     */
    @Override
    public void onPaneSeleted(final PhotoPane pane) {

        if (mGuidePopupWindow != null && mGuidePopupWindow.isShowing()) {
            mGuidePopupWindow.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        photographPaneAgain(pane);
                        break;

                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        AlertDialog dialog = builder
                .setMessage(R.string.dialog_msg_photograph_pane_again)
                .setPositiveButton(R.string.dialog_confirm_photograph_pane_again,
                        listener)
                .setNegativeButton(R.string.dialog_cancel_photograph_pane_again,
                        null).create();
        dialog.show();

    }

    /**
     * The caller receives the canceled pane and decides what to retake; this screen only reports
     * it and leaves.
     */
    private void photographPaneAgain(PhotoPane pane) {
        Intent data = new Intent();
        data.putExtra(RESULT_KEY_CANCELED_PANE, pane);
        setResult(Activity.RESULT_CANCELED, data);
        playBottomBarOutAnimation();
    }

    @Override
    public void onBackPressed() {
        // A non-zero scaleX is the test for the share layout being shown, because the show and
        // hide animators scale it; back closes that layout before anything else.
        if (mLinearWechatBtns != null && mLinearWechatBtns.getScaleX() != 0) {
            showWechatLayoutHideAnimator();
        } else {
            // A multi-pane photo confirms with RESULT_OK; a single photo just leaves, with
            // whatever result is already set.
            if (mPhotoType == PhotographResultKeeper.TYPE_MULTI) {
                confirmedMultiPanePhoto();
            } else {
                playBottomBarOutAnimation();
            }
        }
    }

    /**
     * when multi photo,press back to confirm the photo
     */
    private void confirmedMultiPanePhoto() {
        setResult(Activity.RESULT_OK);
        playBottomBarOutAnimation();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ib_back_capture:
                backToCapture();
                EventUtil.SavePage.cameraButton();
                break;
            case R.id.ib_image_post_producation:
                startPostProductionActivity();
                EventUtil.SavePage.editPictureButton();
                break;
            // Both back controls go through onBackPressed, so an open share layout is closed
            // before leaving.
            case R.id.back_view:
            case R.id.ib_back:
                EventUtil.SavePage.back();
                onBackPressed();
                break;
            case R.id.frame_save:
                insertToAlbum();
                EventUtil.SavePage.save();
                break;
            case R.id.frame_share_vip1:
                startShareVip(getString(R.string.package_share_vip_1));
                break;
            case R.id.frame_share_vip2:
                startShareVip(getString(R.string.package_share_vip_2));
                break;
            case R.id.frame_share_all:
                EventUtil.SavePage.more();
                sendToAllApplications();
                break;
            // These two frames get their listeners only in showWechatShareButtons, on the first
            // time that layout is shown.
            case R.id.frame_friend:
                sendToWechat(false);
                break;
            case R.id.frame_timeline:
                sendToWechat(true);
                break;
            case R.id.iv_flagface:
                startFlageFaceActivity();
                EventUtil.FlagFace.changeFaceSave();
                break;
            default:
                break;
        }
    }

    /**
     * The keeper cache is captured before launching, so a canceled return from PaintFaceActivity
     * can restore it in onActivityResult.
     */
    private void startFlageFaceActivity() {
        if (mIsTempFileCreateCompleted) {
            mPhotographCache = PhotographResultKeeper.getCache();
            Intent intent = new Intent(this, PaintFaceActivity.class);
            intent.putExtra(Intent.EXTRA_STREAM, mPhotoFileUri);
            startActivityForResult(intent, REQUEST_CODE_FLAG_FACE);
        } else {
            ToastUtils
                    .showToast(getApplicationContext(), R.string.please_wait, Toast.LENGTH_SHORT);
        }
    }

    private void backToCapture() {
        Intent intent = new Intent(this, AlbumSendIntentActivity.class);
        // CLEAR_TOP brings an existing instance of the target activity to the front and removes
        // the activities above it; this activity is not finished explicitly here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AlbumSendIntentActivity.PARAM_KEY_FROM_PAGE, this.getClass().getName());
        startActivity(intent);
    }

    /**
     * The flag is set first, so a temp-file result that arrives later still triggers the copy. If
     * the file is already done, the copy starts now. An already saved photo changes only the flag.
     */
    private void insertToAlbum() {
        mNeedInsertAlbum = true;
        if (!mIsSaved) {
            showWaitingDialog();
            if (mIsTempFileCreateOver) {
                doInsert();
            }
        }

    }

    /**
     * Copies mTempFile to a new save target on the thread pool; AlbumInsertTak posts 3000 or 3001
     * when it is done.
     */
    private void doInsert() {
        RCThreadPool.getInstance().addTask(
                new AlbumInsertTak(mTempFile, FileUtils
                        .getPhotoSaveTargetFile()));
    }

    private void startPostProductionActivity() {
        if (mIsTempFileCreateCompleted) {
            mPhotographCache = PhotographResultKeeper.getCache();
            Intent intent = new Intent(this, ImagePostProductionActivity.class);
            intent.putExtra(PARAM_KEY_FROM, getClass().getName());
            intent.putExtra(Intent.EXTRA_STREAM, mPhotoFileUri);
            startActivityForResult(intent, REQUEST_CODE_POST_PRODUCTION);
        } else {
            ToastUtils
                    .showToast(getApplicationContext(), R.string.please_wait, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the preview bitmap and the file Uri; a failure from SendUtils is only printed.
     */
    private void sendToWechat(boolean isTimeLine) {
        try {
            SendUtils.sendToWechat(this,
                    PhotographResultKeeper.getKeptPreviewBitmap(),
                    mPhotoFileUri, "", isTimeLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the file Uri to a generic share; a failure is only printed after the readiness check
     * has passed.
     */
    private void sendToAllApplications() {
        if (mIsTempFileCreateCompleted) {
            try {
                SendUtils.sendImage(this, mPhotoFileUri, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils
                    .showToast(getApplicationContext(), R.string.please_wait, Toast.LENGTH_SHORT);
        }
    }

    private void startShareVip(String packageName) {
        if (mIsTempFileCreateCompleted) {
            EventUtil.SavePage.share(packageName);
            // Two package names get their own flows, and every other package receives the file
            // directly; a launch failure shows the "cannot find app" toast.
            if ("com.instagram.android".equals(packageName)) {

                Intent intent = new Intent(this, InstagramSendActivity.class);
                startActivity(intent);
            } else if ("com.tencent.mm".equals(packageName)) {
                sendToWechat();
            } else {
                try {
                    SendUtils.sendImageToTarget(this, packageName,
                            mPhotoFileUri, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.cannot_find_app, Toast.LENGTH_SHORT);
                }
            }
        } else {
            ToastUtils
                    .showToast(getApplicationContext(), R.string.please_wait, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Opens the in-page share choice only when the package is installed; otherwise a toast is
     * shown.
     */
    private void sendToWechat() {
        if (RCAppUtils.isApplicationInstalled(this,
                "com.tencent.mm")) {
            showWechatShareButtons();
        } else {
            ToastUtils.showToast(getApplicationContext(),
                    R.string.cannot_find_app, Toast.LENGTH_SHORT);
        }
    }

    /**
     * wechat layout sent animation:show
     */
    private void showWechatShareButtons() {
        // On the first show, the pivot is set to the share button's center, measured in the
        // layout's own coordinates, so the layout scales out of that button. Example: the button
        // is at window position (100, 1800) with size 200x120 and the layout is at (0, 1500); the
        // center (200, 1860) gives a pivot of (200, 360).
        if (mLinearWechatBtns == null) {

            int[] locationInWindow = new int[2];
            int[] locationRoot = new int[2];

            final View btnWechat = findViewById(R.id.btn_share_vip1);
            btnWechat.getLocationInWindow(locationInWindow);

            int btnWidth = btnWechat.getMeasuredWidth();
            int btnHeight = btnWechat.getMeasuredHeight();

            mLinearWechatBtns = findViewById(R.id.linear_wechat);
            mLinearWechatBtns.getLocationInWindow(locationRoot);

            int pivotXOnWindow = locationInWindow[0] + btnWidth / 2;
            int pivotYOnWindow = locationInWindow[1] + btnHeight / 2;

            int x = pivotXOnWindow - locationRoot[0];
            int y = pivotYOnWindow - locationRoot[1];

            mLinearWechatBtns.setPivotX(x);
            mLinearWechatBtns.setPivotY(y);

            findViewById(R.id.frame_friend).setOnClickListener(this);
            findViewById(R.id.frame_timeline).setOnClickListener(this);

        }
        showWechatLayoutDisplayAnimator();

    }

    /**
     * wechat layout sent animation:show the layout
     */
    private void showWechatLayoutDisplayAnimator() {
        // Made visible before animating, because the hide listener leaves it INVISIBLE.
        mLinearWechatBtns.setVisibility(View.VISIBLE);
        AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(this,
                R.animator.wechat_layout_display_animator);
        as.setTarget(mLinearWechatBtns);
        as.setInterpolator(new DecelerateInterpolator());
        as.start();
    }

    /**
     * wechat layout sent animation:hide
     */
    private void showWechatLayoutHideAnimator() {
        // The listener turns the layout INVISIBLE once the scale-down ends, so it stops taking
        // clicks.
        Animator a = AnimatorInflater.loadAnimator(this,
                R.animator.wechat_layout_hide_animator);
        a.setInterpolator(new DecelerateInterpolator());
        a.setTarget(mLinearWechatBtns);
        a.start();
        a.addListener(mWechatLayoutHideAnimatorListener);
    }

    @Override
    public void onDeviceOrientationChanged(int newOrientation) {
        // Redraws only for a real orientation change on a single photo that needs rotation, and
        // records the new orientation so repeats are skipped.
        if (isNeedRotation(newOrientation)) {
            mSinglePhotoImageView
                    .setImageMatrix(getSingleImageViewMatrix(newOrientation));
            mCurrentDeviceOrientation = newOrientation;
        }
    }

    private boolean isNeedRotation(int newOrientation) {
        return mCurrentDeviceOrientation != newOrientation && mIsNeedRotation
                && mSinglePhotoImageView != null
                && PhotographResultKeeper.getKeptPreviewBitmap() != null;

    }

    /**
     * The destination box is screen width by 4:3 height, for example 1080x1440, matching the frame
     * built in initSingleImageView.
     */
    private Matrix getSingleImageViewMatrix(int deviceOrientation) {
        RectF dst = new RectF();
        dst.left = 0;
        dst.top = 0;
        dst.right = Constants.SCREEN_WIDTH;
        dst.bottom = dst.right * 1.3333F;

        return MatrixUtils.getBitmapFitCenterMatrix(
                PhotographResultKeeper.getKeptPreviewBitmap(), dst,
                deviceOrientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed on key-down so that the system volume does not change; onKeyUp
        // then treats them as back.
        return isBack(keyCode, event) ? true : super.onKeyDown(keyCode, event);

    }

    private boolean isBack(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isBack(keyCode, event)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Turns the share layout INVISIBLE once its hide animation has finished.
     */
    private Animator.AnimatorListener mWechatLayoutHideAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mLinearWechatBtns.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    };

    @SuppressWarnings("unused")
    private void showPopupWindow(int bgResId, int textId, boolean is4) {
        // Places the guide popup above the bottom bar: y is the screen height minus the bar
        // height, the popup height and a 20 px gap. With is4, x centers the popup; otherwise x is
        // 20. Example: a 2000 px screen, a 300 px bar and a 100 px popup give y 1580.
        int marginBottom;
        int marginLeft = 0;
        int popupviewId = R.layout.guide_three;
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(popupviewId, null);
        TextView tv = (TextView) popupView.findViewById(R.id.tv_msg);
        tv.setBackgroundResource(bgResId);
        tv.setText(textId);
        popupView.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();
        mGuidePopupWindow = new PopupWindow(popupView, width, height);
        mGuidePopupWindow.setFocusable(false);
        mGuidePopupWindow.setContentView(popupView);

        if (is4) {
            marginBottom = 20;
            marginLeft = (Constants.SCREEN_WIDTH - width) / 2;
        } else {
            marginBottom = 20;
            marginLeft = 20;
        }
        mGuidePopupWindow.showAtLocation(mViewRoot, Gravity.NO_GRAVITY,
                marginLeft, Constants.SCREEN_HEIGHT
                        - getResources().getDimensionPixelSize(
                        R.dimen.preview_bottom_height) - height - marginBottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either screen returning canceled puts back the keeper state snapshotted before launch; a
        // null snapshot is skipped.
        if ((requestCode == REQUEST_CODE_POST_PRODUCTION || REQUEST_CODE_FLAG_FACE == requestCode)
                && resultCode == Activity.RESULT_CANCELED
                && mPhotographCache != null) {
            PhotographResultKeeper.restore(mPhotographCache);
        }
    }

    class AnimatorTarget {

        public void setAlpha(float a) {
        }

        public float getAlpha() {
            return 0;
        }
    }

    /**
     * Runs on the thread pool; source and target are fixed when it is built, so the source is
     * whatever mTempFile held when doInsert ran.
     */
    class AlbumInsertTak implements Runnable {

        private File sourceFile;
        private File outFile;

        public AlbumInsertTak(File sourceFile, File outFile) {
            this.sourceFile = sourceFile;
            this.outFile = outFile;
        }

        @Override
        public void run() {
            // The copy result goes back as 3000 on success or 3001 on a failure, also with no temp
            // file (null) after a failed 1002; the album is notified only after a complete copy.
            int result = 3000;
            try {
                CommonUtils.copy(sourceFile, outFile);
                RCImageUtils.notifyAlbum(getApplicationContext(), outFile);
            } catch (Exception e) {
                e.printStackTrace();
                result = 3001;
            }
            mHandler.sendEmptyMessage(result);
        }
    }

}
