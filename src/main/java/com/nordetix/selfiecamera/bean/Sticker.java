/*
 * Holds two private strings: a sticker's address and its local storage path.
 */
package com.nordetix.selfiecamera.bean;

public class Sticker {
	private String stickerUrl;// 贴纸地址
	private String localPath;// 贴纸的本地存储路径
}
