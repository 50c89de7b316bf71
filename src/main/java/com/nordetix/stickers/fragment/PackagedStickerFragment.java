/*
 * Shows a grid of stickers from path strings passed in the fragment arguments and reports a tap to
 * the host activity. getInstance stores the paths in a Bundle. onCreateView reads them back into
 * the inner adapter, which has StickerImageLoader draw each cell. onItemClick maps the tapped path
 * through the same loader's getDiscCachePath before handing it to the listener. onActivityCreated
 * takes that listener from the activity only when the activity implements
 * OnStickerSelectedListener.
 */
package com.nordetix.stickers.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordetix.stickers.R;
import com.nordetix.stickers.fragment.inf.OnStickerSelectedListener;
import com.nordetix.stickers.task.StickerImageLoader;

public class PackagedStickerFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Bundle key that getInstance writes and onCreateView reads; both must use the same key for
	 * the grid to get its paths.
	 */
	private static final String PARAM_KEY_STICKERS = "param_key_stickers";
	/**
	 * Stays null when the host activity does not implement the interface, and taps are then
	 * ignored.
	 */
	private OnStickerSelectedListener mListener;

	/**
	 * Create sticker fragment with a array of sticker path
	 * 
	 * @param stickers
	 *            stickers path used for gridView shown
	 * @return a sticker fragment
	 */
	public static final Fragment getInstance(String... stickers) {
		// Paths go in the arguments Bundle rather than a field, so the framework restores them
		// when it recreates the fragment.
		Bundle argument = new Bundle();
		argument.putStringArray(PARAM_KEY_STICKERS, stickers);

		Fragment result = new PackagedStickerFragment();
		result.setArguments(argument);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The listener comes only from the host activity; any other host gets no callbacks.
		if (getActivity() instanceof OnStickerSelectedListener) {
			mListener = (OnStickerSelectedListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_stickers,
				container, false);
		GridView gvStickers = (GridView) contentView
				.findViewById(R.id.gv_stickers);

		String[] stickers = getArguments().getStringArray(PARAM_KEY_STICKERS);
		gvStickers.setAdapter(new StickerAdapter(getActivity(), stickers));
		// The empty view shows instead of the grid when the adapter reports zero items, that is,
		// an empty path array.
		gvStickers.setEmptyView(contentView.findViewById(R.id.empty));
		gvStickers.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read by position from the adapter, because getItemId gives 0 for every item.
		String stickerPath = (String) parent.getAdapter().getItem(position);
		if (mListener != null) {
			// The listener receives what getDiscCachePath returns for the path, not the path the
			// grid was built from.
			mListener.onStickerSelected(StickerImageLoader.getInstance(
					getActivity()).getDiscCachePath(stickerPath));
		}
	}

	/**
	 * Inner class that keeps the given path array as its data and shares the StickerImageLoader
	 * instance for drawing.
	 */
	class StickerAdapter extends BaseAdapter {
		private String[] mStickers;
		private LayoutInflater mInflater;
		private StickerImageLoader mImagelLoader;

		public StickerAdapter(Context context, String[] stickers) {
			mStickers = stickers;
			mInflater = LayoutInflater.from(context);
			mImagelLoader = StickerImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			return mStickers.length;
		}

		@Override
		public String getItem(int position) {
			return mStickers[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is, and only its image is rebound below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.griditem_sticker,
						parent, false);
			}
			ImageView ivPreview = (ImageView) convertView
					.findViewById(R.id.iv_preview);

			// The loading drawable is passed to the loader together with the sticker path and the
			// target view.
			mImagelLoader.displaySticker(getItem(position), ivPreview,
					R.drawable.com_nordetix_sticker_sticker_loading);
			return convertView;
		}
	}
}
