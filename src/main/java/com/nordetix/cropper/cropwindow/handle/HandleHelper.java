package com.nordetix.cropper.cropwindow.handle;

import android.graphics.Rect;

import com.nordetix.cropper.cropwindow.edge.Edge;

/**
 * Base of a handle that moves edges of the rectangular crop window; either edge may be null.
 */
abstract class HandleHelper {
    protected Edge mHorizontalEdge;
    protected Edge mVerticalEdge;

    HandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        mHorizontalEdge = horizontalEdge;
        mVerticalEdge = verticalEdge;
    }

    abstract void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius);
}
