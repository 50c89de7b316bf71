/*
 * Stand-in for the OpenGL ES renderer's RCOpenGLRenderer: only its error callback is used.
 */
package com.nordetix.filter.opengl.renderer;

public class RCOpenGLRenderer {

    public interface OnErrorListener {
        void onError(int errorCode);
    }
}
