package com.nordetix.selfiecamera.bean;

/**
 * PhotoPaneRoot 拍照间隔
 * */
public class PaneSpaceTime {

	/**
	 * A value of 0 turns the interval off, other values are seconds between shots.
	 */
	public static final int SPACE_TIEM_CLOSE = 0;// 关闭
	public static final int SPACE_TIEM_1 = 1;// 秒
	public static final int SPACE_TIEM_3 = 3;// 秒
}
