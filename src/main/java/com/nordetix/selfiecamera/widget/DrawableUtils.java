package com.nordetix.selfiecamera.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables built in code for the filter lists.
 */
public class DrawableUtils {

	/** A rounded rectangle filled with fillColor; a stroke of strokeWidth px when above 0. */
	public static Drawable createGradientDrawable(int strokeWidth, int cornerRadius,
			int strokeColor, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(cornerRadius);
		drawable.setColor(fillColor);
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}
		return drawable;
	}

	public static Drawable createColorDrawable(int color) {
		return new ColorDrawable(color);
	}

	/** states[i] shows drawables[i]; the first matching entry wins. */
	public static Drawable createStateListDrawable(int[][] states, Drawable[] drawables) {
		StateListDrawable result = new StateListDrawable();
		for (int i = 0; i < states.length; i++) {
			result.addState(states[i], drawables[i]);
		}
		return result;
	}
}
