/*
 * Callback invoked with the photo pane root that was selected.
 */
package com.nordetix.selfiecamera.infs;

import com.nordetix.selfiecamera.bean.PhotoPaneRoot;

public interface OnPhotoPanesRootSelectdListener {
	void onPhotoPanesRootSelectd(PhotoPaneRoot root);
}
