/*
 * Moves one side of the crop quadrilateral, given by two adjacent Points, in response to a drag. A
 * slanted side moves only along its normal, so it stays parallel to itself, while a horizontal or
 * vertical side keeps only the drag component across it. The move is applied to both points only
 * when both shifted endpoints lie inside the image rect and the side stays at least minDistance
 * from its opposite side; otherwise nothing changes.
 */
package com.nordetix.cropper.cropwindow.handle;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.nordetix.cropper.cropwindow.Points;
import com.nordetix.cropper.util.PointHandleUtil;

public class PointEdgeHandleHelper extends PointHandleHelper {
	PointEdgeHandleHelper(Points first, Points second) {
		super(first, second);
	}

	@Override
	public void updateCropWindow(float downX, float downY, float x, float y,
			Rect imageRect, float degree, float minDistance) {
		updateCropWindow6(downX, downY, x, y, imageRect, degree, minDistance);
	}

	/** 方案六：弹性压边 **/
	public void updateCropWindow6(float downX, float downY, float x, float y,
			Rect imageRect, float degree, float minDistance) {

		// Working copies; the real points change only through offsetX/offsetY once the checks
		// pass.
		PointF p1 = new PointF(mFirst.getX(), mFirst.getY());
		PointF p2 = new PointF(mSecond.getX(), mSecond.getY());

		float diffY = p2.y - p1.y;
		float diffX = p2.x - p1.x;

		System.out.println("minDistance:" + minDistance);

		// Requiring both differences nonzero keeps lk finite and nonzero, so neither lk nor fk =
		// -1 / lk divides by zero.
		if (diffY != 0 && diffX != 0) {
			// 斜边：求过当前触点、与边平行的直线和过按下点的垂线的交点（垂足），
			// 只沿边的法线方向移动。
			// ①边的斜率 lk，垂线斜率 fk = -1 / lk
			// ②偏差 b = y0 - k * x0
			// ③联立 y = lk * x + lb 与 y = fk * x + fb 得 x = (fb - lb) / (lk - fk)
			float lk = diffY / diffX;
			float lb = y - lk * x;
			float fk = -1 / lk;
			float fb = downY - fk * downX;

			// -(fk - lk) equals lk - fk. Example: side (0,0)-(10,10), press (5,0), touch (6,3)
			// gives lk=1, lb=-3, fk=-1, fb=5, px=4, py=1, an offset of (-1,1) along the side's
			// normal.
			float px = (fb - lb) / -(fk - lk);
			float py = lk * px + lb;

			float offsetX = px - downX;
			float offsetY = py - downY;

			p1.x = mFirst.getX() + offsetX;
			p1.y = mFirst.getY() + offsetY;
			p2.x = mSecond.getX() + offsetX;
			p2.y = mSecond.getY() + offsetY;

			// 点击点到直线对边的距离
			float lineToOppositeDistance = getLineToOppositeDistance(p1.x,
					p1.y, minDistance);

			// Checks both shifted endpoints and the distance from the first endpoint to the
			// opposite side; any failure drops this move entirely.
			if (!PointHandleUtil.isOutOfRect(p1.x, p1.y, imageRect)
					&& !PointHandleUtil.isOutOfRect(p2.x, p2.y, imageRect)
					&& lineToOppositeDistance >= minDistance) {
				offsetX(offsetX);
				offsetY(offsetY);
			}

		} else {
			// 水平或竖直的边：按边与X轴的夹角分解拖动距离
			float moveX = x - downX;
			float moveY = y - downY;

			float a1 = p2.y - p1.y;
			float b1 = p1.x - p2.x;

			PointF p3 = new PointF(0, 0);
			PointF p4 = new PointF(1, 0);

			float a2 = p4.y - p3.y;
			float b2 = p3.x - p4.x;

			float m = a1 * b2 - a2 * b1;
			float n = a1 * a2 + b1 * b2;

			// For a vertical side (0,0)-(0,10): m=-10, n=0, so float division gives -Infinity,
			// atan gives -90° and newAlpha 90°, keeping offsetX=moveX and offsetY near 0. A
			// horizontal side gives newAlpha 0, keeping only moveY.
			float tanAlpha = m / n;

			float newAlpha = -(float) Math.toDegrees(Math.atan(tanAlpha));

			float offsetX = (float) (moveX * Math.sin(Math.toRadians(newAlpha)));
			float offsetY = (float) (moveY * Math.cos(Math.toRadians(newAlpha)));

			p1.x = mFirst.getX() + offsetX;
			p1.y = mFirst.getY() + offsetY;
			p2.x = mSecond.getX() + offsetX;
			p2.y = mSecond.getY() + offsetY;

			if (getLineToOppositeDistance(p1.x, p1.y, minDistance) >= minDistance
					&& !PointHandleUtil.isOutOfRect(p1.x, p1.y, imageRect)
					&& !PointHandleUtil.isOutOfRect(p2.x, p2.y, imageRect)) {
				offsetX(offsetX);
				offsetY(offsetY);
			}

			Log.e("TOUCH", "change rect " + Points.LEFT_BOTTOM + "..."
					+ Points.LEFT_TOP + "..." + Points.RIGHT_TOP + "..."
					+ Points.RIGHT_BOTTOM);

		}
	}

