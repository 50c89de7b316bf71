/*
 * Stand-in for the OpenGL ES renderer's RCSurfaceTextureFilterRender: only its capture callback
 * is used.
 */
package com.nordetix.filter.opengl.renderer;

import android.graphics.Bitmap;

public class RCSurfaceTextureFilterRender {

    public interface OnBitmapCapturedListener {
        void onBitmapCaptured(Bitmap bitmap);
    }
}
