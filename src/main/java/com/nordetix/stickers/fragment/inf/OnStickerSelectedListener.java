package com.nordetix.stickers.fragment.inf;

public interface OnStickerSelectedListener {
	/**
	 * called when the fragment selected the sticker
	 * 
	 * @param stickerPath
	 *            the selected sticker path
	 */
	void onStickerSelected(String stickerPath);
}
