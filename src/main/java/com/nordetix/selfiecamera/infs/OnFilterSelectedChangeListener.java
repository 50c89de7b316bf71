/*
 * Callback invoked with the camera filter that is now selected.
 */
package com.nordetix.selfiecamera.infs;

import com.nordetix.selfiecamera.bean.CameraFilterSimple;

public interface OnFilterSelectedChangeListener {
    public void onFilterSelectedChange(CameraFilterSimple filter);
}
