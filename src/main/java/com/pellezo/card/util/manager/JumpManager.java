/*
 * Routes a JSON jump request to a screen, and replays a jump request saved in user preferences. An
 * empty request opens the main tab screen. Otherwise the request is parsed into a Parameter and
 * dispatched on its type.
 */
package com.pellezo.card.util.manager;

import android.app.Activity;

import com.pellezo.card.activity.card.EditNewCardActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.model.jump.Parameter;
import com.yn.framework.data.MyGson;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class JumpManager {
    private Activity mContext;

    public JumpManager(Activity context) {
        mContext = context;
    }

    /**
     * Only type "new_card" acts, opening EditNewCardActivity.openQR with the message. Other types,
     * and JSON with no type, do nothing.
     */
    public void startJump(String data) {
        if (StringUtil.isEmpty(data)) {
            NavigatTabActivity.open(mContext);
            return;
        }
        Parameter parameter = new MyGson().fromJson(data, Parameter.class);
        if (parameter == null || parameter.getType() == null) {
            return;
        }
        switch (parameter.getType()) {
            case "new_card":
                EditNewCardActivity.openQR(mContext,parameter.getMsg());
                break;
        }

    }

    /**
     * Only a non-empty stored value is passed on, so the main-tab fallback in startJump is never
     * reached from here.
     */
    public void check(){
        String value = UserSharePreferences.getH5Params();
        SystemUtil.printlnInfo("检查到有未处理完的任务"+value);
        if ((!StringUtil.isEmpty(value))) {
            startJump(value);
            // Runs only after startJump returns, so the saved value is cleared once it has been
            // handled.
            UserSharePreferences.removeH5Params();
        }
    }
}
