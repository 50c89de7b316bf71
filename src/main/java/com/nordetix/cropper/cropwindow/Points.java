/*
 * Holds the mutable position of six named points; since each enum constant is one shared instance,
 * any helper that moves a point changes the position every other caller reads.
 */
package com.nordetix.cropper.cropwindow;

import android.graphics.PointF;
import android.graphics.Rect;

public enum Points {
     LEFT_EYE, 
     RIGHT_EYE, 
     LEFT_TOP, 
     RIGHT_TOP, 
     LEFT_BOTTOM, 
     RIGHT_BOTTOM;

    private float mX;
    private float mY;
    PointF coordinate = new PointF();

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setCoordinate(float x, float y) {
        mX = x;
        mY = y;
        coordinate.set(x, y);
    }

    /**
     * Copies mX and mY into this constant's single PointF and returns that same object, so a
     * caller that keeps the reference sees it overwritten by later calls or by setCoordinate.
     */
    public PointF getCoordinate() {
        coordinate.set(mX, mY);
        return coordinate;
    }

    public void adjustCoordinate(float downX, float downY, float x,
            float y, Rect imageRect) {
    }

    public void offsetX(float distance) {
        mX += distance;
    }

    public void offsetY(float distance) {
        mY += distance;
    }

    @Override
    public String toString() {
        return coordinate.toString();
    }
}
