/*
 * Holds an integer width and height as public, mutable fields.
 */
package com.nordetix.selfiecamera.bean;

public class SimpleSize {
	
	public int width;
	public int height;
	
	public SimpleSize(int w, int h) {
		width = w;
		height = h;
	}
}
