package com.yn.framework.review.manager;

import android.view.View;

import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.feedmission.BaseFeedMission;
import com.yn.framework.http.HttpExecute;
import com.yn.framework.interfaceview.YNONBackTaskListener;
import com.yn.framework.R;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.OnHttpListener;
import com.yn.framework.review.OnYNHttpListener;
import com.yn.framework.system.ContextManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/**
 * Sends the requests that the R.array.jw_* arrays describe (see res/values/arrays_jw.xml and
 * BaseFeedMission) and hands the answers out on the main thread.
 * <p>
 * The server answers {"status": "0", "message": ..., "data": ...}; status "0" is success. On
 * success the text of "data" goes, after visitSuccess, to the starting view's OnBackListener, to
 * onHttpSuccess of the method owner when it is an OnHttpListener, and to the owner's method that
 * the request names. On failure the whole answer (or, without one, {"status": "-1", "message":
 * network failure}) goes the same way after visitFail to onHttpFail and the failure method; when
 * neither a view listener nor a failure method takes it and there is a method owner, its message
 * is shown as a toast.
 * The method owner is the activity unless a subclass sets mMethodObj or the two-argument
 * constructor names another object.
 */
public class YNController implements YNONBackTaskListener {

    protected YNCommonActivity mActivity;

    /**
     * Object whose methods the requests name as callbacks.
     */
    protected Object mMethodObj;

    public YNController(YNCommonActivity activity) {
        this(activity, activity);
    }

    public YNController(Object methodObj, YNCommonActivity activity) {
        mMethodObj = methodObj;
        mActivity = activity;
    }

    public void sendMessage(int arrayId) {
        sendMessage(arrayId, new String[0]);
    }

    public void sendMessage(int arrayId, String[] params) {
        sendMessage(BaseFeedMission.getBackTask(arrayId, params));
    }

    /**
     * As sendMessage(arrayId, params), with the answer going to successMethod instead of the
     * array's success method.
     */
    public void sendMessage(String successMethod, int arrayId, String[] params) {
        sendMessage(BaseFeedMission.getBackTask(successMethod, arrayId, -1, params));
    }

    /**
     * The request of a view: the answer also goes to l (which may be null) with the view and
     * position.
     */
    public void sendMessage(View view, int arrayId, String[] params, OnBackListener l, int position) {
        HttpExecute.NetworkTask task = BaseFeedMission.getBackTask(arrayId, params);
        task.backTask.view = view;
        task.backTask.onBackListener = l;
        task.backTask.position = position;
        sendMessage(task);
    }

    public void sendMessage(HttpExecute.NetworkTask task) {
        new HttpExecute(this).execute(task);
    }

    /**
     * Turns the "data" text of a successful answer into what the callbacks get; as is by default.
     */
    public Object visitSuccess(Object data, BackTask backTask) {
        return data;
    }

    /**
     * Turns the text of a failed answer into what the callbacks get; as is by default.
     */
    public Object visitFail(Object data, BackTask backTask) {
        return data;
    }

    @Override
    public void onBackTask(HttpExecute.NetworkTask task) {
        BackTask backTask = task.backTask;
        JSONObject answer = parse(task.result);
        OnHttpListener onHttpListener = mMethodObj instanceof OnHttpListener
                ? (OnHttpListener) mMethodObj : new OnYNHttpListener();
        if (task.status == HttpURLConnection.HTTP_OK && answer != null && "0".equals(answer.optString("status"))) {
            Object value = answer.opt("data");
            Object data = visitSuccess(value == null || value == JSONObject.NULL ? "" : value.toString(), backTask);
            if (backTask.onBackListener != null) {
                backTask.onBackListener.onHttpSuccess(backTask.view, backTask.position, data);
            }
            onHttpListener.onHttpSuccess(data, backTask.view);
            invoke(backTask.successMethod, data);
        } else {
            if (answer == null) {
                answer = new JSONObject();
                try {
                    answer.put("status", "-1");
                    answer.put("message", ContextManager.getString(R.string.networkfail));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Object data = visitFail(answer.toString(), backTask);
            if (backTask.onBackListener != null) {
                backTask.onBackListener.onHttpFail(backTask.view, backTask.position, data);
            }
            onHttpListener.onHttpFail(data, backTask.view);
            if (!invoke(backTask.failMethod, data) && backTask.onBackListener == null && mMethodObj != null) {
                JSONObject failure = parse(String.valueOf(data));
                String message = failure == null ? "" : failure.optString("message");
                if (message.length() != 0) {
                    ToastUtil.showNormalMessage(message);
                }
            }
        }
    }

    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Calls the owner's one-argument method of that name with data (as text when the method takes a
     * String); false when there is no owner, no name or no such method.
     */
    private boolean invoke(String name, Object data) {
        if (mMethodObj == null || name == null || name.length() == 0) {
            return false;
        }
        for (Method method : mMethodObj.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != 1) {
                continue;
            }
            Object argument = types[0].isInstance(data) ? data
                    : types[0] == String.class ? String.valueOf(data) : null;
            if (argument == null && data != null) {
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(mMethodObj, argument);
                return true;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        return false;
    }
}
