/*
 * An image view that stays hidden until loaded store data holds a sticker whose id is above the
 * highest id recorded as already shown. The store type comes from a styleable attribute and
 * defaults to 0. It picks both the preference holder and a shared load task. New load results can
 * raise mMaxId, and preference edits can change mMaxShownId; either path then recomputes
 * visibility. Both listeners are registered in init and removed when the view leaves the window.
 */
package com.nordetix.stickers.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.stickers.R;
import com.nordetix.stickers.bean.StickerCate;
import com.nordetix.stickers.bean.StoreType;
import com.nordetix.stickers.preference.StorePreference;
import com.nordetix.stickers.task.LoadStickerStoreDataTask;

import java.util.List;

public class StoreNewImageView extends ImageView implements LoadStickerStoreDataTask.OnStickerDataLoadedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The view is visible only while mMaxId is strictly greater than this threshold, which is
     * reread whenever its preference key changes.
     */
    private int mMaxShownId;
    /**
     * Highest sticker id seen across every load result; it starts at 0 and never decreases.
     */
    private int mMaxId;
    private LoadStickerStoreDataTask mLoadTask;
    private StorePreference mStorePreference;
    private SharedPreferences mPref;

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
        init(0);
    }

    private int getType(AttributeSet attrs){
        int type=0;
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.StoreNewImageView);
        if (typeArray.hasValue(R.styleable.StoreNewImageView_type)) {
            type=typeArray.getInt(R.styleable.StoreNewImageView_type,0);
        }
        typeArray.recycle();
        return type;
    }

    private void init(int type){
        mStorePreference= StoreType.getPreference(type);
        mLoadTask= LoadStickerStoreDataTask.getInstance(getContext(),type);
        mLoadTask.addStickerLoadedListener(this);
        mLoadTask.startLoading();
        setVisibility(View.GONE);
        mMaxShownId=mStorePreference.getMaxShownId(getContext());
        mPref=mStorePreference.getPref(getContext());
        mPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStickerLoaded(List<StickerCate> stickers) {
        for (StickerCate sticker : stickers) {
            // For example, ids 3, 7 and 5 leave mMaxId at 7, so with mMaxShownId 5 the view shows
            // and with 7 it hides.
            if (sticker.getId()>mMaxId){
                mMaxId=sticker.getId();
            }
        }
        refreshViewInvisibility();
    }
    private void refreshViewInvisibility(){
        setVisibility(mMaxId>mMaxShownId?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPref!=null){
            mPref.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (mLoadTask!=null){
            mLoadTask.removeStickerLoadedListener(this);
            mLoadTask=null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key matters; other edits to the same preferences file leave visibility
        // unchanged.
        if ("pref_key_max_shown_id".equals(key)){
            mMaxShownId=mStorePreference.getMaxShownId(getContext());
            refreshViewInvisibility();
        }
    }
}
