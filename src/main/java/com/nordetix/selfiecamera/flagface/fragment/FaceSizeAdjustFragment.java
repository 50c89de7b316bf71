/*
 * Lets the user adjust a face quadrilateral and two eye points over a photo in a crop view, then
 * returns the result to the hosting activity. Face data arrives through the fragment arguments and
 * the bitmap arrives through setBitmap. updateFaceRect places the points either from the detected
 * coordinates or as a centered default rect. The confirm menu action copies the edited geometry,
 * in bitmap coordinates, back into the same FaceData before calling the listener.
 */
package com.nordetix.selfiecamera.flagface.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordetix.cropper.CropImageView;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.flagface.base.BaseFragment;
import com.nordetix.selfiecamera.flagface.bean.FaceData;
import com.nordetix.selfiecamera.flagface.utils.SystemUtil;

@SuppressLint("NewApi")
public class FaceSizeAdjustFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener,
		CropImageView.CropImageViewListener {

	private CropImageView mCropImage;
	private View mCropLayout;
	/**
	 * Null when the host activity does not implement the listener interface, so every callback
	 * checks for null first.
	 */
	private FaceSizeAdjustListener mListener;

	private int mScreenWidth;
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * Display size of the crop image, computed in setBitmap from the bitmap's aspect ratio.
	 */
	private int mTargetWidth;
	private int mTargetHeight;
	private Bitmap mBitmap;
	private FaceData mFaceData;

	public interface FaceSizeAdjustListener {
		public void needBitmap();

		public void toggleActionBar();

		public void showPaintFace(FaceData faceData);

		public void showPaintFace();
	}

	@Override
	public int getCustomLayoutId() {
		return R.layout.fragment_face_size_adjust;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FaceSizeAdjustListener) {
			mListener = (FaceSizeAdjustListener) activity;
		}
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// 获取屏幕宽度
		mScreenWidth = SystemUtil.getScreenWidth(mContext);
		mCropLayout = rootView.findViewById(R.id.crop_layout);
		rootView.findViewById(R.id.face_adjust_layout).setOnClickListener(this);
		// Fixes the frame at a 3:4 portrait shape, so a width of 1080 gives a height of 1440;
		// setBitmap fits the image within these same bounds.
		mCropLayout.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 4 / 3));
		mCropImage = (CropImageView) rootView.findViewById(R.id.crop_image);
		mCropImage.setEdgeKeep(true);
		mCropImage.setCropImageViewListener(this);
		final ViewTreeObserver vto = mCropImage.getViewTreeObserver();

		// The first face placement waits for a layout pass; see onGlobalLayout.
		vto.addOnGlobalLayoutListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	private void initData() {
		// The arguments must carry a parcelable under the key faceData.
		FaceData faceData = getArguments().getParcelable("faceData");
		setFaceData(faceData);
		if (mListener != null) {
			// Asks the host for the image; setBitmap is the public entry point for receiving it.
			mListener.needBitmap();
		}
	}

	public void setFaceData(FaceData faceData) {
		mFaceData = faceData;
		// Points are placed only once a bitmap is present, because the default rect is derived
		// from the bitmap's dimensions.
		if (mBitmap != null) {
			updateFaceRect();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mBitmapWidth = bitmap.getWidth();
		mBitmapHeight = bitmap.getHeight();
		float scale;
		// Landscape or square images take the full screen width, and portrait images take the full
		// frame height. On a 1080-wide screen, a 4000x3000 image gives 1080x810, and a 3000x4000
		// image gives a height of 1440 and a width of 1080.
		if (mBitmapWidth >= mBitmapHeight) {
			scale = (float) mBitmapHeight / mBitmapWidth;
			mTargetWidth = mScreenWidth;
			mTargetHeight = (int) (mTargetWidth * scale);
		} else {
			scale = (float) mBitmapWidth / mBitmapHeight;
			mTargetHeight = mScreenWidth * 4 / 3;
			mTargetWidth = (int) (mTargetHeight * scale);
		}
		mCropImage.setLayoutParams(new LinearLayout.LayoutParams(mTargetWidth, mTargetHeight));
		mCropImage.setImageBitmap(mBitmap);

	}

	public void updateFaceRect() {
		if (!mFaceData.hasFaceData()) {
			// No detected face: place a default 3:4 rect in the center of the bitmap
			RectF faceRectF = new RectF();
			int rectSize = Math.min(mBitmapWidth, mBitmapHeight);
			// Integer division truncates before the float conversion. A 900x1200 bitmap gives a
			// width of 300, a height of 400 and a center of (450,600), so the rect spans x
			// 300..600 and y 400..800.
			float rectWidth = rectSize / 3;
			float rectHeight = 4.0f * rectWidth / 3.0f;
			int centerX, centerY;
			centerX = mBitmapWidth / 2;
			centerY = mBitmapHeight / 2;

			faceRectF.left = centerX - rectWidth / 2.0f;
			faceRectF.right = centerX + rectWidth / 2.0f;
			faceRectF.top = centerY - rectHeight / 2.0f;
			faceRectF.bottom = centerY + rectHeight / 2.0f;
			mCropImage.setPointsOnBitmap(faceRectF.left, faceRectF.top, faceRectF.right, faceRectF.top, faceRectF.left, faceRectF.bottom,
					faceRectF.right, faceRectF.bottom);
			// The eyes sit 38.2% of the way down the rect, a quarter of its width either side of
			// the center; in the example above they land at (375, 552.8) and (525, 552.8).
			float eyeOffsetY = faceRectF.height() * 0.382f;
			float eyeOffsetX = faceRectF.width() / 4.0f;
			mCropImage.setEyeOnBitmap(centerX - eyeOffsetX, faceRectF.top + eyeOffsetY, centerX + eyeOffsetX, faceRectF.top + eyeOffsetY);
			return;
		}

		mCropImage.setPointsOnBitmap(mFaceData.leftTop.x, mFaceData.leftTop.y, mFaceData.rightTop.x, mFaceData.rightTop.y,
				mFaceData.leftBottom.x, mFaceData.leftBottom.y, mFaceData.rightBottom.x, mFaceData.rightBottom.y);

		// Eye estimation uses only leftTop and rightBottom, with the same proportions as the
		// default case.
		if (mFaceData.leftEyeBallPoint == null || mFaceData.rightEyeBallPoint == null) {
			// Estimate eye positions from the face rect
			float centerX = (mFaceData.leftTop.x + mFaceData.rightBottom.x) / 2.0f;
			float eyeOffsetY = (mFaceData.rightBottom.y - mFaceData.leftTop.y) * 0.382f;
			float eyeOffsetX = (mFaceData.rightBottom.x - mFaceData.leftTop.x) / 4.0f;
			mCropImage.setEyeOnBitmap(centerX - eyeOffsetX, mFaceData.leftTop.y + eyeOffsetY, centerX + eyeOffsetX, mFaceData.leftTop.y
					+ eyeOffsetY);

			return;
		}

		mCropImage.setEyeOnBitmap(mFaceData.leftEyeBallPoint.x, mFaceData.leftEyeBallPoint.y, mFaceData.rightEyeBallPoint.x, mFaceData.rightEyeBallPoint.y);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void adjustOk() {

		// Reads every edited value back from the crop view in bitmap coordinates and overwrites
		// the FaceData received from the arguments.
		mFaceData.setLeftTop(mCropImage.getLeftTopOnBitmap());
		mFaceData.setRightTop(mCropImage.getRightTopOnBitmap());
		mFaceData.setLeftBottom(mCropImage.getLeftBottomOnBitmap());
		mFaceData.setRightBottom(mCropImage.getRightBottomOnBitmap());
		mFaceData.setLeftEyeBallPoint(mCropImage.getLeftEyeOnBitmap());
		mFaceData.setRightEyeBallPoint(mCropImage.getRightEyeOnBitmap());
		mFaceData.setOutRect(mCropImage.getOutRectOnBitmap());
		mFaceData.setRectDegree(mCropImage.getRotateDegree());
		mFaceData.setInnerRectWidth(mCropImage.getInnerRectWidthOnBitmap());
		mFaceData.setInnerRectHeight(mCropImage.getInnerRectHeightOnBitmap());

		if (mListener != null) {
			mListener.showPaintFace(mFaceData);
		}
	}

	@Override
	public void onGlobalLayout() {
		// Remove our listener
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mCropImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			mCropImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		updateFaceRect();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_adjust_ok:
			adjustOk();
			break;

		default:
			break;
		}

		// Super is always called, even after the confirm item has been handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSingleTapUp() {
		// A single tap on the crop view toggles the host's action bar.
		if (mListener != null) {
			mListener.toggleActionBar();
		}

	}

}
