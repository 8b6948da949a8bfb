/*
 * Shows the group management screen. onCreate passes the layout and title to the base activity,
 * initData creates the group controller and initView finds the list view. isDoBackgroundRun
 * returns true, and doBackground asks the controller for the groups with an empty name map and the
 * flag -1.
 */
package com.pellezo.card.activity.group;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pellezo.card.R;
import com.pellezo.card.controller.GroupController;
import com.pellezo.card.ui.home.GroupManagerListView;
import com.yn.framework.activity.YNCommonActivity;

import java.util.HashMap;

/***
 * 群组管理主页
 */
public class GroupMainActivity extends YNCommonActivity {

    private GroupManagerListView mGroupManagerListView;

    private GroupController mGroupController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_group_main, R.string.group);
    }

    @Override
    protected void initData() {
        super.initData();

        mGroupController = new GroupController(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mGroupManagerListView = (GroupManagerListView) findViewById(R.id.group_LV);
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        // The map is created for each call and not kept, so any names the controller puts into it
        // are dropped.
        return mGroupController.getGroups(new HashMap<String, String>(), -1);
    }
}
