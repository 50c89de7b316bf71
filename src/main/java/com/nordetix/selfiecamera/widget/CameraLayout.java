/*
 * Shows the live camera preview in a GL view, masks it to the chosen aspect ratio with four solid
 * strips, and places an overlay image on top. Taps, drags and flings on the preview become shutter
 * requests, brightness steps, filter switches and camera switches. A camera is opened on a new
 * background thread for each request, holding a static lock also used by filter replacement and
 * stop(). After a successful open, a posted task builds or reuses the GL view, applies the stored
 * ratio and filter, and reports the camera facing. Each ratio change recomputes the layout
 * margins, the normalized crop and the preview rect, and the crop, mirroring and angle are copied
 * into a completion listener before each shot.
 */
package com.nordetix.selfiecamera.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordetix.filter.opengl.bean.CameraSurfaceTexture;
import com.nordetix.filter.opengl.bean.OnFramePreparedListener;
import com.nordetix.filter.opengl.renderer.RCOpenGLRenderer;
import com.nordetix.filter.opengl.renderer.RCSurfaceTextureFilterRender;
import com.nordetix.filter.opengl.widget.OpenGLImageView;
import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.CameraBelowL;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.CameraInf;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.bean.PhotographInfo;
import com.nordetix.selfiecamera.exceptions.ConnectCameraFailedException;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;
import com.nordetix.selfiecamera.utils.EmojiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * this is camera view
 */
