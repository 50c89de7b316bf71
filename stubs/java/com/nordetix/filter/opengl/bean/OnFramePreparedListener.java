/*
 * Stand-in for the OpenGL ES renderer's frame callback.
 */
package com.nordetix.filter.opengl.bean;

public interface OnFramePreparedListener {
    void onFramePrepared();
}
