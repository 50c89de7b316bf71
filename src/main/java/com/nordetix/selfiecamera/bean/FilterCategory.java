package com.nordetix.selfiecamera.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named group of filters; its list may change (the collection category).
 */
public class FilterCategory {

	private final int mCategoryId;
	private final String mName;
	private final List<CameraFilter> mFilters;
	private final int mPreviewResId;
	private int mColor;

	public FilterCategory(int id, String name, CameraFilter[] filters, int previewResId) {
		mCategoryId = id;
		mName = name;
		mFilters = new ArrayList<CameraFilter>(Arrays.asList(filters));
		mPreviewResId = previewResId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public String getName() {
		return mName;
	}

	public List<CameraFilter> getFilters() {
		return mFilters;
	}

	public int getPreviewResId() {
		return mPreviewResId;
	}

	public int getColor() {
		return mColor;
	}

	/** The filters listed here take the colour too; a later category's colour wins. */
	public void setColor(int color) {
		mColor = color;
		for (CameraFilter filter : mFilters) {
			if (filter != null) {
				filter.setColor(color);
			}
		}
	}
}
