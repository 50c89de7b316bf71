/*
 * Holds one row view for SingleChoiceAdapter and hands it to the adapters that bind and mark it.
 */
package com.nordetix.selfiecamera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a SingleChoiceAdapter.
 */
public class SingleChoiceViewHoler extends RecyclerView.ViewHolder {

	public SingleChoiceViewHoler(View itemView) {
		super(itemView);
	}

	public View getView() {
		return itemView;
	}
}
