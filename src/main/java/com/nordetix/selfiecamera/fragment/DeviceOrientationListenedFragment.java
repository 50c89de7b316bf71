/*
 * Base fragment that tracks device orientation through DeviceOrientationUtil. It receives changes
 * only between onResume and onPause, and on each change it plays the orientation animator on every
 * view a subclass has registered. It remembers the last orientation so that views registered later
 * start out rotated to match.
 */
package com.nordetix.selfiecamera.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nordetix.selfiecamera.utils.AnimatorUtils;
import com.nordetix.selfiecamera.utils.DeviceOrientationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 监听屏幕Orientation变化，并播放动画，所有需要监听屏幕旋转的Fragment所在TYPE继承此类
 */
public class DeviceOrientationListenedFragment extends Fragment implements DeviceOrientationUtil.OnDeviceOrientationChangedListener {

    private List<View> mOrientationListenedViews = new ArrayList<>();
    /**
     * Stays 0 until the first orientation callback, so views registered before any change get
     * rotation 0.
     */
    private int mLastOrientation;

    @Override
    public void onDeviceOrientationChanged(int orientation) {
        // Stored before animating so a later registeOrientationListenedViews call can use it.
        mLastOrientation = orientation;
        for (View view : mOrientationListenedViews) {
            AnimatorUtils.playDeviceOrientationAnimator(view);
        }
    }

    /**
     * Appends to a list without checking for duplicates. The rotation is then reapplied to every
     * registered view, not just the new ones.
     */
    protected void registeOrientationListenedViews(Collection<View> views) {
        mOrientationListenedViews.addAll(views);
        for (View view : mOrientationListenedViews) {
            view.setRotation(mLastOrientation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state and undone in onPause, so no animations run
        // while the fragment is paused.
        DeviceOrientationUtil.addOnDeviceOrientationChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceOrientationUtil.removeOnDeviceOrientationChangedListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
