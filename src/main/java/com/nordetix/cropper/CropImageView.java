/*
 * Hosts an ImageView and a CropOverlayView in one FrameLayout. It sizes itself to fit the loaded
 * bitmap and gives the overlay the screen rectangle where that bitmap is drawn. Crop state lives
 * outside this view, in the Edge constants (a rectangular crop window) and the Points constants (a
 * four-corner quad and two eye points), all in view coordinates. Most public methods convert those
 * coordinates to and from bitmap pixels by scaling against the displayed bitmap rectangle, then
 * either produce cropped bitmaps or write the constants and redraw the overlay. A bitmap must be
 * set, and a layout pass must have given the overlay its bitmap rectangle, before any of the
 * pixel-converting methods are used, because they read mBitmap's size without a null check.
 */
package com.nordetix.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordetix.cropper.cropwindow.CropOverlayView;
import com.nordetix.cropper.cropwindow.Points;
import com.nordetix.cropper.cropwindow.edge.Edge;
import com.nordetix.cropper.util.ImageViewUtil;
import com.nordetix.cropper.util.PointHandleUtil;

/**
 * Custom view that provides cropping capabilities to an image.
 */
public class CropImageView extends FrameLayout {

    // region: Fields and Consts

    // Private Constants ///////////////////////////////////////////////////////////////////////////

    private static final Rect EMPTY_RECT = new Rect();

    /**
     * Bundle key under which onSaveInstanceState stores mDegreesRotated and onRestoreInstanceState
     * reads it back.
     */
    private static final String DEGREES_ROTATED = "DEGREES_ROTATED";


    /**
     * The total rotation applied to the image, in degrees.
     */
    private int mDegreesRotated = 0;

    // Private Bitmap members:
    private int mLayoutWidth;
    /**
     * mLayoutWidth and mLayoutHeight are set only by onMeasure when a bitmap is loaded; onLayout
     * copies them into the layout params only when both are above zero.
     */
    private int mLayoutHeight;


    /**
     * An optional Bitmap resource to load into the ImageView.
     */
    private int mImageResource;

    /**
     * Flag indicating whether the crop frame should always be a fixed aspect ratio (true), or if the user
     * should be allowed to choose any aspect ratio (false).
     */
    private boolean mFixAspectRatio = DEFAULT_FIXED_ASPECT_RATIO;

    /**
     * The X value of the requested fixed aspect ratio.
     */
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;

    /**
     * The Y value of the requested fixed aspect ratio.
     */
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;

    /**
     * The guidelines setting value.
     */
    private int mGuidelines = DEFAULT_GUIDELINES;


    // Constants //
    private static final int DEFAULT_IMAGE_RESOURCE = 0;
    /**
     * These defaults are both the initial field values and the fallbacks used when an XML
     * attribute is absent.
     */
    public static final boolean DEFAULT_FIXED_ASPECT_RATIO = false;
    public static final int DEFAULT_ASPECT_RATIO_X = 1;
    public static final int DEFAULT_ASPECT_RATIO_Y = 1;
    public static final int DEFAULT_GUIDELINES = 1;


    // Views //

    private CropOverlayView mCropOverlayView;

    /**
     * The crop-extraction methods measure this view's center-inside bitmap rectangle to get their
     * bitmap-pixels-per-view-pixel scale factors.
     */
    private ImageView mImageView;

    /**
     * Accumulated rotation of the point quad, in degrees.
     */
    private float mDegree;

    /**
     * Shared scratch matrix for getPointAfterRotate, created in init; setRotate replaces its
     * contents on every call, so no rotation carries over between calls.
     */
    private Matrix transform;


    // endregion

    // region: Constructors

    public CropImageView(Context context) {
        // With no attribute set, every attribute field keeps its default, so mImageResource stays
        // 0 and init loads no image.
        super(context);
        init(context);

    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute values must be read before init, which passes them to the overlay and loads
        // mImageResource.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);

        try {
            mGuidelines = ta.getInteger(R.styleable.CropImageView_guidelines, DEFAULT_GUIDELINES);
            mFixAspectRatio = ta.getBoolean(R.styleable.CropImageView_fixAspectRatio, DEFAULT_FIXED_ASPECT_RATIO);
            mAspectRatioX = ta.getInteger(R.styleable.CropImageView_aspectRatioX, DEFAULT_ASPECT_RATIO_X);
            mAspectRatioY = ta.getInteger(R.styleable.CropImageView_aspectRatioY, DEFAULT_ASPECT_RATIO_Y);
            mImageResource = ta.getResourceId(R.styleable.CropImageView_imageResource, DEFAULT_IMAGE_RESOURCE);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            ta.recycle();
        }

        // init runs last so that it sees the attribute values just read.
        init(context);
    }

