/*
 * Hit-tests a touch against a four-corner crop shape and answers geometry questions about it,
 * reading the corner and eye positions held in Points each time a method is called.
 * getPressedHandle checks square zones around the eye and corner points first, then edge zones
 * built from line distances and ellipse bounds, then the interior. Bounds, centre and "current
 * side" lookups take min/max values from copies sorted by bubbleSort, so the Points constants are
 * never reordered. The isOutOfRect overloads test coordinates against an image rectangle measured
 * from its own origin.
 */
package com.nordetix.cropper.util;

import android.graphics.Rect;
import android.graphics.RectF;

import com.nordetix.cropper.cropwindow.Points;
import com.nordetix.cropper.cropwindow.handle.PointHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PointHandleUtil {

    /**
     * 获取按下时的handle
     */
    public static PointHandle getPressedHandle(float x, float y, float targetRadius) {
        // Stays null when the touch is near no point, edge or interior, so callers receive null
        // for a miss.
        PointHandle handle = null;
        // Tests run in a fixed order and the first match wins: eyes before corners, corners before
        // edges. A touch within reach of both an eye and a corner therefore selects the eye.
        if (isInCornerTargetZone(x, y, Points.LEFT_EYE.getX(), Points.LEFT_EYE.getY(), targetRadius)) {
            handle = PointHandle.LEFT_EYE;
        } else if (isInCornerTargetZone(x, y, Points.RIGHT_EYE.getX(), Points.RIGHT_EYE.getY(), targetRadius)) {
            handle = PointHandle.RIGHT_EYE;
        } else if (isInCornerTargetZone(x, y, Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(), targetRadius)) {//左上角
            handle = PointHandle.LEFT_TOP;
        } else if (isInCornerTargetZone(x, y, Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(), targetRadius)) {//右上角
            handle = PointHandle.RIGHT_TOP;
        } else if (isInCornerTargetZone(x, y, Points.LEFT_BOTTOM.getX(), Points.LEFT_BOTTOM.getY(), targetRadius)) {//左下角
            handle = PointHandle.LEFT_BOTTOM;
        } else if (isInCornerTargetZone(x, y, Points.RIGHT_BOTTOM.getX(), Points.RIGHT_BOTTOM.getY(), targetRadius)) {//右下角
            handle = PointHandle.RIGHT_BOTTOM;
        } else {
            // These are perpendicular distances to the infinite lines through each pair of
            // corners. On their own they cannot tell a touch on an edge from one on that line's
            // extension, which is why the sum-of-distances bounds below are also needed.
            float distanceToTop = getMinDistanceOfPointToLine(x, y, Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(),
                    Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(), targetRadius);
            float distanceToBottom = getMinDistanceOfPointToLine(x, y, Points.LEFT_BOTTOM.getX(), Points.LEFT_BOTTOM.getY(),
                    Points.RIGHT_BOTTOM.getX(), Points.RIGHT_BOTTOM.getY(), targetRadius);
            float distanceToLeft = getMinDistanceOfPointToLine(x, y, Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(),
                    Points.LEFT_BOTTOM.getX(), Points.LEFT_BOTTOM.getY(), targetRadius);
            float distanceToRight = getMinDistanceOfPointToLine(x, y, Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(),
                    Points.RIGHT_BOTTOM.getX(), Points.RIGHT_BOTTOM.getY(), targetRadius);

            // Both lengths come from the top and left edges. They size the top and left edge
            // bounds and the interior test below.
            float width = getPointRectWidth();
            float height = getPointRectHeight();

            // Ellipse bound for the edge zone: the touch must also satisfy distLeft + distRight <=
            // 2*sqrt(r^2 + (w/2)^2), w being that edge's own length, which caps how far past the
            // end points the edge hit extends. For w=100, r=10 the sum may reach about 101.98.
            float widthX = (float) (2 * Math.sqrt(Math.pow(targetRadius, 2) + Math.pow(width / 2f, 2)));
            float heightY = (float) (2 * Math.sqrt(Math.pow(targetRadius, 2) + Math.pow(height / 2f, 2)));
            // The bottom and right edges are measured on their own, so their bounds follow their
            // real lengths once the corners no longer form a rectangle.
            float bottomWidth = (float) Math.sqrt(Math.pow(Points.RIGHT_BOTTOM.getX() - Points.LEFT_BOTTOM.getX(), 2)
                    + Math.pow(Points.RIGHT_BOTTOM.getY() - Points.LEFT_BOTTOM.getY(), 2));
            float rightHeight = (float) Math.sqrt(Math.pow(Points.RIGHT_BOTTOM.getX() - Points.RIGHT_TOP.getX(), 2)
                    + Math.pow(Points.RIGHT_BOTTOM.getY() - Points.RIGHT_TOP.getY(), 2));
            float bottomWidthX = (float) (2 * Math.sqrt(Math.pow(targetRadius, 2) + Math.pow(bottomWidth / 2f, 2)));
            float rightHeightY = (float) (2 * Math.sqrt(Math.pow(targetRadius, 2) + Math.pow(rightHeight / 2f, 2)));

            float topLeft2 = (float) Math.sqrt(Math.pow(x - Points.LEFT_TOP.getX(), 2) + Math.pow(y - Points.LEFT_TOP.getY(), 2));
            float topRight2 = (float) Math.sqrt(Math.pow(x - Points.RIGHT_TOP.getX(), 2) + Math.pow(y - Points.RIGHT_TOP.getY(), 2));

            // Edges are tried top, bottom, left, right. Near a corner but outside its square, both
            // the top and left tests can pass, and top is chosen.
            if (distanceToTop <= targetRadius && topLeft2 + topRight2 <= widthX) {
                handle = PointHandle.TOP;
            } else {
                float bottomLeft2 = (float) Math.sqrt(Math.pow(x - Points.LEFT_BOTTOM.getX(), 2) + Math.pow(y - Points.LEFT_BOTTOM.getY(), 2));
                float bottomRight2 = (float) Math.sqrt(Math.pow(x - Points.RIGHT_BOTTOM.getX(), 2) + Math.pow(y - Points.RIGHT_BOTTOM.getY(), 2));

                if (distanceToBottom <= targetRadius && bottomLeft2 + bottomRight2 <= bottomWidthX) {
                    handle = PointHandle.BOTTOM;
                } else {
                    // These are the distances to the left edge's two endpoints, compared against
                    // heightY the same way the top edge uses widthX.
                    float topLeft = (float) Math.sqrt(Math.pow(x - Points.LEFT_TOP.getX(), 2) + Math.pow(y - Points.LEFT_TOP.getY(), 2));
                    float bottomLeft = (float) Math.sqrt(Math.pow(x - Points.LEFT_BOTTOM.getX(), 2) + Math.pow(y - Points.LEFT_BOTTOM.getY(), 2));

                    if (distanceToLeft <= targetRadius && topLeft + bottomLeft <= heightY) {
                        handle = PointHandle.LEFT;
                    } else {
                        float topRight = (float) Math.sqrt(Math.pow(x - Points.RIGHT_TOP.getX(), 2) + Math.pow(y - Points.RIGHT_TOP.getY(), 2));
                        float bottomRight = (float) Math.sqrt(Math.pow(x - Points.RIGHT_BOTTOM.getX(), 2) + Math.pow(y - Points.RIGHT_BOTTOM.getY(), 2));

                        if (distanceToRight <= targetRadius && topRight + bottomRight <= rightHeightY) {
                            handle = PointHandle.RIGHT;
                        } else {
                            // For a point inside an axis-aligned rectangle, the distances to the
                            // left and right lines add up to the width, and top plus bottom add up
                            // to the height; outside, the sums grow. With width 100, a touch 30
                            // from the left gives 30 + 70 = 100, inside (99.5, 100.5). A touch 10
                            // past the right edge gives 110 + 10 = 120 and is rejected. The 0.5
                            // tolerance absorbs float error.
                            float equalRange = 0.5f;
                            if (distanceToLeft + distanceToRight > width - equalRange
                                    && distanceToLeft + distanceToRight < width + equalRange
                                    && distanceToTop + distanceToBottom > height - equalRange
                                    && distanceToTop + distanceToBottom < height + equalRange) {
                                handle = PointHandle.CENTER;
                            }
                        }
                    }
                }
            }
        }

        return handle;
    }

    /**
     * The zone is a square, not a circle: each axis must be within targetRadius. With r = 10, an
     * offset of (8, 8) is accepted even though its straight-line distance is about 11.3.
     */
    private static boolean isInCornerTargetZone(float touchX, float touchY, float cornerX, float cornerY, float targetRadius) {
        if (Math.abs(touchX - cornerX) <= targetRadius && Math.abs(touchY - cornerY) <= targetRadius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否在边的触摸范围内
     */
    private static boolean isInEdgeTargetZone(float touchX, float touchY, float x1, float y1, float x2, float y2, float targetRadius) {
        // Writes the line through (x1, y1) and (x2, y2) as Ax + By + C = 0, so the point-to-line
        // distance is |A·x + B·y + C| / sqrt(A² + B²).
        float A = y2 - y1;
        float B = x1 - x2;
        float C = x2 * y1 - x1 * y2;

        float distance = (float) (Math.abs(A * touchX + B * touchY + C) / Math.sqrt(A * A + B * B));

        if (distance <= targetRadius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点到边的最短距离
     */
    public static float getMinDistanceOfPointToLine(float touchX, float touchY, float x1, float y1, float x2, float y2, float targetRadius) {
        // Worked example: for a line from (0, 0) to (10, 0), A = 0, B = -10 and C = 0, so the
        // touch (5, 3) gives |-30| / 10 = 3. If the two endpoints coincide, A, B and C are all 0
        // and the result is NaN. Every <= comparison with NaN is false, so such an edge never
        // matches.
        float A = y2 - y1;
        float B = x1 - x2;
        float C = x2 * y1 - x1 * y2;

        return (float) (Math.abs(A * touchX + B * touchY + C) / Math.sqrt(A * A + B * B));
    }

    /**
     * Uses Euclidean length along the top edge, so the value stays correct when that edge is
     * tilted.
     */
    public static float getPointRectWidth() {
        return (float) Math.sqrt(Math.pow(Points.RIGHT_TOP.getX() - Points.LEFT_TOP.getX(), 2)
                + Math.pow(Points.RIGHT_TOP.getY() - Points.LEFT_TOP.getY(), 2));
    }

    public static float getPointRectHeight() {
        return (float) Math.sqrt(Math.pow(Points.LEFT_BOTTOM.getX() - Points.LEFT_TOP.getX(), 2)
                + Math.pow(Points.LEFT_BOTTOM.getY() - Points.LEFT_TOP.getY(), 2));
    }

    /**
     * Midpoint of the LEFT_TOP–RIGHT_BOTTOM diagonal, which is the centre when the corners form a
     * rectangle.
     */
    public static float getPointRectCenterX() {
        return (Points.LEFT_TOP.getX() + Points.RIGHT_BOTTOM.getX()) / 2;
    }

    public static float getPointRectCenterY() {
        return (Points.LEFT_TOP.getY() + Points.RIGHT_BOTTOM.getY()) / 2;
    }

    /**
     * Axis-aligned bounding box of all four corners, whichever constant currently lies furthest
     * left, top, right or bottom.
     */
    public static RectF getPointRect() {
        RectF rectF = new RectF();
        rectF.left = getMinX();
        rectF.top = getMinY();
        rectF.right = getMaxX();
        rectF.bottom = getMaxY();
        return rectF;
    }

    /**
     * Sorts a fresh array, so the corner values themselves are untouched; after the ascending
     * sort, index 0 holds the smallest x.
     */
    public static float getMinX() {
        float[] data = new float[]{
                Points.LEFT_TOP.getX(),
                Points.LEFT_BOTTOM.getX(),
                Points.RIGHT_TOP.getX(),
                Points.RIGHT_BOTTOM.getX()
        };
        bubbleSort(data);
        return data[0];
    }

    public static float getMaxX() {
        float[] data = new float[]{
                Points.LEFT_TOP.getX(),
                Points.LEFT_BOTTOM.getX(),
                Points.RIGHT_TOP.getX(),
                Points.RIGHT_BOTTOM.getX()
        };
        bubbleSort(data);
        return data[data.length - 1];
    }

    public static float getMinY() {
        float[] data = new float[]{
                Points.LEFT_TOP.getY(),
                Points.LEFT_BOTTOM.getY(),
                Points.RIGHT_TOP.getY(),
                Points.RIGHT_BOTTOM.getY()
        };
        bubbleSort(data);
        return data[0];
    }

    public static float getMaxY() {
        float[] data = new float[]{
                Points.LEFT_TOP.getY(),
                Points.LEFT_BOTTOM.getY(),
                Points.RIGHT_TOP.getY(),
                Points.RIGHT_BOTTOM.getY()
        };
        bubbleSort(data);
        return data[data.length - 1];
    }

    /**
     * Ascending in-place sort. After pass i, the i + 1 largest values sit at the end, so each
     * inner loop can stop one element earlier.
     */
    public static void bubbleSort(float[] data) {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data.length - i - 1; j++) {
                if (data[j] > data[j + 1]) {
                    float temp = data[j];
                    data[j] = data[j + 1];
                    data[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Finds a corner whose x equals the minimum. Exact float equality works because minX was
     * copied from one of these same getX values. Ties are broken toward the smaller y: for
     * LEFT_TOP (0, 0) and LEFT_BOTTOM (0, 50), LEFT_TOP is returned.
     */
    public static Points getCurrentLeft() {
        float minX = getMinX();
        Points[] corners = new Points[]{
                Points.LEFT_TOP,
                Points.RIGHT_TOP,
                Points.LEFT_BOTTOM,
                Points.RIGHT_BOTTOM
        };

        ArrayList<Points> points = new ArrayList<>();
        for (Points corner : corners) {
            if (corner.getX() == minX) {
                points.add(corner);
            }
        }

        Points returnPoints;
        if (points.size() == 1) {
            returnPoints = points.get(0);
        } else {
            Collections.sort(points, new Comparator<Points>() {
                @Override
                public int compare(Points lhs, Points rhs) {
                    return lhs.getY() - rhs.getY() > 0 ? 1 : -1;
                }
            });
            returnPoints = points.get(0);
        }
        return returnPoints;
    }

    /**
     * Smallest y, with ties broken toward the larger x, because the comparator sorts x in
     * descending order. For top corners at (0, 0) and (100, 0), RIGHT_TOP is returned.
     */
    public static Points getCurrentTop() {
        float minY = getMinY();
        Points[] corners = new Points[]{
                Points.LEFT_TOP,
                Points.RIGHT_TOP,
                Points.LEFT_BOTTOM,
                Points.RIGHT_BOTTOM
        };

        ArrayList<Points> points = new ArrayList<>();
        for (Points corner : corners) {
            if (corner.getY() == minY) {
                points.add(corner);
            }
        }

        Points returnPoints;
        if (points.size() == 1) {
            returnPoints = points.get(0);
        } else {
            Collections.sort(points, new Comparator<Points>() {
                @Override
                public int compare(Points lhs, Points rhs) {
                    return lhs.getX() - rhs.getX() > 0 ? -1 : 1;
                }
            });
            returnPoints = points.get(0);
        }
        return returnPoints;
    }

    /**
     * Largest x, with ties broken toward the larger y. For (100, 0) and (100, 50), RIGHT_BOTTOM is
     * returned.
     */
    public static Points getCurrentRight() {
        float maxX = getMaxX();
        Points[] corners = new Points[]{
                Points.LEFT_TOP,
                Points.RIGHT_TOP,
                Points.LEFT_BOTTOM,
                Points.RIGHT_BOTTOM
        };

        ArrayList<Points> points = new ArrayList<>();
        for (Points corner : corners) {
            if (corner.getX() == maxX) {
                points.add(corner);
            }
        }

        Points returnPoints;
        if (points.size() == 1) {
            returnPoints = points.get(0);
        } else {
            Collections.sort(points, new Comparator<Points>() {
                @Override
                public int compare(Points lhs, Points rhs) {
                    return lhs.getY() - rhs.getY() > 0 ? -1 : 1;
                }
            });
            returnPoints = points.get(0);
        }
        return returnPoints;
    }

    /**
     * Largest y, with ties broken toward the smaller x. For an upright rectangle this returns
     * LEFT_BOTTOM, so left, top, right and bottom each pick the corner that begins that side when
     * walking clockwise.
     */
    public static Points getCurrentBottom() {
        float maxY = getMaxY();
        Points[] corners = new Points[]{
                Points.LEFT_TOP,
                Points.RIGHT_TOP,
                Points.LEFT_BOTTOM,
                Points.RIGHT_BOTTOM
        };

        ArrayList<Points> points = new ArrayList<>();
        for (Points corner : corners) {
            if (corner.getY() == maxY) {
                points.add(corner);
            }
        }

        Points returnPoints;
        if (points.size() == 1) {
            returnPoints = points.get(0);
        } else {
            Collections.sort(points, new Comparator<Points>() {
                @Override
                public int compare(Points lhs, Points rhs) {
                    return lhs.getX() - rhs.getX() > 0 ? 1 : -1;
                }
            });
            returnPoints = points.get(0);
        }
        return returnPoints;
    }

    /**
     * Uses the same diagonal-midpoint formula as getPointRectCenterX.
     */
    public static float getCenterX() {
        return (Points.LEFT_TOP.getX() + Points.RIGHT_BOTTOM.getX()) / 2;
    }

    public static float getCenterY() {
        return (Points.LEFT_TOP.getY() + Points.RIGHT_BOTTOM.getY()) / 2;
    }

    /**
     * 4个点中是否有点超出边界
     */
    public static boolean isOutOfRect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Rect imageRect) {
        // Only imageRect.width() and height() are used, so the valid range is x in [0, width) and
        // y in [0, height), relative to the rectangle's own origin, whatever its left and top are.
        // With width 200, x = 199.5 is inside and x = 200 is out. The method returns as soon as
        // any bound fails.
        boolean isOutOfRect = false;
        float[] xs = new float[]{x1, x2, x3, x4};
        float[] ys = new float[]{y1, y2, y3, y4};

        bubbleSort(xs);
        float minX = xs[0];

        if (minX < 0) {
            isOutOfRect = true;
            return isOutOfRect;
        }
        float maxX = xs[xs.length - 1];
        if (maxX >= imageRect.width()) {
            isOutOfRect = true;
            return isOutOfRect;
        }

        bubbleSort(ys);
        float minY = ys[0];
        if (minY < 0) {
            isOutOfRect = true;
            return isOutOfRect;
        }
        float maxY = ys[ys.length - 1];
        if (maxY >= imageRect.height()) {
            isOutOfRect = true;
            return isOutOfRect;
        }

        return isOutOfRect;
    }

    /**
     * Single-point version using the same half-open ranges, checked in the order x low, x high, y
     * low, y high.
     */
    public static boolean isOutOfRect(float x, float y, Rect imageRect) {
        boolean isOutOfRect = false;
        if (x < 0) {
            isOutOfRect = true;
        } else if (x >= imageRect.width()) {
            isOutOfRect = true;
        } else if (y < 0) {
            isOutOfRect = true;
        } else if (y >= imageRect.height()) {
            isOutOfRect = true;
        }
        return isOutOfRect;
    }
}
