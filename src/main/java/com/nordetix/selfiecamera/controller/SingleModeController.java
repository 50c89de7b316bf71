/*
 * Puts the camera page photograph callback and the camera ratio change callback together in one
 * controller class.
 */
package com.nordetix.selfiecamera.controller;

import com.nordetix.selfiecamera.infs.OnCameraRatioChangedListener;

public class SingleModeController implements CameraPageController, OnCameraRatioChangedListener {

    @Override
    public void onCameraRatioChanged(float ratio) {

    }

	@Override
	public void onPhotograph() {
		
	}
}
