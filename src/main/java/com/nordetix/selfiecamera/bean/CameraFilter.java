package com.nordetix.selfiecamera.bean;

import android.content.Context;
import android.graphics.Color;

import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.selfiecamera.R;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the filter catalogue. Its OpenGL filter is a chain of stages: the lookup first,
 * then the shadow and lomo stages in the configured order, then the brightness stage; the stage
 * indexes are positions in that chain, as OpenGLImageView.setFilterProgress takes them.
 */
public abstract class CameraFilter {

	/** Index into the order and controllable arrays of the config (shadow, then lomo). */
	protected static final int STAGE_SHADOW = 0;
	protected static final int STAGE_LOMO = 1;

	private static int sBrightness = 0;

	private final int mFilterIndex;
	private int mColor = Color.WHITE;
	private boolean mIsLomoEnable = true;
	private boolean mIsShadowEnable = true;
	protected int[] mFilterOrder = {0, 1};
	private boolean[] mFilterControllable = {false, false};
	/** Each entry holds the 4 screen points and the 4 texture points of one mapped strip. */
	protected final List<float[][]> mTextureMappings = new ArrayList<float[][]>();

	public CameraFilter(int filterIndex) {
		mFilterIndex = filterIndex;
	}

	public static int getBrightness() {
		return sBrightness;
	}

	public static void setBrightness(int brightness) {
		sBrightness = brightness;
	}

	public int getFilterIndex() {
		return mFilterIndex;
	}

	/** Filters carry no names of their own: the id stands for one. */
	public String getFilterName(Context context) {
		return String.valueOf(mFilterIndex);
	}

	/** All filters share one placeholder preview. */
	public int getPreviewResId(Context context) {
		return R.drawable.filter_preview;
	}

	/** The colour of the category that lists the filter (see FilterCategory.setColor). */
	public int getColor() {
		return mColor;
	}

	void setColor(int color) {
		mColor = color;
	}

	public boolean isHasShadow() {
		return false;
	}

	public boolean isHasLomo() {
		return false;
	}

	public boolean isShadowControllable() {
		return mFilterControllable[STAGE_SHADOW];
	}

	public boolean isLomoControllable() {
		return mFilterControllable[STAGE_LOMO];
	}

	public boolean isLomoEnable() {
		return mIsLomoEnable;
	}

	public void setLomoEnable(boolean lomoEnable) {
		mIsLomoEnable = lomoEnable;
	}

	public boolean isShadowEnable() {
		return mIsShadowEnable;
	}

	public void setShadowEnable(boolean shadowEnable) {
		mIsShadowEnable = shadowEnable;
	}

	/** -1 when the filter has no such stage. */
	public int getShadowFilterIndex() {
		return -1;
	}

	public int getLomoFilterIndex() {
		return -1;
	}

	public int getBrightnessFilterIndex() {
		return -1;
	}

	public void setFilterOrder(int[] order) {
		mFilterOrder = order;
	}

	public void setFilterControllable(boolean[] controllable) {
		mFilterControllable = controllable;
	}

	public List<float[][]> getTextureMappings() {
		return mTextureMappings;
	}

	public abstract OpenGLFilter getOpenGLFilter(Context context) throws IOException, JSONException;
}
