/*
 * Holds one adapter and forwards data-change notifications to it; setAdapter must run before
 * notifyDataSetChanged.
 */
package com.yn.framework.view;

public class AdapterProxy {

    private YJNRecyclerView.YNAdapter mYNAdapter;

    public void setAdapter(YJNRecyclerView.YNAdapter ynAdapter) {
        mYNAdapter = ynAdapter;
    }

    public void notifyDataSetChanged() {
        mYNAdapter.notifyDataSetChanged();
    }
}
