package com.nordetix.selfiecamera.flagface.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates getCustomLayoutId(), hands the view to initView before onViewCreated,
 * and keeps its host activity in mContext.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Activity mContext;

    public abstract int getCustomLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getCustomLayoutId(), container, false);
        initView(root);
        return root;
    }

    protected void initView(View root) {
    }

    @Override
    public void onClick(View v) {
    }
}
