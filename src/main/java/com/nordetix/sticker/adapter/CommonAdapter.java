/*
 * Serves the items of a caller-owned list to a list view. getView reuses a recycled row through
 * ViewHolder.get or inflates a new one, then passes the holder and the item to inflateData.
 */
package com.nordetix.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are inflated from one layout; a subclass fills a row in inflateData.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context mContext;
	private int mLayoutId;
	private List<T> mDatas;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		// The list is kept by reference, not copied, so changes made to it show up after
		// notifyDataSetChanged.
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		// This runs on every bind, including recycled rows, so inflateData must set every view it
		// uses, or values from an earlier item stay visible.
		inflateData(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void inflateData(ViewHolder viewHolder, T item);
}
