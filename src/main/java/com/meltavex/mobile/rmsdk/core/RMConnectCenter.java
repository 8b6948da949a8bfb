package com.meltavex.mobile.rmsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.mobile.rmsdk.core.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.base.AppInfo;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.ResourcesUtils;
import com.meltavex.mobile.rmsdk.oauth.beanrequest.BeanRequest;
import com.yn.framework.system.BuildConfig;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connects the SDK to the places/location API on the app's LBS host (host 3 of the host setting): sends
 * requests, in the background for RMConnectCenter.request, and holds the application's credentials,
 * read from the manifest's meta-data rm_app_id, rm_api_key and rm_app_secret (empty when not given).
 */
public class RMConnectCenter {

    private static RMConnectCenter mInstance;
    private final Context mContext;
    private final AppInfo mAppInfo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RMConnectCenter(Context context) {
        mContext = context;
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: empty credentials
        }
        mAppInfo = new AppInfo(metaString(meta, "rm_app_id"), metaString(meta, "rm_api_key"),
                metaString(meta, "rm_app_secret"));
    }

    public static synchronized RMConnectCenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RMConnectCenter(context.getApplicationContext() == null ? context
                    : context.getApplicationContext());
        }
        return mInstance;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public String getAppId() {
        return mAppInfo.getAppId();
    }

    /**
     * No user of this app logs in to the places API, so there is none: requests that need a session
     * fail with -4.
     */
    public UserInfo getUserInfo() {
        return null;
    }

    /** Where the API's requests are posted. */
    public String getApiUrl() {
        return BuildConfig.getHost(3) + "api/";
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public String getErrorStringByCode(int errorCode) {
        return mContext.getString(ResourcesUtils.getStringId(mContext, "renren_network_server_error")) + " (" + errorCode
                + ")";
    }

    /**
     * Sends the entity to the url and returns the answer's body, or null when the server answers with an
     * HTTP error.
     */
    public <T> T getResource(Class<T> type, String url, String method, HttpEntity entity) throws RRException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (entity != null && "POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return type.cast(body.toString("UTF-8"));
        } catch (IOException e) {
            throw new RRException(-2, "The server can't be reached: " + e.getMessage(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the request in the background; the listener hears the answer on the main thread.
     */
    public <T> void request(final RequestBase<T> request, final ResponseListener<T> listener) {
        new Thread("rmsdk-request") {
            @Override
            public void run() {
                try {
                    final T result = BeanRequest.getInstance(mContext).request(request);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result);
                        }
                    });
                } catch (final RRException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRRException(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static String metaString(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
