package com.nordetix.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An 800x600 bitmap shown at half size in a 400x300 CropImageView; the face quad is 400x200 on the
 * bitmap (200..600, 200..400), so 200x100 on screen, with the eyes inside it. Drags go to the
 * overlay as touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    private CropImageView crop;
    private View overlay;
    private int taps;

    @Before
    public void showQuad() {
        crop = new CropImageView(RuntimeEnvironment.getApplication());
        crop.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        crop.setLayoutParams(new FrameLayout.LayoutParams(400, 300));
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 300);
        crop.setEdgeKeep(true);
        crop.setCropImageViewListener(() -> taps++);
        crop.setPointsOnBitmap(200, 200, 600, 200, 200, 400, 600, 400);
        crop.setEyeOnBitmap(300, 260, 500, 260);
        overlay = crop.findViewById(R.id.CropOverlayView);
    }

    /** A press at (x, y), two moves to (toX, toY), a release. */
    private void drag(float x, float y, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_MOVE, 10, (x + toX) / 2, (y + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, 20, toX, toY);
        touch(MotionEvent.ACTION_UP, 30, toX, toY);
    }

    private void touch(int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertPoint(float x, float y, PointF p) {
        assertEquals("x of " + p, x, p.x, 0.05f);
        assertEquals("y of " + p, y, p.y, 0.05f);
    }

    @Test
    public void everyCornerFollowsTheFingerAndTheOppositeCornerStays() {
        // screen corners and the outward direction of each
        float[][] corners = { { 100, 100, -1, -1 }, { 300, 100, 1, -1 }, { 100, 200, -1, 1 }, { 300, 200, 1, 1 } };
        for (int i = 0; i < 4; i++) {
            showQuad();
            float[] c = corners[i];
            drag(c[0], c[1], c[0] + 20 * c[2], c[1] + 10 * c[3]);
            PointF[] points = { crop.getLeftTopOnBitmap(), crop.getRightTopOnBitmap(), crop.getLeftBottomOnBitmap(),
                    crop.getRightBottomOnBitmap() };
            assertPoint(c[0] * 2 + 40 * c[2], c[1] * 2 + 20 * c[3], points[i]);
            assertPoint(corners[3 - i][0] * 2, corners[3 - i][1] * 2, points[3 - i]);
            // the neighbour across the horizontal edge shares the new y, the one across the vertical edge the new x
            assertEquals(c[1] * 2 + 20 * c[3], points[i ^ 1].y, 0.05f);
            assertEquals(c[0] * 2 + 40 * c[2], points[i ^ 2].x, 0.05f);
        }
    }

    @Test
    public void edgesMoveOnlyAcrossThemselvesAlsoWhenTheQuadIsTurned() {
        drag(200, 100, 230, 80); // top edge, finger also slides sideways
        assertPoint(200, 160, crop.getLeftTopOnBitmap());
        assertPoint(600, 160, crop.getRightTopOnBitmap());
        assertPoint(600, 400, crop.getRightBottomOnBitmap());

        showQuad();
        // the rotate handle lies outside the right-top corner, away from the centre (200, 150)
        double r = Math.hypot(100, 50) + 32;
        double a0 = Math.atan2(-50, 100);
        float hx = (float) (200 + r * Math.cos(a0)), hy = (float) (150 + r * Math.sin(a0));
        float tx = (float) (200 + r * Math.cos(a0 + Math.toRadians(30))), ty = (float) (150 + r * Math.sin(a0 + Math.toRadians(30)));
        drag(hx, hy, tx, ty);
        assertEquals(30, crop.getRotateDegree(), 0.5f);
        PointF lt = crop.getLeftTopOnBitmap(), lb = crop.getLeftBottomOnBitmap(), rt = crop.getRightTopOnBitmap();
        assertEquals(400, Math.hypot(rt.x - lt.x, rt.y - lt.y), 0.5);
        assertEquals(Math.toRadians(30), Math.atan2(rt.y - lt.y, rt.x - lt.x), 0.01);

        // drag the slanted left edge 10 px outward, across its direction
        float mx = (lt.x + lb.x) / 4, my = (lt.y + lb.y) / 4;
        drag(mx, my, mx - 10 * (float) Math.cos(Math.toRadians(30)), my - 10 * (float) Math.sin(Math.toRadians(30)));
        PointF lt2 = crop.getLeftTopOnBitmap(), lb2 = crop.getLeftBottomOnBitmap();
        float dx = lt2.x - lt.x, dy = lt2.y - lt.y;
        assertEquals(20, Math.hypot(dx, dy), 0.5);
        assertPoint(lb.x + dx, lb.y + dy, lb2);
        assertPoint(rt.x, rt.y, crop.getRightTopOnBitmap());
    }

    @Test
    public void theCentreMovesTheWholeQuadAndTheEyesMoveAlone() {
        drag(200, 150, 220, 170);
        assertPoint(240, 240, crop.getLeftTopOnBitmap());
        assertPoint(640, 440, crop.getRightBottomOnBitmap());
        assertPoint(300, 260, crop.getLeftEyeOnBitmap());

        drag(150, 130, 140, 125);
        assertPoint(280, 250, crop.getLeftEyeOnBitmap());
        assertPoint(500, 260, crop.getRightEyeOnBitmap());
        assertPoint(240, 240, crop.getLeftTopOnBitmap());
        assertEquals(400, crop.getInnerRectWidthOnBitmap(), 0.05f);
        assertEquals(200, crop.getInnerRectHeightOnBitmap(), 0.05f);
    }

    @Test
    public void aBottomOrRightEdgeLongerThanItsOppositeCanBeDragged() {
        crop.setPointsOnBitmap(300, 200, 500, 200, 100, 400, 700, 400); // bottom three times the top
        drag(200, 200, 200, 220);
        assertPoint(100, 440, crop.getLeftBottomOnBitmap());
        assertPoint(700, 440, crop.getRightBottomOnBitmap());

        showQuad();
        crop.setPointsOnBitmap(200, 200, 600, 100, 200, 400, 600, 500); // right twice the left
        drag(300, 150, 320, 150);
        assertPoint(640, 100, crop.getRightTopOnBitmap());
        assertPoint(640, 500, crop.getRightBottomOnBitmap());
    }

    @Test
    public void aClipOfTheWholeImageLeavesTheShownImageUsable() {
        Bitmap image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        crop.setImageBitmap(image);
        crop.setPointsOnBitmap(0, 0, 800, 0, 0, 600, 800, 600);
        crop.getClipBitmap();
        assertFalse(image.isRecycled());
    }

    @Test
    public void theCropRectComesBackInBitmapPixelsWhenTheImageHasATopGap() {
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400); // the image shows at 50..350
        crop.setCropRect(new Rect(200, 200, 600, 400));
        assertEquals(new RectF(200, 200, 600, 400), crop.getCropRectF());
    }

    @Test
    public void movesThatLeaveTheImageOrSqueezeTheQuadAreRefused() {
        drag(200, 150, 200, 350); // the whole quad would go below the image
        assertPoint(200, 200, crop.getLeftTopOnBitmap());
        assertPoint(600, 400, crop.getRightBottomOnBitmap());

        drag(200, 100, 200, 220); // top edge to within the minimum distance of the bottom edge
        assertPoint(200, 200, crop.getLeftTopOnBitmap());

        drag(300, 200, 520, 230); // right-bottom corner: past the right side, the bottom still moves
        assertPoint(600, 460, crop.getRightBottomOnBitmap());

        crop.setPointsOnBitmap(40, 200, 760, 200, 40, 400, 760, 400);
        crop.setRotateDegree(90); // the turned quad would stick out at the top and the bottom
        assertEquals(0, crop.getRotateDegree(), 0);
        assertPoint(40, 200, crop.getLeftTopOnBitmap());
    }

    @Test
    public void aTapReportsItselfAndADragDoesNot() {
        drag(200, 150, 220, 170);
        assertEquals(0, taps);
        touch(MotionEvent.ACTION_DOWN, 0, 50, 250);
        touch(MotionEvent.ACTION_UP, 30, 50, 250);
        assertEquals(1, taps);
    }
}
