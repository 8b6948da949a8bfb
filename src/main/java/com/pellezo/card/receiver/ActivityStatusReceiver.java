/*
 * Receives a broadcast that carries a start time and an end time and reports them to the server
 * together with the device's public IP. The broadcast is ignored when there is no network. The IP
 * is looked up over HTTP only while the static cache is empty, and the upload runs from that
 * request's callback. Later broadcasts reuse the cached IP and upload at once. sendBroadCast is
 * the sending side and fills the two extras that onReceive reads.
 */
package com.pellezo.card.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellezo.card.R;
import com.pellezo.card.tool.Tool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收app活跃与不活跃的广播，
 * 向服务器上传活跃时间与不活跃时间
 */
public class ActivityStatusReceiver extends BroadcastReceiver {

    /**
     * Kept on the instance because uploadMac may run later, from the asynchronous IP callback,
     * after onReceive has returned.
     */
    private String mStartTime;

    private String mEndTime;

    /**
     * Static, so every receiver instance in the process shares one lookup. It stays null until a
     * lookup succeeds, so failed lookups are retried on the next broadcast.
     */
    private static String IP = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Tool.hasInternet(context)) {
            return;
        }
        mStartTime = intent.getStringExtra("startTime");
        mEndTime = intent.getStringExtra("endTime");
        if (StringUtil.isEmpty(IP)) {
            getIp();
        } else {
            uploadMac();
        }

    }

    private void uploadMac() {
        YNController controller = new YNController(null);
        controller.sendMessage(R.array.jw_upload_mac,
                               new String[] {IP, mStartTime, mEndTime});
    }

    private void getIp() {
        SystemUtil.printlnInfo("获取IP地址借口");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                  "http://pv.sohu.com/cityjson?ie=utf-8",
                  null,
                  new RequestCallBack<String>() {
                      @Override
                      public void onSuccess(ResponseInfo<String> responseInfo) {
                          try {
                              // An empty result gives an empty string here, which makes JSONObject
                              // throw; the exception is only printed and nothing is uploaded.
                              JSONObject object = new JSONObject(getIpfromResult(responseInfo.result));
                              // The cache is filled before uploading, so the next broadcast skips
                              // the HTTP request.
                              IP = object.getString("cip");
                              uploadMac();
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  });
    }

    // 从返回的脚本文本中截取第一个JSON对象
    private String getIpfromResult(String result) {
        if (StringUtil.isEmpty(result) || !result.contains("{") || !result.contains("}")) {
            return "";
        }
        // Takes the text from the first '{' through the first '}', so a body like `x =
        // {"cip":"a"};` yields `{"cip":"a"}`. Nested braces would be cut at the inner '}'.
        int start = result.indexOf("{");
        int end = result.indexOf("}");
        return result.substring(start, end + 1);

    }

    /**
     * Targets this class explicitly, so delivery does not depend on an action filter.
     */
    public static void sendBroadCast(Context activity, String start, String end) {
        Intent intent = new Intent(activity, ActivityStatusReceiver.class);
        intent.putExtra("startTime", start);
        intent.putExtra("endTime", end);
        activity.sendBroadcast(intent);
    }

}
