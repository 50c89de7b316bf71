/*
 * Builds the camera screen's bottom menu as a two-page ViewPager and forwards its button clicks,
 * most after an EventUtil call, to the host activity's OnMainMenuClickedListener. Page 0 holds the
 * filter, ratio and more buttons plus the iv_emoji_attention view, and page 1 holds the album,
 * activity, follow and flag-face buttons. A RadioGroup marks the selected page, and a
 * FixedSpeedScroller placed into the pager by reflection makes slides take 1000 ms until the user
 * first changes page. While the emoji button has not been clicked, the fragment listens to
 * ApplicationPreference, hides the attention view when the matching key changes, and unregisters
 * in onDestroyView.
 */
package com.nordetix.selfiecamera.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.umeng.EventUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainMenuFragment extends DeviceOrientationListenedFragment implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set only when the host activity implements the interface; each click checks it for null.
	 */
	private OnMainMenuClickedListener mListener;
	private ViewPager mPagerMain;
	private ImageButton mIbRatio;
	
	/**
	 * Kept so that a ratio drawable set before the views exist, or before they are recreated, is
	 * applied in initViews.
	 */
	private Drawable mIbRatioDrawable;
	private View mEmojiAttentionView;
	/**
	 * Records whether this instance registered the preference listener, so onDestroyView
	 * unregisters only what was registered.
	 */
	private boolean mIsRegistedSharedPreferenceListener;
	/**
	 * Read by FixedSpeedScroller; stays false until onPageSelected first fires.
	 */
	private boolean mIsPageChanged = false;
	private RadioGroup mRgAttention;

	public static Fragment getInstance() {
		return new MainMenuFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnMainMenuClickedListener) {
			mListener = (OnMainMenuClickedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_menu,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Height left below a 3:4 preview spanning the screen width; on a 1080 by 1920 screen this
		// is 1920 - 1440 = 480 pixels. If it is less than one icon's height, the minimum menu
		// height is used instead.
		int menuHeight = Constants.SCREEN_HEIGHT - (int) (Constants.SCREEN_WIDTH * 1.3333F);
		if (menuHeight < getResources().getDimensionPixelSize(R.dimen.main_menu_icon_height)) {
			menuHeight = getResources().getDimensionPixelSize(R.dimen.bottom_menu_min_height);
		}
		// Whatever the menu's own height dimension exceeds the available height by becomes top
		// padding; a zero or negative difference leaves the padding unchanged.
		int paddingTop = getResources().getDimensionPixelSize(R.dimen.bottom_menu_height) - menuHeight;
		if (paddingTop > 0) {
			view.setPadding(0, paddingTop, 0, 0);
		}
		initViews(view);
		if (!ApplicationPreference.isEmojiClicked()) {
			mIsRegistedSharedPreferenceListener = true;
			ApplicationPreference.registerOnSharedPreferenceChangeListener(this);
		}
		// Shows page 1 first; the page listener is attached only afterwards, so this jump neither
		// sets mIsPageChanged nor changes the indicator.
		mPagerMain.setCurrentItem(1);
		mPagerMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mIsPageChanged = true;
				final int checked;
				switch (position) {
				case 0:
					checked = R.id.rb_page_one;
					break;
				case 1:
					checked = R.id.rb_page_two;
					break;
				default:
					checked = 0;
					break;
				}
				
				mRgAttention.check(checked);
				
				EventUtil.CameraPage.slideBottomBar();
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Once the guide is done, slides back to page 0 one second later; unless the user has
		// changed page by then, mIsPageChanged is still false and the fixed 1000 ms duration
		// applies.
		if (ApplicationPreference.isGuide101Completed()) {
			mPagerMain.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPagerMain.setCurrentItem(0, true);
					
				}
			}, 1000);
			
		}
	}

	private void initViews(View contentView) {
		mRgAttention = (RadioGroup) contentView.findViewById(R.id.rg_page_attention);
		mPagerMain = (ViewPager) contentView.findViewById(R.id.main_menu_pager);
		// Replaces ViewPager's private mScroller field with FixedSpeedScroller; if the field is
		// missing or cannot be set, the exceptions are dropped and the pager keeps its own
		// scroller and normal timing.
		try {
			Field scrollerField;
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPagerMain.getContext(), new AccelerateDecelerateInterpolator());
			scrollerField.set(mPagerMain, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without attaching, because MainMenuPagerAdapter adds and removes these views
		// itself.
		View pagerView1 = inflater.inflate(R.layout.pageritem_1_main_menu, mPagerMain, false);
		View pagerView2 = inflater.inflate(R.layout.pageritem_2_main_menu, mPagerMain, false);
		
		List<View> pagerViews = Arrays.asList(pagerView1, pagerView2);
		pagerView1.findViewById(R.id.iv_emoji_attention).setVisibility(ApplicationPreference.isEmojiClicked() ? View.GONE : View.VISIBLE);
		
		View filter = pagerView1.findViewById(R.id.ib_filters);
		filter.setOnClickListener(this);
		
		View more = pagerView1.findViewById(R.id.ib_more);
		more.setOnClickListener(this);
		
		mIbRatio = (ImageButton) pagerView1.findViewById(R.id.ib_ratio);
		mIbRatio.setOnClickListener(this);
		if (mIbRatioDrawable != null) {
			mIbRatio.setImageDrawable(mIbRatioDrawable);
		}
		
		mEmojiAttentionView = pagerView1.findViewById(R.id.iv_emoji_attention);
		// Only page 0's three buttons are passed to the base class's
		// registeOrientationListenedViews; page 1's buttons are not.
		registeOrientationListenedViews(Arrays.asList(filter, mIbRatio, more));
		
		
		
		mPagerMain.setAdapter(new MainMenuPagerAdapter(pagerViews));
		pagerView2.findViewById(R.id.ib_album).setOnClickListener(this);
		pagerView2.findViewById(R.id.ib_activity).setOnClickListener(this);
		pagerView2.findViewById(R.id.ib_follow).setOnClickListener(this);
		pagerView2.findViewById(R.id.ib_flagface).setOnClickListener(this);
		
	}
	
	private void showPageAttentionAnimator() {
		Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.main_page_attention_animator);
		animator.setTarget(mRgAttention);
		animator.start();
	}
	
	public class FixedSpeedScroller extends Scroller {

	    /**
	     * Milliseconds, the unit Scroller uses for durations.
	     */
	    private int mDuration = 1000;

	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }

	    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
	        super(context, interpolator, flywheel);
	    }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        // Use the fixed duration until the page has been changed once
	        super.startScroll(startX, startY, dx, dy, mIsPageChanged ? duration : mDuration);
	    }

	    /**
	     * The four-argument form would otherwise use Scroller's default duration; here mDuration
	     * applies whatever mIsPageChanged holds.
	     */
	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        // Fixed Speed
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	}
	
	/**
	 * Serves the same two prebuilt views for the pager's whole life: instantiateItem adds a view
	 * and returns it as its key, isViewFromObject compares by identity, and destroyItem removes
	 * the view without discarding it, so it can be added again.
	 */
	class MainMenuPagerAdapter extends PagerAdapter {
		
		private List<View> mPagerViews = new ArrayList<View>();
		
		public MainMenuPagerAdapter(List<View> pagerViews) {
			mPagerViews.addAll(pagerViews);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mPagerViews.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mPagerViews.get(position);
			container.removeView(view);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mPagerViews.get(position);
			container.addView(view);
			return view;
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mIsRegistedSharedPreferenceListener) {
			ApplicationPreference.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Every case except ib_follow reports an EventUtil event; flag face reports after
		// notifying the listener, the others before.
		switch (v.getId()) {
		case R.id.ib_filters:
			EventUtil.CameraPage.filter();
			if (mListener != null) {
				mListener.onFilterMenuClick();
			}
			break;

		case R.id.ib_ratio:
			EventUtil.CameraPage.grid();
			if (mListener != null) {
				mListener.onRatioMenuClick();
			}
			break;
		case R.id.ib_more:
			EventUtil.CameraPage.more();
			if (mListener != null) {
				mListener.onMoreMenuClick();
			}
			break;

		case R.id.ib_album:
			EventUtil.CameraPage.pictureButton();
			if (mListener != null) {
				mListener.onAlbumClick();
			}
			break;
		case R.id.ib_flagface:
			if (mListener != null) {
				mListener.onFlagFaceClick();
			}
			EventUtil.FlagFace.changeFlag();
			break;
			
		case R.id.ib_activity:
			EventUtil.CameraPage.hotActivity();
			if (mListener != null) {
				mListener.onActivityClick();
			}
			break;
			
		case R.id.ib_follow:	
			if (mListener != null) {
				mListener.onFollowClick();
			}
			break;
		}
	}
	
	/**
	 * Stores the drawable and applies it now if the ratio button exists; otherwise initViews
	 * applies the stored one later.
	 */
	public void setRatioPreview(Drawable drawable) {
		mIbRatioDrawable = drawable;
		if (mIbRatio != null) {
			mIbRatio.setImageDrawable(drawable);
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only this key matters; once it changes, the attention view on page 0 is hidden.
		if ("is_emoji_clicked".equals(key)) {
			if (mEmojiAttentionView != null) {
				mEmojiAttentionView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing before onViewCreated has found the pager.
	 */
	public void setPage(int pageIndex) {
		if (mPagerMain != null) {
			mPagerMain.setCurrentItem(pageIndex);
		}
	}

	/**
	 * Implemented by the host activity; onAttach keeps it only when the activity implements it.
	 */
	public interface OnMainMenuClickedListener {
		public void onFilterMenuClick();

		public void onRatioMenuClick();

		public void onMoreMenuClick();
		
		public void onAlbumClick();
		
		public void onFlagFaceClick();
		
		public void onActivityClick();
		
		public void onFollowClick();

	}
}
