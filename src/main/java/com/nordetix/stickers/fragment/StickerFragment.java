/*
 * Shows a grid of sticker files and reports the tapped file's path to the host activity. One
 * factory lists a downloaded category's folder, leaving out its preview.png, and the other takes
 * absolute paths directly. Both store the array in the fragment arguments. onCreateView hands that
 * array to StickerAdapter, which loads each cell through Universal Image Loader from a file URI
 * with shared display options. A tap passes the stored path unchanged to the listener, which
 * onActivityCreated picks up only from an activity implementing OnStickerSelectedListener.
 */
package com.nordetix.stickers.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.stickers.R;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.fragment.inf.OnStickerSelectedListener;
import com.nordetix.stickers.utils.StickerUtils;

import java.io.File;

public class StickerFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Shared by both factories and onCreateView to carry the path array in the arguments.
	 */
	private static final String PARAM_KEY_STICKERS = "param_key_stickers";

	private OnStickerSelectedListener mListener;

	/**
	 * 生成一个表情选择窗体
	 * 
	 * @param stickerCate
	 *            表情的类别信息
	 * @return 表情选择窗体，表情未下载时返回null
	 */
	public static final Fragment getInstance(StickerCate stickerCate) {
		// Stays null when the category is not downloaded, so callers must check the result before
		// showing it.
		Fragment result = null;

		if (StickerUtils.isStickerDownloaded(stickerCate)) {
			File stickerFolder = new File(stickerCate.getStickerDirPath());
			File previewSticker = new File(stickerFolder, "preview.png");
			// Every entry in the folder becomes a sticker except preview.png.
			File[] stickerFiles = stickerFolder.listFiles();
			String[] stickers;
			if (previewSticker.exists()) {
				// Sized to leave out the preview: a folder with 5 entries including preview.png
				// gives an array of length 4.
				stickers = new String[stickerFiles.length - 1];
			} else {
				stickers = new String[stickerFiles.length];
			}
			// i counts filled slots apart from j, so skipping the preview leaves no gap in the
			// array.
			int i = 0;
			for (int j = 0; j < stickerFiles.length; j++) {
				File sticker = stickerFiles[j];
				String path = sticker.getPath();
				// Both Files are built on the same folder, so the preview entry has an equal path
				// and matches here.
				if (!previewSticker.equals(sticker)) {
					stickers[i] = path;
					i++;
				}
			}
			Bundle argument = new Bundle();
			argument.putStringArray(PARAM_KEY_STICKERS, stickers);
			result = new StickerFragment();
			result.setArguments(argument);
		}
		return result;
	}

	/**
	 * 生成一个表情选择窗体
	 * 
	 * @param stickers
	 *            表情的绝对路径集合
	 * @return 表情选择窗体
	 */
	public static final Fragment getInstance(String[] stickers) {
		// Paths go into the arguments Bundle so they survive the fragment being recreated.
		Bundle argument = new Bundle();
		argument.putStringArray(PARAM_KEY_STICKERS, stickers);

		Fragment result = new StickerFragment();
		result.setArguments(argument);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only a host activity implementing the interface receives selections.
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
		// The click listener is set before the adapter; the grid only calls it on a user tap.
		gvStickers.setOnItemClickListener(this);

		String[] stickers = getArguments().getStringArray(PARAM_KEY_STICKERS);
		gvStickers.setAdapter(new StickerAdapter(getActivity(), stickers));
		// The empty view shows when the path array has no items.
		gvStickers.setEmptyView(contentView.findViewById(R.id.empty));
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read by position, because every item id is 0.
		String stickerPath = (String) parent.getAdapter().getItem(position);
		if (mListener != null) {
			// Unlike the packaged fragment, the path goes out exactly as it was stored.
			mListener.onStickerSelected(stickerPath);
		}
	}

	/**
	 * Static and public, so it can be reused with any path array and holds no reference to a
	 * fragment.
	 */
	public static class StickerAdapter extends BaseAdapter {
		private String[] mStickers;
		private LayoutInflater mInflater;
		private ImageLoader mImagelLoader;

		public StickerAdapter(Context context, String[] stickers) {
			mStickers = stickers;
			mInflater = LayoutInflater.from(context);
			mImagelLoader = ImageLoader.getInstance();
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
			// Every item reports id 0; selection uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is kept as it is, and only its image is rebound.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.griditem_sticker,
						parent, false);
			}
			ImageView ivPreview = (ImageView) convertView
					.findViewById(R.id.iv_preview);

			// Universal Image Loader loads in the background and shows the loading drawable until
			// the bitmap is ready.
			mImagelLoader.displayImage(getStickerPath(position), ivPreview,
					mImageOptions);
			return convertView;
		}

		private String getStickerPath(int position) {
			// Adds the file scheme so the loader reads the path from local storage.
			return "file:///" + getItem(position);
		}

		/**
		 * Shared by all cells: ARGB_8888 keeps full colour with alpha, one drawable covers empty
		 * URI, failure and loading, and IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduced
		 * size to save memory.
		 */
		private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.com_nordetix_sticker_sticker_loading)
				.showImageOnFail(R.drawable.com_nordetix_sticker_sticker_loading)
				.showImageOnLoading(R.drawable.com_nordetix_sticker_sticker_loading)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}
}