	/**
	 * 求一个点到当前边的对边的垂直距离
	 * 
	 * @param point1X
	 * @param point1Y
	 * @param minDistance
	 *            没有对边时返回此值
	 * @return
	 */
	private float getLineToOppositeDistance(float point1X, float point1Y,
			float minDistance) {
		// Defaults to minDistance, so a pair other than the four sides below always passes the >=
		// minDistance check.
		float lineToOppositeDistance = minDistance;
		if (mFirst == Points.LEFT_TOP && mSecond == Points.RIGHT_TOP) {
			lineToOppositeDistance = PointHandleUtil
					.getMinDistanceOfPointToLine(point1X, point1Y,
							Points.LEFT_BOTTOM.getX(),
							Points.LEFT_BOTTOM.getY(),
							Points.RIGHT_BOTTOM.getX(),
							Points.RIGHT_BOTTOM.getY(), 0);
		} else if (mFirst == Points.LEFT_BOTTOM && mSecond == Points.RIGHT_BOTTOM) {
			lineToOppositeDistance = PointHandleUtil
					.getMinDistanceOfPointToLine(point1X, point1Y,
							Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(),
							Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(), 0);
		} else if (mFirst == Points.LEFT_TOP && mSecond == Points.LEFT_BOTTOM) {
			lineToOppositeDistance = PointHandleUtil
					.getMinDistanceOfPointToLine(point1X, point1Y,
							Points.RIGHT_TOP.getX(), Points.RIGHT_TOP.getY(),
							Points.RIGHT_BOTTOM.getX(),
							Points.RIGHT_BOTTOM.getY(), 0);
		} else if (mFirst == Points.RIGHT_TOP && mSecond == Points.RIGHT_BOTTOM) {
			lineToOppositeDistance = PointHandleUtil
					.getMinDistanceOfPointToLine(point1X, point1Y,
							Points.LEFT_TOP.getX(), Points.LEFT_TOP.getY(),
							Points.LEFT_BOTTOM.getX(),
							Points.LEFT_BOTTOM.getY(), 0);
		}
		return lineToOppositeDistance;
	}

	/**
	 * Angle in degrees from the arccosine of the normalized dot product, e.g. (1,0,0) and (0,1,0)
	 * give 90; a zero-length vector makes the division NaN.
	 */
	public static double getAngleOfTwoVector(float x1, float y1, float z1,
			float x2, float y2, float z2) {
		double cos;
		cos = (x1 * x2 + y1 * y2 + z1 * z2)
				/ (Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1) * Math.sqrt(x2 * x2
						+ y2 * y2 + z2 * z2));
		return Math.toDegrees(Math.acos(cos));

	}

}
