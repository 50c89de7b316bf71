/*
 * Loads a photo, finds the face on a background thread with a native landmark detector, then
 * blends the chosen flag pattern onto that face and shows the result over the photo. Control runs
 * from initView through setImagePath (decode and layout), then faceDetect, then
 * setFaceData(float[]) (which checks the face rectangle), then paintFace (background blend), and
 * finally setFlagPartFace (draws onto a copy of the photo). When detection fails or the user asks
 * to adjust, the host gets the FaceData through showFaceSizeAdjust and sends it back through
 * setFaceData(FaceData). mFaceData, mSourceBitmap and mSelectFace are shared by every step.
 * onAttach must load the native library and initView must run before any image is set.
 */
package com.nordetix.selfiecamera.flagface.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordetix.moreapp.util.RCImageUtils;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.activity.PreviewActivity;
import com.nordetix.selfiecamera.bean.PhotographResultKeeper;
import com.nordetix.selfiecamera.flagface.FlagConstants;
import com.nordetix.selfiecamera.flagface.activity.PaintFaceActivity;
import com.nordetix.selfiecamera.flagface.base.BaseFragment;
import com.nordetix.selfiecamera.flagface.bean.FaceData;
import com.nordetix.selfiecamera.flagface.jni.FaceDetector;
import com.nordetix.selfiecamera.flagface.utils.FaceUtil;
import com.nordetix.selfiecamera.flagface.utils.FileUtil;
import com.nordetix.selfiecamera.flagface.utils.PrefUtil;
import com.nordetix.selfiecamera.flagface.utils.SystemUtil;
import com.nordetix.selfiecamera.flagface.utils.ToastUtil;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.BitmapUtils;

import java.io.File;

import org.opencv.android.OpenCVLoader;

