/*
 * Shows the user list from getJWUser, sorted by index name, and keeps it fresh. The background
 * task reloads it from notRunStartResume, from broadcasts to this activity's action, and when the
 * ContactServer listener reports a change. After each display the list is passed to that
 * ContactServer for a status lookup, except when the reload came from the server itself, which a
 * shared flag tracks. Whenever read-contact permission is missing, a reminder offers to open the
 * system settings.
 */
package com.pellezo.card.activity.newpeople;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.R;
import com.pellezo.card.controller.home.NetworkController;
import com.pellezo.card.controller.newpeople.NewPeopleController;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.service.ContactServer;
import com.pellezo.card.ui.newpeople.NewPeopleListView;
import com.pellezo.card.util.UmengKey;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNBroadcastActivity;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.model.BroadcastModel;
import com.yn.framework.review.YNLinearLayout;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.SystemUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewPeopleActivity extends YNBroadcastActivity {

    private NewPeopleController mController;
    private List<NewPeopleModel> mModels;
    private NewPeopleListView mNewPeopleListView;

    private YNLinearLayout mLocalContactLayout;
    private ContactServer mContactServer;

    private NetworkController mNetworkController;

    /**
     * Set by the ContactServer callback and cleared after the next display. This way a reload
     * caused by the server does not send the list back to it and start another round.
     */
    private boolean mIsContactServerReload = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_new_people,
                R.string.jw_new_people);
        MobclickAgent.onEvent(this, UmengKey.NEW_CONTACTS_PAGE_DISPLAY);
    }

    @Override
    protected String getAction() {
        // Broadcasts are matched on Class.toString(), i.e. "class
        // com.pellezo.card.activity.newpeople.NewPeopleActivity".
        return NewPeopleActivity.class.toString();
    }

    @Override
    protected void initTopBarView() {
        super.initTopBarView();
        mBarView.closeLeftView();
    }

    @Override
    protected void initData() {
        super.initData();

        mController = new NewPeopleController(this);
        mNetworkController = new NetworkController(this);
        mContactServer = new ContactServer();
        mContactServer.setOnGuiListener(new ContactServer.OnGuiListener() {

            @Override
            public void change(boolean is) {
                // Must be set before startThreadRun so that handlerMessage sees it for this very
                // reload.
                mIsContactServerReload = true;
                startThreadRun();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mNewPeopleListView = (NewPeopleListView) findViewById(R.id.list);
        mLocalContactLayout = (YNLinearLayout) findViewById(R.id.local_contact);

        mNetworkController.initNetwork();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        mLocalContactLayout.setOnBackListener(new OnYNBackListener() {

            @Override
            public boolean checkParams() {
                // Without the read-contact permission, a settings reminder is shown and true is
                // returned without calling the default check.
                if (PermissionsChecker.isCheckReadContact()) {
                    return super.checkParams();
                } else {
                    showRemindBox(new String[] {"取消", "去设置"},
                            "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录");
                    return true;
                }
            }
        });
    }

    @Override
    protected void onBroadcastInfo(BroadcastModel model) {
        super.onBroadcastInfo(model);
        // Any broadcast for this action reloads the list; the model content is not read here.
        startThreadRun();
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        mModels = mController.getJWUser();
        // Sorting runs on the background thread before the list reaches the view.
        sortList();

        return mModels;
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        mNewPeopleListView.setAdapter(mModels);

        if (!mIsContactServerReload) {
            mContactServer.getNewPeopleStatus(true, mModels);
        }

        // Cleared on every display, whether or not the status request was skipped.
        mIsContactServerReload = false;
    }

    @Override
    protected void onRemindBoxRightButtonClick(int requestCode) {
        super.onRemindBoxRightButtonClick(requestCode);
        // The right button is "去设置" (go to settings), which opens this app's system detail page
        // where the permission can be granted.
        SystemUtil.startAppDetailSettingActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ContactServer, separate from mContactServer and its listener, is started on
        // every resume.
        new ContactServer().start();
        mNetworkController.onResume();
        MobclickAgent.onEvent(this, UmengKey.NEW_CONTACTS);

        // Checked on every resume, so the reminder reappears each time the user returns without
        // granting the permission.
        if (!PermissionsChecker.isCheckReadContact()) {
            showRemindBox(new String[] {"取消", "去设置"},
                    "请在设置中打开通讯录权限，以保存联系人到手机通讯录", "无法访问通讯录");
        }
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        startThreadRun();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetworkController != null) {
            mNetworkController.onDestroy();
        }
    }

    @Override
    public void showLoadDataNullView() {
        super.showLoadDataNullView();
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, NewPeopleActivity.class));
    }

    @Override
    public void onBackPressed() {
        // When embedded in a parent activity, Back sends the whole task to the background instead
        // of finishing this child screen.
        if (getParent() != null) {
            getParent().moveTaskToBack(true);
        } else {
            finish();
        }
    }

    private void sortList() {
        // Orders by String.compareTo on index names, which compares UTF-16 code units and is
        // case-sensitive. Every model must have a non-null index name.
        Collections.sort(mModels, new Comparator<NewPeopleModel>() {

            @Override
            public int compare(NewPeopleModel lhs, NewPeopleModel rhs) {
                return lhs.getIndexName().compareTo(rhs.getIndexName());
            }
        });
    }
}
