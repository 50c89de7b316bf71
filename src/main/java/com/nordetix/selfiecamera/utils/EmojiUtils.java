/*
 * Draws an emoji badge into the bottom-left corner of a destination rectangle on a canvas. The
 * badge is a square scaled from the rectangle's shorter side, inset by a fixed 20 px from the left
 * and bottom edges.
 */
package com.nordetix.selfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.nordetix.selfiecamera.bean.PhotoPane;

public class EmojiUtils {
	public static final float emojiPercent = 0.22222222f;

	public static void drawPaneEmoji(Context context, Canvas canvas,
			PhotoPane pane, Rect bitmapDst) {
		int emojiDrawableId;
		Bitmap emojiBitmap;
		emojiDrawableId = pane.getEmojiResId();
		// A resource id of 0 means the pane has no emoji, so nothing is decoded or drawn.
		if (emojiDrawableId != 0) {
			emojiBitmap = BitmapFactory.decodeResource(context.getResources(),
					emojiDrawableId);
			drawEmoji(canvas, emojiBitmap, bitmapDst);
		}
	}

	public static void drawEmoji(Canvas canvas, Bitmap emojiBitmap,
			Rect bitmapDst) {
		canvas.drawBitmap(emojiBitmap, null, getEmojiDst(bitmapDst), null);
	}

	public static Rect getEmojiDst(Rect bitmapDst) {
		Rect emojiDst = new Rect();
		int dstWidth = bitmapDst.width();
		int dstHeight = bitmapDst.height();
		int emojiDimension;
		// Example: a 900x1200 destination at the origin gives side 199 from the shorter width. The
		// badge then spans (20,981)-(219,1180), and the 20 px inset does not scale with the
		// rectangle.
		if (dstWidth > dstHeight) {
			emojiDimension = (int) (dstHeight * emojiPercent);
		} else {
			emojiDimension = (int) (dstWidth * emojiPercent);
		}
		emojiDst.left = bitmapDst.left + 20;
		emojiDst.top = bitmapDst.bottom - emojiDimension - 20;
		emojiDst.right = bitmapDst.left + emojiDimension + 20;
		emojiDst.bottom = bitmapDst.bottom - 20;
		return emojiDst;
	}
}