public class PaintFaceFragment extends BaseFragment
{
	/**
	 * Callbacks to the host activity, connected only when the activity implements this interface;
	 * every call checks for null first.
	 */
	public interface PaintFaceListener
	{
		void showFaceSizeAdjust(FaceData data);
		void onBitmapCreated(Bitmap bitmap);
		void onImageLoadFailed();
		void toggleActionBar();
	}
	/**
	 * Index of the first flag pattern, matching face_1 being preselected in initView.
	 */
	private static final int DEFAULT_FACE = 1;
	private PaintFaceListener mListener;
	private FaceData mFaceData;
	private ImageView mFace1, mFace2,mFaceImage;
	private View mProcessLayout, mImageContent, mImageContentFlag, mAdjustFaceSize;
	private int mScreenWidth;
	/**
	 * Cascade file locations, assigned inside isDataFileInLocalDir, which must run before they are
	 * copied into.
	 */
	private File mFrontalFace, mLeftEye, mRightEye;
	private int mSelectFace = DEFAULT_FACE;
	/**
	 * Sample size used for decoding, and also handed to adjustFaceCoordinate, because the detector
	 * reads the file itself rather than mSourceBitmap.
	 */
	private int mInSampleSize;
	/**
	 * Width from the bounds-only decode; negative when the file cannot be decoded.
	 */
	private int mOriginImageWidth;
	/**
	 * Plain decoded photo, the blended face piece, and a mutable copy of the photo with the piece
	 * drawn on; only the last is saved.
	 */
	private Bitmap mSourceBitmap, mFlagPartFaceBitmap,mCurrentFlagedBitmap;
	private boolean isLibraryLoaded = false;
	private AlertDialog mAdjustFaceDialog;
	/**
	 * Eye sizes in dp, converted to pixels in setImagePath.
	 */
	private static final int DEFAULT_EYE_WIDTH = 20;
	private static final int DEFAULT_EYE_HEIGHT = 12;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof PaintFaceListener)
		{
			mListener = (PaintFaceListener) activity;
		}
		// Loaded here so the native detector is ready before initView starts detection.
		initJni();
	}
	@Override
	public int getCustomLayoutId()
	{
		return R.layout.fragment_paint_face;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			case R.id.action_flag_save:
				save();
				EventUtil.FlagFace.save();
				break;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Watermarks a copy of the composite and passes it on as both the result and the preview, with
	 * the aspect ratio as height over width (1080x1440 gives 1.333). It does nothing before a flag
	 * has been painted, since mCurrentFlagedBitmap is set only in setFlagPartFace.
	 */
	public void save(){
		if (mCurrentFlagedBitmap == null) return;
		Bitmap saved = mCurrentFlagedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		BitmapUtils.addWatermark(mContext, saved);
		PhotographResultKeeper.keepData(null, PhotographResultKeeper.TYPE_SINGLE);
		PhotographResultKeeper.keepBitmap(saved);
		PhotographResultKeeper.keepPreviewBitmap(saved);
		PreviewActivity.startForSingle(mContext, (float)saved.getHeight()/(float)saved.getWidth());

	}
	@Override
	protected void initView(View root)
	{
		super.initView(root);
		// Read before initData, because setImagePath sizes the layout from it.
		mScreenWidth = SystemUtil.getScreenWidth(mContext);
		mFaceImage = (ImageView) root.findViewById(R.id.face_image);
		mFaceImage.setOnClickListener(this);
		mFace1 = (ImageView) root.findViewById(R.id.face_1);
		mFace1.setSelected(true);// default flag one
		mFace2 = (ImageView) root.findViewById(R.id.face_2);
		mFace1.setOnClickListener(this);
		mFace2.setOnClickListener(this);
		mImageContent = root.findViewById(R.id.image_content);
		mImageContentFlag = root.findViewById(R.id.image_content_flag);
		mAdjustFaceSize = root.findViewById(R.id.adjust_face_size);
		mAdjustFaceSize.setOnClickListener(this);
		mProcessLayout = root.findViewById(R.id.precess_layout);
		// Runs last, because setImagePath needs every view looked up above.
		initData();
	}
	private void initJni(){
		// If OpenCV fails to start, face_detect is not loaded and the flag stays false, so the
		// next attach tries again; until then the detector call throws and is caught in
		// faceDetect.
		if (!isLibraryLoaded && OpenCVLoader.initDebug()) {
			System.loadLibrary("face_detect");
			isLibraryLoaded = true;
		}

	}
	private void initData(){
		Bundle args = getArguments();
		if (args != null)
		{
			String imagePath = args.getString(PaintFaceActivity.INTENT_EXTRA_IMAGE_PATH);
			setImagePath(imagePath);
		}

	}
	public void showProcessLayout(){
		if (mProcessLayout != null)
		{
			mProcessLayout.setVisibility(View.VISIBLE);
		}
	}
	public void hideProcessLayout(){
		if (mProcessLayout != null)
		{
			mProcessLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 如本地目录中缺少检测人脸所需要的三个xml文件，则将其复制过去
	 */
	private void initFaceDetecorDataIfNeed()
	{
		if (!isDataFileInLocalDir(mContext))
		{
			FileUtil.putDataFileInLocalDir(mContext, R.raw.haarcascade_frontalface_alt2, mFrontalFace);
			FileUtil.putDataFileInLocalDir(mContext, R.raw.haarcascade_mcs_lefteye, mLeftEye);
			FileUtil.putDataFileInLocalDir(mContext, R.raw.haarcascade_mcs_righteye, mRightEye);
		}

	}
	/**
	 * Builds the three file paths as a side effect, so it must run even when the files already
	 * exist; it returns true only when all three are present.
	 */
	private boolean isDataFileInLocalDir(Context context)
	{
		try
		{
			File cascadeDir = context.getDir("stasmdata", Context.MODE_PRIVATE);
			mFrontalFace = new File(cascadeDir, "haarcascade_frontalface_alt2.xml");
			mLeftEye = new File(cascadeDir, "haarcascade_mcs_lefteye.xml");
			mRightEye = new File(cascadeDir, "haarcascade_mcs_righteye.xml");
			if (mFrontalFace.exists() && mLeftEye.exists() && mRightEye.exists()) return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	public void setImagePath(String imagePath)
	{
		mFaceData = new FaceData();
		mFaceData.setImagePath(imagePath);
		mFaceData.setFaceType(mSelectFace);
		
		// Converts dp to pixels; at density 3.0, 20dp becomes 60px and 12dp becomes 36px.
		int defaultEyeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_EYE_WIDTH,mContext.getResources().getDisplayMetrics());
		int defaultEyeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_EYE_HEIGHT,mContext.getResources().getDisplayMetrics());
		mFaceData.setDefaultEyeWidth(defaultEyeWidth);
		mFaceData.setDefaultEyeHeight(defaultEyeHeight);
		int rotateAngel = RCImageUtils.getImageAngle(imagePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, so outWidth is filled without allocating pixels; outWidth is
		// negative if the file cannot be decoded and stays 0 if there is no file to open.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFaceData.getImagePath(), options);
		mOriginImageWidth = options.outWidth;
		if (mOriginImageWidth <= 0 && mListener != null){
			mListener.onImageLoadFailed();
			return;
		}
		// The visible area is the screen width with a 4:3 portrait height, so 1080 gives 1440.
		int showWidth = mScreenWidth;
		int showHeight = showWidth * 4 / 3;
		int targetWidth = Constants.TARGET_DIMENSION_LONG;
		int targetHeight = targetWidth * 4 / 3;
		mInSampleSize = RCImageUtils.calculateInSampleSize(options, targetWidth, targetHeight,rotateAngel);
		mSourceBitmap = RCImageUtils.decodeSampledBitmapFromFile(imagePath, targetWidth, targetHeight,rotateAngel);
	
		// The content is laid out at decode size, then scaled down to the visible size around its
		// centre. Shifting it by half the size difference puts its top-left at the origin: with
		// target 1600x2133 and show 1080x1440, the scale is 0.675 and the shift is -260 and -346.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(targetWidth, targetHeight);
		mImageContent.setLayoutParams(contentParams);
		float scaleX = showWidth/(float)targetWidth;
		float scaleY = showHeight/(float)targetHeight;
		mImageContent.setScaleX(scaleX);
		mImageContent.setScaleY(scaleY);
		int transX = -(targetWidth - showWidth)/2;
		int transY = -(targetHeight - showHeight)/2;
		mImageContent.setTranslationX(transX);
		mImageContent.setTranslationY(transY);
		// The flag overlay covers only the visible area, not the full decode size.
		mImageContentFlag.setLayoutParams(new RelativeLayout.LayoutParams(showWidth, showHeight));
		
		mFaceImage.setLayoutParams(new FrameLayout.LayoutParams(targetWidth, targetHeight));
		mFaceImage.setImageBitmap(mSourceBitmap);
		if(mListener != null){
			mListener.onBitmapCreated(mSourceBitmap);
		}
		faceDetect();

	}
	private void faceDetect(){
		new AsyncTask<Void, Void, float[]>(){
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProcessLayout();
			}
			@Override
			protected float[] doInBackground(Void... params)
			{
				float[] facePoints = null;
				try
				{
					initFaceDetecorDataIfNeed();
					// A null result is treated as a failed detection in onPostExecute.
					if (TextUtils.isEmpty(mFaceData.getImagePath())) return null;
					facePoints = FaceDetector.FindFaceLandmarks(1.0f, 1.0f, mFaceData.getImagePath());
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				if (FaceUtil.isDetectSuccess(facePoints))
				{
					facePoints = FaceUtil.adjustFaceCoordinate(facePoints, mInSampleSize);
				}
				return facePoints;
			}
			@Override
			protected void onPostExecute(float[] result)
			{
				super.onPostExecute(result);
				hideProcessLayout();
				if (!FaceUtil.isDetectSuccess(result))
				{
					onFaceDetectFailed();
				}
				else
				{
					setFaceData(result);
				}
			}
		}.execute();
	}
	protected void paintFace()
	{
		// Nothing is painted until face data exists, whether from detection or from manual
		// adjustment.
		if (!mFaceData.hasFaceData()) return;
		new AsyncTask<Void, Void, Bitmap>(){
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProcessLayout();
				// Shows the plain photo while blending, so a stale flag is not left on screen.
				mFaceImage.setImageBitmap(mSourceBitmap);
			}
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				// Rotates the photo and the flag to the face angle, blends them, cuts out the face
				// outline rotated back, and recycles each intermediate bitmap once it has been
				// used. onDestroy recycles the photo under the same lock, never during a blend;
				// once it has, nothing is painted.
				synchronized (PaintFaceFragment.this) {
					if (mSourceBitmap.isRecycled()) return null;
					Bitmap rotateOriginBitmap = FaceUtil.getRotateBitmap(mSourceBitmap, mFaceData);
					Bitmap rotateFlagBitmap = FaceUtil.getRotateFlag(mContext, mSelectFace, mFaceData);
					Bitmap blend = FaceUtil.blendFaceWithFlag(mContext, rotateOriginBitmap, rotateFlagBitmap, mSelectFace);
					RCImageUtils.recyleBitmap(rotateOriginBitmap);
					RCImageUtils.recyleBitmap(rotateFlagBitmap);
					Bitmap result = FaceUtil.getOutlineFaceWithRotate(blend, mFaceData);
					RCImageUtils.recyleBitmap(blend);
					return result;
				}
			}
			@Override
			protected void onPostExecute(Bitmap result)
			{
				super.onPostExecute(result);
				mFlagPartFaceBitmap = result;
				hideProcessLayout();
				setFlagPartFace();
			}
		}.execute();
	}
	protected void setFlagPartFace()
	{
		RectF faceRectF= mFaceData.getOutRect();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Draws onto a fresh mutable copy, so mSourceBitmap stays free of flags for later
		// repaints; the previous composite is recycled first, and the face piece is stretched to
		// fill the outer rectangle.
		if(mSourceBitmap != null && !mSourceBitmap.isRecycled()){
			RCImageUtils.recyleBitmap(mCurrentFlagedBitmap);
			mCurrentFlagedBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(mCurrentFlagedBitmap);
			c.drawBitmap(mFlagPartFaceBitmap, null, faceRectF, paint);
			mFaceImage.setImageBitmap(mCurrentFlagedBitmap);
		}
		
	}
	protected void setFaceData(float[] result)
	{
		RectF faceRect = FaceUtil.getFaceRect(result);
		// The rectangle is rejected if it touches or passes the right or bottom edge of the
		// bitmap, lies partly outside on the left or top, has no area, or is narrower than a sixth
		// of the decoded width (for example, narrower than 250 when the bitmap is 1500 wide).
		if ((faceRect.left + faceRect.width()) >= mSourceBitmap.getWidth() || (faceRect.top + faceRect.height()) >= mSourceBitmap.getHeight() || faceRect.width() <= 0 || faceRect.height() <= 0 || faceRect.left < 0 || faceRect.top < 0 || faceRect.width()<(mSourceBitmap.getWidth()/6))
		{
			onFaceDetectFailed();
		}
		else
		{
			EventUtil.FlagFace.recoSuccess();
			showFaceAdjustPromptIfNeed();
			// 人脸识别成功
			mFaceData.setLeftTop(new PointF(faceRect.left, faceRect.top));
			mFaceData.setLeftBottom(new PointF(faceRect.left, faceRect.bottom));
			mFaceData.setRightTop(new PointF(faceRect.right, faceRect.top));
			mFaceData.setRightBottom(new PointF(faceRect.right, faceRect.bottom));
			mFaceData.setLeftEyeBallPoint(FaceUtil.getLeftEyeBallPointF(result));
			mFaceData.setRightEyeBallPoint(FaceUtil.getRightEyeBallPointF(result));
			mFaceData.setOutRect(faceRect);
			mFaceData.setInnerRectWidth(faceRect.width());
			mFaceData.setInnerRectHeight(faceRect.height());
			// The rectangle starts axis-aligned, with the inner size equal to the outer rectangle.
			mFaceData.setRectDegree(0);

			paintFace();
		}
	}
	public void showFaceAdjustPromptIfNeed(){
		// A stored preference makes this hint appear only once per install.
		boolean showed = PrefUtil.getBoolean(mContext, FlagConstants.FLAG_FACE_PREF, FlagConstants.SHOW_FACE_ADJUST_MANUALLY, false);
		if(!showed){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.adjust_face_manually);
			builder.setPositiveButton(android.R.string.ok, null);
			mAdjustFaceDialog = builder.show();
			PrefUtil.setBoolean(mContext, FlagConstants.FLAG_FACE_PREF, FlagConstants.SHOW_FACE_ADJUST_MANUALLY, true);
		}
	}
	/**
	 * Used by the host after manual adjustment; it replaces the whole FaceData, then repaints.
	 */
	public void setFaceData(FaceData faceData){
		mFaceData = faceData;
		paintFace();
	}
	/**
	 * On failure the user is told, the manual adjust screen opens, and the failure is logged.
	 */
	private void onFaceDetectFailed(){
		ToastUtil.showToast(mContext, "额~~，没检测到您的帅脸，请自己框一下");
		showFaceSizeAdjust();
		EventUtil.FlagFace.recoError();
	}
	private void showFaceSizeAdjust(){
		if (mListener != null)
		{
			mListener.showFaceSizeAdjust(mFaceData);
		}
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.face_image:
			if(mListener != null){
				mListener.toggleActionBar();
			}
			break;
		case R.id.adjust_face_size:
			showFaceSizeAdjust();
			EventUtil.FlagFace.changeRange();
			break;
		// Switching patterns updates the selection state and the face type, then repaints; the
		// repaint is skipped if there is no face data yet.
		case R.id.face_1:
			EventUtil.FlagFace.oneFlag();
			mFace1.setSelected(true);
			mFace2.setSelected(false);
			mSelectFace = 1;
			mFaceData.setFaceType(mSelectFace);
			paintFace();
			break;
		case R.id.face_2:
			EventUtil.FlagFace.twoFlag();
			mFace2.setSelected(true);
			mFace1.setSelected(false);
			mSelectFace = 2;
			mFaceData.setFaceType(mSelectFace);
			paintFace();
			break;


		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses the dialog so its window does not outlive the activity.
		if(mAdjustFaceDialog != null && mAdjustFaceDialog.isShowing()){
			mAdjustFaceDialog.dismiss();
		}
		// Recycles the bitmaps this fragment decoded and blended; the ImageView was already
		// cleared in onDestroyView. A running blend finishes first.
		synchronized (this) {
			RCImageUtils.recyleBitmap(mSourceBitmap);
		}
		RCImageUtils.recyleBitmap(mFlagPartFaceBitmap);
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(mFaceImage != null){
			// onDestroyView runs before onDestroy, so clearing the image here stops the view from
			// holding a bitmap that is about to be recycled.
			mFaceImage.setImageBitmap(null);
		}
	}
	
}
