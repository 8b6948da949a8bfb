/*
 * Handles three account checks for a screen built on the YN framework. It tells whether the stored
 * login state is the Sina one, fetches the user's bound Weibo info, and finds whether any locally
 * stored card has cardType "1". getWeiboInfo writes into the shared card object and into user
 * preferences, and it calls the listener only after both writes succeed. checkIsHasCarding reads
 * the cards stored under the user id currently held in preferences.
 */
package com.pellezo.card.controller.home;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.WeiboInfoBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.util.StringUtils;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContextManager;

import java.util.List;

public class MyController extends YNController{

    public MyController(YNCommonActivity activity) {
        super(activity);
    }
    
    /**
     * 是否第三方登陆
     */
    public boolean isThirdLogin(){
        return JwApplication.mJwApplication.getmLoginState() == SysConstants.LOGIN_STATE_SINA;
    }
    
    /**
     * The listener fires only when the status is "0" and the Sina Weibo part is present. It is not
     * called for any other outcome, so callers must not wait on it for failures.
     */
    public void getWeiboInfo(String userJWId, final OnGetWeiBoListener l){
        HttpServiceHelper.getThirdInfo(mActivity, userJWId, new HttpRequestCallBack(mActivity, false, false){

            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                // The null check comes first so a response without a status falls through instead
                // of throwing on equals.
                if(resultData.getStatus() != null && resultData.getStatus().equals("0")){
                    // The cast assumes a "0" status always arrives as a PellezoResponse.
                    PellezoResponse response = (PellezoResponse) resultData;
                    WeiboInfoBean weiboInfo = response.getData().getSinaWeibo();
                    if(weiboInfo != null){
                        // Overwrites the shared card's sns field with the string-resource
                        // template, filled with the nickname then the URL. The raw URL is also
                        // kept under "url" in user preferences before the listener runs.
                        JwApplication.getMyCard().sns = String.format(ContextManager.getString(R.string.sns_json), StringUtils.trimNull(weiboInfo.getNickName()),StringUtils.trimNull(weiboInfo.getUrl()));
                        UserSharePreferences.set("url", weiboInfo.getUrl());
                        l.onSuccess();
                    }
                }
            }
            
        });
    }
    
    public interface OnGetWeiBoListener{
        void onSuccess();
    }
    
    /**
     * Same as checkIsHasCarding(true), so a toast is shown when a matching card is found.
     */
    public boolean checkIsHasCarding() {
        return checkIsHasCarding(true);
    }
    
    /**
     * Returns true at the first card whose cardType is "1", and the toast says the card is under
     * review and cannot be edited yet. It returns false for an empty list or when nothing matches.
     * A null cardType never matches because the comparison is written as "1".equals(cardType).
     */
    public boolean checkIsHasCarding(boolean isToast) {
        List<Card> mListCard = Images.returnAllCarding(mActivity, UserSharePreferences.getId());
        if (mListCard.size() > 0) {
            for (int i = 0; i < mListCard.size(); i++) {
                // 卡片状态
                String cardType = mListCard.get(i).cardType;
                if ("1".equals(cardType)) {
                    if(isToast){
                    ToastUtil.showMessage(mActivity, "您的名片正在审核中，请稍后再进行编辑");
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
}