    // endregion

    // Public Properties ///////////////////////////////////////////////////////////////////////////


    /**
     * Callback for crop overlay events.
     */
    public interface CropImageViewListener {

        /**
         * Called on a single tap up.
         */
        void onSingleTapUp();
    }

    /**
     * The listener is handed to the overlay and not kept here; if the overlay were missing, the
     * call would have no effect.
     */
    public void setCropImageViewListener(CropImageViewListener cropImageListener) {
        if (mCropOverlayView != null) {
            mCropOverlayView.setCropImageListener(cropImageListener);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent state is wrapped in a Bundle beside the rotation. Only the rotation is saved,
        // not the bitmap or any crop coordinates.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        bundle.putInt(DEGREES_ROTATED, mDegreesRotated);
        return bundle;

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;


            // The saved rotation is reapplied only if a bitmap is already loaded; otherwise it is
            // dropped and mDegreesRotated keeps its current value.
            if (mBitmap != null) {

                mDegreesRotated = bundle.getInt(DEGREES_ROTATED);
                // rotateImage adds its argument to mDegreesRotated, so the value is saved and put
                // back afterwards. For example, a saved 90 would otherwise become 180 after the
                // call.
                int tempDegrees = mDegreesRotated;
                rotateImage(mDegreesRotated);
                mDegreesRotated = tempDegrees;

            }

            // The parent's own state is unwrapped from the Bundle and restored last.
            final Parcelable parcelable = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    //region: Overridden Methods

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.out.println("onSizeChanged");
        if (mBitmap != null) {
            System.out.println("onSizeChanged bitmap != null");


            // When the view size changes, the center-inside rectangle is recomputed from this
            // view's new size, so the overlay keeps tracking where the bitmap is drawn.
            final Rect bitmapRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, this);

            // Use the hosted bitmap dimensions for the crop window.
            mCropOverlayView.setBitmapRect(bitmapRect);
        } else {
            System.out.println("onSizeChanged bitmap empty");
            // An empty rectangle tells the overlay that there is no image area to crop within.
            mCropOverlayView.setBitmapRect(EMPTY_RECT);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        System.out.println("onMeasure");
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mBitmap != null) {
            System.out.println("onMeasure:mBitmap != null");


            // The parent measures the child views first; setMeasuredDimension further down then
            // replaces this view's own measured size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A height spec of 0 is replaced by the bitmap height, so the bitmap is treated as
            // fitting vertically.
            final int height = (heightSize == 0) ? mBitmap.getHeight() : heightSize;
            // Each ratio is below 1 only when the view is smaller than the bitmap on that axis;
            // otherwise it is infinity, meaning no shrinking is needed on that axis.
            final double viewToBitmapWidthRatio = (widthSize < mBitmap.getWidth()) ? (double) widthSize / (double) mBitmap.getWidth() : Double.POSITIVE_INFINITY;
            final double viewToBitmapHeightRatio = (height < mBitmap.getHeight()) ? (double) height / (double) mBitmap.getHeight() : Double.POSITIVE_INFINITY;

            int desiredWidth;
            int desiredHeight;


            // Bitmap fits in the View horizontally and vertically:
            if ((viewToBitmapWidthRatio == Double.POSITIVE_INFINITY) && (viewToBitmapHeightRatio == Double.POSITIVE_INFINITY)) {
                // Both axes are infinite, so the bitmap is taken at its natural size.
                desiredWidth = mBitmap.getWidth();
                desiredHeight = mBitmap.getHeight();
            }

            // Bitmap is scaled to fit the View width:
            else if (viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
                // Width is the tighter axis. Example: a 2000x1000 bitmap in a 1000x1000 spec gives
                // a width ratio of 0.5 and an infinite height ratio, so the desired size is
                // 1000x500.
                desiredWidth = widthSize;
                desiredHeight = (int) (mBitmap.getHeight() * viewToBitmapWidthRatio);
            }

            // Bitmap is scaled to fit the View height:
            else {
                // Height is the tighter axis. Example: a 1000x2000 bitmap in an 800x1000 spec
                // gives ratios of 0.8 and 0.5, so the desired size is 500x1000.
                desiredHeight = height;
                desiredWidth = (int) (mBitmap.getWidth() * viewToBitmapHeightRatio);
            }


            // Measure the layout size
            mLayoutWidth = getOnMeasureSpec(widthMode, widthSize, desiredWidth);
            // The possibly substituted height is used here, not heightSize, so a 0 spec still
            // yields the bitmap-based size.
            mLayoutHeight = getOnMeasureSpec(heightMode, height, desiredHeight);

            // The overlay's rectangle comes from the final layout size rather than the raw spec,
            // so the crop area matches the size this view actually reports.
            final Rect bitmapRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap.getWidth(), mBitmap.getHeight(), mLayoutWidth, mLayoutHeight);
            // Use the hosted bitmap dimensions for the crop window.
            mCropOverlayView.setBitmapRect(bitmapRect);
            // This call overrides the size that super.onMeasure recorded.
            setMeasuredDimension(mLayoutWidth, mLayoutHeight);

        } else {
            System.out.println("onMeasure:mBitmap EMPTY_RECT");
            // Set cropping not available:
            mCropOverlayView.setBitmapRect(EMPTY_RECT);
            // With no bitmap, the spec sizes are taken as given, whatever the measure mode.
            setMeasuredDimension(widthSize, heightSize);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        System.out.println("onLayout");

        // Pushes the size computed in onMeasure into the layout params; setLayoutParams requests a
        // further layout with that size.
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {

            // Apply the measured size to this view's layout params
            ViewGroup.LayoutParams origparams = this.getLayoutParams();
            origparams.width = mLayoutWidth;
            origparams.height = mLayoutHeight;
            setLayoutParams(origparams);

        }

    }

