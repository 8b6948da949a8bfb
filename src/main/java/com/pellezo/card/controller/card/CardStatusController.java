/*
 * Asks the server for the status of each source id in a list, one request at a time. getStatus
 * stores the list and listener, resets the position and sends the first request. Each success or
 * error callback advances to the next id and sends again, so the chain stops after the last id.
 * Successes report the id and its reqStatus, while errors skip the id without a report.
 */
package com.pellezo.card.controller.card;

import com.pellezo.card.R;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardStatusController extends YNController {

    private int mIndex = 0;

    private List<String> mSourceIds;

    private Map<String, Integer> mMap = new HashMap<String, Integer>();

    private OnBackListener mOnBackListener;

    public CardStatusController(final YNCommonActivity activity) {
        super(activity);
        mMethodObj = this;
    }

    public void getStatus(List<String> sourceIds, OnBackListener l) {
        mSourceIds = sourceIds;
        mOnBackListener = l;
        mIndex = 0;
        sendStatus();
    }

    private void sendStatus() {
        // mIndex is reset by getStatus, so each call starts from the first id.
        if (!StringUtil.isEmpty(mSourceIds) && mIndex < mSourceIds.size()) {
            String id = mSourceIds.get(mIndex);
            sendMessage(R.array.jw_get_card_status, new String[]{id});
        }
    }

    public void onGetStatus(String info) {
        JSON json = new JSON(info);
        // mIndex still points at the id this reply belongs to, so it must advance only after the
        // report.
        mOnBackListener.onBack(mSourceIds.get(mIndex), json.getInt("reqStatus"));
        mIndex++;
        sendStatus();
    }

    public void onGetStatusError(String info) {
        mIndex++;
        sendStatus();
    }

    public interface OnBackListener {
        void onBack(String sourceId, int status);
    }
}
