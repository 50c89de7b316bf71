/*
 * Stand-in for the OpenGL ES renderer's OpenGLSpecialFilter: reads no shader. PIXELATION
 * pixelates by scaling down and back up without smoothing, in blocks of progress / 50 pixels
 * (progress 500 gives 10 px blocks).
 */
package com.nordetix.filter.opengl;

import android.graphics.Bitmap;

public class OpenGLSpecialFilter extends OpenGLFilter {

    private final SpecialFilter mKind;

    public OpenGLSpecialFilter(SpecialFilter kind) {
        mKind = kind;
    }

    @Override
    protected Bitmap apply(Bitmap bitmap) {
        int block = Math.max(1, Math.round(mProgress / 50));
        if (mKind != SpecialFilter.PIXELATION || block == 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / block), Math.max(1, h / block), false);
        return Bitmap.createScaledBitmap(small, w, h, false);
    }
}
