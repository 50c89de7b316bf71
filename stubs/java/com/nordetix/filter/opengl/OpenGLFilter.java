/*
 * Stand-in for the OpenGL ES renderer's OpenGLFilter: OpenGL does not run under Robolectric. It
 * reads no shader and decodes nothing. A filter is one stage or a chain of stages; the lookup,
 * shadow, lomo and brightness stages pass the picture through unchanged, and the blend and
 * special stages (subclasses) do their work with Android's Canvas.
 */
package com.nordetix.filter.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

public class OpenGLFilter extends Filter {

    private final OpenGLFilter[] mStages;
    protected float mProgress;

    /** One stage that passes the picture through. */
    public OpenGLFilter() {
        mStages = new OpenGLFilter[0];
    }

    /** A chain: the stages run in the given order; null stages are skipped. */
    public OpenGLFilter(OpenGLFilter... stages) {
        mStages = stages;
    }

    public void setFilterProgress(float progress) {
        mProgress = progress;
    }

    /** The third argument is a renderer option that the stand-in does not use. */
    public Bitmap filterBitmap(Context context, Bitmap bitmap, boolean option) {
        Bitmap result = apply(bitmap);
        // Callers treat the result as a new picture, so the source is never handed back.
        return result == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : result;
    }

    /** Crops the picture to crop (fractions of its size), then filters it. */
    public Bitmap filterBitmap(Context context, Bitmap bitmap, int option, int rotation, RectF crop) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = (int) (crop.left * w);
        int top = (int) (crop.top * h);
        Bitmap source = Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, (int) (crop.right * w) - left), Math.max(1, (int) (crop.bottom * h) - top));
        return filterBitmap(context, source, false);
    }

    /** Runs the stages; a subclass stage does its own work here. */
    protected Bitmap apply(Bitmap bitmap) {
        for (OpenGLFilter stage : mStages) {
            if (stage != null) {
                bitmap = stage.apply(bitmap);
            }
        }
        return bitmap;
    }
}
