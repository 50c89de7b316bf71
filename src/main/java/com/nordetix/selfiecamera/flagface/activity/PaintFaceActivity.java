/*
 * Runs the flag-face editing flow. It gets an image path either from an EXTRA_STREAM uri or from
 * the system image picker, then switches between a painting fragment and a face size adjust
 * fragment in one container. The fragments call back through their listener interfaces to switch
 * screens, pass FaceData and receive the source bitmap, which the activity keeps and recycles when
 * it is destroyed. mLastShownFragment and mMenuId follow the current fragment, so back navigation
 * and the options menu match it. The first album request shows a prompt dialog once and records
 * that in preferences.
 */
package com.nordetix.selfiecamera.flagface.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;

import com.nordetix.moreapp.util.RCImageUtils;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.activity.BaseActionbarActivity;
import com.nordetix.selfiecamera.flagface.FlagConstants;
import com.nordetix.selfiecamera.flagface.bean.FaceData;
import com.nordetix.selfiecamera.flagface.dialog.PickFacePictureDialog;
import com.nordetix.selfiecamera.flagface.fragment.FaceSizeAdjustFragment;
import com.nordetix.selfiecamera.flagface.fragment.PaintFaceFragment;
import com.nordetix.selfiecamera.flagface.utils.PrefUtil;
import com.nordetix.selfiecamera.flagface.utils.ToastUtil;

