/*
 * Stand-in for the OpenGL ES renderer's src-in blend: reads no shader. The picture is kept where
 * the blend bitmap (the mask) is opaque.
 */
package com.nordetix.filter.opengl.filter;

import android.graphics.PorterDuff;

public class SrcInBlendFilter extends BlendFilter {

    @Override
    public PorterDuff.Mode getMode() {
        return PorterDuff.Mode.SRC_IN;
    }
}
