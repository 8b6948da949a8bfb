package com.pellezo.card.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.controller.newpeople.NewPeopleController;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.model.newpeople.ContactBackModel;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.tool.DebugLog;
import com.yn.framework.broadcast.BroadcastReceiverManager;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 新朋友页背后的通讯录工作（NewPeopleController 发请求）：
 * start() 在后台找出通讯录里新增或改动的联系人，上传服务器查出其中的注册用户，结果存进本地联系人表，
 * 再广播给新朋友页重新加载；getNewPeopleStatus() 向服务器查询列表里这些人的最新状态（加好友的进展），
 * 有变化就写回本地表并告诉 OnGuiListener。
 */
public class ContactServer {

    public interface OnGuiListener {
        /**
         * 本地联系人表里的状态变了，is 恒为 true
         */
        void change(boolean is);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGuiListener mOnGuiListener;
    private boolean mNotifyGui;

    public void setOnGuiListener(OnGuiListener onGuiListener) {
        mOnGuiListener = onGuiListener;
    }

    public void start() {
        new Thread("ContactServer") {
            @Override
            public void run() {
                final NewPeopleController controller = new NewPeopleController(ContactServer.this, null);
                final List<Map<String, Object>> changed = controller.findNotSameContact();
                if (changed.isEmpty()) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.uploadContacts(changed, new NewPeopleController.OnDataListener() {
                            @Override
                            public void onData() {
                                new BroadcastReceiverManager(ContextManager.getContext()).sendMessage(
                                        NewPeopleActivity.class.toString(), -1, "");
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * 查询这些人的最新状态；notifyGui 为 true 时，有变化就通知 OnGuiListener
     */
    public void getNewPeopleStatus(boolean notifyGui, List<NewPeopleModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        mNotifyGui = notifyGui;
        new NewPeopleController(this, null).getContactStatus(models);
    }

    /**
     * 状态查询的应答：{"data": 服务器的联系人列表（ContactBackModel 的 JSON）, "status": 查询时每个
     * contactId 的 {电话: 状态}}
     */
    public void onGetContactStatus(String response) {
        boolean changed = false;
        try {
            JSONObject answer = new JSONObject(response);
            JSONObject oldStatus = new JSONObject(answer.optString("status", "{}"));
            List<ContactBackModel> contacts = new Gson().fromJson(answer.optString("data"),
                    new TypeToken<List<ContactBackModel>>() {
                    }.getType());
            if (contacts == null) {
                return;
            }
            String userId = UserSharePreferences.getId();
            NewPeople newPeople = new NewPeople();
            for (ContactBackModel contact : contacts) {
                String contactId = contact.getContactId();
                String tels = oldStatus.optString(contactId);
                JSONObject telStatus = new JSONObject(TextUtils.isEmpty(tels) ? "{}" : tels);
                String[] mobiles = contact.getMobileStr().split("@@@");
                String[] statuses = contact.getContactStatus().split("@@@");
                String[] targetIds = contact.getTargetId().split("@@@");
                for (int i = 0; i < mobiles.length; i++) {
                    String status = i < statuses.length ? statuses[i] : "0";
                    if (TextUtils.isEmpty(mobiles[i]) || status.equals(telStatus.optString(mobiles[i], status))) {
                        continue;
                    }
                    newPeople.update(new String[] { "status", "targetId" },
                            new String[] { status, i < targetIds.length ? targetIds[i] : "" },
                            new String[] { "userId", "contactId", "tel" },
                            new String[] { userId, contactId, mobiles[i] });
                    changed = true;
                }
            }
        } catch (JSONException | RuntimeException e) {
            DebugLog.logd("ContactServer", "contact status answer", e);
        }
        if (changed && mNotifyGui && mOnGuiListener != null) {
            mOnGuiListener.change(true);
        }
    }

    /**
     * 查询失败：状态留待下次刷新
     */
    public void onGetContactStatusFail(String response) {
        DebugLog.logd("ContactServer", "contact status failed: " + response);
    }
}
