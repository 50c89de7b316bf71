/*
 * Shows a horizontal row of filter categories and, once one is tapped, a horizontal row of that
 * category's filters, with CategoryAnimationUtils switching between the two rows and the
 * back-to-categories button. A category tap builds a fresh FiltersAdapter over that category's
 * filters and installs it on the filter row. A filter tap passes the chosen CameraFilter to the
 * host activity, when it implements OnFilterSelectedListener, and sends the filter's name to
 * EventUtil. The filter row carries an extra back item at adapter position 0, so adapter positions
 * are one higher than indexes into the filter list. Item entry animations play until the filter
 * row's scroll state first changes.
 */
package com.nordetix.selfiecamera.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.adapter.FilterCatetoryAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceViewHoler;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.CategoryAnimationUtils;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;
import com.nordetix.selfiecamera.widget.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterListFragment extends Fragment implements SingleChoiceAdapter.OnItemClickListener, View.OnClickListener {

	private RecyclerView mHListFilters;
	/**
	 * Stays null when the host activity does not implement the interface, so each use checks it
	 * for null first.
	 */
	private OnFilterSelectedListener mFilterClickListener;

	public static Fragment getInstance() {
		return new ImageFilterListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFilterSelectedListener) {
			mFilterClickListener = (OnFilterSelectedListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_filter_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Returning true consumes touches that reach the root without being handled by a child, so
		// they do not fall through to views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		initViews(view);
	}

	private void initViews(View contentView) {
		
		mIbBackCate = (ImageButton) contentView.findViewById(R.id.ib_back_cate);
		mIbBackCate.setOnClickListener(this);
		
		mHListFilters = (RecyclerView) contentView.findViewById(R.id.rcv_filters);
		LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getActivity());
		filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHListFilters.setLayoutManager(filterLayoutManager);
		// The listener is a field initialized when the fragment is constructed, so it already
		// exists here even though it is declared further down.
		mHListFilters.setOnScrollListener(mFilterListScrollListener);
		// The filter row stays hidden until a category is chosen and onItemClick gives it an
		// adapter.
		mHListFilters.setVisibility(View.GONE);

		contentView.findViewById(R.id.ib_menu_back).setVisibility(View.GONE);
		
		mCateView = (RecyclerView) contentView.findViewById(R.id.rcv_cates);
		LinearLayoutManager cateLayoutManager = new LinearLayoutManager(getActivity());
		cateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mCateView.setLayoutManager(cateLayoutManager);
		FilterCatetoryAdapter cateAdapter = new FilterCatetoryAdapter(mCateView, CameraFilterFactory.getImageCategories());
		cateAdapter.setOnItemClickListener(this);
		mCateView.setAdapter(cateAdapter);
		
		// Created last because it takes the back button and both rows, which must all be found
		// first.
		mCateAnimUtils = new CategoryAnimationUtils(mIbBackCate, mCateView, mHListFilters);
	}

	/**
	 * Any scroll state change, such as the user starting a drag, turns off entry animations on the
	 * current FiltersAdapter, so rows bound from then on appear without playItemAnimation; the
	 * adapter built on the next category tap starts with animations on again.
	 */
	private RecyclerView.OnScrollListener mFilterListScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
				int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			((FiltersAdapter) mHListFilters.getAdapter()).setPlayAnimation(false);
		}
	};

	private ImageButton mIbBackCate;
	private RecyclerView mCateView;
	private CategoryAnimationUtils mCateAnimUtils;

	@Override
	public void onItemClick(int position, SingleChoiceAdapter adapter) {
		// Filter taps come from FiltersAdapter, whose position 0 is the back item; subtracting one
		// turns the adapter position into a filter index, so position 3 selects the filter at
		// index 2.
		if (adapter instanceof FiltersAdapter) {
			if (getActivity() != null) {
				CameraFilter filter = (CameraFilter) (adapter.getItem(position - 1));
				if (mFilterClickListener != null) {
					mFilterClickListener.onFilterSelected(filter);
				}
				EventUtil.EditPage.filterSelected(filter.getFilterName(getActivity()));
			}
		} else {
			// Any other adapter is the category adapter, whose positions map directly to
			// categories.
			FilterCategory category = (FilterCategory)adapter.getItem(position);
			FiltersAdapter filterAdapter = new FiltersAdapter(getActivity(), mHListFilters, category.getFilters());
			filterAdapter.setOnItemClickListener(this);
			mHListFilters.setAdapter(filterAdapter);
			mCateAnimUtils.onCateItemClick(position);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	class FiltersAdapter extends SingleChoiceAdapter {
		
		final private int TYPE_FILTER_ITEM = 2;
		final private int TYPE_BACK_LOCATION = 1;
		
		/**
		 * A copy of the category's filters; getItem indexes this list directly, so callers pass
		 * the adapter position minus one.
		 */
		private List<CameraFilter> mFilters = new ArrayList<CameraFilter>();
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		/**
		 * True for each newly built adapter and switched off by the filter row's scroll listener.
		 */
		private boolean mIsPlayAnim = true;

		public FiltersAdapter(Context context, RecyclerView recyclerView, List<CameraFilter> filters) {
			super(recyclerView);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
			mFilters.addAll(filters);
		}
		
		public CameraFilter getItem(int position) {
			return mFilters.get(position);
		}
		
		public int getItemViewType(int position) {
			int type;
			if (position == 0) {
				type = TYPE_BACK_LOCATION;
			} else {
				type = TYPE_FILTER_ITEM;
			}
			return type;
		}

		@Override
		public int getItemCount() {
			// One extra slot for the back item at position 0.
			return mFilters.size() + 1;
		}

		@Override
		public void onBindViewHolder(SingleChoiceViewHoler viewHolder, int position) {
			super.onBindViewHolder(viewHolder, position);
			if (getItemViewType(position) == TYPE_FILTER_ITEM) {
				CameraFilter item = getItem(position - 1);
				FilterViewHolder holder = (FilterViewHolder) viewHolder;
				// The preview box is rotated to the current device orientation each time the row
				// is bound.
				holder.vgPreview.setRotation(DeviceOrientationUtil.getDeviceOrientation());
				holder.ivPreview.setImageResource(item.getPreviewResId(mContext));
				holder.tvName.setText(item.getFilterName(mContext));
				holder.tvName.setBackgroundDrawable(DrawableUtils.createGradientDrawable(0, 6, 0, item.getColor()));
				holder.ivState.setImageDrawable(buildCheckStateDrawable(item.getColor()));
				// INVISIBLE rather than GONE keeps the icon's space in the layout either way;
				// onFilterUnLocked rebinds rows so this is re-evaluated.
				holder.ivLock.setVisibility(CameraFilterFactory.isNeedShowUnLockDialog(item) ? View.VISIBLE : View.INVISIBLE);
				if (mIsPlayAnim) {
					mCateAnimUtils.playItemAnimation(viewHolder, position);
				}
			} else if (getItemViewType(position) == TYPE_BACK_LOCATION) {
				viewHolder.getView().setEnabled(false);
			}
		}
		
		/**
		 * Builds a state list that shows nothing for the empty state and, for the
		 * activated-and-selected state, a rounded border with a transparent fill drawn in a darker
		 * shade of the filter's color; state sets and drawables are paired by array index.
		 */
		private Drawable buildCheckStateDrawable(int color) {
			int borderColor = reduceColorBrightness(color);
			Drawable hiddenDrawable = DrawableUtils.createColorDrawable(Color.TRANSPARENT);
			int strokWidth = getResources().getDimensionPixelSize(R.dimen.filter_preview_checked_boarder_width);
			int cornerRadius = getResources().getDimensionPixelSize(R.dimen.filter_preview_corner_radius);
			Drawable showDrawable = DrawableUtils.createGradientDrawable(strokWidth,
					cornerRadius, borderColor, Color.TRANSPARENT);
			int[] stateEmpty = new int[] { android.R.attr.state_empty };
			int[] stateChecked = new int[] { android.R.attr.state_activated,
					android.R.attr.state_selected };
			int[][] states = new int[][] { stateEmpty, stateChecked };
			Drawable[] stateDrawables = new Drawable[] { hiddenDrawable,
					showDrawable };
			return DrawableUtils.createStateListDrawable(states,
					stateDrawables);
		}

		/**
		 * Subtracts 30 from each ARGB channel, alpha included, and clamps at 0: for 0xFF80C020
		 * (alpha 255, red 128, green 192, blue 32) the result has alpha 225, red 98, green 162 and
		 * blue 2, and a channel of 20 becomes 0.
		 */
		private int reduceColorBrightness(int color) {
			int decrValue = 30;
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			int alpha = Color.alpha(color);
			red -= decrValue;
			red = red < 0 ? 0 : red;
			red = red > 255 ? 255 : red;
			green -= decrValue;
			green = green < 0 ? 0 : green;
			green = green > 255 ? 255 : green;
			blue -= decrValue;
			blue = blue < 0 ? 0 : blue;
			blue = blue > 255 ? 255 : blue;
			alpha -= decrValue;
			alpha = alpha < 0 ? 0 : alpha;
			alpha = alpha > 255 ? 255 : alpha;
			return Color.argb(alpha, red, green, blue);

		}

		public void setPlayAnimation(boolean isPlay) {
			mIsPlayAnim = isPlay;
		}

		/**
		 * Type 2 rows get the filter layout in a FilterViewHolder, which onBindViewHolder casts
		 * to; type 1, used only at position 0, gets the back layout in a plain holder.
		 */
		@Override
		public SingleChoiceViewHoler onCreateViewHolder(ViewGroup viewGroup,
				int type) {
			SingleChoiceViewHoler holder = null;
			if (type == TYPE_FILTER_ITEM) {
				View itemView = mLayoutInflater.inflate(R.layout.listitem_filters_list, viewGroup, false);
				holder = new FilterViewHolder(itemView);
			} else if (type == TYPE_BACK_LOCATION) {
				View itemView = mLayoutInflater.inflate(R.layout.item_list_back, viewGroup, false);
				holder = new SingleChoiceViewHoler(itemView);
			}
			return holder;
		}

		/**
		 * Looks up the row's child views once, so binding does not search the layout again.
		 */
		class FilterViewHolder extends SingleChoiceViewHoler {
			private TextView tvName;
			private ImageView ivPreview;
			private ImageView ivState;
			private ImageView ivCollected;
			private ViewGroup vgPreview;
			private ImageView ivLock;

			public FilterViewHolder(View itemView) {
				super(itemView);
				tvName = (TextView) itemView.findViewById(R.id.tv_name);
				ivState = (ImageView) itemView.findViewById(R.id.iv_checked_state);
				ivPreview = (ImageView) itemView.findViewById(R.id.iv_preview);
				ivCollected = (ImageView) itemView.findViewById(R.id.iv_collected);
				vgPreview = (ViewGroup) itemView.findViewById(R.id.rela_preview);
				ivLock = (ImageView) itemView.findViewById(R.id.ic_locked);
			}

			public TextView getTvName() {
				return tvName;
			}

			public ImageView getIvPreview() {
				return ivPreview;
			}

			public ImageView getIvState() {
				return ivState;
			}

			public ImageView getIvCollected() {
				return ivCollected;
			}

			public ImageView getIvLock() {
				return ivLock;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_menu_back:
			if (mFilterClickListener != null) {
				mFilterClickListener.onClose(0);
			}
			break;

		// Returns from the filter row to the category row.
		case R.id.ib_back_cate:
			mCateAnimUtils.backToCates();
			break;
		}
	}

	/**
	 * Rebinds all filter rows so lock icons are re-evaluated; does nothing before the view exists
	 * or before any category tap has set an adapter.
	 */
	public void onFilterUnLocked() {
		if (mHListFilters != null) {
			FiltersAdapter adapter = (FiltersAdapter) mHListFilters.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * onClose, called from onClick, comes from FragmentMenuBaseListener.
	 */
	public interface OnFilterSelectedListener extends FragmentMenuBaseListener {
		public void onFilterSelected(CameraFilter filter);
	}
}
