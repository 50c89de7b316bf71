package com.nordetix.selfiecamera.bean;

import android.content.Context;

import com.nordetix.filter.opengl.OpenGLFilter;

/**
 * The two-colour "3D" filter: the picture split into two colour channels (red and cyan unless
 * given). The renderer draws it; the stand-in renderer passes the picture through.
 */
public class BR3DCameraFilter extends CameraFilter {

	private final int mColor1;
	private final int mColor2;

	public BR3DCameraFilter(int id) {
		this(id, 0xFF0000, 0x00FFFF);
	}

	public BR3DCameraFilter(int id, int color1, int color2) {
		super(id);
		mColor1 = color1;
		mColor2 = color2;
	}

	@Override
	public OpenGLFilter getOpenGLFilter(Context context) {
		return new OpenGLFilter();
	}
}