    // endregion

    public int getImageResource() {
        return mImageResource;
    }


    /**
     * The Bitmap currently loaded into the ImageView.
     */
    private Bitmap mBitmap;

    public void setImageBitmap(Bitmap bitmap) {
        // Stores and shows the bitmap, then resets the overlay so an earlier crop window is not
        // carried over. A null bitmap is accepted here, but the pixel-converting methods below
        // dereference mBitmap.
        mBitmap = bitmap;

        mImageView.setImageBitmap(mBitmap);
        System.out.println("setImageBitmap");
        if (mCropOverlayView != null) {
            mCropOverlayView.resetCropOverlayView();
        }
    }

    /**
     * A null bitmap is ignored entirely, and a null exif falls back to the plain overload.
     */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        if (bitmap != null) {


            if (exif == null) {
                setImageBitmap(bitmap);
            } else {
                Matrix matrix = new Matrix();

                int rotate = -1;
                // A missing orientation tag reads as ORIENTATION_NORMAL.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }

                // rotate stays -1 for normal orientation and for any orientation value other than
                // the three rotations, so those images are shown as they are.
                if (rotate == -1) {
                    setImageBitmap(bitmap);
                } else {
                    matrix.postRotate(rotate);
                    // Builds a rotated, filtered copy; for 90 and 270 the width and height swap.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    setImageBitmap(rotatedBitmap);
                    // The source is recycled only on this rotated path, so the caller must not use
                    // the bitmap it passed in afterwards.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * A resource id of 0 means no image, which is the default that init passes through.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            setImageBitmap(bitmap);
        }
    }

    /**
     * Gets the cropped image based on the current crop window.
     *
     * @return a new Bitmap representing the cropped image
     */
    public Bitmap getCroppedImage() {

        // Maps the Edge crop window from view coordinates into bitmap pixels. Example: a 2000 px
        // wide bitmap shown 500 px wide gives a scale of 4, so a left edge at 60 with the image
        // starting at 10 gives a crop x of 200.
        final Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);


        final float actualImageWidth = mBitmap.getWidth();
        final float displayedImageWidth = displayedImageRect.width();
        final float scaleFactorWidth = actualImageWidth / displayedImageWidth;

        final float actualImageHeight = mBitmap.getHeight();
        final float displayedImageHeight = displayedImageRect.height();
        final float scaleFactorHeight = actualImageHeight / displayedImageHeight;


        final float cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
        final float cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
        final float cropWindowWidth = Edge.getWidth();
        final float cropWindowHeight = Edge.getHeight();

        final float actualCropX = cropWindowX * scaleFactorWidth;
        final float actualCropY = cropWindowY * scaleFactorHeight;
        final float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        final float actualCropHeight = cropWindowHeight * scaleFactorHeight;
        // Values are truncated and not clamped, so the crop window must stay inside the displayed
        // image; Bitmap.createBitmap throws when the region extends past the source.
        return Bitmap.createBitmap(mBitmap,
                (int) actualCropX,
                (int) actualCropY,
                (int) actualCropWidth,
                (int) actualCropHeight);
    }

