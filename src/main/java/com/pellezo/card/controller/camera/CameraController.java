/*
 * Supports a camera and scan screen with two flows. startUpLoadCloudCard stores one Image row per
 * cloud-recognized card on a background task, then starts MessageService and finishes the
 * activity. scanQrCode cuts a code out of scanned text and looks it up through WeixinUtil; for
 * another user's code it sends a scan request and keeps the card and user ids. The on... methods
 * take JSON responses, store the card locally and open its detail page. mMethodObj is set to this
 * before each sendMessage.
 */
package com.pellezo.card.controller.camera;

import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.model.camera.CloudCardModel;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.Setting;
import com.pellezo.card.util.manager.LogManager;
import com.pellezo.card.util.manager.SocketInfoManager;
import com.pellezo.cardmj.weixin.WechatCardInfo;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.controller.BaseController;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraController extends BaseController {

    private OnScanOperationListener mOnScanOperationListener;

    /**
     * Both ids are set only by a scanQrCode call that resolves a code; getCardInfoByCardId() with
     * no arguments reuses them.
     */
    private String mToId;
    private String mToUserId;

    public CameraController(YNCommonActivity mActivity) {
        super(mActivity);
    }

    /**
     * 开始上传云端数据库名片(插入数据库)
     *
     * @param groupid 分组
     */
    public void startUpLoadCloudCard(final List<CloudCardModel> models, final String groupid) {
        // A null list does nothing, and the activity is not finished in that case.
        if (models != null) {
            new YNAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    LogManager.addLog("开始插入云端识别名片到数据库里面");
                    for (CloudCardModel model : models) {
                        String path = model.frontUrl;
                        String mBackImage = model.backUrl;
                        Image image = new Image();
                        image.setImageID(Tool.getUUID());
                        image.setUserID(UserSharePreferences.getId());
                        image.setImagePath(model.frontUrl);
                        // The front URL serves as both the full image path and the small image
                        // path.
                        image.setImageSmallPath(path);
                        image.setDateline(Tool.nowTime());
                        image.setGroupId(groupid);
                        image.setInvite("1");
                        // The upload state depends on connectivity when the row is built: "4"
                        // without internet, "0" with it.
                        if (!Tool.hasInternet(mActivity)) {
                            image.setIsupload("4");
                        } else {
                            image.setIsupload("0");
                        }
                        // The back image is renamed to a name derived from the front path, and the
                        // cleanup below still gets the back path as it was before the rename.
                        if (!TextUtils.isEmpty(mBackImage)) {
                            Tool.renameFile(mBackImage, Tool.changeFile(path));
                        }
                        deleteRedundantFiles(path, mBackImage);

                        image.setSave(Setting.isSaveContacts() ? "1" : "0");
                        long id = Images.insertImages(mActivity, image);
                        // A -1 insert result is only logged, and the loop moves on to the next
                        // model.
                        if (id == -1) {
                            LogManager.addLog("插入云端识别名片到数据库里面失败:正面:" + path + "    反面:" + mBackImage);
                        } else {
                            LogManager.addLog("插入云端识别名片到数据库里面成功:正面:" + path + "    反面:" + mBackImage);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // The service starts and the activity finishes only once every model has been
                    // processed.
                    if (mActivity != null) {
                        mActivity.startService(new Intent(mActivity, MessageService.class));
                        mActivity.finish();
                    }
                }
            }.executeOnExecutor();
        }
    }

    public void setOnScanOperationListener(OnScanOperationListener onScanOperationListener) {
        mOnScanOperationListener = onScanOperationListener;
    }

    /**
     * 删除多余图片
     */
    private void deleteRedundantFiles(String path, String backPath) {
        // For the front and then the back path, builds a sibling path with modifyOrPath when the
        // path contains "_jwor" and with modifyPath otherwise, then deletes that file if it
        // exists. An empty back path stops after the front, and any exception is printed and ends
        // the cleanup early.
        try {
            String derivedPath;
            if (path.contains("_jwor")) {
                derivedPath = Common.modifyOrPath(path);
                File file = new File(derivedPath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                derivedPath = Common.modifyPath(path);
                File file = new File(derivedPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            if (TextUtils.isEmpty(backPath)) {
                return;
            }
            if (backPath.contains("_jwor")) {
                derivedPath = Common.modifyOrPath(backPath);
                File file = new File(derivedPath);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                derivedPath = Common.modifyPath(backPath);
                File file = new File(derivedPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object visitSuccess(Object object, BackTask backTask) {
        // A null response becomes an empty string, and any other object becomes its toString.
        return object == null ? "" : object.toString();
    }

    public boolean scanQrCode(String codeInfo) {
        boolean needShow = false;
        if (!StringUtil.isEmpty(codeInfo)) {
            // The code is the text after "scode=" up to the next "{" or the end of the string.
            // Example: "a?scode=xyz{...}" gives "xyz".
            String SCODE = "scode=";
            // The code runs from just after "scode=" to the next "{" or to the end; for example,
            // "a?scode=xyz{...}" gives "xyz", and text without "scode=" returns false.
            int in = codeInfo.indexOf(SCODE);
            if (in < 0) {
                return needShow;
            }
            int out = codeInfo.indexOf("{", in + SCODE.length());
            if (out < 0) {
                out = codeInfo.length();
            }
            WechatCardInfo info = WeixinUtil.isSameAccount(codeInfo.substring(in + SCODE.length(), out), "");
            // A code that WeixinUtil cannot resolve returns false and leaves the stored ids
            // unchanged.
            if (info == null) {
                return needShow;
            }
            String toUserId = info.userId;
            mToUserId = info.userId;
            mToId = info.cardId;
            needShow = false;
            String localId = UserSharePreferences.getId();
            // A scan of the user's own code only shows a toast and returns false, but the ids are
            // still stored.
            if (localId.equals(toUserId)) {
                ToastUtil.showNormalMessage("当前为自己二维码名片");
            } else {
                SocketInfoManager socketInfoManager = new SocketInfoManager();
                JSON jCard = new JSON(new String[]{"card_ID"}, new String[]{info.cardId});
                // The request carries a JSON body with the scanned card_ID, addressed to the
                // code's owner.
                String sendToServiceData = socketInfoManager.toJson("SCAN_QR_CODE", "SYSTEM", toUserId, jCard.toString());
                mMethodObj = this;
                sendMessage(R.array.jw_scan_qr_code, new String[]{sendToServiceData});
                // True means a request was sent, so the caller should wait for onQrSuccess or
                // onQrFail.
                needShow = true;
            }
        }
        return needShow;
    }

    public void onQrSuccess(String jsonData) {
        try {
            JSON json = new JSON(jsonData);
            String cards = json.getString("card");
            // The card is parsed with the current user's id, stamped with the current time in
            // milliseconds, and inserted before its detail page opens.
            Card card = Card.json2Card(new JSONObject(cards), UserSharePreferences.getId());
            card.setTimeStamp(System.currentTimeMillis());
            Cards.insertRightCard(mActivity, card);
            CardDetailNewActivity.open(mActivity, card.cardID);
            FindSameCardThread.reFindCard();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showNormalMessage("数据异常，请重试");
            // A parse failure is routed to onQrFail, which restarts scanning.
            onQrFail(jsonData);
        }
    }

    public void onQrFail(String jsonData) {
        if (mOnScanOperationListener != null) {
            // Scanning restarts only when a listener is registered, but the analytics event is
            // always sent.
            mOnScanOperationListener.startQRCode(true);
        }
        MobclickAgent.onEvent(mActivity, "QR_CODE_ERROR_REMINDER");
    }

    /** 扫码后获取名片信息 */
    public void getCardInfoByCardId() {
        // Uses the ids kept by the last scanQrCode; before any resolved scan, both are null.
        getCardInfoByCardId(mToId, mToUserId);
    }

    /**
     * 获取名片信息
     */
    public void getCardInfoByCardId(String toId, String toUserId) {
        mMethodObj = this;
        sendMessage(R.array.jw_get_card_by_id, new String[]{toId, toUserId});
    }

    public void onGetCardSuccess(String jsonData) {
        com.yn.framework.data.JSON jObject = new com.yn.framework.data.JSON(jsonData);
        try {
            String sJCard = jObject.getString("card");
            Card card = Card.json2Card(new JSONObject(sJCard), UserSharePreferences.getId());
            // When the insert returns -1, the card type is set to "0" and the row is updated
            // instead.
            long id = Cards.insertCard(mActivity,card);
            if (id == -1){
                card.setCardType("0");
                Cards.updateCard(mActivity, card);
            }
            CardDetailNewActivity.open(mActivity, card.cardID);
            // The activity is finished after the detail page is opened, so the detail page
            // replaces this screen.
            if (mActivity != null) {
                mActivity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showNormalMessage("数据异常");
        }
    }

    public void onGetCardFail(String jsonData) {

    }

    public interface OnScanOperationListener {
        void startQRCode(boolean restart); //开始二维码扫描
    }
}