public class PaintFaceActivity extends BaseActionbarActivity implements PaintFaceFragment.PaintFaceListener,
		FaceSizeAdjustFragment.FaceSizeAdjustListener {
	/**
	 * Matched in onActivityResult to recognise the picker's reply.
	 */
	private static final int REQUEST_CODE_ALBUM = 301;
	public static final String INTENT_EXTRA_IMAGE_PATH = "imagePath";
	public static final String TAG_PAINT_FACE_FRAGMENT = "tag_paint_face_fragment";
	public static final String TAG_FACE_SIZE_ADJUST_FRAGMENT = "tag_face_size_adjust_fragment";

	/**
	 * Tag last passed to showFragment; back() returns from the adjust screen to the paint screen
	 * only while this equals the adjust tag.
	 */
	private String mLastShownFragment;

	/**
	 * Set by a fragment through onBitmapCreated, handed to the adjust fragment by needBitmap, and
	 * recycled in onDestroy.
	 */
	private Bitmap mSourceBitmap;
	private ActionBar mActionBar;
	private boolean mIsHide = false;

	/**
	 * Menu resource inflated by onCreateOptionsMenu; it starts as the paint menu and showFragment
	 * swaps it for each screen.
	 */
	private int mMenuId;
	private String mImagePath;
	private PickFacePictureDialog mPickPhotoDialog;

	/**
	 * Puts the uri in EXTRA_STREAM; a null uri makes initData go straight to the album request.
	 */
	public static void showFlagFace(Context context, Uri uri) {
		Intent intent = new Intent(context, PaintFaceActivity.class);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(intent);
	}

	public static void showFlagFace(Context context) {
		showFlagFace(context, null);
	}

	public PaintFaceActivity() {
		super();
		mMenuId = R.menu.menu_paint_face;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint_face);
		mActionBar = initActionbar(R.string.flag_face);
		initData();
	}

	/**
	 * Without the super call, no view or fragment state is written to outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * An image path that resolves empty from the uri falls back to the album request, the same as
	 * having no uri.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null) {
				String imagePath = RCImageUtils.getRealPath(this, uri);
				if (!TextUtils.isEmpty(imagePath)) {
					mImagePath = imagePath;
					showPaintFace();
				} else {
					requestPhotoFromAlbum();
				}
			} else {
				requestPhotoFromAlbum();
			}
		}
	}

	/**
	 * 如果第一次进入就请求显示从相册获取图片的dialog prompt; 否则直接跳转到相册选照片
	 */
	public void requestPhotoFromAlbum() {
		// Defaults to false, so the first call ever shows the prompt instead of the picker.
		boolean showed = PrefUtil.getBoolean(this, FlagConstants.FLAG_FACE_PREF,
				FlagConstants.SHOW_PICK_FACE_PICTURE_PROMPT, false);
		if (!showed) {
			showPickFacePrompt();
			// Set right after showing the dialog, so the call that openAlbum makes when the dialog
			// is closed finds true and launches the picker. First run: false → dialog; OK or
			// cancel → openAlbum → true → picker.
			PrefUtil.setBoolean(this, FlagConstants.FLAG_FACE_PREF,
					FlagConstants.SHOW_PICK_FACE_PICTURE_PROMPT, true);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}
	}

	/**
	 * Shows the PickFacePictureDialog
	 */
	private void showPickFacePrompt() {
		mPickPhotoDialog = new PickFacePictureDialog(this);
		mPickPhotoDialog.setPickFacePictureDialogListener(new PickFacePictureDialog.PickFacePictureDialogListener() {
			@Override
			public void onDialogOkClick() {
				openAlbum();
			}
		});
		// Cancelling the dialog also leads to the picker, so every way out of the prompt opens the
		// album.
		mPickPhotoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				openAlbum();
			}
		});
		mPickPhotoDialog.show();
	}

	private void openAlbum() {
		// Dismisses only while the dialog is still up; after a cancel it is already gone.
		if (mPickPhotoDialog != null && mPickPhotoDialog.isShowing()) {
			mPickPhotoDialog.dismiss();
		}
		requestPhotoFromAlbum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply with null data goes to back(), which finishes the activity unless the adjust
		// screen is current. The resultCode is not examined.
		if (requestCode == REQUEST_CODE_ALBUM) {
			if (data != null) {
				handleAlbumResult(data);
			} else {
				back();
			}
		}
	}

	private void handleAlbumResult(Intent data) {
		Uri resultData= data.getData();
		if(resultData != null){
			mImagePath = RCImageUtils.getRealPath(this,resultData );
			showPaintFace();
		}else{
			back();
		}
	}

	@Override
	protected void back() {
		// From the adjust screen, back shows the paint screen again instead of closing.
		if (TAG_FACE_SIZE_ADJUST_FRAGMENT.equals(mLastShownFragment)) {
			showPaintFace();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void showPaintFace() {
		Bundle args = new Bundle();
		args.putString(INTENT_EXTRA_IMAGE_PATH, mImagePath);
		showFragment(TAG_PAINT_FACE_FRAGMENT, args);
	}

	@Override
	public void showPaintFace(FaceData faceData) {
		// Does nothing if the paint fragment has not been added yet.
		Fragment find = getExistFragmentByTag(TAG_PAINT_FACE_FRAGMENT);
		if (find != null && find instanceof PaintFaceFragment) {
			PaintFaceFragment paint = (PaintFaceFragment) find;
			paint.setFaceData(faceData);
			showFragment(TAG_PAINT_FACE_FRAGMENT);
		}
	}

	@Override
	public void needBitmap() {
		Fragment find = getExistFragmentByTag(TAG_FACE_SIZE_ADJUST_FRAGMENT);
		if (find != null && find instanceof FaceSizeAdjustFragment) {
			FaceSizeAdjustFragment adjustFragment = (FaceSizeAdjustFragment) find;
			adjustFragment.setBitmap(mSourceBitmap);
		}
	}

	@Override
	public void showFaceSizeAdjust(FaceData faceData) {
		Fragment find = getExistFragmentByTag(TAG_FACE_SIZE_ADJUST_FRAGMENT);

		// An existing adjust fragment is shown and then given the new data; a new one gets the
		// data as the "faceData" argument.
		if (find != null && find instanceof FaceSizeAdjustFragment) {
			showFragment(TAG_FACE_SIZE_ADJUST_FRAGMENT);
			FaceSizeAdjustFragment adjustFragment = (FaceSizeAdjustFragment) find;
			adjustFragment.setFaceData(faceData);
		} else {
			Bundle args = new Bundle();
			args.putParcelable("faceData", faceData);
			showFragment(TAG_FACE_SIZE_ADJUST_FRAGMENT, args);
		}
	}

	@Override
	public void onBitmapCreated(Bitmap bitmap) {
		mSourceBitmap = bitmap;
	}

	/**
	 * @param tag
	 *            TAG_PAINT_FACE_FRAGMENT,TAG_FACE_SIZE_ADJUST_FRAGMENT
	 */
	public void showFragment(String tag) {
		showFragment(tag, null);
	}

	/**
	 * Shows the fragment already added under the tag, or builds one with getFragmentByTag and adds
	 * it to the container. Only the adjust fragment is ever hidden. Going paint → adjust adds the
	 * adjust fragment over the paint fragment and leaves the paint fragment visible; going adjust
	 * → paint hides the adjust fragment.
	 */
	public void showFragment(String tag, Bundle args) {
		FragmentManager fm = getSupportFragmentManager();

		Fragment find = fm.findFragmentByTag(tag);
		FragmentTransaction trans = fm.beginTransaction();

		if (find != null) {
			trans.show(find);
		} else {
			// Returns null for any tag other than the two known ones, so only those two tags may
			// be passed here.
			Fragment target = getFragmentByTag(tag);
			if (args != null) {
				target.setArguments(args);
			}
			trans.add(R.id.face_fragment_container, target, tag);
		}

		if (!TextUtils.isEmpty(mLastShownFragment)&&TAG_FACE_SIZE_ADJUST_FRAGMENT.equals(mLastShownFragment)) {
			Fragment last = fm.findFragmentByTag(mLastShownFragment);
			if (last != null) {
				trans.hide(last);
			}
		}

		// Allows the commit even after state has been saved, for example when called from
		// onActivityResult.
		trans.commitAllowingStateLoss();

		mLastShownFragment = tag;
		if (TAG_FACE_SIZE_ADJUST_FRAGMENT.equals(tag)) {
			mMenuId = R.menu.menu_face_adjust;
		} else {
			mMenuId = R.menu.menu_paint_face;
		}
		// Makes the framework call onCreateOptionsMenu again, which inflates the mMenuId just
		// chosen.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(mMenuId, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public Fragment getFragmentByTag(String tag) {
		if (TAG_PAINT_FACE_FRAGMENT.equals(tag)) {
			return new PaintFaceFragment();
		} else if (TAG_FACE_SIZE_ADJUST_FRAGMENT.equals(tag)) {
			return new FaceSizeAdjustFragment();
		}
		return null;
	}

	public Fragment getExistFragmentByTag(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (mPickPhotoDialog != null && mPickPhotoDialog.isShowing()) {
			mPickPhotoDialog.dismiss();
		}
		RCImageUtils.recyleBitmap(mSourceBitmap);
		System.gc();
	}

	@Override
	public void toggleActionBar() {
		if (mActionBar != null) {
			// The flag is flipped before acting, so each call reverses the previous one, starting
			// from shown.
			mIsHide = !mIsHide;
			if (mIsHide) {
				mActionBar.hide();
			} else {
				mActionBar.show();
			}
		}
	}

	@Override
	public void onImageLoadFailed() {
		// Shows the failure message, then leaves the same way as the back key.
		ToastUtil.showToast(this, R.string.image_load_failed);
		back();
	}
}
