/*
 * Checks StickerView's gestures on a 400 × 400 ImageView sticker added to a 1080 × 1440 view laid
 * out by hand, using synthetic MotionEvents timed by a private clock. twoFingers builds one- or
 * two-pointer events around (cx, cy). turn strings those events into a full gesture that changes
 * angle and span in ten steps. drag sends a one-finger path for the rotate handle. Each test
 * asserts the sticker's rotation, scale or translation afterwards.
 */
package com.nordetix.selfiecamera.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.utils.StickerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gesture rules of StickerView: turning with two fingers or the handle, snapping, pinching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StickerViewTest {
	/**
	 * The view's centre, half of 1080 × 1440, where the tests expect the sticker to sit until a
	 * gesture translates it.
	 */
	private static final float CX = 540, CY = 720;
	private StickerView stickerView;
	private View sticker;
	/**
	 * Event clock that every synthetic event moves forward, so event times always increase.
	 */
	private long time;
	/**
	 * Where pointer 0 lands for the current two-finger gesture.
	 */
	private float cx, cy;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		stickerView = new StickerView(activity);
		activity.setContentView(stickerView);
		// Measuring and laying out by hand gives the view its 1080 × 1440 size at once, before any
		// sticker is added.
		stickerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
		stickerView.layout(0, 0, 1080, 1440);
		sticker = new ImageView(activity);
		((ImageView) sticker).setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		stickerView.addSticker(sticker, 400, 400, 1080, 1440);
		time = SystemClock.uptimeMillis();
	}

	/** One finger on the sticker's centre, the other span away at the given screen angle (y down). */
	private void twoFingers(int action, double degrees, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		double rad = Math.toRadians(degrees);
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (float) (cx + i * span * Math.cos(rad));
			coords[i].y = (float) (cy + i * span * Math.sin(rad));
		}
		// DOWN and UP carry only pointer 0, the finger on the centre, while every other action
		// carries both pointers.
		int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Marks pointer index 1 as the finger going down or up: with a shift of 8,
			// ACTION_POINTER_DOWN (5) becomes 0x105.
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		time += 20;
		stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void turn(double from, double to, float fromSpan, float toSpan) {
		time += 1000; // not a double tap
		// the fingers' focus drags the sticker as well
		cx = CX + sticker.getTranslationX();
		cy = CY + sticker.getTranslationY();
		twoFingers(MotionEvent.ACTION_DOWN, from, fromSpan);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN, from, fromSpan);
		for (int step = 1; step <= 10; step++) {
			// Ten equal steps of angle and span: for example, turning from 30 to 87 degrees passes
			// 35.7, 41.4 and so on up to 87.
			twoFingers(MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, fromSpan + (toSpan - fromSpan) * step / 10);
		}
		twoFingers(MotionEvent.ACTION_POINTER_UP, to, toSpan);
		twoFingers(MotionEvent.ACTION_UP, to, toSpan);
	}

	private void drag(float x0, float y0, float x1, float y1) {
		// Arguments are evaluated left to right, so downTime takes the old clock and eventTime
		// then advances it by 20 ms.
		stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int step = 1; step <= 10; step++) {
			stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
		}
		stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void twoFingersTurnTheStickerWithThemAndSnapNearRightAngles() {
		turn(0, 30, 300, 300); // clockwise on screen
		assertEquals(30, sticker.getRotation(), 0.5);
		assertEquals(1, sticker.getScaleX(), 0.01);
		turn(30, 87, 300, 300);
		// An angle of 87 is 3 degrees from a right angle and comes out exactly 90.
		assertEquals(90, sticker.getRotation(), 0);
		turn(87, 80, 300, 300);
		// The test expects 80 rather than 90 − 7 = 83, so the turn from 87 to 80 follows the
		// fingers' angle, not the snapped one.
		assertEquals(80, sticker.getRotation(), 0.5);
	}

	@Test
	public void aPinchStopsAtTheSmallestScale() {
		// Halving the span from 1100 to 550 roughly halves the scale.
		turn(0, 0, 1100, 550);
		assertEquals(0.55, sticker.getScaleX(), 0.05);
		// Three more halvings would reach about 0.55⁴ ≈ 0.09, which is below the floor of 74 / 474
		// ≈ 0.156, so the scale stops at the floor.
		turn(0, 0, 1100, 550);
		turn(0, 0, 1100, 550);
		turn(0, 0, 1100, 550);
		// the outline (sticker plus two 37 px button halves) stays two button halves wide
		float min = 74f / (400 + 74);
		assertEquals(min, sticker.getScaleX(), 0.001);
		assertEquals(min, sticker.getScaleY(), 0.001);
	}

	@Test
	public void theRotateHandleTurnsAndScalesAboutTheCentre() {
		// the handle sits on the outline's bottom-right corner, 45 degrees from the centre
		float r = (float) Math.hypot(237, 237);
		double to = Math.toRadians(75);
		// Drags the handle along its circle from 45 to 75 degrees: a 30 degree turn at the same
		// radius, so the scale stays 1 and the centre does not move.
		drag(CX + 237, CY + 237, (float) (CX + r * Math.cos(to)), (float) (CY + r * Math.sin(to)));
		assertEquals(30, sticker.getRotation(), 1);
		assertEquals(1, sticker.getScaleX(), 0.02);
		assertEquals(0, sticker.getTranslationX(), 0);
	}

	@Test
	public void stickerSizeScalesBothSidesAlike() {
		// The w360dp and xxhdpi qualifiers give a screen width of 360 × 3 = 1080 px.
		assertEquals(1080, Constants.SCREEN_WIDTH);
		// Both 400 × 200 and 200 × 400 come back unchanged, so the sides are neither swapped nor
		// squared.
		assertArrayEquals(new int[] { 400, 200 }, StickerUtils.getStickerSize(400, 200));
		assertArrayEquals(new int[] { 200, 400 }, StickerUtils.getStickerSize(200, 400));
	}
}
