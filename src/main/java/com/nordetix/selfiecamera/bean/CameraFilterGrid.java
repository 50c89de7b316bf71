/*
 * Builds one combined filter from the part filters. Each part's own OpenGL filter is built in
 * array order, and the resulting array is wrapped in an OpenGLGridFilter.
 */
package com.nordetix.selfiecamera.bean;

import android.content.Context;

import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.filter.opengl.OpenGLGridFilter;

import org.json.JSONException;

import java.io.IOException;

/**
 * Several sub-filters, each drawn into the screen part its texture mappings give.
 */
public class CameraFilterGrid extends CameraFilter {

	private final CameraFilterSimple[] mParts;

	public CameraFilterGrid(int id, CameraFilterSimple[] parts) {
		super(id);
		mParts = parts;
	}

	@Override
	public OpenGLFilter getOpenGLFilter(Context context) throws IOException, JSONException {
		// Slot i of the result comes from mParts[i], so the part order is kept. An exception from
		// any part stops the build and reaches the caller.
		OpenGLFilter[] parts = new OpenGLFilter[mParts.length];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = mParts[i].getOpenGLFilter(context);
		}
		return new OpenGLGridFilter(parts);
	}
}
