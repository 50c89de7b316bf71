package com.nordetix.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordetix.cropper.CropImageView;
import com.nordetix.cropper.R;
import com.nordetix.cropper.cropwindow.edge.Edge;
import com.nordetix.cropper.cropwindow.handle.PointHandle;
import com.nordetix.cropper.util.PointHandleUtil;

/**
 * The overlay over the image of a CropImageView: it darkens the image outside the quad of the four
 * corner Points, draws the quad, its corner joints, the two eyes and the rotate handle, and turns
 * touches into PointHandle moves, a drag of the rotate handle into CropImageView.setRotateDegree
 * and a tap into onSingleTapUp. It also keeps the Edge rect of the rectangular crop API.
 */
public class CropOverlayView extends View {

    private static final String TAG = "CropOverlayView";

    /**
     * Guidelines (the thirds of the quad) show while a handle is dragged, or always; 0 is never.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mJointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private final float mJointRadius;
    private final float mEyeRadius;
    /**
     * Half the side of the square a touch must fall in to take a corner or an eye, and the reach of
     * an edge; opposite edges never come closer than twice this.
     */
    private final float mTargetRadius;
    private final int mRotateSize;
    private final Drawable mRotateDrawable;
    private final GestureDetector mGestureDetector;

    private Rect mBitmapRect = new Rect();
    private CropImageView.CropImageViewListener mListener;

    private int mGuidelines;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * With edge keep, moves that would take a corner out of the bitmap rect are refused.
     */
    private boolean mEdgeKeep;
    private float mDegree;

    private PointHandle mPressedHandle;
    private boolean mRotating;
    private float mLastX, mLastY;
    private double mLastAngle;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(getResources().getColor(R.color.black_translucent));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mJointPaint.setColor(Color.WHITE);
        mEyePaint.setColor(Color.CYAN);
        mEyePaint.setStyle(Paint.Style.STROKE);
        mEyePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mJointRadius = getResources().getDimension(R.dimen.joint_size);
        mEyeRadius = getResources().getDimension(R.dimen.eye_ball_radius);
        mTargetRadius = 2 * mEyeRadius;
        mRotateSize = getResources().getDimensionPixelSize(R.dimen.rotate_image_size);
        mRotateDrawable = getResources().getDrawable(R.drawable.ic_rotate);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setCropImageListener(CropImageView.CropImageViewListener listener) {
        mListener = listener;
    }

    /**
     * The rect in which the bitmap is shown; the Edge rect is fitted into it again.
     */
    public void setBitmapRect(Rect bitmapRect) {
        mBitmapRect = bitmapRect;
        initCropWindow();
    }

    public Rect getBitmapRect() {
        return mBitmapRect;
    }

    public void resetCropOverlayView() {
        initCropWindow();
        invalidate();
    }

    public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        mGuidelines = guidelines;
        mFixAspectRatio = fixAspectRatio;
        setAspectRatioX(aspectRatioX);
        setAspectRatioY(aspectRatioY);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropOverlayView();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setAspectRatioX(int aspectRatioX) {
        mAspectRatioX = aspectRatioX;
        if (mFixAspectRatio) {
            resetCropOverlayView();
        }
    }

    public void setAspectRatioY(int aspectRatioY) {
        mAspectRatioY = aspectRatioY;
        if (mFixAspectRatio) {
            resetCropOverlayView();
        }
    }

    public void setEdgeKeep(boolean edgeKeep) {
        mEdgeKeep = edgeKeep;
    }

    /**
     * The quad's rotation, which turns the rotate handle with it.
     */
    public void setDegree(float degree) {
        mDegree = degree;
        invalidate();
    }

    public void test() {
        Log.d(TAG, "points " + Points.LEFT_TOP.getCoordinate() + " " + Points.RIGHT_TOP.getCoordinate() + " "
                + Points.LEFT_BOTTOM.getCoordinate() + " " + Points.RIGHT_BOTTOM.getCoordinate() + " eyes "
                + Points.LEFT_EYE.getCoordinate() + " " + Points.RIGHT_EYE.getCoordinate() + " degree " + mDegree);
    }

