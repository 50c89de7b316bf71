/*
 * Holds what is needed to rebuild one captured pane: the raw photo bytes plus the filter, crop,
 * angle, device orientation, and mirror and filter flags used when decoding. PanePhotoCache makes
 * one per put() and reads it in decodePhotoPaneBitmap.
 */
package com.nordetix.selfiecamera.bean;

import android.graphics.RectF;

public class PhotographInfo {
	private CameraFilter filter;
	/**
	 * Stored as a float but truncated to int when decoded, so 89.7 becomes 89.
	 */
	private float photographAngle;// 拍照时角度
	/**
	 * The no-argument constructor keeps this empty rectangle; the full constructor and setCropPart
	 * replace it with the given reference, which may be null.
	 */
	private RectF cropPart = new RectF();// 区域
	private byte[] photoData;
	/**
	 * Also serves as the rotation in degrees when a decoded photo is turned to fit its pane.
	 */
	private int deviceOrientation;
	private boolean isMirror;
	private boolean isNeedFilter;

	public PhotographInfo() {
		super();
	}

	public PhotographInfo(CameraFilter filter, float photographAngle, RectF cropPart, byte[] photoData, int deviceOrientation, boolean isMirror, boolean isNeedFilter) {
		super();
		this.filter = filter;
		this.photographAngle = photographAngle;
		this.cropPart = cropPart;
		this.photoData = photoData;
		this.deviceOrientation = deviceOrientation;
		this.isMirror = isMirror;
		this.isNeedFilter = isNeedFilter;
	}

	public CameraFilter getFilter() {
		return filter;
	}

	public float getPhotographAngle() {
		return photographAngle;
	}

	
	public RectF getCropPart() {
		return cropPart;
	}


	public byte[] getPhotoData() {
		return photoData;
	}

	
	public int getDeviceOrientation() {
		return deviceOrientation;
	}
	
	public boolean isMirror() {
		return isMirror;
	}

	public boolean isNeedFilter() {
		return isNeedFilter;
	}
	
	
	public void setFilter(CameraFilter filter) {
		this.filter = filter;
	}

	
	public void setPhotographAngle(float photographAngle) {
		this.photographAngle = photographAngle;
	}

	public void setCropPart(RectF cropPart) {
		this.cropPart = cropPart;
	}

	public void setPhotoData(byte[] photoData) {
		this.photoData = photoData;
	}

	public void setDeviceOrientation(int deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	public void setMirror(boolean isMirror) {
		this.isMirror = isMirror;
	}

	public void setNeedFilter(boolean isNeedFilter) {
		this.isNeedFilter = isNeedFilter;
	}

}
