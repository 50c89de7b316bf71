package com.nordetix.cropper.cropwindow.edge;

/**
 * The four edges of the rectangular crop window. Like Points, each constant holds one shared
 * coordinate: x for LEFT and RIGHT, y for TOP and BOTTOM, in view pixels.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float mCoordinate;

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public float getCoordinate() {
        return mCoordinate;
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }
}
