/*
 * Stand-in for the OpenGL ES renderer's Filter (com.nordetix.filter.opengl): OpenGL does not run
 * under Robolectric. It reads no shader and decodes nothing.
 */
package com.nordetix.filter.opengl;

import android.content.Context;

public abstract class Filter {

    /** The renderer's built-in filter of the given index; the stand-in's is a plain pass. */
    public static Filter getFilterByIndex(Context context, int index, FilterOptions options) {
        return new OpenGLFilter();
    }
}
