package com.nordetix.selfiecamera.bean;

import android.content.Context;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.selfiecamera.utils.CommonUtils;

/**
 * The identity filter: the renderer's filter 0, which BitmapUtils also uses for "no filter".
 */
public class NormalCameraFilter extends CameraFilter {

	public NormalCameraFilter() {
		super(0);
	}

	@Override
	public OpenGLFilter getOpenGLFilter(Context context) {
		return (OpenGLFilter) Filter.getFilterByIndex(context, 0, CommonUtils.options);
	}
}
