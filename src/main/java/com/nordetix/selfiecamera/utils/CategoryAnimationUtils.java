/*
 * Animates switching between a category list and its item list. Clicking a category records that
 * view's left x, shows the item list and back-button container, and fades the category list out.
 * Each newly bound item holder then slides in from that x, once per opening. backToCates reverses
 * this: it slides visible items back toward that x, hides the back container, fades the categories
 * in and the items out. mIsAnimating blocks opening or going back until the relevant fade-out
 * reports its end.
 */
package com.nordetix.selfiecamera.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.adapter.SingleChoiceViewHoler;

import java.util.ArrayList;
import java.util.List;

public class CategoryAnimationUtils {
	/**
	 * Each holder plays its entry animation once per opened category.
	 */
	private List<SingleChoiceViewHoler> mAnimatoredHolders = new ArrayList<SingleChoiceViewHoler>();
	/**
	 * The category strip, faded out when a category opens and faded back in on return.
	 */
	private RecyclerView mCateView;
	/**
	 * The item strip, shown when a category opens and hidden again after the close fade ends.
	 */
	private RecyclerView mItemView;
	private Context mContext;
	/**
	 * Holds the clicked category view's left edge in pixels, despite the name. It is the origin
	 * for item slide-in and the destination for slide-out.
	 */
	private int mSelectedStickerItemCenterX;
	/**
	 * Set when an open or close starts and cleared only in the end callbacks of the fade-out
	 * animators.
	 */
	private boolean mIsAnimating = false;
	private ImageButton mIbBackCate;

	public CategoryAnimationUtils(ImageButton ibBackCate,
			RecyclerView cateView, RecyclerView itemView) {
		this.mCateView = cateView;
		this.mItemView = itemView;
		this.mIbBackCate = ibBackCate;
		mContext = cateView.getContext();
	}

	private void onCateSelected() {
		if (!mIsAnimating) {
			Log.e("cate animation", "do cate open animation");
			// Alpha is reset to 1 because the close animation fades the item list and leaves it at
			// whatever alpha it ended on.
			mItemView.setVisibility(View.VISIBLE);
			mItemView.setAlpha(1.0f);
			alphaOutOpen(mCateView);
			((View) mIbBackCate.getParent()).setVisibility(View.VISIBLE);
			// Clearing lets every holder bound after this opening play its entry animation again.
			mAnimatoredHolders.clear();
			mIsAnimating = true;
		}
	}
	private void alphaOutOpen(final RecyclerView target) {
		Animator animator = AnimatorInflater.loadAnimator(mContext,
				R.animator.sticker_cate_open_hide_animator);
		animator.setTarget(target);
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				target.setVisibility(View.GONE);
				mIsAnimating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animator.start();
	}

	private void alphaOutClose() {
		Animator animator = AnimatorInflater.loadAnimator(mContext,
				R.animator.sticker_cate_close_hide_animator);
		animator.setTarget(mItemView);
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mItemView.setVisibility(View.GONE);
				Log.e("cate animation", "cate out over");
				mIsAnimating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		animator.start();
	}
	
	private void alphaInClose(){
		mCateView.setVisibility(View.VISIBLE);
		Animator animator = AnimatorInflater.loadAnimator(mContext, R.animator.sticker_cate_close_show_animator);
		animator.setTarget(mCateView);
		animator.start();
	}

	public void backToCates() {
		if (!mIsAnimating) {
			mIsAnimating = true;
			View child;
			for (int i = 0; i < mItemView.getChildCount(); i++) {
				child = mItemView.getChildAt(i);
				// The set's second child animation is cast to ObjectAnimator and retargeted, so
				// the animator resource must keep that order and type.
				AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
						mContext, R.animator.sticker_hide_animator);
				ObjectAnimator translateAnimator = (ObjectAnimator) set
						.getChildAnimations().get(1);
				// The end offset moves each child to the selected x plus 2 px per index. For
				// example, selected 300, child left 500 and index 2 gives a translation from 0 to
				// -196.
				translateAnimator.setFloatValues(0, mSelectedStickerItemCenterX - child.getLeft() + i
						* 2);
				set.setTarget(child);
				set.start();
			}
			((View) mIbBackCate.getParent()).setVisibility(View.GONE);
			// The category fade-in and item fade-out start together. Only the item fade-out clears
			// mIsAnimating.
			alphaInClose();
			alphaOutClose();
		}
	}

	public void onCateItemClick(int position) {
		// The clicked position must be laid out now, because the holder is used without a null
		// check.
		SingleChoiceViewHoler holder = (SingleChoiceViewHoler) mCateView.findViewHolderForPosition(position);
		mSelectedStickerItemCenterX = holder.itemView.getLeft();
		onCateSelected();
	}

	public void playItemAnimation(SingleChoiceViewHoler holder, int position) {
		if (!mAnimatoredHolders.contains(holder)) {
			View itemView = holder.getView();
			// Start offset places the item at the selected x. For example, selected 300, item
			// width 100 and position 2 gives a slide from 100 to 0.
			float start = mSelectedStickerItemCenterX
					- (mContext.getResources()
							.getDimensionPixelSize(R.dimen.sticker_item_width) * position);
			AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(
					mContext, R.animator.sticker_show_animator);
			ObjectAnimator objectAnimator = (ObjectAnimator) animator
					.getChildAnimations().get(1);
			objectAnimator.setFloatValues(start, 0);
			animator.setTarget(itemView);
			animator.start();
			// Recording the holder stops it from replaying when it is rebound during scrolling,
			// until the next category opens.
			mAnimatoredHolders.add(holder);
		}
	}
}
