/*
 * Stand-in for the OpenGL ES renderer's SpecialFilter kinds.
 */
package com.nordetix.filter.opengl;

public enum SpecialFilter {
    PIXELATION
}
