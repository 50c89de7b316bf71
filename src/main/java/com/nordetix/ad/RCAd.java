/*
 * Keeps a context and builds exit-ad dialogs from it.
 */
package com.nordetix.ad;

import android.content.Context;

import com.nordetix.ad.view.EditExitAd;

public class RCAd {

	private Context mContext;

	public RCAd(Context context) {
		mContext = context;
	}

	public EditExitAd getEditExitAd(EditExitAd.OnClickListener listener, boolean isFullScreen) {
		// The flag picks the fullscreen or normal exit dialog style; the caller receives whatever
		// setExitClickListener returns.
		int style = isFullScreen ? R.style.com_nordetix_ad_sdk_exit_dialog_fullscreen : R.style.com_nordetix_ad_sdk_exit_dialog;
		return new EditExitAd(mContext, style).setExitClickListener(listener);
	}
}
