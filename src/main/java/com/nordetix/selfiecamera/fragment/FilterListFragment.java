/*
 * Shows a horizontal list of filter categories and, after one is tapped, a horizontal list of that
 * category's filters, with CategoryAnimationUtils switching between the two lists. Tapping a
 * filter hands it to CameraFilterFactory. This fragment also listens to the factory's selection
 * changes so it can mark the current filter as checked and scroll to it, switching category when
 * needed. Long-pressing a filter toggles whether it is collected, which is tracked both in
 * CameraFilterFactory and in the local list that drives the badges. Position 0 of the filter list
 * is a back item, so filter positions are offset by one from their category's list indexes.
 */
package com.nordetix.selfiecamera.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.adapter.FilterCatetoryAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceAdapter;
import com.nordetix.selfiecamera.adapter.SingleChoiceViewHoler;
import com.nordetix.selfiecamera.bean.CameraFilter;
import com.nordetix.selfiecamera.bean.CameraFilterFactory;
import com.nordetix.selfiecamera.bean.FilterCategory;
import com.nordetix.selfiecamera.umeng.EventUtil;
import com.nordetix.selfiecamera.utils.AnimatorUtils;
import com.nordetix.selfiecamera.utils.CategoryAnimationUtils;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;
import com.nordetix.selfiecamera.utils.ToastUtils;
import com.nordetix.selfiecamera.widget.DrawableUtils;
import com.umeng.fb.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FilterListFragment extends DeviceOrientationListenedFragment implements SingleChoiceAdapter.OnItemClickListener, SingleChoiceAdapter.OnItemLongClickListener, CameraFilterFactory.OnCurrentSelectedFilterChangedListener,
        View.OnClickListener {

    private RecyclerView mHListFilters;
    private LinearLayoutManager mHlistLayoutManager;
    private RecyclerView mCateView;
    private View mIvCollectedAttention;
    private FragmentMenuBaseListener mCloseListener;
    /**
     * Sentinel meaning "filter not found" from getFilterIndex and "nothing to check" in
     * changeFilterListContent.
     */
    private final int INDEX_NOT_CONTAIN = -1;
    private CategoryAnimationUtils mCateAnimUtils;
    /**
     * Null while the category list is showing. It is set by changeFilterListContent and cleared by
     * backToCate, and onCurrentSelectedIndexChanged uses it to decide whether the filter list
     * needs updating.
     */
    private FilterCategory mCurrentCate;
    /**
     * Filter indexes (as Integers) that show the collected badge. onCreate replaces this empty
     * list with the stored one.
     */
    private List<Integer> mCollectedFilters = new ArrayList<>();

    public static Fragment getInstance() {
        return new FilterListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements FragmentMenuBaseListener receives close requests; otherwise
        // the menu back button does nothing.
        if (activity instanceof FragmentMenuBaseListener) {
            mCloseListener = (FragmentMenuBaseListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollectedFilters = ApplicationPreference.getCollectedFilters();
    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {
        // The base class animates registered views; this override also animates the preview of
        // each child currently attached to either visible list.
        super.onDeviceOrientationChanged(orientation);
        if (mHListFilters != null && mHListFilters.getVisibility() == View.VISIBLE) {
            Log.e(getTag(), "screen orientation changed and need controll");
            // Only attached children are visited. Items bound later pick up the current
            // orientation in onBindViewHolder instead.
            for (int i = 0; i < mHListFilters.getChildCount(); i++) {
                // Filter items rotate their preview container, while category items rotate the
                // image itself.
                View ivPreview = mHListFilters.getChildAt(i).findViewById(R.id.rela_preview);
                if (ivPreview != null) {
                    AnimatorUtils.playDeviceOrientationAnimator(ivPreview);
                }
            }
        }
        if (mCateView != null && mCateView.getVisibility() == View.VISIBLE) {
            Log.e(getTag(), "screen orientation changed and need controll");
            for (int i = 0; i < mCateView.getChildCount(); i++) {
                View ivPreview = mCateView.getChildAt(i).findViewById(R.id.iv_preview);
                if (ivPreview != null) {
                    AnimatorUtils.playDeviceOrientationAnimator(ivPreview);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the fragment's root so touches do not reach views
                // beneath it.
                return true;
            }
        });
        initViews(view);
        // Paired with the removal in onDestroyView, so the factory holds this fragment only while
        // its views exist.
        CameraFilterFactory.addOnCurrentSelectedIndexChangedListener(this);
    }

    private void initViews(View contentView) {
        ImageButton ibBackCate = (ImageButton) contentView.findViewById(R.id.ib_back_cate);
        ibBackCate.setOnClickListener(this);

        mIvCollectedAttention = contentView.findViewById(R.id.iv_filter_collected_attention);

        mHListFilters = (RecyclerView) contentView.findViewById(R.id.rcv_filters);
        mHlistLayoutManager = new LinearLayoutManager(getActivity());
        mHlistLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHListFilters.setLayoutManager(mHlistLayoutManager);
        // Any scroll state change turns off the per-item bind animation of the current filter
        // adapter.
        mHListFilters.setOnScrollListener(mFilterListOnScrollListener);

        contentView.findViewById(R.id.ib_menu_back).setOnClickListener(this);

        mCateView = (RecyclerView) contentView.findViewById(R.id.rcv_cates);
        LinearLayoutManager cateLayoutManager = new LinearLayoutManager(getActivity());
        cateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCateView.setLayoutManager(cateLayoutManager);
        FilterCatetoryAdapter cateAdapter = new FilterCatetoryAdapter(mCateView, CameraFilterFactory.getAllCategories());
        cateAdapter.setOnItemClickListener(this);
        mCateView.setAdapter(cateAdapter);

        // Given the back button and both lists so it can animate between the category and filter
        // views.
        mCateAnimUtils = new CategoryAnimationUtils(ibBackCate, mCateView, mHListFilters);
    }

    @Override
    public void onItemLongClick(int position, SingleChoiceAdapter adapter) {
        // Subtracts 1 to skip the back item. For example, a long press at position 3 resolves to
        // filter index 2.
        CameraFilter filter = (CameraFilter) adapter.getItem(position - 1);
        // True when the filter is not yet collected, meaning this press should collect it.
        boolean isCollectOperation = !CameraFilterFactory.isCollection(filter);
        if (!isCollectOperation) {
            CameraFilterFactory.removeCollection(getActivity(), filter);
            // Boxing makes List.remove remove the value rather than the element at that index.
            mCollectedFilters.remove(Integer.valueOf(filter.getFilterIndex()));
            showCollectedAnimators(position, false);
            if (CameraFilterFactory.isCollectionCate(mCurrentCate)) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // At the collection cap only a toast is shown, and neither the factory nor the local
            // list changes.
            if (CameraFilterFactory.getCollectedFilterCount() >= CameraFilterFactory.MAX_COLLECTION_COUNT) {
                ToastUtils.showToast(getActivity(), R.string.max_collection, Toast.LENGTH_SHORT);
            } else {
                showCollectedAnimators(position, true);
                CameraFilterFactory.addCollection(getActivity(), filter);
                mCollectedFilters.add(filter.getFilterIndex());
            }
        }
        // The count after the change decides whether the collection category appears or disappears
        // at position 0 of the category list. The first collected filter (count 1) inserts it.
        // Removing the last one (count 0) removes it and, if it is the open category, returns to
        // the category list.
        int collectionCount = CameraFilterFactory.getCollectedFilterCount();
        if (isCollectOperation && collectionCount == 1) {
            mCateView.getAdapter().notifyItemInserted(0);
        } else if (!isCollectOperation && collectionCount == 0) {
            mCateView.getAdapter().notifyItemRemoved(0);
            if (CameraFilterFactory.isCollectionCate(mCurrentCate)) {
                backToCate();
            }
        }
    }

    private void backToCate() {
        mCateAnimUtils.backToCates();
        // Clearing the category stops onCurrentSelectedIndexChanged from touching the filter list.
        mCurrentCate = null;
    }

    private void showCollectedAnimators(int position, boolean isCollected) {
        // The position includes the back item, so it matches the adapter position of the
        // long-pressed row.
        final FiltersAdapter.FilterViewHolder holder = (FiltersAdapter.FilterViewHolder) mHListFilters.findViewHolderForPosition(position);
        // Uncollecting hides the badge at once. Collecting shows it and then plays the collected
        // animator on it.
        holder.ivCollected.setVisibility(isCollected ? View.VISIBLE : View.GONE);
        if (isCollected) {
            Animator itemCollectedAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.filter_collected_animator);
            itemCollectedAnimator.setTarget(holder.ivCollected);
            itemCollectedAnimator.start();
        }
    }

    @Override
    public void onItemClick(int position, SingleChoiceAdapter adapter) {
        // This fragment listens to both the category adapter and FiltersAdapter, and tells them
        // apart by the adapter's type.
        if (adapter instanceof FiltersAdapter) {
            if (getActivity() != null) {
                Log.e("break4", "adapter instanceof FiltersAdapter");
                // As with long press, position 0 is the back item, hence the minus 1.
                CameraFilter filter = (CameraFilter) adapter.getItem(position - 1);
                CameraFilterFactory.setCurrentFilter(filter, mCurrentCate);
                // The filter's display name is passed to EventUtil as well.
                EventUtil.FilterPage.filter(filter.getFilterName(getActivity()));
            }
        } else {
            Log.e("break4", "adapter instanceof FiltersAdapter else");
            // Category positions are used directly because the category adapter has no back item.
            changeFilterListContent((FilterCategory) adapter.getItem(position));
            mCateAnimUtils.onCateItemClick(position);
        }
    }

    private void changeFilterListContent(FilterCategory cate) {
        changeFilterListContent(cate, INDEX_NOT_CONTAIN);
    }

    /**
     * checkedIndex is an adapter position that already includes the back item, or
     * INDEX_NOT_CONTAIN to leave nothing checked.
     */
    private void changeFilterListContent(FilterCategory cate, int checkedIndex) {
        FiltersAdapter filterAdapter = new FiltersAdapter(getActivity(), mHListFilters, cate.getFilters());
        filterAdapter.setOnItemClickListener(this);
        filterAdapter.setOnItemLongClickListener(this);
        if (checkedIndex != INDEX_NOT_CONTAIN) {
            filterAdapter.setItemChecked(checkedIndex, true);
            mHListFilters.scrollToPosition(checkedIndex);
        }
        // A fresh adapter is built for every category shown, so its animation flag starts enabled
        // again.
        mHListFilters.setAdapter(filterAdapter);
        mCurrentCate = cate;
    }

    @Override
    public void onCurrentSelectedIndexChanged(boolean isFromUser, CameraFilter filter, FilterCategory category) {
        // Does nothing while the category list is showing.
        if (mCurrentCate != null) {
            ((FiltersAdapter) mHListFilters.getAdapter()).setPlayAnimation(false);
            // The index is within the category list; the +1 below converts it to an adapter
            // position. For example, filter index 4 is checked at position 5.
            int currentCateIndex = getFilterIndex(mCurrentCate, filter);
            if (currentCateIndex != INDEX_NOT_CONTAIN) {
                ((SingleChoiceAdapter) mHListFilters.getAdapter()).setItemChecked(currentCateIndex + 1, true);
                mHListFilters.scrollToPosition(currentCateIndex + 1);
            } else {
                // When the filter is not in the open category, the list is switched to the
                // factory's current category. If the filter is absent there too, -1 + 1 gives 0,
                // so position 0 is passed as the checked index.
                FilterCategory targetCate = CameraFilterFactory.getCurrentCategory();
                changeFilterListContent(targetCate, getFilterIndex(targetCate, filter) + 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CameraFilterFactory.removeOnCurrentFilterIndexChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_menu_back) {
            if (mCloseListener != null) {
                // Sends close type 0 to the host.
                mCloseListener.onClose(0);
            }
        } else if (viewId == R.id.ib_back_cate) {
            backToCate();
        }
    }

    private RecyclerView.OnScrollListener mFilterListOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            ((FiltersAdapter) mHListFilters.getAdapter()).setPlayAnimation(false);
        }
    };

    /**
     * Rebinds every item, which re-evaluates the lock icon through isNeedShowUnLockDialog for each
     * filter.
     */
    public void onFilterUnLocked() {
        if (mHListFilters != null) {
            FiltersAdapter adapter = (FiltersAdapter) mHListFilters.getAdapter();
            if (adapter != null) {
                Log.e("break4", "adapter != null");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /*
    获取给定滤镜在给定分类中的索引
     */
    private int getFilterIndex(FilterCategory cate, CameraFilter filter) {
        // Compares filters by getFilterIndex rather than by reference. It returns the list index
        // with no back-item offset, or -1 when the category is null or the filter is absent.
        int index = INDEX_NOT_CONTAIN;
        if (cate != null) {
            List<CameraFilter> filters = cate.getFilters();
            for (int i = 0; i < filters.size(); i++) {
                CameraFilter f = filters.get(i);
                if (f.getFilterIndex() == filter.getFilterIndex()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Adapter whose position 0 is a non-clickable back item and whose positions 1..n are the
     * category's filters, so getItemCount is one more than the number of filters.
     */
    class FiltersAdapter extends SingleChoiceAdapter {

        private final int TYPE_BACK_LOCATION = 1;
        private final int TYPE_FILTER_ITEM = 2;
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<CameraFilter> mFilters;
        /**
         * Controls whether binding plays the item animation. It is switched off by scrolling and
         * by selection changes, so rebinding from checks does not replay it.
         */
        private boolean mIsPlayAnim = true;

        public FiltersAdapter(Context context, RecyclerView recyclerView, List<CameraFilter> filters) {
            super(recyclerView);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mFilters = filters;
        }

        public void setPlayAnimation(boolean isPlay) {
            mIsPlayAnim = isPlay;
        }

        @Override
        public CameraFilter getItem(int position) {
            // Takes a filter list index, not an adapter position; callers subtract 1 first.
            return mFilters.get(position);
        }

        @Override
        public int getItemCount() {
            return mFilters.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_BACK_LOCATION;
            }
            return TYPE_FILTER_ITEM;
        }

        @Override
        public void onBindViewHolder(SingleChoiceViewHoler viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            Log.e("FILTER_ADAPTER", "bind view holder " + position);

            if (getItemViewType(position) == TYPE_FILTER_ITEM) {
                // Converts the adapter position back to the filter index.
                CameraFilter item = getItem(position - 1);
                FilterViewHolder holder = (FilterViewHolder) viewHolder;
                // Recycled rows get the current device orientation here, because the orientation
                // callback only reaches attached rows.
                holder.vgPreview.setRotation(DeviceOrientationUtil.getDeviceOrientation());
                holder.ivPreview.setImageResource(item.getPreviewResId(mContext));
                holder.tvName.setText(item.getFilterName(mContext));

                // The name label's background is filled with the filter's own colour and uses the
                // same corner radius as the checked border.
                holder.tvName.setBackgroundDrawable(DrawableUtils.createGradientDrawable(0, getResources().getDimensionPixelSize(R.dimen.filter_preview_corner_radius), 0, item.getColor()));
                // INVISIBLE keeps the badge's space, while showCollectedAnimators uses GONE when
                // uncollecting.
                holder.ivCollected.setVisibility(mCollectedFilters.contains(Integer.valueOf(item.getFilterIndex())) ? View.VISIBLE : View.INVISIBLE);
                holder.ivLock.setVisibility(CameraFilterFactory.isNeedShowUnLockDialog(item) ? View.VISIBLE : View.INVISIBLE);
                holder.ivState.setImageDrawable(buildCheckStateDrawable(item.getColor()));

                if (mIsPlayAnim) {
                    mCateAnimUtils.playItemAnimation(viewHolder, position);
                }
            } else if (getItemViewType(position) == TYPE_BACK_LOCATION) {
                viewHolder.getView().setEnabled(false);
            }
        }

        /*
        创建滤镜选择时的播放状态，未选中时为透明，选中时为有边框的透明矩形
         */
        private Drawable buildCheckStateDrawable(int color) {
            // The checked border uses a darker version of the filter colour, with a transparent
            // fill.
            int adaptColor = reduceColorBrightness(color);
            Drawable emptyDrawable = DrawableUtils.createColorDrawable(Color.TRANSPARENT);
            Drawable checkedDrawable = DrawableUtils.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.filter_preview_checked_boarder_width),
                    getResources().getDimensionPixelSize(R.dimen.filter_preview_corner_radius), adaptColor, Color.TRANSPARENT);
            int[] stateEmpty = {android.R.attr.state_empty};
            // The bordered drawable is tied to a state set that requires both activated and
            // selected.
            int[][] stateList = {stateEmpty, {android.R.attr.state_activated, android.R.attr.state_selected}};
            return DrawableUtils.createStateListDrawable(stateList, new Drawable[]{emptyDrawable, checkedDrawable});
        }

        /**
         * Subtracts 30 from each of alpha, red, green and blue and clamps to 0..255; since values
         * only decrease, only the lower bound ever applies. Example: 0xFF50A010 gives alpha 225,
         * red 50, green 130, and blue 16-30=-14 clamped to 0.
         */
        private int reduceColorBrightness(int color) {
            int reduceNum = 30;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            int a = Color.alpha(color);
            r -= reduceNum;
            r = r < 0 ? 0 : (r > 255 ? 255 : r);
            g -= reduceNum;
            g = g < 0 ? 0 : (g > 255 ? 255 : g);
            b -= reduceNum;
            b = b < 0 ? 0 : (b > 255 ? 255 : b);
            a -= reduceNum;
            a = a < 0 ? 0 : (a > 255 ? 255 : a);
            return Color.argb(a, r, g, b);
        }


        @Override
        public SingleChoiceViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any view type other than the two produced by getItemViewType.
            SingleChoiceViewHoler holder = null;
            if (viewType == TYPE_FILTER_ITEM) {
                View itemView = mLayoutInflater.inflate(R.layout.listitem_filters_list, parent, false);
                holder = new FilterViewHolder(itemView);
            } else if (viewType == TYPE_BACK_LOCATION) {
                View itemView = mLayoutInflater.inflate(R.layout.item_list_back, parent, false);
                holder = new SingleChoiceViewHoler(itemView);
            }
            return holder;
        }

        /**
         * Caches the child views of a filter row. vgPreview is the container that gets rotated
         * with the device orientation.
         */
        class FilterViewHolder extends SingleChoiceViewHoler {

            private TextView tvName;
            private ImageView ivState;
            private ImageView ivPreview;
            private ImageView ivCollected;
            private ViewGroup vgPreview;
            private ImageView ivLock;

            public FilterViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                ivState = (ImageView) itemView.findViewById(R.id.iv_checked_state);
                ivPreview = (ImageView) itemView.findViewById(R.id.iv_preview);
                ivCollected = (ImageView) itemView.findViewById(R.id.iv_collected);
                vgPreview = (ViewGroup) itemView.findViewById(R.id.rela_preview);
                ivLock = (ImageView) itemView.findViewById(R.id.ic_locked);
            }

            public TextView getTvName() {
                return tvName;
            }

            public ImageView getIvPreview() {
                return ivPreview;
            }

            public ImageView getIvState() {
                return ivState;
            }

            public ImageView getIvCollected() {
                return ivCollected;
            }

            public ImageView getIvLock() {
                return ivLock;
            }
        }
    }

}
