package com.yn.framework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment of the layout getViewResource; once inflated, initView and then setViewData run, as on
 * YNCommonActivity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        YNCommonActivity.OnErrorReLoadListener {

    private View mView;

    public abstract int getViewResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getViewResource(), container, false);
        initView();
        setViewData();
        return mView;
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    protected void initView() {
    }

    protected void setViewData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Asked to load again after a failure.
     */
    @Override
    public void onErrorReLoad() {
    }
}
