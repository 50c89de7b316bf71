/*
 * Builds a panel of image buttons for flash mode, camera facing, lomo on/off, shot delay and a
 * settings shortcut, each backed by a cyclic list of options. onCreate turns the stored
 * preferences into MoreSettingItem lists, and initView binds them to the layout's buttons by child
 * index. A click moves that button to its next option, swaps its icon, writes the value to
 * ApplicationPreference (flash, lomo and delay only), tells the host activity through
 * OnMoreSettingClickListener and logs an event through EventUtil. setCamreaId lets the host move
 * the camera button to a camera opened some other way.
 */
package com.nordetix.selfiecamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordetix.selfiecamera.ApplicationPreference;
import com.nordetix.selfiecamera.R;
import com.nordetix.selfiecamera.activity.SettingActivity;
import com.nordetix.selfiecamera.bean.PhotographDelay;
import com.nordetix.selfiecamera.umeng.EventUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends DeviceOrientationListenedFragment implements View.OnClickListener {
    /**
     * Holds one entry per button, in the same order as the children of btn_parents, because
     * initView pairs them by index.
     */
    private List<MoreSettingItem> mItems = new ArrayList<MoreSettingItem>();
    private OnMoreSettingClickListener mListener;
    private long lastClickTime;// time of the last accepted camera switch
    private static long MIN_CLICK_SPACE = 1000;// minimum interval between camera switches, in ms
    private ImageButton mIbCamera;

    public static Fragment getInstance() {
        return new MoreFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the listener, mListener stays null and every branch that
        // checks for null skips its callback.
        if (activity instanceof OnMoreSettingClickListener)
            mListener = (OnMoreSettingClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value pairs with the icon at the same index, and the list order is the order the
        // button cycles through. For example, flash goes 1, 3, 2 and then back to 1.
        mItems.add(buildMoreSettingItem(new Object[] { 1, 3, 2 },
                new int[] { R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off }, ApplicationPreference
                        .getFlashLightMode()));


        mItems.add(buildMoreSettingItem(new Object[] { 0, 1 },
                new int[] { R.drawable.ic_camera_rear, R.drawable.ic_camera_front },
                ApplicationPreference.getCameraId()));


        mItems.add(buildMoreSettingItem(new Object[] { true, false },
                new int[] { R.drawable.ic_lomo_enable, R.drawable.ic_lomo_disable },
                ApplicationPreference.isLomoEnable()));


        mItems.add(buildMoreSettingItem(new Object[] { PhotographDelay.PHOTOGRAPH_DELAY_CLOSE, PhotographDelay.PHOTOGRAPH_DELAY_3,
                        PhotographDelay.PHOTOGRAPH_DELAY_5, PhotographDelay.PHOTOGRAPH_DELAY_10, PhotographDelay.PHOTOGRAPH_DELAY_15 },
                new int[] { R.drawable.ic_delay_0, R.drawable.ic_delay_3, R.drawable.ic_delay_5, R.drawable.ic_delay_10,
                        R.drawable.ic_delay_15 },
                ApplicationPreference.getPhotographDelayTime()));

        // The settings button has a single option, so its icon never changes. Its click only opens
        // SettingActivity and never advances the item.
        mItems.add(buildMoreSettingItem(new Object[]{1},new int[]{R.drawable.ic_setting},1));
    }

    /**
     * Zips values with resIds into ItemData entries, so resIds must be at least as long as values.
     * The current entry is the first whose value == currentValue. If none matches, the current
     * entry stays null, and next() then starts from index 0.
     */
    private MoreSettingItem buildMoreSettingItem(Object[] values, int[] resIds, Object currentValue) {
        MoreSettingItem.ItemData[] datas = new MoreSettingItem.ItemData[values.length];
        for (int i = 0; i < datas.length; i++) {
            datas[i] = new MoreSettingItem.ItemData(values[i], resIds[i]);
        }
        MoreSettingItem.ItemData currentData = null;
        for (MoreSettingItem.ItemData data : datas) {
            // The values are compared with ==, so for objects a match means the same reference,
            // not equal contents.
            if (data.getItemValue() == currentValue) {
                currentData = data;
                break;
            }
        }
        return new MoreSettingItem(datas, currentData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning true consumes every touch on the panel's root, so taps on empty space do not
        // reach the views beneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView(view);
    }

    /**
     * Child i gets mItems.get(i) as its tag, and onClick later reads the item back from that tag.
     * The layout's children must therefore follow the add order in onCreate, and a child with no
     * matching item makes get(i) throw.
     */
    private void initView(View parentView) {
        List<View> listenedViews = new ArrayList<View>();
        LinearLayout btnParent = (LinearLayout) parentView.findViewById(R.id.btn_parents);
        for (int i = 0; i < btnParent.getChildCount(); i++) {
            MoreSettingItem item = mItems.get(i);
            ImageButton child = (ImageButton) btnParent.getChildAt(i);
            child.setTag(item);
            child.setOnClickListener(this);

            child.setImageResource(item.getCurrentData().getItemImageRes());

            // Position 1 is the camera button, matching the second item added in onCreate. It is
            // kept so setCamreaId can reach it.
            if (i == 1) {
                mIbCamera = child;
            }

            listenedViews.add(child);
        }

        parentView.findViewById(R.id.ib_menu_back).setOnClickListener(this);
        // Registers every option button as an orientation-listened view.
        registeOrientationListenedViews(listenedViews);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int currentCameraId;
        boolean lomo;
        int seconds;
        switch (viewId) {
            case R.id.ib_flash:
                Object value = selectNext((ImageButton) v, (MoreSettingItem) v.getTag());
                ApplicationPreference.setFlashLightMode((Integer) value);
                mListener.onFlashModeChanged((Integer) value);
                EventUtil.MoreFunctionPage.flash();
                break;
            case R.id.ib_camera:
                long currentTime = System.currentTimeMillis();
                // Switches closer than MIN_CLICK_SPACE are ignored. With clicks at 5000, 5600 and
                // 6100 ms, only the first and third are accepted. Because lastClickTime starts at
                // 0, the first click is always accepted.
                if (currentTime - lastClickTime >= MIN_CLICK_SPACE) {
                    value = selectNext((ImageButton) v, (MoreSettingItem) v.getTag());
                    // Unlike the other options, nothing is written to ApplicationPreference here.
                    currentCameraId = (Integer) value;
                    // the id is stored once the camera has opened (OnCameraChangedListener)
                    if (mListener != null) {
                        mListener.onCameraChanged((Integer) value);
                    }
                    lastClickTime = currentTime;
                    EventUtil.MoreFunctionPage.camera();
                }
                break;
            case R.id.ib_lomo:
                value = selectNext((ImageButton) v, (MoreSettingItem) v.getTag());
                lomo = (Boolean) value;
                ApplicationPreference.setLomoEnable(lomo);
                if (mListener != null) {
                    mListener.onLomoChanged(lomo);
                }
                EventUtil.MoreFunctionPage.lomo();

                break;
            case R.id.ib_delay:
                value = selectNext((ImageButton) v, (MoreSettingItem) v.getTag());
                seconds = (Integer) value;
                ApplicationPreference.setPhotographDelayTime(seconds);
                if (mListener != null) {
                    mListener.onPhotographDelayChanged(seconds);
                }
                EventUtil.MoreFunctionPage.timer();
                break;
            case R.id.ib_setting:
                startSettingsActivity();
                EventUtil.MoreFunctionPage.setting();
                break;
            case R.id.ib_menu_back:
                if (mListener != null)
                    mListener.onClose(0);
                break;
            default:
                break;
        }
    }

    private void startSettingsActivity(){
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Advances the item's current option, shows its icon on the button and returns its value for
     * the caller to cast.
     */
    private Object selectNext(ImageButton v, MoreSettingItem item) {
        MoreSettingItem.ItemData next = item.next();
        v.setImageResource(next.getItemImageRes());
        return next.getItemValue();
    }

    /**
     * Shows the camera now open (after a switch made elsewhere, as by a double tap); the next
     * click advances from it.
     */
    public void setCamreaId(int newCameraId) {
        // Needs initView to have run, since mIbCamera is set only there.
        MoreSettingItem item = (MoreSettingItem) mIbCamera.getTag();
        MoreSettingItem.ItemData[] datas = item.getAllItemDatas();
        // If no option matches newCameraId, the button falls back to the first option, which is
        // the rear icon.
        int targetIndex = 0;
        for (int i = 0; i < datas.length; i++) {
            MoreSettingItem.ItemData data = datas[i];
            // Casting to Integer and comparing with an int unboxes the value, so this is a numeric
            // match, unlike the reference match in buildMoreSettingItem.
            if ((Integer) data.itemValue == newCameraId) {
                targetIndex = i;
                break;
            }
        }
        MoreSettingItem.ItemData resultData = datas[targetIndex];
        mIbCamera.setImageResource(resultData.getItemImageRes());
        item.setCurrentData(resultData);
    }

    public interface OnMoreSettingClickListener extends FragmentMenuBaseListener {

        void onFlashModeChanged(int flashMode);

        void onCameraChanged(int cameraId);

        void onLomoChanged(boolean lomoEnable);

        void onPhotographDelayChanged(int seconds);
    }

    /**
     * Keeps a fixed option array and a pointer to the current option. next() and setCurrentData()
     * are the only ways that pointer changes.
     */
    static class MoreSettingItem {
        private ItemData[] allItemDatas;
        private ItemData currentItemData;

        public MoreSettingItem(ItemData[] allItemDatas, ItemData currentItemData) {
            super();
            this.allItemDatas = allItemDatas;
            this.currentItemData = currentItemData;
        }

        /**
         * @return the allItemDatas
         */
        public ItemData[] getAllItemDatas() {
            return allItemDatas;
        }

        /**
         * Finds the current option by reference and moves to the one after it. With flash options
         * {1, 3, 2} and current at index 2, nextIndex becomes 3 and wraps to 0. A null or unknown
         * current leaves nextIndex at 0, which gives the first option.
         */
        public ItemData next() {
            int nextIndex = 0;
            for (int i = 0; i < allItemDatas.length; i++) {
                ItemData data = allItemDatas[i];
                if (data == currentItemData) {
                    nextIndex = i + 1;
                    break;
                }
            }
            if (nextIndex < 0 || nextIndex >= allItemDatas.length) {
                nextIndex = 0;
            }
            currentItemData = allItemDatas[nextIndex];
            return currentItemData;
        }

        public void setCurrentData(ItemData data) {
            currentItemData = data;
        }

        /**
         * @return the currentItemData
         */
        public ItemData getCurrentData() {
            return currentItemData;
        }

        /**
         * Pairs one option value with the drawable resource shown while it is selected.
         */
        static class ItemData {
            private Object itemValue;
            private int itemImageRes;

            public ItemData(Object itemValue, int itemImageRes) {
                super();
                this.itemValue = itemValue;
                this.itemImageRes = itemImageRes;
            }

            public Object getItemValue() {
                return itemValue;
            }

            public int getItemImageRes() {
                return itemImageRes;
            }

        }
    }
}
