/*
 * Rotates a point about a pivot by an angle in degrees, using the standard 2D rotation matrix.
 */
package com.nordetix.selfiecamera.flagface.utils;

import android.graphics.PointF;

public class MathUtil {
    public static PointF getAfterRotatePoint(float x, float y, float px, float py, float rotate) {
        // Example: rotating (1, 0) about (0, 0) by 90 gives cos=0 and sin=1, so the result is (0,
        // 1), within floating-point error.
        float resultX = (float) (Math.cos(Math.toRadians(rotate)) * (x - px) - Math.sin(Math.toRadians(rotate)) * (y - py) + px);
        float resultY = (float) (Math.sin(Math.toRadians(rotate)) * (x - px) + Math.cos(Math.toRadians(rotate)) * (y - py) + py);
        return new PointF(resultX, resultY);
    }
}
