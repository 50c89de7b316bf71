/*
 * Describes one cell of a layout as fractions of the output (left, top, right and bottom), plus
 * the aspect ratio its photo should match and an optional emoji resource. Equality uses the four
 * edges and the ratio, so copies with the same geometry act as the same map key.
 */
package com.nordetix.selfiecamera.bean;

import java.io.Serializable;

public class PhotoPane implements Serializable {
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PhotoPane) {
			PhotoPane pane = (PhotoPane) o;
			if (pane.left == left && pane.top == top && pane.right == right && pane.bottom == bottom && pane.ratio == ratio) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Adds the edges scaled by 100 and truncates, e.g. 0, 0, 0.5, 1 gives 150; leaving the
		// ratio out keeps equal panes equal in hash.
		return (int) (left * 100 + top * 100 + right * 100 + bottom * 100);
	}

	private static final long serialVersionUID = 1L;
	private float ratio;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private int emojiResId; // emoji res id

	public PhotoPane(float ratio, float left, float top, float right, float bottom) {
		super();
		this.ratio = ratio;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
	
	public int getEmojiResId() {
		return emojiResId;
	}
	
	public void setEmojiResId(int emojiResId) {
		this.emojiResId = emojiResId;
	}
}
