/*
 * Callback that receives a new camera ratio as a float.
 */
package com.nordetix.selfiecamera.infs;

public interface OnCameraRatioChangedListener {
    public void onCameraRatioChanged(float ratio);
}