    /**
     * Same mapping as getCroppedImage, but it keeps float precision and clamps the result to the
     * bitmap bounds instead of extracting pixels.
     */
    public RectF getActualCropRect() {
        final Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);


        final float actualImageWidth = mBitmap.getWidth();
        final float displayedImageWidth = displayedImageRect.width();
        final float scaleFactorWidth = actualImageWidth / displayedImageWidth;

        final float actualImageHeight = mBitmap.getHeight();
        final float displayedImageHeight = displayedImageRect.height();
        final float scaleFactorHeight = actualImageHeight / displayedImageHeight;


        final float displayedCropLeft = Edge.LEFT.getCoordinate() - displayedImageRect.left;
        final float displayedCropTop = Edge.TOP.getCoordinate() - displayedImageRect.top;
        final float displayedCropWidth = Edge.getWidth();
        final float displayedCropHeight = Edge.getHeight();

        // Scale the crop window into the Bitmap coordinate space
        float x = displayedCropLeft * scaleFactorWidth;
        float y = displayedCropTop * scaleFactorHeight;
        final float width = displayedCropWidth * scaleFactorWidth;
        final float height = displayedCropHeight * scaleFactorHeight;

        float rectRight = x + width;
        float rectBottom = y + height;

        // Clamping example: with a 2000x1500 bitmap, a scaled rectangle from (-3, 10) to (2004,
        // 900) becomes (0, 10, 2000, 900).
        x = Math.max(0, x);
        y = Math.max(0, y);
        rectRight = Math.min(mBitmap.getWidth(), rectRight);
        rectBottom = Math.min(mBitmap.getHeight(), rectBottom);

