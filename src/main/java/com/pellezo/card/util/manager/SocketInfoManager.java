/*
 * Interprets incoming socket messages for the signed-in user and builds outgoing ones. startJson
 * drops any message whose target id is not the current user. It then switches on the action, which
 * can refresh messages, send broadcasts, show notifications or kick MessageService. Messages that
 * don't return early then switch on the type, where chat messages go to the IM receiver. toJson
 * and toModel convert between SocketModel and JSON.
 */
package com.pellezo.card.util.manager;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.pellezo.card.activity.newpeople.NewPeopleActivity;
import com.pellezo.card.controller.ServiceController;
import com.pellezo.card.controller.message.MessageController;
import com.pellezo.card.controller.tencentim.IMReceiveController;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.model.socket.SocketModel;
import com.pellezo.card.service.MessageService;
import com.yn.framework.broadcast.BroadcastReceiverManager;
import com.yn.framework.data.MyGson;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.SystemUtil;

import java.util.Date;

public class SocketInfoManager {

    private static final String TYPE_CHAT = "CHAT";

    /**
     * 有新的卡片可查看通知
     */
    private static final String ACTION_CARD_SEE_SUCCESS = "VERIFY_DONE";


    /**
     * 交换卡片请求成功
     */
    public static final String ACTION_SWAP_CARD_REQUEST = "SWAP_CARD_REQUEST";
    public static final String ACTION_SWAP_CARD_CONFIRM = "SWAP_CARD_CONFIRM";
    /**
     * socket 通知卡片更新
     */
    public static final String ACTION_UPDATE_CARD = "CARD_UPDATE";
    /**
     * 推送自定义
     */
    public final static String SCAN_QR_CODE = "SCAN_QR_CODE";


    private BroadcastReceiverManager mBroadcastReceiverManager;


    private MessageController mMessageController;


    private ServiceController mServiceController = new ServiceController();
    private IMReceiveController mIMReceviceController = new IMReceiveController();
    /**
     * Static, so it is shared by every instance. Set true when a verify-done message arrives while
     * matching cards exist.
     */
    public static  boolean IS_SEE_SUCCESS = false;

    /**
     * Returns false when the message is for someone else or its action is VERIFY_DONE or SYSTEM,
     * all of which return before the type switch. Every other message returns true.
     */
    public boolean startJson(SocketModel socketModel) {
        boolean result = false;
        if (!(UserSharePreferences.getId().equals(socketModel.getToId()))) {
            SystemUtil.printlnInfo("当前指令无需执行");
            return result;
        }
        SystemUtil.printlnInfo("socket action:" + socketModel.getAction());
        switch (socketModel.getAction()) {
            case ACTION_CARD_SEE_SUCCESS:
                // If the counted cards number zero, a recognition notification is shown instead of
                // a refresh.
                int verifyCount = Images.returnCardingAndUpingCard(ContextManager.getContext(),UserSharePreferences.getId());
                if (verifyCount==0){
                    //有弹窗
                    new ServiceController().showAllAccurateRecognitionNotification(true);
                    return result;
                }
                IS_SEE_SUCCESS = true;
                MessageService.openRefresh(ContextManager.getContext());
                return result;
            case ACTION_UPDATE_CARD:
                // Falls through to the type switch, so a CARD_UPDATE that is also CHAT refreshes
                // the list twice.
                refreshMessageList();
                break;
            case ACTION_SWAP_CARD_REQUEST:
            case ACTION_SWAP_CARD_CONFIRM:
                // The class name string is used as the broadcast action, with status -1 and an
                // empty id.
                sendBroadcastMessage(NewPeopleActivity.class.toString());
                MessageService.openRefresh(ContextManager.getContext());
                mIMReceviceController.dealSwapInfo();
                break;
            case "SYSTEM":
                // Shows the body through ServiceController and skips the type switch.
                mServiceController.showNotification(socketModel.getBody());
                return result;
            case NEW_REGISTER_NOTICE:
                // Notification id 106, so each new one replaces the last; its badge extra is 1
                // under the "see" type.
                sendNotification(106,socketModel);

                break;
        }
        switch (socketModel.getType()) {
            case TYPE_CHAT:
                mIMReceviceController.dealReceiveInfo(socketModel);
                SystemUtil.printlnInfo("socket TIM");
                refreshMessageList();
                break;
            default:
                break;
        }
        return !result;
    }

    private static final String NEW_REGISTER_NOTICE = "NEW_REGISTER_NOTICE";

    /**
     * 发送通知
     */
    private void sendNotification(int id, SocketModel socketModel) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("jwcard://main/"));
        intent.putExtra("NEW_MESSAGE_ABOARD", true);
        LauncherUtil.showNotification(id, socketModel.getBody(), socketModel.getBody(), intent, 1,LauncherUtil.KEY_SEE);


    }


    /**
     * 刷新消息列表
     */
    private void refreshMessageList() {
        // Created on first use and reused afterwards.
        if (mMessageController == null) {
            mMessageController = new MessageController();
        }
        mMessageController.getMessageList();
    }

    /**
     * 发送广播
     */
    private void sendBroadcastMessage(String action) {
        sendBroadcastMessage(action, -1, "");
    }

    /**
     * 发送广播
     */
    private void sendBroadcastMessage(String action, int status, String addId) {
        // Created lazily with the app context, then reused for every broadcast.
        if (mBroadcastReceiverManager == null) {
            mBroadcastReceiverManager = new BroadcastReceiverManager(ContextManager.getContext());
        }
        mBroadcastReceiverManager.sendMessage(action, status, addId);
    }


    /**
     * The sender is always the current user, and the timestamp is the current time in milliseconds
     * as a string.
     */
    public String toJson(String action, String type, String toID, Object content) {
        SocketModel socketModel = new SocketModel();
        socketModel.setAction(action);
        socketModel.setType(type);
        //发送给谁
        socketModel.setToId(toID);
        socketModel.setFromId(UserSharePreferences.getId());
        //时间戳，毫秒
        socketModel.setTimestamp(new Date().getTime()+"");
        // A String body is stored as is; any other object is serialized to JSON, so the body
        // becomes a nested JSON string.
        if (content instanceof  String) {
            socketModel.setBody(content.toString());
        }
        else {
            socketModel.setBody(new MyGson().toJSON(content));
        }



        return new Gson().toJson(socketModel);
    }

    public SocketModel toModel(String json) {
        return new MyGson().fromJson(json, SocketModel.class);
    }


}