public class CameraLayout extends FrameLayout implements OnFramePreparedListener,
        CameraFilterFactory.OnCurrentSelectedFilterChangedListener, CameraInf.OnCameraOperationFailedListener,
        RCOpenGLRenderer.OnErrorListener {
    /**
     * Sentinel real camera id meaning no camera is open; getNextCameraId also returns it when
     * there is no other camera to switch to.
     */
    public static final int CAMERA_CLOSE = -1;


    private static final String TAG = "CAMERA_LAYOUT";
    /**
     * Scroll distance in pixels that makes one brightness step in onScroll.
     */
    private static final int BRIGHTNESS_UNIT = 10;
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, that
     * switches the filter.
     */
    private static final int FILTER_CHANGE_VELOCITY_X = 2000;
    private static final int ANIMATION_DURATION_TIME = 200;
    /**
     * Pixel tolerance within which buildCameraViewParams snaps a computed size to the full layout
     * width or height.
     */
    private static final int CAMERA_VIEW_DISMENTION_OFFSET_ALLOW = 2;

    /**
     * Static, so every CameraLayout instance shares it; it serializes camera opening, filter
     * replacement, lomo toggling, brightness steps, stop and start.
     */
    private static Object mLock = new Object();

    /**
     * Height-to-width ratio of a 4:3 frame in portrait; buildCameraViewParams fits every non-full
     * ratio into a region of this shape.
     */
    private final float CAMERA_PREVIEW_RATIO_DEFAULT = 1.3333f;

    /**
     * Set by stop() and cleared by start(); both the open task and the completion task check it,
     * so work queued before stop() returns without acting.
     */
    private boolean isReleased = false;

    /**
     * 多个摄像头支持
     */
    private CameraInf mCamera = new CameraBelowL();


    /**
     * Real hardware ids from the camera wrapper; getRealCameraId treats index 0 as the back camera
     * and index 1 as the front one.
     */
    private int[] mCameraIds;

    /**
     * 当前相机角度
     */
    private float mCameraAngle;

    /**
     * 当前相机ID
     */
    private int mCurrentCameraId = CAMERA_CLOSE;

    /**
     * Remembered lomo and shadow switches, copied onto every filter passed to replaceFilter.
     */
    private boolean mIsLomoEnable;

    private boolean mIsShadowEnable;

    /**
     * The filter applied last, or the one waiting for a GL view to exist; initCameraView applies
     * it again.
     */
    private CameraFilter mCurrentFilter;

    /**
     * 当前相机比例
     */
    private float mCurrentRatio;
    /**
     * Read from the opened camera's parameters in initCameraView; refreshCropPart divides by its
     * width and height, so it must be set before any ratio is applied.
     */
    private Camera.Size mCameraPreviewSize;

    /**
     * 拍摄监听器
     */
    private OnPhotographListener mPhotographListener;

    /**
     * Don't change this value unless you know what you are doing
     */
    private int mViewHeight = Constants.SCREEN_HEIGHT;
    /**
     * With mViewHeight, the size used for all layout math; the shown code never updates it from
     * the measured size.
     */
    private int mViewWidth = Constants.SCREEN_WIDTH;

    /**
     * Normalized crop of the preview frame, each edge a fraction from 0 to 1, written by
     * refreshCropPart and handed to both the GL view and each shot.
     */
    private RectF mCropPart = new RectF();

    /**
     * Pixel bounds of the camera view inside this layout, updated on each ratio change and used to
     * place the overlay image.
     */
    private Rect mPreviewRect = new Rect();
    /**
     * 摄像头切换监听器
     */
    private OnCameraChangedListener mOnCameraChangedListener;

    /**
     * 滤镜变化监听
     */
    private OnFilterChangedListener mOnFilterChangedListener;

    /**
     * 亮度监听
     */
    private OnBrightnessChangedListener mBrightnessListener;

    private OpenGLImageView.OnFilterAddedListener mFilterAddedListener;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the layout; the background open thread posts its results here.
     */
    private Handler mHandler = new Handler();

    /**
     * 遮掩view
     */
    private View mBlendBottom, mBlendTop, mBlendLeft, mBlendRight;

    /**
     * opengl的显示控件
     */
    private OpenGLImageView mCameraView;

    /**
     * emoji图片
     */
    private ImageView mIvEmoji;

    /**
     * 拍摄图像的crop区域
     */
    private RectF getPhotoCropRect() {
        // For a mirrored front camera the left and right edges are swapped, giving a rect whose
        // left exceeds its right; a crop of 0.125..0.875 becomes left 0.875, right 0.125.
        // Otherwise the current crop is copied into the new rect.
        RectF rect = new RectF();
        if (isFrontCamera() && isFrontMirro()) {
            rect.left = mCropPart.right;
            rect.right = mCropPart.left;
            rect.top = mCropPart.top;
            rect.bottom = mCropPart.bottom;
        } else {
            rect.set(mCropPart);
        }
        return rect;
    }

    /**
     * 前置镜像设置可以作用于拍摄图片，但不支持预览
     *
     * @return
     */
    public boolean isFrontMirro() {
        return ApplicationPreference.isFrontCameraMirror();
    }

    /**
     * 是否为前置像头
     *
     * @return
     */
    public boolean isFrontCamera() {
        // True only when more than one camera exists and the open one is the second id; with a
        // single camera this is false even if that camera faces front.
        return isCouldChangeCamera() && mCurrentCameraId == mCameraIds[1];
    }

    private float getPhotographAngle() {
        // The wrapper computes the angle with the device orientation taken into account, and the
        // context is cast to Activity for that. For an unmirrored front shot the sign is flipped,
        // so 90 becomes -90.
        float angle = mCamera.getCameraAngleConsiderationDeviceOrientation((Activity) getContext(), mCurrentCameraId);
        //要考虑人镜像问题
        if (isFrontCamera() && !isFrontMirro()) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * 切换或者设置滤镜 要考虑当前滤镜lomo 阴影的效果
     *
     * @param filter
     */
    public void replaceFilter(final CameraFilter filter) {
        // The flags are set on the filter before its GL filter is built, so the new chain carries
        // the current lomo and shadow state. If building or swapping throws, the previous filter
        // stays current and the listener is not called unless it was already this same filter.
        // With no GL view yet, the filter is only stored for initCameraView. The listener runs
        // while the static lock is held.
        synchronized (mLock) {
            filter.setLomoEnable(mIsLomoEnable);
            filter.setShadowEnable(mIsShadowEnable);
            if (mCameraView != null) {
                try {
                    mCameraView.replaceFilters(filter.getOpenGLFilter(getContext()));
                    mCurrentFilter = filter;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                mCurrentFilter = filter;
            }

            if (mCurrentFilter == filter && mOnFilterChangedListener != null) {
                mOnFilterChangedListener.onFilterChanged(filter);
            }
        }
    }

    /**
     * The filter the camera shoots with.
     */
    public CameraFilter getCurrentFilter() {
        return mCurrentFilter;
    }


    public CameraLayout(Context context) {
        super(context);
        init();
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 为CAMERA设置基础的参数
     */
    private void init() {
        // Lets onDraw run for this layout, which a ViewGroup skips by default.
        setWillNotDraw(false);
        mCamera.setOnCameraOperationFailedListener(this);
        // The ids are read once here, and every later camera lookup indexes this array.
        mCameraIds = mCamera.getCameraIds();
        mCurrentRatio = CAMERA_PREVIEW_RATIO_DEFAULT;
        // Passes CAMERA_CLOSE because no camera is open yet; the wrapper receives only the default
        // 4:3 ratio.
        mCamera.changeRatio(mCurrentCameraId, CAMERA_PREVIEW_RATIO_DEFAULT);

        // The strips are added before the overlay image, and the camera view is later inserted at
        // index 0, so the drawing order is preview, then strips, then overlay.
        initBlends();

        mIvEmoji = new ImageView(getContext());
        mIvEmoji.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvEmoji.setBackgroundColor(Color.TRANSPARENT);
        mIvEmoji.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        addView(mIvEmoji);
    }

    /**
     * 初始化可视部分
     */
    private void initCameraView() {
        /**
         * 获取当前相机及拍摄角度
         */
        Camera camera = mCamera.getCamera();
        // Needs an open camera, because getCamera() and its parameters are read directly, so this
        // runs only after a successful cameraChange. The GL view is built once and then reused
        // across switches until release() discards it.
        mCameraAngle = mCamera.getCameraAngle(mCurrentCameraId);
        mCameraPreviewSize = camera.getParameters().getPreviewSize();

        if (mCameraView == null) {
            mCameraView = new OpenGLImageView(getContext());
            mCameraView.setOnFramePreparedListener(this);
            mCameraView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the preview go to the gesture detector, whose listener turns them
                    // into brightness, filter, camera and shutter actions.
                    return mGestureDetector.onTouchEvent(event);
                }
            });

            mCameraView.setOnFilterAddedListener(mFilterAddedListener);

            addView(mCameraView, 0);
        }

        // Must come after mCameraPreviewSize is read and before the surface texture is set,
        // because it sizes the view and computes the crop from the preview size.
        changeRatio(mCurrentRatio, false);

        try {
            /**
             * 初始化opengl
             */
            mCameraView.setRCSurfaceTexture(new CameraSurfaceTexture(camera), (int) mCameraAngle);

            if (mCurrentFilter != null) {
                replaceFilter(mCurrentFilter);
            }
        } catch (IOException e) {
            // Failures are only logged, so the switch is still reported as completed.
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算CROP区域
     *
     * @param ratio
     */
    private void refreshCropPart(float ratio) {
        // The result is a set of fractions of the camera frame. The frame's width over height is
        // the camera's landscape shape, while the ratio passed in is the view's height over width.
        float left, right, top, bottom;
        if (ratio == 1f) {
            // 全屏 默认显示部分
            left = top = 0;
            right = bottom = 1;
            // Ratio 1 keeps full height and centers a band as wide as the frame's height over
            // width; for 1280x720 that is 0.5625, giving left 0.21875 and right 0.78125. Of the 0
            // and 1 set above, only top and bottom are kept.
            float viewRatio = (float) mCameraPreviewSize.height / (float) mCameraPreviewSize.width;
            left = (1f - viewRatio) / 2f;
            right = left + viewRatio;
        } else {
            float cameraDisplayRatio = mCameraPreviewSize.width / (float) mCameraPreviewSize.height;
            // A frame wider than the ratio is trimmed on the left and right: for 1280x720 at
            // 1.3333 the band is 720*1.3333/1280 = 0.75, so left 0.125 and right 0.875.
            if (cameraDisplayRatio > ratio) {
                bottom = 1;
                top = 0;

                float viewRatio = mCameraPreviewSize.height * ratio / (float) mCameraPreviewSize.width;
                left = (1f - viewRatio) / 2f;
                right = left + viewRatio;
            } else {
                right = 1;
                left = 0;

                // Otherwise top and bottom are trimmed: at ratio 2.0 the band is 1280/2/720 =
                // 0.8889, so top is about 0.0556 and bottom about 0.9444, and an exactly matching
                // ratio gives 0 and 1.
                float viewRatio = mCameraPreviewSize.width / ratio / (float) mCameraPreviewSize.height;
                top = (1f - viewRatio) / 2f;
                bottom = top + viewRatio;
            }
        }

        mCropPart.set(left, top, right, bottom);
        // Requires mCameraView to exist, because the GL view crops its output with this rect.
        mCameraView.setCropRectF(mCropPart);
    }

    /**
     * 视图根据比例进行遮罩，
     * 这里使用View遮掩
     */
    private void initBlends() {
        // Each strip is one pixel thick with its pivot on the edge it hugs, so a scale of N makes
        // it N pixels thick, growing inward from that edge; refreshBlendViews scales the strips by
        // the camera view's margins.
        int bgColor = getResources().getColor(R.color.camera_bg);

        // bottom
        mBlendBottom = new View(getContext());
        FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(mViewWidth, 1);
        paramsBottom.gravity = Gravity.BOTTOM;
        mBlendBottom.setLayoutParams(paramsBottom);
        mBlendBottom.setBackgroundColor(bgColor);
        mBlendBottom.setPivotX(0f);
        // A pivotY of 1 pixel is the bottom edge of this one-pixel strip, which sits at the bottom
        // of the layout.
        mBlendBottom.setPivotY(1f);
        addView(mBlendBottom);

        // top
        mBlendTop = new View(getContext());
        FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(mViewWidth, 1);
        mBlendTop.setLayoutParams(paramsTop);
        mBlendTop.setBackgroundColor(bgColor);
        mBlendTop.setPivotX(0f);
        mBlendTop.setPivotY(0f);
        addView(mBlendTop);

        // left
        mBlendLeft = new View(getContext());
        FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(1, mViewHeight);
        mBlendLeft.setLayoutParams(paramsLeft);
        mBlendLeft.setBackgroundColor(bgColor);
        mBlendLeft.setPivotX(0f);
        mBlendLeft.setPivotY(0f);
        addView(mBlendLeft);

        // right
        mBlendRight = new View(getContext());
        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(1, mViewHeight);
        paramsRight.gravity = Gravity.RIGHT;
        mBlendRight.setLayoutParams(paramsRight);
        mBlendRight.setBackgroundColor(bgColor);
        // Likewise, a pivotX of 1 is the right edge of this right-aligned strip.
        mBlendRight.setPivotX(1f);
        mBlendRight.setPivotY(0f);
        addView(mBlendRight);
    }

    /**
     * The camera is released first, then the GL view is paused, released and removed, and the
     * field is nulled so the next initCameraView builds a new view.
     */
    private void release() {
        mCamera.releaseCamera();
        if (mCameraView != null) {
            mCameraView.onPause();
            mCameraView.release();
            removeView(mCameraView);
        }
        mCameraView = null;
    }


    /**
     * All front and back logic depends on this check; with only one id, index 1 is never read.
     */
    public boolean isCouldChangeCamera() {
        return mCameraIds.length > 1;
    }

    /*
     * 相机是否打开
     * 
     */
    public boolean isCameraOpen() {
        return mCurrentCameraId != CAMERA_CLOSE;
    }

    private int getNextCameraId() {
        // Returns the first id that differs from the open one: with ids {0,1} and 0 open this
        // gives 1, with nothing open it gives the first id, and with a single id that is open it
        // gives CAMERA_CLOSE.
        int ret = CAMERA_CLOSE;
        for (int cameraId : mCameraIds) {
            if (cameraId != mCurrentCameraId) {
                ret = cameraId;
                break;
            }
        }
        return ret;
    }

    public void changeCamera() {
        // The start callback fires even when no switch happens; in that case the completion
        // callback fires right away with the current facing.
        if (mOnCameraChangedListener != null) {
            mOnCameraChangedListener.onCamreaChangeStart();
        }
        int target = getNextCameraId();
        if (target == CAMERA_CLOSE || target == mCurrentCameraId) {
            if (mOnCameraChangedListener != null) {
                mOnCameraChangedListener.onCamreaCompleted(getCameraId(mCurrentCameraId));
            }
        } else {
            changeCameraUseRealCameraId(target);
        }
    }

    /**
     * cameraId is a facing constant, not a hardware id. It is mapped to a real id before comparing.
     */
    public void changeCamera(int cameraId) {
        // Does nothing when the mapped camera is already current, so neither a start nor a
        // completion callback is sent.
        int target = getRealCameraId(cameraId);
        if (mCurrentCameraId != target) {
            changeCameraUseRealCameraId(target);
        }
    }

    /**
     * Any value other than CAMERA_FACING_BACK maps to the second id; with a single camera every
     * value maps to the first.
     */
    private int getRealCameraId(int cameraId) {
        int realCameraId;
        if (isCouldChangeCamera()) {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                realCameraId = mCameraIds[0];
            } else {
                realCameraId = mCameraIds[1];
            }
        } else {
            //只有一个摄像头时直接取 index 0
            realCameraId = mCameraIds[0];
        }
        return realCameraId;
    }

    private int getCameraId(int realId) {
        // Reverse of getRealCameraId: only the second id reports front, and every other id,
        // CAMERA_CLOSE included, reports back.
        return isCouldChangeCamera() && realId == mCameraIds[1] ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Opening a camera is done on a new background thread. Each switch has its own task, which
     * carries its target id.
     */
    private void changeCameraUseRealCameraId(int target) {
        // A new thread for each request; overlapping requests wait on the static lock and run in
        // whatever order they get it.
        ChangeCameraTask changeCameraTask = new ChangeCameraTask();
        changeCameraTask.setTargetCameraId(target);
        new Thread(changeCameraTask).start();
    }

    public class ChangeCameraTask implements Runnable {
        private int targetCameraId;

        public void setTargetCameraId(int targetCameraId) {
            this.targetCameraId = targetCameraId;
        }

        @Override
        public void run() {
            // Holding the lock for the whole open keeps stop() and other switches from running in
            // the middle of it.
            synchronized (mLock) {
                if (isReleased) {
                    return;
                }
                try {
                    mCamera.cameraChange(targetCameraId);
                    // The current id changes only after a successful open, and the UI work is
                    // posted rather than run here because this is a background thread.
                    mCurrentCameraId = targetCameraId;
                    mHandler.post(mCameraChangedCompleteTask);
                } catch (ConnectCameraFailedException e) {
                    e.printStackTrace();
                    // The listener gets the real hardware id that failed to open, not a facing
                    // constant.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnCameraChangedListener != null) {
                                mOnCameraChangedListener.onCameraChangeFailed(targetCameraId);
                            }
                        }
                    });
                    // the switch released the camera that was open: it opens again
                    if (targetCameraId != mCurrentCameraId) {
                        // Skipped when the target was already current, as when start() reopens the
                        // same camera.
                        try {
                            mCamera.cameraChange(mCurrentCameraId);
                            mHandler.post(mCameraChangedCompleteTask);
                        } catch (ConnectCameraFailedException again) {
                            again.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    private Runnable mCameraChangedCompleteTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the handler's thread after an open; isReleased is checked again because
            // stop() can run between the post and this run.
            if (isReleased) {
                return;
            }
            try {
                initCameraView();
                if (mOnCameraChangedListener != null) {
                    // Reports a facing constant, whereas the failure callback below passes a real
                    // id.
                    mOnCameraChangedListener.onCamreaCompleted(getCameraId(mCurrentCameraId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mOnCameraChangedListener != null) {
                    mOnCameraChangedListener.onCameraChangeFailed(mCurrentCameraId);
                }
            }
        }
    };

    private void showCoverAnimator() {
        // Loads the animator resource and forces its duration to ANIMATION_DURATION_TIME before
        // starting it.
        Animator anim = AnimatorInflater.loadAnimator(getContext(), R.animator.camera_change_anim_cover);
        anim.setDuration(ANIMATION_DURATION_TIME);
        anim.start();
    }

    public void showDissmissAnimator() {
        Animator anim = AnimatorInflater.loadAnimator(getContext(),
                R.animator.camera_change_anim_dissmiss);
        anim.setDuration(ANIMATION_DURATION_TIME);
        anim.start();
    }

    @Override
    public void onFramePrepared() {
    }

    /**
     * 改变比例
     *
     * @param ratio
     */
    public void changeRatio(float ratio) {
        // Without a GL view only the ratio is stored, and initCameraView applies it when the
        // camera opens.
        if (mCameraView != null) {
            changeRatio(ratio, false);
        }
        mCurrentRatio = ratio;
    }

    private void changeRatio(float ratio, boolean animator) {
        // Each call derives four things from the ratio: strip thickness from the margins, the view
        // size, the normalized crop, and the pixel preview rect used by setPreviewOverlay.
        LayoutParams newParams = buildCameraViewParams(ratio);

        refreshBlendViews(newParams.leftMargin, newParams.topMargin, newParams.rightMargin,
                newParams.bottomMargin, animator);
        mCameraView.setLayoutParams(newParams);

        refreshCropPart(ratio);

        // Right and bottom come from left and top plus the size, not from the right and bottom
        // margins.
        mPreviewRect.set(newParams.leftMargin, newParams.topMargin, newParams.leftMargin + newParams.width, newParams.topMargin + newParams.height);
    }

    /**
     * 显示或隐藏上下左右堵
     *
     * @param leftV
     * @param topV
     * @param rightV
     * @param bottomV
     * @param animator
     */
    private void refreshBlendViews(int leftV, int topV, int rightV, int bottomV, boolean animator) {
        // A strip's current scale is its thickness in pixels, compared below against the target
        // margins.
        float fromScaleY_Top = mBlendTop.getScaleY();
        float fromScaleY_Bottom = mBlendBottom.getScaleY();
        float fromScaleX_Left = mBlendLeft.getScaleX();
        float fromScaleX_Right = mBlendRight.getScaleX();
        if (animator) {
            List<Animator> animators = new ArrayList<Animator>();
            // Only strips whose thickness changes are animated, all together; nothing starts when
            // none changes.
            if (fromScaleX_Left != leftV) {
                animators.add(createAnimatore(mBlendLeft, "scaleX", fromScaleX_Left, leftV, null));
            }

            if (fromScaleY_Top != topV) {
                animators.add(createAnimatore(mBlendTop, "scaleY", fromScaleY_Top, topV, null));
            }

            if (fromScaleX_Right != rightV) {
                animators.add(createAnimatore(mBlendRight, "scaleX", fromScaleX_Right, rightV, null));
            }

            if (fromScaleY_Bottom != bottomV) {
                animators.add(createAnimatore(mBlendBottom, "scaleY", fromScaleY_Bottom, bottomV, null));
            }
            if (animators.size() > 0) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animators);
                set.start();
            }

        } else {
            // Without animation, each thickness jumps straight to its margin.
            mBlendBottom.setScaleY(bottomV);
            mBlendTop.setScaleY(topV);
            mBlendLeft.setScaleX(leftV);
            mBlendRight.setScaleX(rightV);
        }
    }

    private void setCameraViewParams(float ratio) {
        LayoutParams params = buildCameraViewParams(ratio);
        mCameraView.setLayoutParams(params);
    }

    private LayoutParams buildCameraViewParams(float ratio) {
        int width, height;
        int left, right, top, bottom;
        left = top = right = bottom = 0;
        // The full ratio fills the whole layout with zero margins.
        if (ratio == Constants.RATIO_FULL) {
            width = mViewWidth;
            height = mViewHeight;
        } else {
            int rWidth = mViewWidth;
            // Other ratios fit inside a 4:3 region at the top of the layout; a 1080-wide layout
            // gives rHeight = round(1080*1.3333) = 1440.
            int rHeight = Math.round(mViewWidth * CAMERA_PREVIEW_RATIO_DEFAULT);
            // Ratios taller than 4:3 keep the region's height and narrow the width, while the rest
            // keep the full width; ratio 1 at 1080 wide gives a 1080x1080 view.
            if (ratio > CAMERA_PREVIEW_RATIO_DEFAULT) {
                height = rHeight;
                width = Math.round(height / ratio);
            } else {
                width = rWidth;
                height = Math.round(width * ratio);
            }

            // The view is centered in the 4:3 region, and the bottom margin covers the rest of the
            // layout: 1080x1080 in a 1080x1920 layout gives top 180 and bottom 1920-1080-180 =
            // 660.
            top = (rHeight - height) / 2;
            bottom = mViewHeight - height - top;
            left = (rWidth - width) / 2;
            right = left;
        }

        // Sizes within 2 pixels of the layout are snapped to it, absorbing the rounding in the
        // ratio math.
        if (Math.abs(mViewWidth - width) <= CAMERA_VIEW_DISMENTION_OFFSET_ALLOW) {
            width = mViewWidth;
        }
        if (Math.abs(mViewHeight - height) <= CAMERA_VIEW_DISMENTION_OFFSET_ALLOW) {
            height = mViewHeight;
        }
        LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        return params;
    }

    private void playAnimatorFloat(Object target, String propertyName, float from, float to,
                                   Animator.AnimatorListener listener) {
        Animator anim = createAnimatore(target, propertyName, from, to, listener);
        anim.start();
    }

    private Animator createAnimatore(Object target, String propertyName, float from, float to,
                                     Animator.AnimatorListener listener) {
        // Builds the animator without starting it; callers start it or add it to a set.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, propertyName, from, to);
        anim.setDuration(ANIMATION_DURATION_TIME);
        // Logs each frame's value at error level.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.e("View", "animation progress is " + (((Float) animation.getAnimatedValue()).floatValue()));
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }

        return anim;
    }

    private void playAnimatorInt(Object target, String propertyName, int from, int to,
                                 Animator.AnimatorListener listener) {
        // Integer variant, started at once.
        ObjectAnimator anim = ObjectAnimator.ofInt(target, propertyName, from, to);
        anim.setDuration(ANIMATION_DURATION_TIME);
        if (listener != null) {
            anim.addListener(listener);
        }

        anim.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 拍摄
     *
     * @param listener
     */
    public void takePicture(OnPhotographCompleteListener listener) {
        // The info is filled in before the shot so that the asynchronous completion has the crop,
        // mirroring, angle and filter ready.
        applyCameraInfo(listener);

        mCamera.photograph(listener);
    }

    /**
     * 应用相机信息
     *
     * @param listener
     */
    public void applyCameraInfo(OnPhotographCompleteListener listener) {
        // camera info
        if (listener.getContext() == null) {
            // Context, filter and crop are filled in only when the caller left them unset;
            // mirroring, angle and device orientation are overwritten with the current state every
            // time.
            listener.setContext(getContext());

        }

        RectF rect = getPhotoCropRect();

        if (listener.getFilter() == null) {
            listener.setFilter(mCurrentFilter);
        }
        if (listener.isCropRectEmpty()) {
            listener.setCropRect(rect);
        }

        // Mirroring applies only to the front camera when the preference asks for it, the same
        // case in which getPhotoCropRect swapped the crop edges.
        listener.setNeedMirror(isFrontCamera() && isFrontMirro());
        listener.setPhotographAngle(getPhotographAngle());
        listener.setDeviceOrientation(DeviceOrientationUtil.getDeviceOrientation());
    }

    /**
     * 设置拍摄事件监听
     *
     * @param photographListener
     */
    public void setOnPhotographListener(OnPhotographListener photographListener) {
        mPhotographListener = photographListener;
    }

    /**
     * 拍摄完成时回调
     *
     * @return
     */
    public static abstract class OnPhotographCompleteListener {
        /**
         * All capture settings live in this info object, and the listener wraps its getters and
         * setters.
         */
        private PhotographInfo info;
        private Context context;

        public OnPhotographCompleteListener() {
            info = new PhotographInfo();
            // Filtering is on by default; the constructor that takes a filter also sets which
            // filter.
            info.setNeedFilter(true);
        }

        public OnPhotographCompleteListener(CameraFilter filter) {
            this();
            info.setFilter(filter);
        }

        public CameraFilter getFilter() {
            return info.getFilter();
        }

        public boolean isNeedFilter() {
            return info.isNeedFilter();
        }

        public void setNeedFilter(boolean isNeedFilter) {
            info.setNeedFilter(isNeedFilter);
        }

        public void setFilter(CameraFilter filter) {
            info.setFilter(filter);
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public RectF getCropRect() {
            return info.getCropPart();
        }

        public boolean isNeedMirror() {
            return info.isMirror();
        }

        public void setNeedMirror(boolean needMirror) {
            info.setMirror(needMirror);
        }

        public boolean isCropRectEmpty() {
            RectF cropPart = info.getCropPart();
            // Counts as unset only when all four edges are exactly 0, the state that
            // applyCameraInfo replaces with the live crop.
            return cropPart.left == 0 && cropPart.top == 0 && cropPart.right == 0
                    && cropPart.bottom == 0;
        }

        public void setCropRect(RectF cropRect) {
            info.setCropPart(cropRect);
        }

        public float getPhotographAngle() {
            return info.getPhotographAngle();
        }

        public void setPhotographAngle(float photographAngle) {
            info.setPhotographAngle(photographAngle);
        }

        public int getDeviceOrientation() {
            return info.getDeviceOrientation();
        }

        public void setDeviceOrientation(int orientation) {
            info.setDeviceOrientation(orientation);
        }

        /**
         * 拍摄完成后，这里需要回调，这是个异步操作
         *
         * @param data
         */
        public final void photographComplete(byte[] data) {
            // Final entry point for capture data; subclasses handle the data in
            // onPhotographCompleted.
            onPhotographCompleted(data);
        }

        abstract protected void onPhotographCompleted(byte[] data);
    }

    /**
     * 拍摄监听器
     */
    public interface OnPhotographListener {
        /**
         * 当拍摄动作被触发，此时没有拍摄完成，可进行其他效果展示
         */
        void onPhotograph();
    }

    /**
     * 获取当前相机比例
     *
     * @return
     */
    public float getCameraRatio() {
        return mCurrentRatio;
    }

    /**
     * 设置闪光灯状态
     *
     * @param flashLightMode
     */
    public void setFlashLightMode(int flashLightMode) {
        mCamera.setFlashLight(flashLightMode);
    }

    /**
     * 设置编辑emo图片的
     *
     * @param emojiBitmap
     */
    public void setPreviewOverlay(Bitmap emojiBitmap) {
        // A null bitmap only clears the image and leaves the previous layout params in place.
        mIvEmoji.setImageBitmap(emojiBitmap);

        if (emojiBitmap != null) {
            // Placed relative to mPreviewRect, so it follows the last ratio change; before any
            // ratio change that rect is empty.
            Rect em = EmojiUtils.getEmojiDst(mPreviewRect);
            LayoutParams params = (LayoutParams) mIvEmoji.getLayoutParams();
            params.width = em.width();
            params.height = em.height();
            params.leftMargin = em.left;
            params.topMargin = em.top;

            mIvEmoji.setLayoutParams(params);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true for the down event lets the detector report the later scroll, fling and
        // tap events.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // Only mostly-vertical scrolls of at least one unit change brightness. The detector's
            // distanceY is the previous position minus the current one, so dragging up is
            // positive: 25 gives +2, and -37 gives -3 after truncation toward zero.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (Math.abs(distanceY) >= BRIGHTNESS_UNIT) {
                    int value = (int) (distanceY / BRIGHTNESS_UNIT);
                    addBrightness(value);

                    EventUtil.CameraPage.changeBrightness();
                }
            }
            // Returns false, so scrolls are never reported as consumed.
            return result;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            if (Math.abs(velocityX) > FILTER_CHANGE_VELOCITY_X) {
                CameraFilter replaceFilter;
                // A rightward fling selects the previous filter and a leftward one the next; the
                // event counts as consumed only when the factory returned a filter.
                if (velocityX > 0) {
                    replaceFilter = CameraFilterFactory.selectedLastFilter();
                } else {
                    replaceFilter = CameraFilterFactory.selectedNextFilter();
                }

                if (replaceFilter != null) {
                    replaceFilter(replaceFilter);
                    result = true;
                    EventUtil.CameraPage.changeFilter();
                }
            }

            return result;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            EventUtil.CameraPage.changeCamrea();
            Log.e(TAG, "double click to change camera");
            // A double tap switches to the other camera, the same path as changeCamera().
            changeCamera();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only notifies the listener; the shot itself is taken when takePicture is called.
            EventUtil.CameraPage.photograph();
            if (mPhotographListener != null) {
                mPhotographListener.onPhotograph();
            }
            return true;
        }
    };

    /**
     * Declared after mGestureListener so that field is already set when this initializer runs.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), mGestureListener);

    public void setLomoEnable(boolean lomoEnable) {
        // The flag is stored first so that filters set later carry it. The live filter changes
        // only when it has a lomo stage that can be toggled, and that stage's progress is then set
        // to 1 or 0.
        mIsLomoEnable = lomoEnable;
        synchronized (mLock) {
            if (mCurrentFilter != null && mCurrentFilter.isHasLomo()
                    && mCurrentFilter.isLomoControllable()) {
                mCurrentFilter.setLomoEnable(lomoEnable);
                if (mCameraView != null) {
                    mCameraView.setFilterProgress(mCurrentFilter.getLomoFilterIndex(),
                            lomoEnable ? 1 : 0);
                }
            }
        }
    }

    /**
     * Same pattern as setLomoEnable, applied to the shadow stage.
     */
    public void setShadowEnable(boolean shadowEnable) {
        mIsShadowEnable = shadowEnable;
        if (mCurrentFilter != null && mCurrentFilter.isHasShadow()
                && mCurrentFilter.isShadowControllable()) {
            mCurrentFilter.setShadowEnable(shadowEnable);
            if (mCameraView != null) {
                mCameraView.setFilterProgress(mCurrentFilter.getShadowFilterIndex(),
                        shadowEnable ? 1 : 0);
            }
        }
    }

    public void setBrightness(int brightness) {
        // Clamped to -100..100 and sent to the brightness stage as a fraction: 150 becomes 100 and
        // progress 1.0, while -30 gives -0.3.
        if (brightness > 100) {
            brightness = 100;
        } else if (brightness < -100) {
            brightness = -100;
        }

        if (mCurrentFilter != null) {
            if (mCameraView != null) {
                mCameraView.setFilterProgress(mCurrentFilter.getBrightnessFilterIndex(),
                        (float) brightness / 100);
            }
            // Stored as a static value on CameraFilter, shared by all filters, and only when a
            // current filter exists; the listener receives the clamped value.
            CameraFilter.setBrightness(brightness);

            if (mBrightnessListener != null) {
                mBrightnessListener.onBrightnessChanged(brightness);
            }
        }
    }

    public void addBrightness(int value) {
        // Reads the shared brightness and adds the step while holding the lock, so steps taken at
        // the same time don't overwrite each other.
        synchronized (mLock) {
            int curentBright = CameraFilter.getBrightness();
            setBrightness(curentBright + value);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered only while attached, so filter selections made elsewhere reach this view only
        // during that time.
        CameraFilterFactory
                .addOnCurrentSelectedIndexChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CameraFilterFactory.removeOnCurrentFilterIndexChangedListener(this);
    }

    @Override
    public void onCurrentSelectedIndexChanged(boolean fromUser, CameraFilter newSlected,
                                              FilterCategory category) {
        // Only selections made by the user replace the preview filter.
        if (fromUser) {
            replaceFilter(newSlected);
        }
    }

    public void setCameraId(int cameraId) {
        // Only records the mapped id; no camera opens until start().
        mCurrentCameraId = getRealCameraId(cameraId);
    }

    /**
     * 释放相机
     */
    public void stop() {
        // Releases while holding the lock, so an open already in progress finishes first; the flag
        // then makes queued opens return early.
        synchronized (mLock) {
            release();
            isReleased = true;
        }
    }

    /**
     * 启动相机
     */
    public void start() {
        synchronized (mLock) {
            // Reopens whichever camera was current or was set by setCameraId.
            isReleased = false;
            changeCameraUseRealCameraId(mCurrentCameraId);
        }
    }

    /**
     * 除了停掉GL，开启相机所有资源都要销毁
     */
    public void destroy() {
        mCamera.destroy();
    }

    public void setOnCameraChangedListener(OnCameraChangedListener onCameraChangedListener) {
        mOnCameraChangedListener = onCameraChangedListener;
    }

    /**
     * 摄像头切换监听器
     */
    public static interface OnCameraChangedListener {
        /**
         * 切换开始
         */
        void onCamreaChangeStart();

        /**
         * 切换完成
         *
         * @param cameraId 目标相机ID
         */
        void onCamreaCompleted(int cameraId);

        /**
         * Receives a real hardware id, unlike onCamreaCompleted.
         */
        void onCameraChangeFailed(int cameraId);
    }

    public static interface OnFilterChangedListener {
        /**
         * 当前滤镜发生变化
         *
         * @param newFilter
         */
        void onFilterChanged(CameraFilter newFilter);
    }

    /**
     * 预览效果的bitmap capture
     *
     * @param listener
     */
    public void getPreviewBitmapCapture(RCSurfaceTextureFilterRender.OnBitmapCapturedListener listener) {
        // Switching to render-when-dirty stops continuous drawing during the capture, and
        // startPreview switches it back. Requires an existing GL view.
        mCameraView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mCameraView.getBitmap(listener);

    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        mOnFilterChangedListener = listener;
    }

    public void setOnFilterAddedListener(OpenGLImageView.OnFilterAddedListener listener) {
        // Stored so that a GL view created later also gets it, and applied now to the current
        // view.
        mFilterAddedListener = listener;
        if (mCameraView != null) {
            mCameraView.setOnFilterAddedListener(mFilterAddedListener);
        }
    }

    public void setOnBrightnessChangedListener(OnBrightnessChangedListener listener) {
        mBrightnessListener = listener;
    }

    /**
     * 亮度变化监听
     *
     */
    public interface OnBrightnessChangedListener {
        void onBrightnessChanged(int brightness);
    }

    private CameraInf.OnCameraOperationFailedListener mCameraOperationFailedListener;

    public void setOnCameraOperationFailedListener(CameraInf.OnCameraOperationFailedListener listener) {
        mCameraOperationFailedListener = listener;
    }

    @Override
    public void onCameraOperationFailed(final int operationId) {
        // Forwarded through View.post so the app's listener runs on the UI thread, whichever
        // thread reported the failure.
        post(new Runnable() {
            @Override
            public void run() {
                invokeCameraOperationFailedListener(operationId);
            }
        });

    }

    @Override
    public void onError(int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                // Renderer errors are reported as operation id 0, and the error code itself is not
                // passed on.
                invokeCameraOperationFailedListener(0);
            }
        });
    }

    private void invokeCameraOperationFailedListener(int operationId) {
        if (mCameraOperationFailedListener != null) {
            mCameraOperationFailedListener.onCameraOperationFailed(operationId);
        }
    }

    /**
     * this is call when need start a camera preview;
     * usually use for restart preview
     */
    public void startPreview() {
        // Restarts the camera preview and brings back the continuous rendering that
        // getPreviewBitmapCapture turned off.
        mCamera.startPreview();

        if (mCameraView != null && mCameraView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            mCameraView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

}
