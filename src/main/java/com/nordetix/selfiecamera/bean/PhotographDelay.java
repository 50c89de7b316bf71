package com.nordetix.selfiecamera.bean;

/**
 * 拍照延迟
 * */
public class PhotographDelay {
	/**
	 * 定时拍照——关闭
	 * **/
	public static final int PHOTOGRAPH_DELAY_CLOSE = 0;// 关闭
	/**
	 * 定时拍照,3s
	 * **/
	public static final int PHOTOGRAPH_DELAY_3 = 3;
	/**
	 * 定时拍照,5s
	 * **/
	public static final int PHOTOGRAPH_DELAY_5 = 5;
	/**
	 * 定时拍照,10s
	 * **/
	public static final int PHOTOGRAPH_DELAY_10 = 10;
	/**
	 * 定时拍照,15s
	 * **/
	public static final int PHOTOGRAPH_DELAY_15 = 15;
}
