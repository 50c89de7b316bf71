/*
 * Stand-in for the OpenGL ES renderer's blend shader base: it reads no shader and only names the
 * Porter-Duff mode with which the stand-in's OpenGLBlendFilter composes the picture (the source)
 * onto the blend bitmap (the destination).
 */
package com.nordetix.filter.opengl.filter;

import android.graphics.PorterDuff;

public abstract class BlendFilter {

    public abstract PorterDuff.Mode getMode();
}
