/*
 * Replacement of the Tencent instant-messaging client (not served). Instead of Tencent's service it talks
 * to the app's server replacement on the app's "sixin" host (com.yn.framework.system.BuildConfig.getHost(2),
 * which the host setting points at this machine):
 *   GET <host>/tim/login?identifier=I&sig=S   answers {"code":0} when S is the sign the server issued to I
 *   GET <host>/tim/poll?identifier=I&sig=S    waits up to about 20 s and answers {"code":0,"messages":["text",...]}
 *                                             with the texts pushed to I since the last poll
 * While logged in, a thread polls, and each text reaches the message listeners on the main thread as a
 * TIMMessage holding one TIMTextElem.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.yn.framework.system.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> mListeners = new ArrayList<TIMMessageListener>();
    private volatile String mIdentifier;
    private volatile String mSig;
    private Thread mPoller;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public String getLoginUser() {
        return mIdentifier == null ? "" : mIdentifier;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    public void login(final String identifier, final String sig, final TIMCallBack callBack) {
        new Thread("tim-login") {
            @Override
            public void run() {
                try {
                    JSONObject answer = call("login", identifier, sig, 15000);
                    if (answer.optInt("code", -1) != 0) {
                        post(callBack, answer.optInt("code", -1), answer.optString("msg"));
                        return;
                    }
                    startPolling(identifier, sig);
                    post(callBack, 0, null);
                } catch (Exception e) {
                    post(callBack, 6012, String.valueOf(e));
                }
            }
        }.start();
    }

    public void logout(TIMCallBack callBack) {
        synchronized (this) {
            mIdentifier = null;
            mSig = null;
            if (mPoller != null) {
                mPoller.interrupt();
                mPoller = null;
            }
        }
        post(callBack, 0, null);
    }

    private synchronized void startPolling(final String identifier, final String sig) {
        if (mPoller != null) {
            mPoller.interrupt();
        }
        mIdentifier = identifier;
        mSig = sig;
        mPoller = new Thread("tim-poll") {
            @Override
            public void run() {
                while (!isInterrupted() && identifier.equals(mIdentifier) && sig.equals(mSig)) {
                    try {
                        JSONArray texts = call("poll", identifier, sig, 30000).optJSONArray("messages");
                        if (texts != null && texts.length() > 0 && identifier.equals(mIdentifier)) {
                            deliver(texts);
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        };
        mPoller.setDaemon(true);
        mPoller.start();
    }

    private void deliver(JSONArray texts) {
        final List<TIMMessage> messages = new ArrayList<TIMMessage>();
        for (int i = 0; i < texts.length(); i++) {
            TIMMessage message = new TIMMessage();
            message.addElement(new TIMTextElem(texts.optString(i)));
            messages.add(message);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessageListener> listeners;
                synchronized (TIMManager.this) {
                    listeners = new ArrayList<TIMMessageListener>(mListeners);
                }
                for (TIMMessageListener listener : listeners) {
                    if (listener.onNewMessages(messages)) {
                        break;
                    }
                }
            }
        });
    }

    private void post(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, desc);
                }
            }
        });
    }

    private static JSONObject call(String method, String identifier, String sig, int timeout) throws Exception {
        String host = BuildConfig.getHost(2);
        if (!host.contains("://")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        URL url = new URL(host + "tim/" + method + "?identifier=" + URLEncoder.encode(identifier, "UTF-8")
                + "&sig=" + URLEncoder.encode(sig == null ? "" : sig, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(timeout);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
