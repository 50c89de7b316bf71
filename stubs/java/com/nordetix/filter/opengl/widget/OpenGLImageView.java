/*
 * Stand-in for the OpenGL ES renderer's OpenGLImageView (a GLSurfaceView): OpenGL does not run
 * under Robolectric, so no GL thread is started and nothing is drawn. It keeps the filter, the
 * stage values, the crop and the camera texture it is given; getBitmap delivers a blank bitmap of
 * the view's size run through the kept filter.
 */
package com.nordetix.filter.opengl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;

import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.filter.opengl.bean.CameraSurfaceTexture;
import com.nordetix.filter.opengl.bean.OnFramePreparedListener;
import com.nordetix.filter.opengl.renderer.RCSurfaceTextureFilterRender;

import java.io.IOException;

public class OpenGLImageView extends GLSurfaceView {

    public interface OnFilterAddedListener {
        void onFilterAdded(OpenGLFilter filter);
    }

    private OnFramePreparedListener mFramePreparedListener;
    private OnFilterAddedListener mFilterAddedListener;
    private OpenGLFilter mFilter;
    private final SparseArray<Float> mStageValues = new SparseArray<Float>();
    private final RectF mCrop = new RectF(0, 0, 1, 1);
    private CameraSurfaceTexture mTexture;
    private int mAngle;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public OpenGLImageView(Context context) {
        super(context);
    }

    public void setOnFramePreparedListener(OnFramePreparedListener listener) {
        mFramePreparedListener = listener;
    }

    public void setOnFilterAddedListener(OnFilterAddedListener listener) {
        mFilterAddedListener = listener;
    }

    public void replaceFilters(OpenGLFilter filter) {
        mFilter = filter;
        mStageValues.clear();
        if (mFilterAddedListener != null) {
            mFilterAddedListener.onFilterAdded(filter);
        }
    }

    public void setRCSurfaceTexture(CameraSurfaceTexture texture, int angle) throws IOException {
        mTexture = texture;
        mAngle = angle;
        if (mFramePreparedListener != null) {
            mFramePreparedListener.onFramePrepared();
        }
    }

    public void setCropRectF(RectF crop) {
        mCrop.set(crop);
    }

    public void setFilterProgress(int stageIndex, float value) {
        mStageValues.put(stageIndex, value);
    }

    /**
     * This stub keeps any value, unlike GLSurfaceView, which throws IllegalArgumentException for a
     * mode other than RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY.
     */
    @Override
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    /**
     * This stub's onPause does nothing and does not call super, unlike GLSurfaceView, whose
     * onPause pauses its rendering thread.
     */
    @Override
    public void onPause() {
    }

    public void release() {
        mTexture = null;
        mFilter = null;
    }

    public void getBitmap(final RCSurfaceTextureFilterRender.OnBitmapCapturedListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        final Bitmap result = mFilter == null ? bitmap : mFilter.filterBitmap(getContext(), bitmap, false);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapCaptured(result);
            }
        });
    }
}
