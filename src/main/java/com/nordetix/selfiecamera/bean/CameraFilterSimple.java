package com.nordetix.selfiecamera.bean;

import android.content.Context;

import com.nordetix.filter.opengl.OpenGLBlendFilter;
import com.nordetix.filter.opengl.OpenGLFilter;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A lookup filter with an optional shadow blend, an optional lomo stage and a brightness stage.
 * The asset names go to the renderer, which reads them; nothing here opens them.
 */
public class CameraFilterSimple extends CameraFilter {

	private static final int KIND_LOOKUP = 0;
	private static final int KIND_SHADOW = 1;
	private static final int KIND_LOMO = 2;
	private static final int KIND_BRIGHTNESS = 3;

	private final CameraFilterData mData;
	private boolean mHasBrightness = true;
	private float[] mBoarder;

	public CameraFilterSimple(int id, CameraFilterData data) {
		super(id);
		mData = data;
	}

	public void setHasBrightness(boolean hasBrightness) {
		mHasBrightness = hasBrightness;
	}

	/** vertices: 4 x,y screen points in -1..1; texCoords: the matching points in 0..1. */
	public void addTextureMapping(float[] vertices, float[] texCoords) {
		mTextureMappings.add(new float[][]{vertices, texCoords});
	}

	/** The outline drawn around the mapped part, as x,y pairs in -1..1. */
	public void setBoarder(float[] boarder) {
		mBoarder = boarder;
	}

	@Override
	public boolean isHasShadow() {
		return mData.getShadowPic() != null;
	}

	@Override
	public boolean isHasLomo() {
		return mData.getLomoPic() != null;
	}

	/** The stage kinds in chain order: lookup, shadow and lomo by their order values, brightness. */
	private List<Integer> stageKinds() {
		List<Integer> kinds = new ArrayList<Integer>();
		if (mData.getLookupPic() != null) {
			kinds.add(KIND_LOOKUP);
		}
		boolean shadowFirst = mFilterOrder[STAGE_SHADOW] <= mFilterOrder[STAGE_LOMO];
		if (isHasShadow() && shadowFirst) {
			kinds.add(KIND_SHADOW);
		}
		if (isHasLomo()) {
			kinds.add(KIND_LOMO);
		}
		if (isHasShadow() && !shadowFirst) {
			kinds.add(KIND_SHADOW);
		}
		if (mHasBrightness) {
			kinds.add(KIND_BRIGHTNESS);
		}
		return kinds;
	}

	@Override
	public int getShadowFilterIndex() {
		return stageKinds().indexOf(KIND_SHADOW);
	}

	@Override
	public int getLomoFilterIndex() {
		return stageKinds().indexOf(KIND_LOMO);
	}

	@Override
	public int getBrightnessFilterIndex() {
		return stageKinds().indexOf(KIND_BRIGHTNESS);
	}

	/** Shadow and lomo are switched by progress 1 or 0, brightness runs from -1 to 1. */
	protected OpenGLFilter[] buildFilters(Context context) throws IOException, JSONException {
		List<Integer> kinds = stageKinds();
		OpenGLFilter[] filters = new OpenGLFilter[kinds.size()];
		for (int i = 0; i < filters.length; i++) {
			int kind = kinds.get(i);
			OpenGLFilter stage = kind == KIND_SHADOW ? new OpenGLBlendFilter(mData.getShadowClass()) : new OpenGLFilter();
			if (kind == KIND_SHADOW) {
				stage.setFilterProgress(isShadowEnable() ? 1 : 0);
			} else if (kind == KIND_LOMO) {
				stage.setFilterProgress(isLomoEnable() ? 1 : 0);
			} else if (kind == KIND_BRIGHTNESS) {
				stage.setFilterProgress(getBrightness() / 100f);
			}
			filters[i] = stage;
		}
		return filters;
	}

	@Override
	public OpenGLFilter getOpenGLFilter(Context context) throws IOException, JSONException {
		return new OpenGLFilter(buildFilters(context));
	}
}
