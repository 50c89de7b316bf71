/*
 * Stand-in for the OpenGL ES renderer's ShaderDecoder: the renderer would hand it the shader
 * streams it reads; the stand-in reads no shader, so it never calls it.
 */
package com.nordetix.filter.opengl.filter;

import android.content.Context;

import java.io.InputStream;

public abstract class ShaderDecoder {

    public abstract String decode(Context context, InputStream stream);
}