        return new RectF(x, y, rectRight, rectBottom);
    }

    public void setFixedAspectRatio(boolean aspect) {
        // Only the overlay is updated; the mFixAspectRatio field keeps the value read at
        // construction.
        mCropOverlayView.setFixedAspectRatio(aspect);
    }

    public void setGuidelines(int value) {
        mCropOverlayView.setGuidelines(value);
    }

    /**
     * Both components are stored here and also forwarded to the overlay.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mCropOverlayView.setAspectRatioX(mAspectRatioX);

        mAspectRatioY = aspectRatioY;
        mCropOverlayView.setAspectRatioY(mAspectRatioY);
    }

    /**
     * Replaces mBitmap with a rotated copy and resets the overlay through setImageBitmap; the
     * previous bitmap is not recycled.
     */
    public void rotateImage(int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        setImageBitmap(mBitmap);
        mDegreesRotated += degrees;
        // Keeps the total within one turn while preserving its sign. For example, 270 + 180 = 450
        // becomes 90, and -90 stays -90.
        mDegreesRotated = mDegreesRotated % 360;
    }

    // region: Private Methods

    /**
     * Initialize the CropImageView by inflating the layout and setting any modifiable attribute values.
     */
    private void init(Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated directly into this FrameLayout, so the ImageView and overlay
        // become its children.
        final View v = inflater.inflate(R.layout.crop_image_view, this, true);

        mImageView = ((ImageView) v.findViewById(R.id.ImageView_image));
        // This runs before mCropOverlayView is assigned, so setImageBitmap skips its overlay reset
        // because the overlay is still null.
        setImageResource(mImageResource);

        mCropOverlayView = ((CropOverlayView) v.findViewById(R.id.CropOverlayView));
        // The overlay gets the attribute values read in the constructor; for the context-only
        // constructor these are the defaults.
        mCropOverlayView.setInitialAttributeValues(mGuidelines, mFixAspectRatio, mAspectRatioX, mAspectRatioY);
        transform = new Matrix();
    }


    /**
     * Determines the specs for the onMeasure function. Calculates the width or height depending on
     * the mode.
     *
     * @param measureSpecMode The mode of the measured width or height.
     * @param measureSpecSize The size of the measured width or height.
     * @param desiredSize     The desired size of the measured width or height.
     * @return The final size of the width or height.
     */
    private static int getOnMeasureSpec(int measureSpecMode, int measureSpecSize, int desiredSize) {

        // Example: AT_MOST 800 with a desired 1000 gives 800, EXACTLY 800 always gives 800, and
        // UNSPECIFIED gives 1000.
        int spec;
        if (measureSpecMode == MeasureSpec.EXACTLY) {
            // Must be this size
            spec = measureSpecSize;
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than the given size
            spec = Math.min(desiredSize, measureSpecSize);
        } else {
            // Be whatever you want
            spec = desiredSize;
        }
        return spec;
    }


    public void setEdgeKeep(boolean keep) {
        // Passed straight to the overlay; nothing is stored in this view.
        mCropOverlayView.setEdgeKeep(keep);
    }

    /**
     * Converts a rectangle in bitmap pixels to view coordinates and writes it into the Edge
     * constants. The passed Rect is overwritten in place with the view values.
     */
    public void setCropRect(Rect rect) {

        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        // The width ratio of the overlay's bitmap rectangle to the bitmap is used as the single
        // scale for both axes.
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        rect.left = (int) (rect.left * mWScale);
        // Example: a bitmap 2000 px wide shown 500 px wide gives a scale of 0.25, so top 400 with
        // the displayed image starting at y 100 becomes 200.
        rect.top = (int) ((rect.top) * mHScale + bitmapRect.top);

        rect.right = (int) (rect.right * mWScale);
        rect.bottom = (int) ((rect.bottom) * mHScale + bitmapRect.top);

        Edge.LEFT.setCoordinate(rect.left);
        Edge.TOP.setCoordinate(rect.top);
        Edge.RIGHT.setCoordinate(rect.right);
        Edge.BOTTOM.setCoordinate(rect.bottom);
        // Both this view and the overlay are invalidated so the new crop edges are drawn.
        invalidate();
        mCropOverlayView.invalidate();
    }

    /**
     * Reverse of setCropRect: Edge coordinates are divided by the same width-based scale and
     * rounded to whole bitmap pixels; y values first have the displayed image's top removed.
     */
    public RectF getCropRectF() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;
        RectF rect = new RectF();
        rect.left = Math.round(Edge.LEFT.getCoordinate() / mWScale);
        rect.top = Math.round((Edge.TOP.getCoordinate() - bitmapRect.top) / mHScale);
        rect.right = Math.round(Edge.RIGHT.getCoordinate() / mWScale);
        rect.bottom = Math.round((Edge.BOTTOM.getCoordinate() - bitmapRect.top) / mHScale);
        return rect;
    }


    /**
     * Shows mBitmap again and resets the overlay; mDegreesRotated and mDegree are left unchanged.
     */
    public void reset() {
        mImageView.setImageBitmap(mBitmap);
        mCropOverlayView.resetCropOverlayView();
    }

    /**
     * Takes view coordinates in the order left-top, right-top, left-bottom, right-bottom and
     * writes them straight into Points, then redraws so the overlay shows the new quad.
     */
    public void setPoints(float ltX, float ltY, float rtX, float rtY, float lbX, float lbY, float rbX, float rbY) {
        Points.LEFT_TOP.setCoordinate(ltX, ltY);
        Points.RIGHT_TOP.setCoordinate(rtX, rtY);
        Points.LEFT_BOTTOM.setCoordinate(lbX, lbY);
        Points.RIGHT_BOTTOM.setCoordinate(rbX, rbY);
        invalidate();
        mCropOverlayView.invalidate();

    }


    /**
     * Bitmap-pixel variant of setPoints: each x is multiplied by the width-based scale, and each y
     * is multiplied by it and shifted by the displayed image's top.
     */
    public void setPointsOnBitmap(float ltX, float ltY, float rtX, float rtY, float lbX, float lbY, float rbX, float rbY) {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        ltX = ltX * mWScale;
        ltY = ltY * mHScale + bitmapRect.top;

        rtX = rtX * mWScale;
        rtY = rtY * mHScale + bitmapRect.top;

        lbX = lbX * mWScale;
        lbY = lbY * mHScale + bitmapRect.top;

        rbX = rbX * mWScale;
        rbY = rbY * mHScale + bitmapRect.top;

        setPoints(ltX, ltY, rtX, rtY, lbX, lbY, rbX, rbY);

    }

    /**
     * Writes the two eye points in view coordinates and redraws both views.
     */
    public void setEye(float lex, float ley, float rex, float rey) {
        Points.LEFT_EYE.setCoordinate(lex, ley);
        Points.RIGHT_EYE.setCoordinate(rex, rey);
        invalidate();
        mCropOverlayView.invalidate();

    }

    /**
     * Converts the eye points from bitmap pixels to view coordinates the same way as
     * setPointsOnBitmap.
     */
    public void setEyeOnBitmap(float lex, float ley, float rex, float rey) {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        lex = lex * mWScale;
        ley = ley * mHScale + bitmapRect.top;

        rex = rex * mWScale;
        rey = rey * mHScale + bitmapRect.top;
        setEye(lex, ley, rex, rey);

    }


    public void setRotateDegree(float degree) {

        // The pivot is the midpoint of the left-top to right-bottom diagonal. Example: (100,100)
        // and (300,200) give a center of (200,150).
        float s_centerx = (Points.LEFT_TOP.getX() + Points.RIGHT_BOTTOM.getX()) / 2;
        float s_centery = (Points.LEFT_TOP.getY() + Points.RIGHT_BOTTOM.getY()) / 2;


        PointF ltP = getPointAfterRotate(Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(), s_centerx, s_centery, degree);
        PointF rtP = getPointAfterRotate(Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(), s_centerx, s_centery, degree);
        PointF lbP = getPointAfterRotate(Points.LEFT_BOTTOM.getX(), Points.LEFT_BOTTOM.getY(), s_centerx, s_centery, degree);
        PointF rbP = getPointAfterRotate(Points.RIGHT_BOTTOM.getX(), Points.RIGHT_BOTTOM.getY(), s_centerx, s_centery, degree);

        // Only apply the rotation if the quad stays inside the bitmap
        boolean out = PointHandleUtil.isOutOfRect(ltP.x, ltP.y, rtP.x, rtP.y, lbP.x, lbP.y, rbP.x, rbP.y, mCropOverlayView.getBitmapRect());
        if (!out) {
            mDegree += degree;
            Points.LEFT_TOP.setCoordinate(ltP.x, ltP.y);
            Points.RIGHT_TOP.setCoordinate(rtP.x, rtP.y);
            Points.LEFT_BOTTOM.setCoordinate(lbP.x, lbP.y);
            Points.RIGHT_BOTTOM.setCoordinate(rbP.x, rbP.y);
            // The overlay receives the running total, not the increment.
            mCropOverlayView.setDegree(mDegree);
            invalidate();
            mCropOverlayView.invalidate();
        }
    }

    /**
     * Rotates one point about a center using the shared transform matrix. Example: (300,100)
     * turned 90 degrees about (200,150) maps to (250,250), which appears clockwise on screen
     * because y grows downward.
     */
    public PointF getPointAfterRotate(float x, float y, float centerx, float centery, float degree) {
        transform.setRotate(degree % 360, centerx, centery);
        float[] pts = new float[]{x,
                y};
        transform.mapPoints(pts);
        x = pts[0];
        y = pts[1];

        return new PointF(x, y);
    }

    public void test() {
        mCropOverlayView.test();

    }


    public Bitmap getClipBitmap() {

        // The rectangle from PointHandleUtil.getPointRect is cut from the bitmap, and the quad
        // inside it is masked so that pixels outside the quad come out black.
        final RectF rectF = PointHandleUtil.getPointRect();
        final Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);


        final float actualImageWidth = mBitmap.getWidth();
        final float displayedImageWidth = displayedImageRect.width();
        final float scaleFactorWidth = actualImageWidth / displayedImageWidth;

        final float actualImageHeight = mBitmap.getHeight();
        final float displayedImageHeight = displayedImageRect.height();
        final float scaleFactorHeight = actualImageHeight / displayedImageHeight;


        final float cropWindowX = rectF.left - displayedImageRect.left;
        final float cropWindowY = rectF.top - displayedImageRect.top;
        final float cropWindowWidth = rectF.width();
        final float cropWindowHeight = rectF.height();

        final float actualCropX = cropWindowX * scaleFactorWidth;
        final float actualCropY = cropWindowY * scaleFactorHeight;
        final float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        final float actualCropHeight = cropWindowHeight * scaleFactorHeight;

        // Truncating once means the cropped region, the mask and the output bitmap all share
        // exactly one size.
        final int actualCropWidthI = (int) actualCropWidth;
        final int actualCropHeightI = (int) actualCropHeight;

        //截出矩形ROI区域
        Bitmap croppedBitmap = Bitmap.createBitmap(mBitmap,
                (int) actualCropX,
                (int) actualCropY,
                actualCropWidthI,
                actualCropHeightI);

        Bitmap bitmap = Bitmap.createBitmap(actualCropWidthI, actualCropHeightI, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Only the mask's alpha matters for DST_IN, so any opaque color would work.
        paint.setColor(0xFF0000FF);
        Bitmap mask = Bitmap.createBitmap(actualCropWidthI, actualCropHeightI, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Path path = new Path();
        //moveTo(x, y)该点为lintTo()的起点，如果没有moveTo()默认起点为（0,0）点
        float lt_x = (Points.LEFT_TOP.getX() - rectF.left) * scaleFactorWidth;
        float lt_y = (Points.LEFT_TOP.getY() - rectF.top) * scaleFactorHeight;
        path.moveTo(lt_x, lt_y);
        float rt_x = (Points.RIGHT_TOP.getX() - rectF.left) * scaleFactorWidth;
        float rt_y = (Points.RIGHT_TOP.getY() - rectF.top) * scaleFactorHeight;
        path.lineTo(rt_x, rt_y);
        float rb_x = (Points.RIGHT_BOTTOM.getX() - rectF.left) * scaleFactorWidth;
        float rb_y = (Points.RIGHT_BOTTOM.getY() - rectF.top) * scaleFactorHeight;
        path.lineTo(rb_x, rb_y);
        float lb_x = (Points.LEFT_BOTTOM.getX() - rectF.left) * scaleFactorWidth;
        float lb_y = (Points.LEFT_BOTTOM.getY() - rectF.top) * scaleFactorHeight;
        path.lineTo(lb_x, lb_y);
        //lineTo()在当前点和目标点之间画线
        path.close();

        // A 2 px blur softens the quad's edge in the mask, giving a feathered border instead of a
        // hard one.
        MaskFilter mMaskFiltrer = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
        //设置边缘的过滤器，传入的参数必须是MaskFilter的子类
        paint.setMaskFilter(mMaskFiltrer);
        maskCanvas.drawPath(path, paint);
        // The blur is cleared so the later drawBitmap calls with the same paint are not blurred.
        paint.setMaskFilter(null);

        Canvas canvas = new Canvas(bitmap);
        // The black fill is what remains visible outside the quad after the layer is composited.
        canvas.drawColor(Color.BLACK);

        // The offscreen layer confines DST_IN to the cropped image, so the mask does not erase the
        // black background.
        int saveLayer = canvas.saveLayer(0, 0, (int) actualCropWidth, (int) actualCropHeight, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(croppedBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // With DST_IN, the layer keeps cropped pixels only where the mask has alpha.
        canvas.drawBitmap(mask, 0, 0, paint);
        // Restoring merges the masked layer onto the black background.
        canvas.restoreToCount(saveLayer);
        //清空画笔
        paint.setXfermode(null);
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }

        // Bitmap.createBitmap can return the source itself when the region covers all of it, so
        // the check avoids recycling the displayed bitmap.
        if (croppedBitmap != null && croppedBitmap != mBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        return bitmap;
    }

    public float getRotateDegree() {
        // The sum of all accepted rotations, not reduced modulo 360.
        return mDegree;
    }


    public float getRectWidth() {
        // Width of the point rectangle in bitmap pixels, scaled by the ImageView-based factor and
        // made non-negative.
        return Math.abs(PointHandleUtil.getPointRectWidth() * getScaleWidthFactor());
    }

    public float getRectHeight() {
        return Math.abs(PointHandleUtil.getPointRectHeight() * getScaleHeightFactor());
    }

    private float getScaleWidthFactor() {
        // Returns bitmap pixels per displayed pixel horizontally; for example, a bitmap 2000 px
        // wide shown 500 px wide gives 4.
        final Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);


        final float actualImageWidth = mBitmap.getWidth();
        final float displayedImageWidth = displayedImageRect.width();
        return actualImageWidth / displayedImageWidth;
    }

    private float getScaleHeightFactor() {
        // Vertical counterpart of getScaleWidthFactor.
        final Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);


        final float actualImageHeight = mBitmap.getHeight();
        final float displayedImageHeight = displayedImageRect.height();
        return actualImageHeight / displayedImageHeight;
    }


    /**
     * Reverse mapping from view coordinates to bitmap pixels: x is divided by the width-based
     * scale, and y first has the displayed image's top removed. Example: at a scale of 0.25 with
     * the image top at 100, (50, 150) maps to (200, 200).
     */
    public PointF getLeftTopOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.LEFT_TOP.getX() / mWScale;
        float y = (Points.LEFT_TOP.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }

    /**
     * Same conversion as getLeftTopOnBitmap, applied to the right-top point.
     */
    public PointF getRightTopOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.RIGHT_TOP.getX() / mWScale;
        float y = (Points.RIGHT_TOP.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }


    /**
     * Same conversion, applied to the left-bottom point.
     */
    public PointF getLeftBottomOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.LEFT_BOTTOM.getX() / mWScale;
        float y = (Points.LEFT_BOTTOM.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }

    /**
     * Same conversion, applied to the right-bottom point.
     */
    public PointF getRightBottomOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.RIGHT_BOTTOM.getX() / mWScale;
        float y = (Points.RIGHT_BOTTOM.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }


    /**
     * Same conversion, applied to the left eye point.
     */
    public PointF getLeftEyeOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.LEFT_EYE.getX() / mWScale;
        float y = (Points.LEFT_EYE.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }

    /**
     * Same conversion, applied to the right eye point.
     */
    public PointF getRightEyeOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        float x = Points.RIGHT_EYE.getX() / mWScale;
        float y = (Points.RIGHT_EYE.getY() - bitmapRect.top) / mHScale;

        return new PointF(x, y);
    }

    /**
     * The rectangle returned by PointHandleUtil.getPointRect has its fields overwritten with
     * bitmap-pixel values, and that same object is returned.
     */
    public RectF getOutRectOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        RectF pointRect = PointHandleUtil.getPointRect();
        pointRect.left = pointRect.left / mWScale;
        pointRect.top = (pointRect.top - bitmapRect.top) / mHScale;
        pointRect.right = pointRect.right / mWScale;
        pointRect.bottom = (pointRect.bottom - bitmapRect.top) / mHScale;

        return pointRect;
    }

    /**
     * Point-rectangle width in bitmap pixels, using the overlay-based scale; unlike getRectWidth,
     * no absolute value is taken.
     */
    public float getInnerRectWidthOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;

        return PointHandleUtil.getPointRectWidth() / mWScale;
    }

    /**
     * Point-rectangle height in bitmap pixels; mHScale equals the width-based scale here.
     */
    public float getInnerRectHeightOnBitmap() {
        final Rect bitmapRect = mCropOverlayView.getBitmapRect();
        float mWScale = bitmapRect.width() / (float) mBitmap.getWidth();
        float mHScale = bitmapRect.height() / (float) mBitmap.getHeight();
        Math.min(mWScale, mHScale);
        float mScale = mWScale;
        mWScale = mHScale = mScale;
        return PointHandleUtil.getPointRectHeight() / mHScale;
    }


}
