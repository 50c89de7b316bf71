/*
 * Tracks the accumulated translation, rotation and scale of a rectangular view and turns them into
 * an android.graphics.Matrix. Each add call updates one stored total and, when its input is
 * non-zero, rebuilds the matrix from scratch. The matrix therefore reflects the totals at the last
 * rebuild rather than a chain of increments. Rotation can snap to multiples of 90 degrees, and
 * scale is clamped per axis.
 */
package com.nordetix.selfiecamera.sticker;

import android.graphics.Matrix;

public class ViewMatrixHelper {

    private int width;
    private int height;

    private float left;
    private float top;

    private float translateX;
    private float translateY;

    private float scaleX;
    private float scaleY;

    private float minScaleX;
    private float minScaleY;
    private float maxScaleX;
    private float maxScaleY;

    /**
     * rotation is the raw accumulated angle in degrees; rotationActual is the possibly snapped
     * angle used by the last rebuild.
     */
    private float rotation;
    private float rotationActual;

    private float[] mAdsorptionAngles = new float[]{-360, -270, -180, -90, 0, 90, 180, 270, 360};
    private boolean isRotationAdsorption = false;
    private static final float DEFAULT_ADSORPTION_OFFSET = 5;
    private float mAdsorptionAngleOffset = DEFAULT_ADSORPTION_OFFSET;

    private Matrix matrix;

    /**
     * Starts at scale 1 with min 0 and max Float.MAX_VALUE, so there is no effective clamping; the
     * matrix stays identity until the first add call rebuilds it.
     */
    public ViewMatrixHelper(int left, int top, int width, int height) {
        matrix = new Matrix();
        scaleX = 1;
        scaleY = 1;
        minScaleX = 0;
        minScaleY = 0;
        maxScaleX = Float.MAX_VALUE;
        maxScaleY = Float.MAX_VALUE;
        this.width = width;
        this.left = left;
        this.top = top;
        this.height = height;
    }

    /**
     * Replaces the bounds only; the new centre is used as the pivot at the next rebuild, which a
     * non-zero add call triggers.
     */
    public void set(int left, int top, int width, int height) {
        this.width = width;
        this.left = left;
        this.top = top;
        this.height = height;
    }

    /**
     * Because preRotate and preScale pre-concatenate, a point is scaled first, then rotated, both
     * about the view centre, and translated last. For example, left 0, top 0, width 200 and height
     * 100 give the pivot (100, 50).
     */
    private void updateMatrix() {
        matrix.reset();
        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        matrix.setTranslate(translateX, translateY);
        rotationActual = getActualRotationAngle();
        matrix.preRotate(rotationActual, centerX, centerY);
        matrix.preScale(scaleX, scaleY, centerX, centerY);
    }

    // Snaps the rotation to an adsorption angle when it lies within the offset of one.
    private float getActualRotationAngle() {
        float actualAngle = rotation;
        if (isRotationAdsorption) {
            for (float angle : mAdsorptionAngles) {
                // The check is strict and takes the first match. With offset 5, 87 snaps to 90 but
                // 95 stays 95; offsets above 45 make ranges overlap, and the earlier angle in the
                // list wins.
                if (isBetween(rotation, angle, mAdsorptionAngleOffset)) {
                    actualAngle = angle;
                    break;
                }
            }
        }
        return actualAngle;
    }

    private boolean isBetween(float num, float numBase, float offset) {
        return num > (numBase - offset) && num < (numBase + offset);
    }

    public void addTranslate(float x, float y) {
        translateX += x;
        translateY += y;
        if (x != 0 || y != 0) {
            updateMatrix();
        }
    }

    public void addRotation(float r) {
        rotation += r;
        // Wraps by a single turn, so a step smaller than 360 keeps rotation inside (-360, 360).
        // For example, 350 plus 20 gives 10, and -350 minus 15 gives -5.
        if (rotation >= 360) {
            rotation = rotation - 360;
        } else if (rotation <= -360) {
            rotation = rotation + 360;
        }
        if (r != 0) {
            updateMatrix();
        }
    }

    /**
     * Factors multiply the current scale and each axis is clamped on its own. With scale 2, max 3
     * and factor 2, the target 4 becomes 3.
     */
    public void addScale(float x, float y) {
        float targetScaleX = scaleX * x;
        float targetScaleY = scaleY * y;
        if (targetScaleX >= maxScaleX) {
            scaleX = maxScaleX;
        } else if (targetScaleX <= minScaleX) {
            scaleX = minScaleX;
        } else {
            scaleX = targetScaleX;
        }
        if (targetScaleY >= maxScaleY) {
            scaleY = maxScaleY;
        } else if (targetScaleY <= minScaleY) {
            scaleY = minScaleY;
        } else {
            scaleY = targetScaleY;
        }
        if (x != 0 || y != 0) {
            updateMatrix();
        }
    }

    /**
     * Returns a copy, so callers can modify or concatenate it without touching the stored matrix.
     */
    public Matrix getMatrix() {
        return new Matrix(matrix);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotationActual() {
        return rotationActual;
    }

    public float getRotation() {
        return rotation;
    }

    public void setMaxScale(float maxScaleX, float maxScaleY) {
        this.maxScaleX = maxScaleX;
        this.maxScaleY = maxScaleY;
    }

    public void setMinScale(float minScaleX, float minScaleY) {
        this.minScaleX = minScaleX;
        this.minScaleY = minScaleY;
    }

    public void setRotationAdsorption(boolean isRotationAdsorption, float adsorptionAngleOffset) {
        this.isRotationAdsorption = isRotationAdsorption;
        this.mAdsorptionAngleOffset = adsorptionAngleOffset;
    }

    /**
     * Keeps the current snap offset, which starts at 5 degrees.
     */
    public void setRotationAdsorption(boolean isRotationAdsorption) {
        this.isRotationAdsorption = isRotationAdsorption;
    }
}
