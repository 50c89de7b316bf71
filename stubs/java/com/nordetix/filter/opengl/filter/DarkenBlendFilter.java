/*
 * Stand-in for the OpenGL ES renderer's darken blend: reads no shader.
 */
package com.nordetix.filter.opengl.filter;

import android.graphics.PorterDuff;

public class DarkenBlendFilter extends BlendFilter {

    @Override
    public PorterDuff.Mode getMode() {
        return PorterDuff.Mode.DARKEN;
    }
}
