package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

public class LeftEyeHandleHelper extends HandleHelper {

    /**
     * Passes null for both points, so it has no points of its own to move.
     */
    LeftEyeHandleHelper() {
        super(null, null);
    }

    /**
     * Intentionally empty: drags on this handle leave the crop window unchanged.
     */
    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        // do not support to move left-eye point
    }
}
