/*
 * Parcelable record of one detected face: the image path, two eye points, the four corners of a
 * possibly rotated face rectangle, an outer rect, inner and eye sizes, a rotation value and a
 * type. It travels between fragments through the activity and as the "faceData" fragment argument.
 * Side lengths are computed from the corner points, and hasFaceData uses them to decide whether a
 * usable face is present.
 */
package com.nordetix.selfiecamera.flagface.bean;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceData implements Parcelable {
	public String imagePath;

	public PointF leftEyeBallPoint;
	public PointF rightEyeBallPoint;
	/**
	 * Width is measured from leftTop to rightTop and height from leftTop to leftBottom;
	 * rightBottom is not used by either.
	 */
	public PointF leftTop;
	public PointF rightTop;
	public PointF leftBottom;
	public PointF rightBottom;

	public RectF outRect;
	/** 在缩放图上detect的人脸宽高 */
	public float innerRectWidth;
	public float innerRectHeight;
	public float rectDegree;
	public float defaultEyeWidth;
	public float defaultEyeHeight;
	
	public int faceType;


	public float getDefaultEyeWidth() {
		return defaultEyeWidth;
	}

	public void setDefaultEyeWidth(float defaultEyeWidth) {
		this.defaultEyeWidth = defaultEyeWidth;
	}

	public float getDefaultEyeHeight() {
		return defaultEyeHeight;
	}

	public void setDefaultEyeHeight(float defaultEyeHeight) {
		this.defaultEyeHeight = defaultEyeHeight;
	}

	public float getInnerRectWidth() {
		return innerRectWidth;
	}

	public void setInnerRectWidth(float innerRectWidth) {
		this.innerRectWidth = innerRectWidth;
	}

	public float getInnerRectHeight() {
		return innerRectHeight;
	}

	public void setInnerRectHeight(float innerRectHeight) {
		this.innerRectHeight = innerRectHeight;
	}

	public FaceData() {
	}

	/**
	 * Stores the given point and rect objects themselves, so later changes the caller makes to
	 * them show up in this object.
	 */
	public FaceData(String imagePath, PointF leftEyePoint, PointF rightEyePoint, PointF leftTop, PointF rightTop,
                    PointF leftBottom, PointF rightBottom, RectF outRect, float innerRectWidth, float innerRectHeight,
                    float rectDegree, float defaultEyeWidth, float defaultEyeHeight, int faceType) {
		super();
		this.imagePath = imagePath;
		this.leftEyeBallPoint = leftEyePoint;
		this.rightEyeBallPoint = rightEyePoint;
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.leftBottom = leftBottom;
		this.rightBottom = rightBottom;
		this.outRect = outRect;
		this.innerRectWidth = innerRectWidth;
		this.innerRectHeight = innerRectHeight;
		this.rectDegree = rectDegree;
		this.defaultEyeWidth = defaultEyeWidth;
		this.defaultEyeHeight = defaultEyeHeight;
		this.faceType = faceType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public PointF getLeftEyeBallPoint() {
		return leftEyeBallPoint;
	}

	public void setLeftEyeBallPoint(PointF leftEyeBallPoint) {
		this.leftEyeBallPoint = leftEyeBallPoint;
	}

	public PointF getRightEyeBallPoint() {
		return rightEyeBallPoint;
	}

	public void setRightEyeBallPoint(PointF rightEyeBallPoint) {
		this.rightEyeBallPoint = rightEyeBallPoint;
	}

	public PointF getLeftTop() {
		return leftTop;
	}

	public void setLeftTop(PointF leftTop) {
		this.leftTop = leftTop;
	}

	public PointF getRightTop() {
		return rightTop;
	}

	public void setRightTop(PointF rightTop) {
		this.rightTop = rightTop;
	}

	public PointF getLeftBottom() {
		return leftBottom;
	}

	public void setLeftBottom(PointF leftBottom) {
		this.leftBottom = leftBottom;
	}

	public PointF getRightBottom() {
		return rightBottom;
	}

	public void setRightBottom(PointF rightBottom) {
		this.rightBottom = rightBottom;
	}

	public float getRectDegree() {
		return rectDegree;
	}

	public void setRectDegree(float rectDegree) {
		this.rectDegree = rectDegree;
	}


	public RectF getOutRect() {
		return outRect;
	}

	public void setOutRect(RectF rect) {
		outRect = rect;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor must read back in
		// exactly the same order; adding a field means changing both.
		dest.writeString(this.imagePath);
		// writeValue writes a type tag with each value, so null points or rects round-trip as
		// null.
		dest.writeValue(this.leftEyeBallPoint);
		dest.writeValue(this.rightEyeBallPoint);
		dest.writeValue(this.leftTop);
		dest.writeValue(this.rightTop);
		dest.writeValue(this.leftBottom);
		dest.writeValue(this.rightBottom);
		dest.writeValue(this.outRect);
		dest.writeFloat(this.innerRectWidth);
		dest.writeFloat(this.innerRectHeight);
		dest.writeFloat(this.rectDegree);
		dest.writeFloat(this.defaultEyeWidth);
		dest.writeFloat(this.defaultEyeHeight);
		dest.writeInt(this.faceType);
	}

	protected FaceData(Parcel in) {
		this.imagePath = in.readString();
		this.leftEyeBallPoint = (PointF) in.readValue(Point.class.getClassLoader());
		this.rightEyeBallPoint = (PointF) in.readValue(Point.class.getClassLoader());
		this.leftTop = (PointF) in.readValue(Point.class.getClassLoader());
		this.rightTop = (PointF) in.readValue(Point.class.getClassLoader());
		this.leftBottom = (PointF) in.readValue(Point.class.getClassLoader());
		this.rightBottom = (PointF) in.readValue(Point.class.getClassLoader());
		this.outRect = (RectF) in.readValue(Point.class.getClassLoader());
		this.innerRectWidth = in.readFloat();
		this.innerRectHeight = in.readFloat();
		this.rectDegree = in.readFloat();
		this.defaultEyeWidth = in.readFloat();
		this.defaultEyeHeight = in.readFloat();
		this.faceType = in.readInt();
	}

	/**
	 * Required by Parcelable so the framework can rebuild FaceData instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<FaceData> CREATOR = new Parcelable.Creator<FaceData>() {
		@Override
		public FaceData createFromParcel(Parcel source) {
			return new FaceData(source);
		}

		@Override
		public FaceData[] newArray(int size) {
			return new FaceData[size];
		}
	};

	/**
	 * Only leftTop is checked for null, but the width and height calls dereference rightTop and
	 * leftBottom, so those must be set whenever leftTop is. Both side lengths must be greater than
	 * 0.
	 */
	public boolean hasFaceData() {
		return leftTop != null && !(getRectWidth() <= 0) && !(getRectHeight() <= 0);
	}

	public float getRectWidth() {
		// Euclidean distance between the top corners; for leftTop (0,0) and rightTop (3,4) it
		// gives 5, whatever the rotation.
		return (float) Math.sqrt(Math.pow(rightTop.x - leftTop.x, 2) + Math.pow(rightTop.y - leftTop.y, 2));
	}

	public float getRectHeight() {
		// Distance down the left edge; for leftTop (10,10) and leftBottom (10,30) it gives 20.
		return (float) Math.sqrt(Math.pow(leftBottom.x - leftTop.x, 2)
				+ Math.pow(leftBottom.y - leftTop.y, 2));
	}

	public int getFaceType() {
		return faceType;
	}

	public void setFaceType(int faceType) {
		this.faceType = faceType;
	}
}
