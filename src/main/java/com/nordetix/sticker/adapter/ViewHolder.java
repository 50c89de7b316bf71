/*
 * Inflates a row once and tags the row view with its holder. A recycled row then gives back the
 * same holder together with the views it has already found.
 */
package com.nordetix.sticker.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one row of a CommonAdapter and the views found in it, so each is looked up once.
 */
public class ViewHolder {
	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads the holder back from this tag, so every convertView it receives must have been
		// made by this constructor.
		mConvertView.setTag(this);
	}

	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// Only the first lookup of an id searches the row, and later calls return the cached view.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	View getConvertView() {
		return mConvertView;
	}
}
