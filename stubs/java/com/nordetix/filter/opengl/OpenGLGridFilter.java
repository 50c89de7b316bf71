/*
 * Stand-in for the OpenGL ES renderer's grid drawing: reads no shader. Each part is drawn over
 * the ones before it with Android's Canvas; the stand-in leaves out the parts' screen mappings,
 * so every part covers the whole picture (a masked part shows only through its mask).
 */
package com.nordetix.filter.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class OpenGLGridFilter extends OpenGLFilter {

    private final OpenGLFilter[] mParts;

    public OpenGLGridFilter(OpenGLFilter... parts) {
        mParts = parts;
    }

    @Override
    protected Bitmap apply(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (OpenGLFilter part : mParts) {
            canvas.drawBitmap(part.apply(bitmap), 0, 0, null);
        }
        canvas.setBitmap(null);
        return result;
    }
}
