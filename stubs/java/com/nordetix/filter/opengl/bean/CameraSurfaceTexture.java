/*
 * Stand-in for the OpenGL ES renderer's camera texture: it only keeps the camera whose preview
 * the renderer would draw.
 */
package com.nordetix.filter.opengl.bean;

import android.hardware.Camera;

public class CameraSurfaceTexture {

    private final Camera mCamera;

    public CameraSurfaceTexture(Camera camera) {
        mCamera = camera;
    }
}
