/*
 * Shows a two-level horizontal sticker picker: a row of packaged sticker categories and, once a
 * category is tapped, a row of that category's stickers. onCreate builds the category array before
 * onViewCreated wires both RecyclerViews and the animation helper that switches between the rows.
 * Tapping a category installs a fresh StickerAdapter in the sticker row. Tapping a sticker looks
 * up its disk-cached file, passes that path to the host activity when it implements
 * OnStickerSelectedListener, and logs an event. The back button returns to the category row.
 */
package com.nordetix.selfiecamera.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.SelfieCameraPackagedStickers;
import com.nordetix.selfiecamera.adapter.SingleChoiceAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceViewHoler;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.CategoryAnimationUtils;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.fragment.inf.OnStickerSelectedListener;

public class StickerFragment extends Fragment implements SingleChoiceAdapter.OnItemClickListener, View.OnClickListener {

	/**
	 * Stays null unless the attached activity implements the listener, so selections are then
	 * dropped silently.
	 */
	private OnStickerSelectedListener mStickerSelectedListener;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Filled in onCreate and handed as-is to the category adapter, so array order is display
	 * order.
	 */
	private StickerCate[] mStickerCates;

	private RecyclerView mRvCates;
	/**
	 * Gets no adapter until the first category tap; until then the sticker row is empty.
	 */
	private RecyclerView mRvStickers;

