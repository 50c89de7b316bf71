/*
 * Stand-in for the OpenGL ES renderer's OpenGLBlendFilter: reads no shader. With a blend bitmap
 * it composes the picture onto that bitmap (stretched to the picture's size) with Android's
 * Canvas in the blend class's Porter-Duff mode; without one it passes the picture through.
 */
package com.nordetix.filter.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.nordetix.filter.opengl.filter.BlendFilter;

public class OpenGLBlendFilter extends OpenGLFilter {

    private final BlendFilter mBlend;
    private Bitmap mBlendBitmap;

    public OpenGLBlendFilter(Class<? extends BlendFilter> blendClass) {
        try {
            mBlend = blendClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setBlendBitmap(Bitmap bitmap) {
        mBlendBitmap = bitmap;
    }

    @Override
    protected Bitmap apply(Bitmap bitmap) {
        if (mBlendBitmap == null) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mBlendBitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mBlend.getMode()));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.setBitmap(null);
        return result;
    }
}
