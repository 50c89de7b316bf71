/*
 * Shows itself only when the loaded store data holds a category id greater than the highest id
 * saved as already shown. Each instance is bound to one store type, taken from an XML attribute or
 * defaulting to sticker. On creation it subscribes to the loading task for that type and starts
 * it, then listens to that type's preferences. Whenever either the data or the saved id changes,
 * visibility is recomputed. Both subscriptions are dropped on detach and are not restored if the
 * view is attached again.
 */
package com.nordetix.sticker.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.sticker.R;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.sticker.bean.StoreType;
import com.nordetix.sticker.preference.StorePreference;
import com.nordetix.sticker.task.LoadStickerStoreDataTask;

import java.util.List;

public class StoreNewImageView extends ImageView implements
		LoadStickerStoreDataTask.OnStickerDataLoadedListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences mPref;
	private StorePreference mStorePreference;

	private LoadStickerStoreDataTask mLoadTask;

	/**
	 * Starts at 0 and only grows, so a list whose ids are all 0 or below never makes the view
	 * visible.
	 */
	private int mMaxId;
	private int mMaxShownId;

	public StoreNewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(getType(attrs));
	}

	public StoreNewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(getType(attrs));
	}

	public StoreNewImageView(Context context) {
		super(context);
		init(StoreType.TYPE_STICKER);
	}

	/**
	 * Falls back to TYPE_STICKER when the attribute is absent.
	 */
	private int getType(AttributeSet attrs) {
		int type = StoreType.TYPE_STICKER;
		TypedArray typeArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.StoreNewImageView);
		if (typeArray.hasValue(R.styleable.StoreNewImageView_type)) {
			type = typeArray.getInt(R.styleable.StoreNewImageView_type, StoreType.TYPE_STICKER);
		}
		// The TypedArray must be recycled after use.
		typeArray.recycle();
		return type;
	}

	private void init(int type) {

		mStorePreference = StoreType.getPreference(type);
		mLoadTask = LoadStickerStoreDataTask.getInstance(getContext(), type);

		mLoadTask.addStickerLoadedListener(this);

		mLoadTask.startLoading();

		// Stays hidden until onStickerLoaded reports data.
		setVisibility(View.GONE);

		mMaxShownId = mStorePreference.getMaxShownId(getContext());

		mPref = mStorePreference.getPref(getContext());
		mPref.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStickerLoaded(List<StickerCate> cates) {
		// E.g. ids 3, 8 and 5 with a saved value of 6 give mMaxId 8, so the view shows; once the
		// saved value becomes 8 it hides again.
		for (StickerCate stickerCate : cates) {
			if (stickerCate.getId() > mMaxId) {
				mMaxId = stickerCate.getId();
			}
		}

		refreshViewInvisibility();
	}

	private void refreshViewInvisibility() {
		setVisibility(mMaxId > mMaxShownId ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mPref != null) {
			mPref.unregisterOnSharedPreferenceChangeListener(this);
		}
		if (mLoadTask != null) {
			mLoadTask.removeStickerLoadedListener(this);
			mLoadTask = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changes to any other key leave visibility untouched.
		if (StorePreference.STORE_PREF_KEY_MAX_SHOWN_ID.equals(key)) {
			mMaxShownId = mStorePreference.getMaxShownId(getContext());
			refreshViewInvisibility();
		}
	}
}
