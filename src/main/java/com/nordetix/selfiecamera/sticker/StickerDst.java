/*
 * Holds a sticker's destination rectangle and an integer angle, both fixed in the constructor.
 */
package com.nordetix.selfiecamera.sticker;

import android.graphics.Rect;

public class StickerDst {

		private Rect dst;
		private int angle;
		
		public Rect getDst() {
			return dst;
		}
		public int getAngle() {
			return angle;
		}
	
		
		public StickerDst(Rect dst, int angle) {
			super();
			this.dst = dst;
			this.angle = angle;
		}
}
