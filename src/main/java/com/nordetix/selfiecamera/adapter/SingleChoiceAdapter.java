/*
 * Keeps a single checked position and mirrors it onto row views as the activated and selected
 * states, both when rows are bound and when the check moves while rows are on screen. Subclasses
 * supply the items and the row content, and must call this onBindViewHolder to get the state and
 * the click and long-click handling.
 */
package com.nordetix.selfiecamera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list with one checked row: the checked row is activated and selected. A tap on an enabled
 * row checks it and reaches the click listener; a disabled row (such as a list's back item)
 * takes no tap.
 */
public abstract class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceViewHoler> {

	public interface OnItemClickListener {
		void onItemClick(int position, SingleChoiceAdapter adapter);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(int position, SingleChoiceAdapter adapter);
	}

	private final RecyclerView mRecyclerView;
	/**
	 * NO_POSITION means no row is checked.
	 */
	private int mCheckedPosition = RecyclerView.NO_POSITION;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public SingleChoiceAdapter(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}

	public abstract Object getItem(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/** Marks the rows on screen at once, without binding them again. */
	public void setItemChecked(int position, boolean checked) {
		// Unchecking clears the mark only when it names the checked row; unchecking any other
		// position changes nothing.
		if (checked) {
			mCheckedPosition = position;
		} else if (position == mCheckedPosition) {
			mCheckedPosition = RecyclerView.NO_POSITION;
		}
		// Only attached children are updated here; rows scrolled off screen pick up the state in
		// onBindViewHolder.
		for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
			View child = mRecyclerView.getChildAt(i);
			setChecked(child, mRecyclerView.getChildAdapterPosition(child) == mCheckedPosition);
		}
	}

	private static void setChecked(View view, boolean checked) {
		view.setActivated(checked);
		view.setSelected(checked);
	}

	@Override
	public void onBindViewHolder(final SingleChoiceViewHoler holder, int position) {
		View view = holder.getView();
		setChecked(view, position == mCheckedPosition);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time rather than captured at bind, since items may
				// have moved since; NO_POSITION means the row is being removed.
				int position = holder.getAdapterPosition();
				if (v.isEnabled() && position != RecyclerView.NO_POSITION) {
					setItemChecked(position, true);
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position, SingleChoiceAdapter.this);
					}
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int position = holder.getAdapterPosition();
				if (!v.isEnabled() || position == RecyclerView.NO_POSITION || mOnItemLongClickListener == null) {
					// Returning false leaves the long press unconsumed, so it is not treated as
					// handled.
					return false;
				}
				mOnItemLongClickListener.onItemLongClick(position, SingleChoiceAdapter.this);
				return true;
			}
		});
	}
}