    /**
     * The Edge rect covers the bitmap rect, or with a fixed aspect ratio the largest centred rect of
     * that ratio inside it.
     */
    private void initCropWindow() {
        float left = mBitmapRect.left, top = mBitmapRect.top, right = mBitmapRect.right, bottom = mBitmapRect.bottom;
        if (mFixAspectRatio && mBitmapRect.height() > 0) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if (mBitmapRect.width() / (float) mBitmapRect.height() > ratio) {
                float width = mBitmapRect.height() * ratio;
                left = mBitmapRect.exactCenterX() - width / 2;
                right = left + width;
            } else {
                float height = mBitmapRect.width() / ratio;
                top = mBitmapRect.exactCenterY() - height / 2;
                bottom = top + height;
            }
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapRect.isEmpty()) {
            return;
        }
        mPath.reset();
        mPath.moveTo(Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY());
        mPath.lineTo(Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY());
        mPath.lineTo(Points.RIGHT_BOTTOM.getX(), Points.RIGHT_BOTTOM.getY());
        mPath.lineTo(Points.LEFT_BOTTOM.getX(), Points.LEFT_BOTTOM.getY());
        mPath.close();

        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addPath(mPath);
        canvas.drawPath(outside, mBackgroundPaint);
        canvas.drawPath(mPath, mLinePaint);

        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mPressedHandle != null)) {
            for (int i = 1; i <= 2; i++) {
                drawBetween(canvas, Points.LEFT_TOP, Points.RIGHT_TOP, Points.LEFT_BOTTOM, Points.RIGHT_BOTTOM, i / 3f);
                drawBetween(canvas, Points.LEFT_TOP, Points.LEFT_BOTTOM, Points.RIGHT_TOP, Points.RIGHT_BOTTOM, i / 3f);
            }
        }

        for (Points corner : new Points[] { Points.LEFT_TOP, Points.RIGHT_TOP, Points.LEFT_BOTTOM, Points.RIGHT_BOTTOM }) {
            canvas.drawCircle(corner.getX(), corner.getY(), mJointRadius, mJointPaint);
        }
        for (Points eye : new Points[] { Points.LEFT_EYE, Points.RIGHT_EYE }) {
            canvas.drawCircle(eye.getX(), eye.getY(), mEyeRadius, mEyePaint);
            canvas.drawCircle(eye.getX(), eye.getY(), mEyeRadius / 4, mJointPaint);
        }

        float[] handle = getRotateHandleCenter();
        int half = mRotateSize / 2;
        canvas.save();
        canvas.rotate(mDegree, handle[0], handle[1]);
        mRotateDrawable.setBounds((int) handle[0] - half, (int) handle[1] - half, (int) handle[0] + half,
                (int) handle[1] + half);
        mRotateDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * A line from the point at fraction f of edge a1-a2 to the point at f of the opposite edge b1-b2.
     */
    private void drawBetween(Canvas canvas, Points a1, Points a2, Points b1, Points b2, float f) {
        canvas.drawLine(a1.getX() + (a2.getX() - a1.getX()) * f, a1.getY() + (a2.getY() - a1.getY()) * f,
                b1.getX() + (b2.getX() - b1.getX()) * f, b1.getY() + (b2.getY() - b1.getY()) * f, mLinePaint);
    }

    /**
     * The rotate handle sits outside the right-top corner, one handle size further along the line
     * from the quad's centre through that corner.
     */
    private float[] getRotateHandleCenter() {
        float dx = Points.RIGHT_TOP.getX() - PointHandleUtil.getCenterX();
        float dy = Points.RIGHT_TOP.getY() - PointHandleUtil.getCenterY();
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) {
            return new float[] { Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY() - mRotateSize };
        }
        return new float[] { Points.RIGHT_TOP.getX() + dx / length * mRotateSize,
                Points.RIGHT_TOP.getY() + dy / length * mRotateSize };
    }

    private double getAngleToCenter(float x, float y) {
        return Math.toDegrees(Math.atan2(y - PointHandleUtil.getCenterY(), x - PointHandleUtil.getCenterX()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBitmapRect.isEmpty()) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            float[] handle = getRotateHandleCenter();
            mRotating = Math.abs(x - handle[0]) <= mRotateSize / 2f && Math.abs(y - handle[1]) <= mRotateSize / 2f;
            mPressedHandle = mRotating ? null : PointHandleUtil.getPressedHandle(x, y, mTargetRadius);
            mLastAngle = getAngleToCenter(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (mRotating) {
                double angle = getAngleToCenter(x, y);
                float delta = (float) (angle - mLastAngle);
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                mLastAngle = angle;
                if (getParent() instanceof CropImageView) {
                    ((CropImageView) getParent()).setRotateDegree(delta);
                }
            } else if (mPressedHandle != null) {
                // The helpers move by the distance from (mLastX, mLastY), so it follows the finger.
                Rect bound = mEdgeKeep ? mBitmapRect : new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                mPressedHandle.updateCropWindow(mLastX, mLastY, x, y, bound, mDegree, 2 * mTargetRadius);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPressedHandle = null;
            mRotating = false;
            break;
        default:
            break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