	/**
	 * Shared by both rows. Disk caching matters here because onStickerSelected reads the sticker's
	 * file back from the disk cache. RGB_565 decodes at two bytes per pixel with no alpha channel.
	 * One placeholder drawable covers the loading, empty-uri and failure cases.
	 */
	private DisplayImageOptions mStickerOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.ic_imageload_default)
			.showImageOnFail(R.drawable.ic_imageload_default).showImageOnLoading(R.drawable.ic_imageload_default)
			.build();

	/**
	 * Needs all three views, so it can only be built at the end of initView and is null before
	 * onViewCreated.
	 */
	private CategoryAnimationUtils mCateAnimUtils;

	private ImageButton mIbBackCate;

	/**
	 * Set on each category tap and read only for the analytics event; it stays null until the
	 * first category tap.
	 */
	private StickerCate mCurrentCate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sticker, container, false);
	}

	/**
	 * onCreate runs before onCreateView and onViewCreated, so the categories exist by the time
	 * initView builds the category adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Uses the Activity overload of onAttach; a host that does not implement the interface is
	 * accepted but never notified.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnStickerSelectedListener) {
			mStickerSelectedListener = (OnStickerSelectedListener) activity;
		}
	}

	// Packaged sticker categories, identified by negative ids
	private void initData() {
		// Holds exactly 30 slots, filled in display order. Ids -27 to -31 come first, then -1 to
		// -24, then -26. Each icon uri comes from SelfieCameraPackagedStickers for that id.
		mStickerCates = new StickerCate[30];
		int cateId = -27;
		mStickerCates[0] = new StickerCate();
		mStickerCates[0].setId(cateId);
		mStickerCates[0].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -28;
		mStickerCates[1] = new StickerCate();
		mStickerCates[1].setId(cateId);
		mStickerCates[1].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -29;
		mStickerCates[2] = new StickerCate();
		mStickerCates[2].setId(cateId);
		mStickerCates[2].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -30;
		mStickerCates[3] = new StickerCate();
		mStickerCates[3].setId(cateId);
		mStickerCates[3].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -31;
		mStickerCates[4] = new StickerCate();
		mStickerCates[4].setId(cateId);
		mStickerCates[4].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -1;
		mStickerCates[5] = new StickerCate();
		mStickerCates[5].setId(cateId);
		mStickerCates[5].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -2;
		mStickerCates[6] = new StickerCate();
		mStickerCates[6].setId(cateId);
		mStickerCates[6].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -3;
		mStickerCates[7] = new StickerCate();
		mStickerCates[7].setId(cateId);
		mStickerCates[7].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -4;
		mStickerCates[8] = new StickerCate();
		mStickerCates[8].setId(cateId);
		mStickerCates[8].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -5;
		mStickerCates[9] = new StickerCate();
		mStickerCates[9].setId(cateId);
		mStickerCates[9].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -6;
		mStickerCates[10] = new StickerCate();
		mStickerCates[10].setId(cateId);
		mStickerCates[10].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -7;
		mStickerCates[11] = new StickerCate();
		mStickerCates[11].setId(cateId);
		mStickerCates[11].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -8;
		mStickerCates[12] = new StickerCate();
		mStickerCates[12].setId(cateId);
		mStickerCates[12].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -9;
		mStickerCates[13] = new StickerCate();
		mStickerCates[13].setId(cateId);
		mStickerCates[13].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -10;
		mStickerCates[14] = new StickerCate();
		mStickerCates[14].setId(cateId);
		mStickerCates[14].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -11;
		mStickerCates[15] = new StickerCate();
		mStickerCates[15].setId(cateId);
		mStickerCates[15].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -12;
		mStickerCates[16] = new StickerCate();
		mStickerCates[16].setId(cateId);
		mStickerCates[16].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -13;
		mStickerCates[17] = new StickerCate();
		mStickerCates[17].setId(cateId);
		mStickerCates[17].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -14;
		mStickerCates[18] = new StickerCate();
		mStickerCates[18].setId(cateId);
		mStickerCates[18].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -15;
		mStickerCates[19] = new StickerCate();
		mStickerCates[19].setId(cateId);
		mStickerCates[19].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -16;
		mStickerCates[20] = new StickerCate();
		mStickerCates[20].setId(cateId);
		mStickerCates[20].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

		cateId = -17;
		mStickerCates[21] = new StickerCate();
		mStickerCates[21].setId(cateId);
		mStickerCates[21].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -18;
		mStickerCates[22] = new StickerCate();
		mStickerCates[22].setId(cateId);
		mStickerCates[22].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -19;
		mStickerCates[23] = new StickerCate();
		mStickerCates[23].setId(cateId);
		mStickerCates[23].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -20;
		mStickerCates[24] = new StickerCate();
		mStickerCates[24].setId(cateId);
		mStickerCates[24].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -21;
		mStickerCates[25] = new StickerCate();
		mStickerCates[25].setId(cateId);
		mStickerCates[25].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -22;
		mStickerCates[26] = new StickerCate();
		mStickerCates[26].setId(cateId);
		mStickerCates[26].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -23;
		mStickerCates[27] = new StickerCate();
		mStickerCates[27].setId(cateId);
		mStickerCates[27].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -24;
		mStickerCates[28] = new StickerCate();
		mStickerCates[28].setId(cateId);
		mStickerCates[28].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));
		
		cateId = -26;
		mStickerCates[29] = new StickerCate();
		mStickerCates[29].setId(cateId);
		mStickerCates[29].setPreviewUrl(SelfieCameraPackagedStickers.getStickerCateIconUrl(cateId));

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	/**
	 * Runs after the layout is inflated. It registers this fragment as the click target for the
	 * back button and the category items, and gives both rows their own horizontal layout manager.
	 */
	private void initView(View contentView) {
		mIbBackCate = ((ImageButton) contentView.findViewById(R.id.ib_back_cate));
		mIbBackCate.setOnClickListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvCates = ((RecyclerView) contentView.findViewById(R.id.rcv_cates));
		mRvCates.setLayoutManager(layoutManager);
		StickerCateAdapter adapter = new StickerCateAdapter(mRvCates, mStickerCates);
		adapter.setOnItemClickListener(this);
		mRvCates.setAdapter(adapter);

		// A second manager is required because a LayoutManager can belong to only one RecyclerView
		// at a time.
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvStickers = ((RecyclerView) contentView.findViewById(R.id.rcv_stickers));
		mRvStickers.setLayoutManager(layoutManager);
		// Registered now, but it only affects whichever StickerAdapter is installed when scrolling
		// starts.
		mRvStickers.setOnScrollListener(mStickersScrollListener);
		mCateAnimUtils = new CategoryAnimationUtils(mIbBackCate, mRvCates, mRvStickers);
	}

	/**
	 * Both adapters report to this one listener, so the adapter's type decides the branch: a
	 * category tap or a sticker tap.
	 */
	@Override
	public void onItemClick(int position, SingleChoiceAdapter adapter) {
		if (adapter instanceof StickerCateAdapter) {
			// Kept so the sticker branch can tag its event with this category's id.
			mCurrentCate = ((StickerCate) adapter.getItem(position));
			String[] stickerPaths = SelfieCameraPackagedStickers
					.getStickerById(mCurrentCate.getId());
			// A new adapter is built on every category tap, which also resets its entry animation
			// flag to true.
			StickerAdapter stickerAdapter = new StickerAdapter(getActivity(), mRvStickers, stickerPaths);
			stickerAdapter.setOnItemClickListener(this);
			mRvStickers.setAdapter(stickerAdapter);
			// Lets the helper animate the change from the category row to the sticker row for the
			// tapped position.
			mCateAnimUtils.onCateItemClick(position);
		} else {
			// Position 0 is the back placeholder, so sticker indices are shifted by one
			int stickerIndex = position - 1;
			// Worked example: tapping position 3 gives index 2, which reads mStickerPaths[2]. This
			// matches the position - 1 that onBindViewHolder uses to show that image.
			onStickerSelected((String) adapter.getItem(stickerIndex));
			if (mCurrentCate != null) {
				// The event carries the category id made positive and the zero-based sticker
				// index; for example, category -27 and position 3 log 27 and 2.
				EventUtil.EditPage.stickerSelected(Math.abs(mCurrentCate.getId()), stickerIndex);
			}
		}
	}

	/**
	 * Turns the image uri into the path of its file in ImageLoader's disk cache, so the listener
	 * receives a local file path rather than the uri.
	 */
	private void onStickerSelected(String imageUri) {
		String filePath = mImageLoader.getDiskCache().get(imageUri).getPath();
		if (mStickerSelectedListener != null) {
			mStickerSelectedListener.onStickerSelected(filePath);
		}
	}

	/**
	 * Only the back button is handled; it asks the animation helper to bring the category row
	 * back.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.ib_back_cate:
				mCateAnimUtils.backToCates();
				break;

			default:
				break;
		}

	}

	/**
	 * Lists the stickers of one category behind a leading placeholder row, so it holds one more
	 * row than there are paths.
	 */
	class StickerAdapter extends SingleChoiceAdapter {

		private String[] mStickerPaths;

		/**
		 * Row types returned by getItemViewType; position 0 is the only back-location row.
		 */
		private final int TYPE_BACK_LOCATION = 1;
		private final int TYPE_STICKER_ITEM = 2;

		/**
		 * Set per adapter instance: items animate as they bind until the first scroll state change
		 * turns this off.
		 */
		private boolean mIsPlayAnim = true;

		public StickerAdapter(Context context, RecyclerView recyclerView, String[] paths) {
			super(recyclerView);
			mStickerPaths = paths;
		}

		/**
		 * Takes a raw array index, not an adapter position; callers subtract one themselves.
		 */
		@Override
		public String getItem(int position) {
			return mStickerPaths[position];
		}

		@Override
		public int getItemCount() {
			return mStickerPaths.length + 1;
		}

		@Override
		public void onBindViewHolder(SingleChoiceViewHoler vh, int position) {
			super.onBindViewHolder(vh, position);

			// The placeholder at position 0 binds no image; every other position shows path
			// position - 1.
			int type = getItemViewType(position);
			if (type == TYPE_STICKER_ITEM) {
				StickerViewHoder holder = (StickerViewHoder) vh;
				mImageLoader.displayImage(getItem(position - 1), holder.ivPreview, mStickerOptions);
				// The helper receives the adapter position, not the path index.
				if (mIsPlayAnim) {
					mCateAnimUtils.playItemAnimation(vh, position);
				}
			} else if (type == TYPE_BACK_LOCATION) {
				// Disables the placeholder again on every bind; onCreateViewHolder has already
				// hidden it and made it non-clickable.
				vh.getView().setEnabled(false);
			}
		}

		@Override
		public int getItemViewType(int position) {
			int type = TYPE_STICKER_ITEM;
			if (position == 0) {
				type = TYPE_BACK_LOCATION;
			}
			return type;
		};

		/**
		 * Inflates a different layout for each of the two row types and wraps it in the matching
		 * holder type.
		 */
		@Override
		public SingleChoiceViewHoler onCreateViewHolder(ViewGroup parent, int type) {
			SingleChoiceViewHoler viewHolder = null;
			if (type == TYPE_STICKER_ITEM) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.listitem_sticker, parent, false);
				viewHolder = new StickerViewHoder(view);
			} else if (type == TYPE_BACK_LOCATION) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.item_list_back, parent, false);
				// INVISIBLE rather than GONE, so the placeholder still takes up the width of its
				// slot at the start of the row.
				view.setVisibility(View.INVISIBLE);
				view.setClickable(false);
				viewHolder = new SingleChoiceViewHoler(view);
			}
			return viewHolder;
		}

		/**
		 * Caches the preview ImageView so binding does not repeat the lookup.
		 */
		class StickerViewHoder extends SingleChoiceViewHoler {

			public ImageView ivPreview;

			public StickerViewHoder(View itemView) {
				super(itemView);
				ivPreview = (ImageView) itemView.findViewById(R.id.iv_preview);
			}

		}

		/**
		 * Called by the sticker row's scroll listener with false to stop further item animations.
		 */
		public void setPlayAnimation(boolean isPlay) {
			mIsPlayAnim = isPlay;
		}

	}

	/**
	 * Maps the category array one-to-one onto rows, with no placeholder, so positions equal array
	 * indices.
	 */
	class StickerCateAdapter extends SingleChoiceAdapter {

		private StickerCate[] mCates;

		public StickerCateAdapter(RecyclerView recyclerView, StickerCate[] stickerCates) {
			super(recyclerView);
			mCates = stickerCates;
			// Assigns the outer fragment's loader field from the same ImageLoader singleton used
			// in its initializer.
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public StickerCate getItem(int position) {
			return mCates[position];
		}

		@Override
		public int getItemCount() {
			return mCates.length;
		}

		@Override
		public void onBindViewHolder(SingleChoiceViewHoler vh, int position) {
			super.onBindViewHolder(vh, position);
			StickerCateViewHoder holder = (StickerCateViewHoder) vh;
			// Loads each category's icon from its preview uri with the same options as the
			// stickers.
			mImageLoader.displayImage(getItem(position).getPreviewUrl(), holder.ivIcon, mStickerOptions);
		}

		@Override
		public SingleChoiceViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every category row uses one layout, so viewType is ignored.
			View view = getActivity().getLayoutInflater().inflate(R.layout.listitem_sticker_cate, parent, false);
			return new StickerCateViewHoder(view);
		}

		class StickerCateViewHoder extends SingleChoiceViewHoler {

			public ImageView ivIcon;

			public StickerCateViewHoder(View itemView) {
				super(itemView);
				ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			}
		}
	}

	/**
	 * Any scroll state change, including the start of a drag, turns off item animations for the
	 * sticker adapter currently installed.
	 */
	private RecyclerView.OnScrollListener mStickersScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// The cast assumes the sticker row already holds a StickerAdapter, which is the only
			// adapter onItemClick ever sets on it.
			super.onScrollStateChanged(recyclerView, newState);
			((StickerAdapter) mRvStickers.getAdapter()).setPlayAnimation(false);
		}
	};
}
