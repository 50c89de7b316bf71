/*
 * Shows a horizontal list whose first three positions are camera aspect ratios (1:1, 4:3, full),
 * followed by a disabled divider and then one entry per Constants.PHOTO_PANE_ROOTS element. It
 * also has a timer button that cycles the stored pause between pane shots. The fragment is created
 * through one of two getInstance overloads, and onCreate reads whichever argument is present.
 * getCurrentIndex uses that argument to pre-check the matching list position. Item taps are turned
 * into ratio or pane-root callbacks on the host's onRatioSelectedListener, and the timer button
 * writes ApplicationPreference before notifying the host.
 */
package com.nordetix.selfiecamera.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.Constants;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.adapter.SingleChoiceAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceViewHoler;
import com.nordetix.selfiecamera.bean.PaneSpaceTime;
import com.nordetix.selfiecamera.bean.PhotoPaneRoot;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.AnimatorUtils;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;

import java.util.Arrays;

public class RatioListFragment extends DeviceOrientationListenedFragment implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, SingleChoiceAdapter.OnItemClickListener {

    private static final String PARAM_KEY_CURRENT_PANT_ROOT = "current_pane_root";
    private static final String PARAM_KEY_CURRENT_RATIO = "current_ratio";

    private onRatioSelectedListener mListener;
    private PhotoPaneRoot mCurrentRoot;
    private float mCurrentRatio;
    private RecyclerView mHListRoots;
    private ImageButton mIbSpaceTime;
    /**
     * mSpaceTimes and mSpaceTimesImageResIds are parallel arrays, so index i of one matches index
     * i of the other.
     */
    private int[] mSpaceTimes = new int[] { PaneSpaceTime.SPACE_TIEM_CLOSE, PaneSpaceTime.SPACE_TIEM_1, PaneSpaceTime.SPACE_TIEM_3 };
    private int[] mSpaceTimesImageResIds = new int[] { R.drawable.ic_space_0, R.drawable.ic_space_1, R.drawable.ic_space_3 };

