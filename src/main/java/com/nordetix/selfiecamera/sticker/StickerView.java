/*
 * Hosts movable sticker views. Each child is wrapped in a ViewImage that keeps a transform helper,
 * a border path and two corner button squares, and user edits go into the child's translation,
 * scale and rotation properties rather than its layout. Touches reach a single-finger detector
 * first; it hit-tests stickers from the top down, selects one and sets its touch mode, after which
 * scrolling moves it or, from the rotate handle, rotates and scales it. Pinch and twist detectors
 * act on the selection. After the children draw, the selected sticker's border and buttons are
 * painted over them, and selection, delete taps and double taps go to one listener.
 */
package com.nordetix.selfiecamera.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordetix.gesture.GestureDetector;
import com.nordetix.gesture.RotateGestureDetector;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.utils.StickerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerView extends ViewGroup implements RotateGestureDetector.OnRotateGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {

	private GestureDetector mSinglePointGestureDetector;

	private ScaleGestureDetector mScaleGestureDetector;

	private RotateGestureDetector mRotateGestureDetector;

	/**
	 * Drawing and hit-test order: the last entry is topmost, so new and freshly touched stickers
	 * are appended. The synchronized wrapper locks each single call.
	 */
	private List<ViewImage> mStickers;

	/**
	 * The sticker whose border is drawn and that gestures act on; null when none is selected.
	 */
	private ViewImage mSelectedSticker;

	private OnStickerClickListener mListener;
	
	private Paint mPaint;
	
	private Drawable mDelDrawable;
	private Drawable mRotateDrawable;
	
	private PathEffect mBoraderRoundCornerEffect = new CornerPathEffect(10);
	
	/**
	 * Half the side of each button square, and also the outward inset of the border path. It is
	 * set from the measured width in onMeasure and is 0 before the first measure.
	 */
	private int mOperationButtonOffset;
	private int mBoarderSize;
	
	public StickerView(Context context) {
		super(context);
		init();
	}
	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Clears the skip-draw flag so the overridden draw runs for this group and can paint the
		// border over the children.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mDelDrawable = getResources().getDrawable(R.drawable.ic_sticker_delete);
		mRotateDrawable = getResources().getDrawable(R.drawable.ic_sticker_rotation);
		mSinglePointGestureDetector = new GestureDetector(getContext(),
				new SingleFingerGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		mRotateGestureDetector = new RotateGestureDetector(getContext(), this);
		mStickers = new ArrayList<StickerView.ViewImage>();
		mStickers = Collections.synchronizedList(mStickers);
		mSinglePointGestureDetector.setIsLongpressEnabled(false);
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
	}
	
	private void initOperationButton(int width,int height){
		
		// For a measured width of 1080: 1080 * 0.06944445 = 75.0, halved and truncated to 37, and
		// the border size is 1080 * 0.0046296297 = 5.
		mOperationButtonOffset =(int)((width * 0.06944445f)/2.0f) ;
		mBoarderSize = (int)(width * 0.0046296297f);
	}

	/**
	 * Sizes the view through StickerUtils, centers it in the given canvas size, selects it and
	 * notifies the listener. The returned ViewImage is the handle for deleteSticker. Its border
	 * uses the button offset from the last onMeasure.
	 */
	public ViewImage addSticker(View view, int stickerWidth, int stickerHeight,
			int canvasWidth, int canvasHeight) {
		ViewImage result;
		int[] stickerSize = StickerUtils.getStickerSize(stickerWidth,
				stickerHeight);
		// Exact specs make the measured size equal the computed sticker size.
		view.measure(MeasureSpec.makeMeasureSpec(stickerSize[0], MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(stickerSize[1], MeasureSpec.EXACTLY));
		int left, top;
		int measuredWidth = view.getMeasuredWidth();
		int measuredHeight = view.getMeasuredHeight() ;
		// Example: a 1080x1440 canvas and a 300x200 sticker give left 390, top 620 and the rect
		// (390, 620, 690, 820).
		left = (canvasWidth - measuredWidth) / 2;
		top = (canvasHeight - measuredHeight) / 2;
		
		int right = left + measuredWidth;

		int bottom = top + measuredHeight;
		Rect dstRect = new Rect(left, top, right, bottom);
		view.layout(dstRect.left,dstRect.top,dstRect.right,dstRect.bottom);
		StickerDst dst = new StickerDst(dstRect, 0);
		result = new ViewImage(view, dst);
		addView(view);
		mStickers.add(result);
		// Resets the previously selected sticker's touch mode before the new one takes over.
		clearSelected();
		mSelectedSticker = result;
		if(mListener!= null){
			mListener.onStickerSelected(mSelectedSticker);
		}
		invalidate();
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		// The single-finger detector runs first so its onDown can select the touched sticker
		// before the rotate and scale detectors see the same event. Those two only run while
		// something is selected.
		isHandle |= mSinglePointGestureDetector.onTouchEvent(event);
		if (mSelectedSticker != null) {
			isHandle |= mRotateGestureDetector.onTouchEvent(event);
			isHandle |= mScaleGestureDetector.onTouchEvent(event);
		}
		// Redraws after every event so the border follows the sticker.
		postInvalidate();
		return isHandle;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mStickers.size() > 0) {
			// Each child is measured exactly at its stored destination rect size; user scaling
			// lives in the view's scale properties, not in this size.
			for (ViewImage image : mStickers) {
				View view = image.getView();
				view.measure(
						MeasureSpec.makeMeasureSpec(image.getStickerDst()
								.getDst().width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(
								image.getStickerDst().getDst().height(),
								MeasureSpec.EXACTLY));
			}
		}
		// The button offset and border size follow the measured width, so they are recomputed on
		// every measure pass.
		initOperationButton(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Recenters every sticker in this view and gives it a fresh angle-0 StickerDst.
		// setStickerDst keeps the existing helper and rebuilds the border path with the current
		// button offset.
		if (mStickers.size() > 0) {
			 int canvasWidth = getMeasuredWidth();
			 int canvasHeight = getMeasuredHeight();
			for (ViewImage image : mStickers) {
				View view = image.getView();
				int left, top;
				int measuredWidth = view.getMeasuredWidth();
				int measuredHeight = view.getMeasuredHeight() ;
				left = (canvasWidth - measuredWidth)/2;
				top = (canvasHeight - measuredHeight)/2;
				
				int right = left + measuredWidth;

				int bottom = top + measuredHeight;
				Rect dstRect = new Rect(left, top, right, bottom);
				view.layout(left,top,right,bottom);
				StickerDst dst = new StickerDst(dstRect, 0);
				image.setStickerDst(dst);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Children draw inside super.draw, so the border and buttons drawn afterwards sit above
		// every sticker.
		super.draw(canvas);
		if (mSelectedSticker != null) {
			mSelectedSticker.drawBoarder(canvas, mPaint);
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		boolean result = false;
		if (mSelectedSticker != null) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean result = false;
		if (mSelectedSticker != null) {
			Log.e("SCALE", detector.getScaleFactor()+".......");
			result = true;
			mSelectedSticker.scale(
					detector.getScaleFactor());
			
		}
		return result;
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {

	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {
		boolean result = false;
		if (mSelectedSticker != null) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {
		boolean result = false;
		Log.e("ROTATE", -detector.getRotationDegreesDelta()+"...");
		if (mSelectedSticker != null) {
			result = true;
			mSelectedSticker.rotate(-detector.getRotationDegreesDelta());
		}
		return result;
	}

	private class SingleFingerGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Walks from the end of the list so the topmost sticker wins where stickers overlap. Each
		 * ViewImage.onDown call also sets that sticker's touch mode when it is hit.
		 */
		private ViewImage getTouched(MotionEvent e) {
			ViewImage result = null;
			ViewImage block;
			for (int i = mStickers.size() - 1; i >= 0; i--) {
				block = mStickers.get(i);
				if (block.onDown(e)) {
					result = block;
					break;
				}
			}
			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			boolean result = false;
			ViewImage image = getTouched(e);
			if (image != null) {
				
				// Moving the hit sticker to the end keeps the list order in step with the drawing
				// order that bringToFront sets just below.
				mStickers.remove(image);
				mStickers.add(image);
				if (mSelectedSticker != image) {
					mSelectedSticker = image;
					
					if(mListener != null){
						mListener.onStickerSelected(mSelectedSticker);
					}
				} 
				mSelectedSticker.getView().bringToFront();
				result = true;
			} 
			// A down outside every sticker and button drops the selection and reports null, but
			// only if something was selected.
			if(!result){
				if(mSelectedSticker != null){
					clearSelected();
					if(mListener != null ){
						mListener.onStickerSelected(null);;
					}
				}
			}
			return result;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap only acts on the delete button: the listener is told, and removal is left to
			// it, for example through deleteSticker.
			boolean result = false;
			if (mSelectedSticker != null) {
				result = true;
				if(mSelectedSticker.getTouchMode() ==  Mode.DELETE){
					if(mListener != null ){
						mListener.onStickerDeletePressed(mSelectedSticker);
					}
				}
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean result = false;
			if (mSelectedSticker != null) {
				Mode mode = mSelectedSticker.getTouchMode();
				if (mode == Mode.MOVE) {
					// Distances are previous minus current position, so they are negated to move
					// the sticker with the finger.
					mSelectedSticker.translate(-distanceX, -distanceY);
				} else if (mode == Mode.ROTATE) {
					// Dragging from the rotate handle rotates and scales around the sticker's
					// mapped center.
					mSelectedSticker.scrollRotate(e2, distanceX, distanceY);
				}
				result = true;
			}
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(mListener != null){
				if(mSelectedSticker != null){
					mListener.onStickerDoubleClick(mSelectedSticker);
				}
			};
			return mSelectedSticker!=null;
		}

		@Override
		public boolean onUp(MotionEvent event) {
			// Lifting the finger returns the mode to NONE, so the next down picks a fresh mode
			// from where it lands.
			boolean result = false;
			if (mSelectedSticker != null) {
				mSelectedSticker.resetTouchMode();
				result = true;
			}
			return result;
		}
	}

	/**
	 * Wraps one sticker child. A transform helper supplies the values for the view's translation,
	 * scale and rotation, and its matrix maps a border path, two corner points and a center point
	 * that give the hit area and the button squares. Every mutator ends with transformPath so the
	 * border and hit areas keep up with the view.
	 */
	public class ViewImage {

		/**
		 * Src holds the border rect's top-left and bottom-right corners; Dst holds them after
		 * mapping through the helper's matrix.
		 */
		private float[] mBoarderPointsDst;
		private float[] mBoarderPointsSrc;
		/**
		 * Border rect center before and after mapping; scrollRotate measures finger angles around
		 * the mapped center.
		 */
		private float[] mCenterPointsDst;
		private float[] mCenterPointsSrc;

		/**
		 * Set by onDown and cleared by resetTouchMode.
		 */
		private Mode mMode = Mode.NONE;

		private ViewMatrixHelper mMatrixHelper;

		private StickerDst mStickerDst;
		
		private View mView;

		/**
		 * Src is the untransformed border rectangle; Dst is that rectangle mapped through the
		 * helper's matrix and is used for drawing and hit tests.
		 */
		private Path mPathDst;
		private Path mPathSrc;

		private static final int DEFAULT_BOARDER_WIDTH = 2;
		private static final int DEFAULT_BOARDER_COLOR = 0xFF00FF00;
		private float strokeWidth = DEFAULT_BOARDER_WIDTH;
		
		private int strokeColor = DEFAULT_BOARDER_COLOR;
		
		private Rect mDeleteBtnRect;
		
		private Rect mRotateBtnRect;
		
		public ViewImage(View view, StickerDst dst) {
			mDeleteBtnRect = new Rect();
			mRotateBtnRect = new Rect();
			mView = view;
			mStickerDst = dst;
			// The color resource replaces DEFAULT_BOARDER_COLOR.
			strokeColor = getResources().getColor(R.color.sticker_boarder);
			init(dst, true);
		}

		public StickerDst getStickerDst() {
			return mStickerDst;
		}

		public void setStickerDst(StickerDst dst) {
			mStickerDst = dst;
			// Passes reset false, so the existing helper is kept and only has set called on it.
			init(dst, false);
		}

		public View getView() {
			return mView;
		}

		private void init(StickerDst dst, boolean reset) {
			initMatrix(dst, reset);
		}

		public float getStrokeWidth() {
			return strokeWidth;
		}

		public void setStrokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
		}

		private void initMatrix(StickerDst dst, boolean reset) {
			Rect imageRect = dst.getDst();
			int width = imageRect.width(), height = imageRect.height();
			// A new helper is built on the first call or whenever reset is true.
			if ((mMatrixHelper) != null && !reset) {
				mMatrixHelper.set(imageRect.left, imageRect.top, width, height);
			} else {
				mMatrixHelper = new ViewMatrixHelper(imageRect.left,
						imageRect.top, width, height);
					
			}
			// The border rect extends the sticker rect by the button offset on every side, so each
			// corner button is centered on a border corner.
			RectF boarderRect = new RectF(imageRect.left - mOperationButtonOffset , imageRect.top - mOperationButtonOffset , 
					imageRect.right + mOperationButtonOffset, imageRect.bottom + mOperationButtonOffset);
			buildPath(boarderRect);
			
			
			float minWidth =  mOperationButtonOffset + mOperationButtonOffset;
			
			// min is the scale at which the border's tighter side would shrink to two offsets, one
			// button width. Example: offset 37 and a 300x200 sticker give a 374x274 border, so min
			// = max(74/374, 74/274) ≈ 0.27.
			float min=Math.max(minWidth/boarderRect.width(), minWidth/boarderRect.height());
			
			mMatrixHelper.setMinScale(min,min);
			
			mMatrixHelper.setRotationAdsorption(true);
			
		}
		private void buildPath(RectF imageRect) {
			mPathSrc = new Path();
			mPathSrc.addRect(imageRect, Path.Direction.CW);
			
			mPathDst = new Path();
			
			{
				mBoarderPointsSrc = new float[] {
						imageRect.left,
						imageRect.top,
						imageRect.right,
						imageRect.bottom,
						};
				// Cloned so the Dst array has the right length for mapPoints without sharing
				// storage with Src.
				mBoarderPointsDst = mBoarderPointsSrc.clone();
			}
			
			{
				mCenterPointsSrc = new float[]{
						imageRect.left + imageRect.width() / 2,
						imageRect.top + imageRect.height() / 2
						};
				mCenterPointsDst = mCenterPointsSrc.clone();
			}
			
			// Applies the current matrix right away so the Dst path and points match the helper.
			transformPath();
		}

		public void drawBoarder(Canvas canvas, Paint paint) {
			try {
				// The paint is shared by the whole view, so style and path effect are set before
				// stroking and reset before the drawables draw.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(mBoarderSize);
				paint.setColor(strokeColor);
				paint.setPathEffect(mBoraderRoundCornerEffect);
				canvas.drawPath(mPathDst, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setPathEffect(null);

				// The drawables are shared by all stickers, so their bounds are set on each draw
				// from this sticker's button squares.
				mDelDrawable.setBounds(mDeleteBtnRect);
				mRotateDrawable.setBounds(mRotateBtnRect);
				mDelDrawable.draw(canvas);
				mRotateDrawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean contain(int x, int y) {
			RectF boundsRect = new RectF();
			// Clipping the region to the path bounds makes the test follow the rotated, scaled
			// outline rather than its axis-aligned box.
			mPathDst.computeBounds(boundsRect, true);

			Region boundsRegion = new Region();
			boundsRegion.setPath(mPathDst, new Region((int) boundsRect.left,
					(int) boundsRect.top, (int) boundsRect.right,
					(int) boundsRect.bottom));
			
			return boundsRegion.contains(x, y);
		}

		public void translate(float dx, float dy) {
			mMatrixHelper.addTranslate(dx, dy);
			// The view's translation is read back from the helper so the child and its border path
			// stay in step.
			mView.setTranslationX(mMatrixHelper.getTranslateX());
			mView.setTranslationY(mMatrixHelper.getTranslateY());
			transformPath();
		}

		public void scale(float scaleFactor) {
			try {
				mMatrixHelper.addScale(scaleFactor, scaleFactor);
				Log.e("scale", mMatrixHelper.getScaleX() +"");
				mView.setScaleX(mMatrixHelper.getScaleX());
				mView.setScaleY(mMatrixHelper.getScaleY());
				mView.getMatrix();
				
				transformPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void rotate(float angle) {
			mMatrixHelper.addRotation(angle);
			mView.setRotation(mMatrixHelper.getRotationActual());
			transformPath();
		}

		/**
		 * Maps the path, center and corners through the helper's matrix, then centers a square
		 * twice the offset wide on each mapped corner: delete on the top-left, rotate on the
		 * bottom-right. Example: offset 37 and a top-left at (353, 583) give a delete rect of
		 * (316, 546, 390, 620).
		 */
		public void transformPath() {
			mPathDst.reset();
			mPathSrc.transform(mMatrixHelper.getMatrix(), mPathDst);
			mMatrixHelper.getMatrix().mapPoints(mCenterPointsDst,
					mCenterPointsSrc);
			mMatrixHelper.getMatrix().mapPoints(mBoarderPointsDst,
					mBoarderPointsSrc);
			//left, top
			int x = Math.round(mBoarderPointsDst[0]);
			int y = Math.round(mBoarderPointsDst[1]);
			mDeleteBtnRect.set(x - mOperationButtonOffset, y - mOperationButtonOffset, x + mOperationButtonOffset , y + mOperationButtonOffset);
			
			x = Math.round(mBoarderPointsDst[2]);
			y = Math.round(mBoarderPointsDst[3]);
			mRotateBtnRect.set(x - mOperationButtonOffset, y - mOperationButtonOffset, x + mOperationButtonOffset , y + mOperationButtonOffset);
		}

		public boolean onDown(MotionEvent event) {
			int x = Math.round(event.getX());
			int y = Math.round(event.getY());
			boolean contain = contain(x, y);
			// Buttons are tested before the outline because half of each square lies outside it;
			// rotate wins where both squares overlap.
			if(mRotateBtnRect.contains(x, y)){
				mMode = Mode.ROTATE;
				contain = true;
			}else if(mDeleteBtnRect.contains(x, y)){
				mMode = Mode.DELETE;
				contain = true;
			}
			// A mode already set, by a button or left from an earlier gesture, is kept; otherwise
			// a hit inside the outline means MOVE.
			if (mMode == Mode.NONE && contain) {
				mMode = Mode.MOVE;
			}
			
			
			// True when the point is inside the outline or either button.
			return contain;
		}

		public void scrollRotate(MotionEvent currEvent, float distanceX,
				float distanceY) {
			float currX = currEvent.getX();
			float currY = currEvent.getY();
			// Scroll distances are previous minus current, so adding them back recovers the
			// previous finger position.
			float prevX = currX + distanceX;
			float prevY = currY + distanceY;
			float currFingerDiffX = currX - mCenterPointsDst[0];
			float currFingerDiffY = currY - mCenterPointsDst[1];
			float prevFingerDiffX = prevX - mCenterPointsDst[0];
			float prevFingerDiffY = prevY - mCenterPointsDst[1];
			float prevDistance = getDistance(prevFingerDiffX,
					prevFingerDiffY);
			double lastRadian = Math.atan2(prevFingerDiffY, prevFingerDiffX);
			double currentRadian = Math.atan2(currFingerDiffY,
					currFingerDiffX);

			// Example: center (100, 100), previous finger (200, 100) at angle 0 and current finger
			// (100, 200) at pi/2. diffRadians is -pi/2 and degreeDiff is -90, so rotate(90) turns
			// the view with the finger.
			double diffRadians = lastRadian - currentRadian;
			float degreeDiff = (float) (180 * diffRadians / Math.PI);
			// The offset damps scaling near the center and keeps the division defined when the
			// previous finger sits on the center. Distances of 90 then 100 give 110 / 100 = 1.1
			// instead of 1.11.
			float off = 10f;
			float currDistance = getDistance(currFingerDiffX,
					currFingerDiffY);
			float scaleFactor = (currDistance + off)
					/ (prevDistance + off);
			rotate(-degreeDiff );
			scale(scaleFactor);
		}

		public void resetTouchMode() {
			mMode = Mode.NONE;
		}

		/** Length of the vector (diffX, diffY) */
		private float getDistance(float diffX, float diffY) {
			return (float) Math.sqrt(diffX * diffX + diffY * diffY);
		}

		public Mode getTouchMode() {
			return mMode;
		}
	}

	/**
	 * NONE when idle, MOVE for a down on the outline, DELETE and ROTATE for downs on the two
	 * corner buttons.
	 */
	enum Mode {
		NONE, MOVE, DELETE, ROTATE
	}

	public int getStickerCount() {
		return mStickers.size();
	}

	/**
	 * Counts only children that are ImageView instances.
	 */
	public int getImageStickerCount() {
		int count = 0;
		if (mStickers.size() > 0) {
			for (ViewImage vi : mStickers) {
				if (vi.getView() instanceof ImageView) {
					count++;
				}
			}
		}
		return count;
	}

	public void setOnStickerClickListener(OnStickerClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * onStickerSelected also receives null when a down on empty space clears the selection, and
	 * addSticker reports each new sticker through it.
	 */
	public interface OnStickerClickListener {
		
		/**
		 * Only reports the tap; the sticker stays until deleteSticker is called.
		 */
		public void onStickerDeletePressed(ViewImage stickerView);

		public void onStickerSelected(ViewImage stickerView);
		
		public void onStickerDoubleClick(ViewImage stickerView);
	}
	
	/**
	 * Does nothing for a sticker that is not in the list, and removal does not call the listener.
	 */
	public void deleteSticker(ViewImage sticker){
		if(mStickers.size() > 0 && mStickers.contains(sticker)){
			mStickers.remove(sticker);
			removeView(sticker.getView());
			if(mSelectedSticker == sticker){
				clearSelected();
			}
		}
	}
	
	/**
	 * Resets the old selection's touch mode and redraws to drop its border; does nothing when
	 * nothing is selected.
	 */
	public void clearSelected(){
		if(mSelectedSticker != null){
			mSelectedSticker.resetTouchMode();
			mSelectedSticker = null;
			postInvalidate();
		}
	}
	
	/**
	 * With stickers present, this removes every child and sets the list to null, so it must come
	 * after any other call that reads the list, including measure and layout. With no stickers it
	 * changes nothing.
	 */
	public void recyle(){
		if(mStickers.size() > 0){
			removeAllViews();
			mStickers.clear();
			mStickers = null;
		}
		
	}
}
