/*
 * Takes over when the app is opened from a URI and reads its "data" query parameter, which is null
 * if absent. Before UserSharePreferences reports loaded, it opens LogoActivity and saves the value
 * with saveH5Params; afterwards it hands the value to JumpManager.startJump.
 */
package com.pellezo.card.activity.main;

import android.net.Uri;
import android.os.Bundle;

import com.pellezo.card.LogoActivity;
import com.pellezo.card.util.manager.JumpManager;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;

public class OtherWayOpenActivity extends YNCommonActivity {
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Uri content_url = getIntent().getData();
        String value = content_url.getQueryParameter("data");
        if(!UserSharePreferences.isLoad()){
            LogoActivity.open(this);
            UserSharePreferences.saveH5Params(value);
        }else{
            JumpManager jump = new JumpManager(this);
            jump.startJump(value);
        }
    }

    /**
     * On a resume that is not a fresh start, the same loaded check chooses between LogoActivity
     * and NavigatTabActivity.
     */
    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        if (!UserSharePreferences.isLoad()) {
            LogoActivity.open(this);
        } else {
            NavigatTabActivity.open(this);
        }
    }
}
