package com.yn.framework.review.manager;

import android.view.View;

/**
 * OnBackListener that lets a view go on with its default: the click passes the checks, sends no
 * request values and asks for no confirmation; results are ignored. Subclass it and override only
 * what is needed.
 */
public class OnYNBackListener implements OnBackListener {

    @Override
    public boolean onItemClick(View view, int position, Object data) {
        return false;
    }

    @Override
    public boolean checkParams() {
        return false;
    }

    @Override
    public String[] getButtonString() {
        return null;
    }

    @Override
    public String[] getHttpValue() {
        return null;
    }

    @Override
    public Object[] getTitleAndMsgValue() {
        return null;
    }

    @Override
    public void onHttpSuccess(View v, int position, Object data) {
    }

    @Override
    public void onHttpFail(View v, int position, Object data) {
    }
}