    /**
     * Only one of the two argument keys is set per instance. The overload used decides whether the
     * pre-check follows a pane root or a ratio.
     */
    public static Fragment getInstance(PhotoPaneRoot root) {
        Fragment result = new RatioListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_KEY_CURRENT_PANT_ROOT, root);
        result.setArguments(bundle);
        return result;
    }

    public static Fragment getInstance(float currentRatio) {
        Fragment result = new RatioListFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat(PARAM_KEY_CURRENT_RATIO, currentRatio);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {
        super.onDeviceOrientationChanged(orientation);
        if (mHListRoots != null) {
            for (int i = 0; i < mHListRoots.getChildCount(); i++) {
                View child = mHListRoots.getChildAt(i);
                AnimatorUtils.playDeviceOrientationAnimator(child);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by getInstance, because a fragment built any other way has
        // none and would fail here.
        Bundle arguments = getArguments();
        if (arguments.containsKey(PARAM_KEY_CURRENT_PANT_ROOT)) {
            mCurrentRoot = (PhotoPaneRoot) arguments.getSerializable(PARAM_KEY_CURRENT_PANT_ROOT);
        } else if (arguments.containsKey(PARAM_KEY_CURRENT_RATIO)) {
            mCurrentRatio = arguments.getFloat(PARAM_KEY_CURRENT_RATIO);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof onRatioSelectedListener)
            mListener = (onRatioSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ratio_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews(view);
    }

    private void initViews(View contentView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHListRoots = (RecyclerView) contentView.findViewById(R.id.hlv_ratios);
        mHListRoots.setLayoutManager(layoutManager);
        RootsAdapter adapter = new RootsAdapter(mHListRoots, getActivity());
        adapter.setOnItemClickListener(this);
        adapter.setItemChecked(getCurrentIndex(), true);
        mHListRoots.setAdapter(adapter);
        contentView.findViewById(R.id.ib_menu_back).setOnClickListener(this);
        mIbSpaceTime = (ImageButton) contentView.findViewById(R.id.ib_timer);
        mIbSpaceTime.setOnClickListener(this);
        // Passing false keeps the stored space time but writes it back, so a stored value missing
        // from mSpaceTimes is replaced by the first entry.
        setSpaceTime(getSpaceTimeData(false));

        registeOrientationListenedViews(Arrays.asList(new View[] { mIbSpaceTime }));

    }

    /**
     * Maps the argument to an adapter position. The ratios 1, 1.3333F and RATIO_FULL give 0, 1 and
     * 2, using exact float equality, so callers must pass these same literals. A root at array
     * index 2 gives 2 + POSITION_SLIP + 1 = 6. An unmatched root gives -1 + 4 = 3, which is the
     * divider. With neither argument, the result is -1.
     */
    private int getCurrentIndex() {
        int result = -1;
        if (mCurrentRatio != 0) {
            if (mCurrentRatio == 1) {
                result = 0;
            } else if (mCurrentRatio == 1.3333F) {
                result = 1;
            } else if (mCurrentRatio == Constants.RATIO_FULL) {
                result = 2;
            }
        } else if (mCurrentRoot != null) {
            for (int i = 0; i < Constants.PHOTO_PANE_ROOTS.length; i++) {
                PhotoPaneRoot root = Constants.PHOTO_PANE_ROOTS[i];
                // by preview name: after recreation the argument is a copy of the root
                if (root.getPreview().equals(mCurrentRoot.getPreview())) {
                    result = i;
                    break;
                }
            }
            result = result + RootsAdapter.POSITION_SLIP + 1;
            return result;
        }
        return result;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a radio id to a ratio, leaving 0 for any unlisted id. The listener is notified only
        // when a known ratio was chosen.
        float ratio = 0;
        if (checkedId != -1) {
            switch (checkedId) {
                case R.id.rb_1_1:
                    ratio = 1;
                    break;
                case R.id.rb_4_3:
                    ratio = 1.3333F;
                    break;
                case R.id.rb_full:
                    ratio = Constants.RATIO_FULL;
                    break;
                default:
                    break;
            }
            if (ratio != 0 && mListener != null) {
                mListener.onCameraRatioSelected(ratio);
            }

        }
    }

    @Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.ib_timer:
			// The callback carries no value, so the new space time is saved to the preference
			// before the listener is told.
			setSpaceTime(getSpaceTimeData(true));
			if (mListener != null)
				mListener.onSpacingTimeChanged();
			break;
		case R.id.ib_menu_back:
			if (mListener != null)
				mListener.onClose(0);
			break;

		default:
			break;
		}
	}

	@Override
    public void onItemClick(int position, SingleChoiceAdapter adapter) {
        float ratio = 0;
        String eventName = null;
        if (mListener != null) {
            if (position > RootsAdapter.POSITION_SLIP) {
                PhotoPaneRoot root = (PhotoPaneRoot) adapter.getItem(position);
                eventName = root.getPreview();
                mListener.onPhotoPaneRootSelected(root);
                if (isEmojiRoot(root)) {
                    setEmojiRootClicked(position);
                }
            } else if (position == RootsAdapter.POSITION_RATIO_4_3) {
                eventName = "4:3";
                ratio = 1.3333F;
            } else if (position == RootsAdapter.POSITION_RATIO_1_1) {
                eventName = "1:1";
                ratio = 1.0F;
            } else if (position == RootsAdapter.POSITION_RATIO_FULL) {
                eventName = "full";
                ratio = Constants.RATIO_FULL;
            }
            if (ratio != 0)
                mListener.onCameraRatioSelected(ratio);

        }
        if (!TextUtils.isEmpty(eventName))
            EventUtil.GridPage.grid(eventName);
    }

    /**
     * Stores the clicked flag and hides the badge on the holder if it is on screen. Rows off
     * screen read the flag again in onBindViewHolder.
     */
    private void setEmojiRootClicked(int position) {
        ApplicationPreference.setEmojiClicked();
        RootsAdapter.GridItemViewHolder holder = (RootsAdapter.GridItemViewHolder) mHListRoots.findViewHolderForPosition(position);
        if (holder != null) {
            holder.ivAttention.setVisibility(View.GONE);
        }
    }

    /**
     * An emoji root has a non-empty emoji string and exactly four panes.
     */
    private boolean isEmojiRoot(PhotoPaneRoot root) {
        return !TextUtils.isEmpty(root.getEmoji()) && root.getPanes().length == 4;
    }

    /**
     * 
     * @param next
     * @return 0:time 1:resId
     */
    private int[] getSpaceTimeData(boolean next) {
        // A stored value not found in mSpaceTimes is treated as index 0. With next set, the index
        // advances and wraps, so index 2 goes to 3 and wraps to 0.
        int currentSpaceTime = ApplicationPreference.getPhotoPanesSpaceTime();
        int resultIndex = 0;
        for (int i = 0; i < mSpaceTimes.length; i++) {
            if (currentSpaceTime == mSpaceTimes[i]) {
                resultIndex = i;
                break;
            }
        }
        if (next && (++resultIndex < 0 || resultIndex >= mSpaceTimes.length)) {
            resultIndex = 0;
        }
        return new int[] { mSpaceTimes[resultIndex], mSpaceTimesImageResIds[resultIndex] };
    }

    /**
     * Updates the icon and saves the time in the same step, keeping the button and the preference
     * in step.
     */
    private void setSpaceTime(int[] data) {
        mIbSpaceTime.setImageResource(data[1]);
        ApplicationPreference.setPhotoPanesSpaceTime(data[0]);
    }

    /**
     * Uses a fixed layout of positions: 0 to 2 for ratios, POSITION_SLIP (3) for the divider, and
     * the roots after that. getItem returns null for positions up to POSITION_SLIP. With five
     * roots, the count is 9 and position 4 maps to mRoots[0].
     */
    class RootsAdapter extends SingleChoiceAdapter {

        public static final int POSITION_RATIO_1_1 = 0;

        public static final int POSITION_RATIO_4_3 = POSITION_RATIO_1_1 + 1;

        public static final int POSITION_RATIO_FULL = POSITION_RATIO_4_3 + 1;

        public static final int POSITION_SLIP = POSITION_RATIO_FULL + 1;

        private LayoutInflater mInflater;

        private PhotoPaneRoot[] mRoots = Constants.PHOTO_PANE_ROOTS;

        private String mPackageName;
        

        private Context mContext;

        public RootsAdapter(RecyclerView recyclerView, Context context) {
            super(recyclerView);
            mInflater = LayoutInflater.from(context);
            mPackageName = context.getPackageName();
            mContext=context;
        }

        @Override
        public PhotoPaneRoot getItem(int position) {
            PhotoPaneRoot result = null;
            if (position > POSITION_SLIP)
                result = mRoots[position - POSITION_SLIP - 1];
            return result;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return mRoots.length + POSITION_SLIP + 1;
        }

        @Override
        public void onBindViewHolder(SingleChoiceViewHoler holder, int position) {
            super.onBindViewHolder(holder, position);
            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;
            View itemView=gridItemViewHolder.getView();
            itemView.setRotation(DeviceOrientationUtil.getDeviceOrientation());
            // Disables the divider row so it cannot be treated as a choice.
            itemView.setEnabled(position != POSITION_SLIP);
            gridItemViewHolder.ivPreview.setImageDrawable(getImageViewDrawable(position));
            // The attention badge shows only on emoji roots whose clicked flag is not yet set.
            // Every other row counts as clicked, so its badge stays hidden.
            gridItemViewHolder.ivAttention.setVisibility(isEmojiClicked(position) ? View.GONE : View.VISIBLE);
        }

        private boolean isEmojiClicked(int position) {
            boolean isClicked = true;
            if (position > POSITION_SLIP) {
                PhotoPaneRoot root = getItem(position);
                if (isEmojiRoot(root)) {
                    isClicked = ApplicationPreference.isEmojiClicked();
                }
            }
            return isClicked;
        }

        @Override
        public SingleChoiceViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.listitem_ratio_list, parent, false);
            return new GridItemViewHolder(itemView);
        }

        /**
         * Ratio positions get fixed drawables and root positions get their own preview. The final
         * else branch is reached only by the divider at position 3.
         */
        private Drawable getImageViewDrawable(int position) {
            Drawable imageDrawable;
            if (position > POSITION_SLIP) {
                imageDrawable = getItem(position).getPreviewDrawable(mContext.getResources(), mPackageName);
            } else if (position == POSITION_RATIO_FULL)
                imageDrawable = mContext.getResources().getDrawable(R.drawable.ratio_full);
            else if (position == POSITION_RATIO_4_3)
                imageDrawable = mContext.getResources().getDrawable(R.drawable.ratio_4_3);
            else if (position == POSITION_RATIO_1_1)
                imageDrawable = mContext.getResources().getDrawable(R.drawable.ratio_1_1);
            else
                imageDrawable = mContext.getResources().getDrawable(R.drawable.ic_divider);
            return imageDrawable;
        }
        
        /**
         * Holds the preview image and the emoji attention badge for one row.
         */
        class GridItemViewHolder extends SingleChoiceViewHoler{
            
            private ImageView ivPreview;
            private ImageView ivAttention;
            public GridItemViewHolder(View itemView) {
                super(itemView);
                ivPreview=(ImageView)itemView.findViewById(R.id.iv_preview);
                ivAttention=(ImageView)itemView.findViewById(R.id.iv_emoji_attention);
            }
        }
    }

    /**
     * Must be implemented by the host activity for this fragment's callbacks to be delivered.
     */
    public interface onRatioSelectedListener extends FragmentMenuBaseListener {

        void onPhotoPaneRootSelected(PhotoPaneRoot root);

        void onCameraRatioSelected(float ratio);

        void onSpacingTimeChanged();
    }
}
