/*
 * Each of the two enum constants holds one mutable x/y point; because enum constants are single
 * shared instances, a position set or offset through either constant is seen by every caller.
 */
package com.nordetix.cropper.cropwindow.point;

import android.graphics.Rect;

public enum EyeBall {
    LEFT_EYE, RIGHT_EYE;

    private float mX;
    private float mY;

    public void test() {
        new Rect();
    }

    public void setCorrdinate(float mX, float mY) {
        this.mX = mX;
        this.mY = mY;
    }

    /**
     * Adds the same amount to both axes, so offset(5) moves (10, 20) to (15, 25), a diagonal shift
     * rather than a horizontal or vertical one.
     */
    public void offset(float offset) {
        mX += offset;
        mY += offset;
    }

    public void offsetX(float offset) {
        mX += offset;
    }

    public void offsetY(float offset) {
        mY += offset;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
