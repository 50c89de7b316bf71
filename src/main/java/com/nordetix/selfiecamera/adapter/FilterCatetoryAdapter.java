/*
 * Binds each FilterCategory to a row that shows its preview image, turned to the current device
 * orientation, and its name on the category colour. SingleChoiceAdapter supplies the checked state
 * and the click handling.
 */
package com.nordetix.selfiecamera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;

import java.util.List;

/**
 * The filter categories: preview, and the name on the category's colour. It shows the list it is
 * given as it is, so the collection category that comes and goes at index 0 is followed.
 */
public class FilterCatetoryAdapter extends SingleChoiceAdapter {

	private final List<FilterCategory> mCategories;

	public FilterCatetoryAdapter(RecyclerView recyclerView, List<FilterCategory> categories) {
		super(recyclerView);
		// The list is held by reference, not copied, so the owner's edits appear once the owner
		// notifies the adapter.
		mCategories = categories;
	}

	@Override
	public FilterCategory getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public int getItemCount() {
		return mCategories.size();
	}

	@Override
	public SingleChoiceViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SingleChoiceViewHoler(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_filter_category, parent, false));
	}

	@Override
	public void onBindViewHolder(SingleChoiceViewHoler holder, int position) {
		// This call must run first: it sets the checked state and the click listeners this row
		// needs.
		super.onBindViewHolder(holder, position);
		FilterCategory category = getItem(position);
		View view = holder.getView();
		ImageView ivPreview = (ImageView) view.findViewById(R.id.iv_preview);
		// The angle is read at bind time, so rows already on screen turn only when they are bound
		// again.
		ivPreview.setRotation(DeviceOrientationUtil.getDeviceOrientation());
		ivPreview.setImageResource(category.getPreviewResId());
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(category.getName());
		tvName.setBackgroundColor(category.getColor());
	}
}
