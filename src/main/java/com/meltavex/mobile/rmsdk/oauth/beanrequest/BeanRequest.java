/*
 * Sends one signed API call and turns the JSON reply into a typed result. request checks the
 * network and attaches the access token according to the request's session setting. It then adds
 * the api key, compression flag and client info, and signs every parameter with getSig before
 * building a form or multipart body. The body is posted to the connect center's API URL. A null
 * reply or a parsed error object becomes an RRException; otherwise JsonUtils parses the reply into
 * the request's generic type.
 */
package com.meltavex.mobile.rmsdk.oauth.beanrequest;

import android.content.Context;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.AppInfo;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.RequestEntity;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.core.utils.ResourcesUtils;
import com.meltavex.mobile.rmsdk.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 使用bean类请求网络数据
 */
public class BeanRequest {

    private static final String TAG = "BeanRequestImpl";
    private static BeanRequest mInstance;
    private RMConnectCenter mCenter;
    private Context mContext;
    private UserInfo mUserInfo;

    private static final boolean DEBUG = false;

    /**
     * The body is empty, so every debug trace in this class produces no output.
     */
    private static void LOGD(String msg) {
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static BeanRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BeanRequest(context);
        }

        return mInstance;
    }

    private BeanRequest(Context context) {
        mContext = context;
        loadEnv();
    }

    private void loadEnv() {
        if (mCenter == null) {
            mCenter = RMConnectCenter.getInstance(mContext);
        }
    }

    /**
     * request reloads mUserInfo from the connect center on every call, so this value is replaced
     * before it is used.
     */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public <T> T request(RequestBase<T> requestBase) throws RRException {

        // Fails fast with code -1 before any parameter is touched.
        if (!mCenter.isNetworkAvailable()) {
            throw new RRException(-1, "the network is not available", null);
        }

        AppInfo appInfo = mCenter.getAppInfo();
        RequestEntity requestEntity = requestBase.getRequestEntity();
        Bundle basicParams = requestEntity.getBasicParams();

        if (basicParams == null) {
            throw new RRException("Basic Params MUST NOT be NULL");
        }
        mUserInfo = mCenter.getUserInfo();
        int sessinoConfig = requestBase.getSessinConfig();
        // 1：有登录信息时附带access_token；2：必须登录
        switch (sessinoConfig) {
            // Setting 1 adds the token only when one exists. Setting 2 throws code -4 when there
            // is none. Any other value sends no token.
            case 1:
                if (mUserInfo != null && mUserInfo.getAccessToken() != null) basicParams.putString("access_token", mUserInfo.getAccessToken());
                break;
            case 2:
                if (mUserInfo == null || mUserInfo.getAccessToken() == null) {
                    throw new RRException(-4, "用户没有登陆", null);
                } else {
                    basicParams.putString("access_token", mUserInfo.getAccessToken());
                }
                break;
            default:
                break;
        }

        // These are added before signing, so they are covered by sig.
        basicParams.putString("api_key", appInfo.getApiKey());
        basicParams.putString("gz", "compression");
        basicParams.putString("client_info", EnvironmentUtil.getInstance(mContext).getClientInfo());
        // Removing a sig left over from an earlier call keeps it out of the input of the new
        // signature.
        basicParams.remove("sig");
        basicParams.putString("sig", getSig(basicParams, appInfo.getAppSecret()));

        String contentType = requestEntity.getContentType();

        if (contentType == null) {
            throw new RRException("Content Type MUST be specified");
        }
        HttpEntity httpEntity = null;

        // Only these two content types build a body; any other type leaves httpEntity null, and it
        // is posted as is.
        if (contentType.equals("text/plain")) {
            List<NameValuePair> params = convertBundleToNVPair(basicParams);
            if (params != null) {
                try {
                    httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("Unable to encode http parameters.");
                }
            }
        } else if (contentType.equals("multipart/form-data")) {
            // Writes the completed bundle back so the multipart entity is built from the token,
            // key and sig added above.
            requestEntity.setBasicParams(basicParams);
            httpEntity = new MultipartHttpEntity(requestEntity);
        }

        String response = null;

        try {
            response = mCenter.getResource(String.class, mCenter.getApiUrl(), "POST", httpEntity);
            LOGD("[[RRConnect::request::" + requestBase + "]] " + response + "<<<<<<<<<<<");

            if (response == null) {
                // Code -2, with a message taken from the app's string resources.
                throw new RRException(-2, mContext.getString(ResourcesUtils.getStringId(mContext, "renren_network_server_error")), null);
            }
        } catch (RRException e) {
            throw e;
        }

        // An error object in the reply takes precedence over parsing the result.
        RRFailureResponse error = JsonUtils.parseError(response);

        if (error != null) {
            LOGD("[[response]] " + error.toString());
            // checkException only logs, and only for codes 102, 10003, 10004 and 10005; the
            // exception below is thrown for every error code.
            checkException(error.getErrorCode());
            throw new RRException(error.getErrorCode(), error.getErrorMessage(), mCenter.getErrorStringByCode(error.getErrorCode()));
        } else {
            return JsonUtils.parse(response, requestBase.getGenericType());
        }
    }

    private String getSig(Bundle basicParams, String secretKey) {

        if (basicParams == null) {
            return null;
        }

        // An empty bundle signs as the empty string. request always adds parameters first, so it
        // never reaches this case.
        if (basicParams.size() == 0) {
            return "";
        }
        // The TreeMap orders parameters by key. The bubble sort below then re-sorts the joined
        // key=value strings, and the two orders can differ: keys a and a0 sort in that order, but
        // a0=y sorts before a=x because '0' is below '='.
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();

        for (String key : basicParams.keySet()) {
            paramsMap.put(key, basicParams.getString(key));
        }

        LOGD("[[getSig]] params sorted is : " + paramsMap.toString());

        Vector<String> vecSig = new Vector<String>();
        Set<String> keys = paramsMap.keySet();

        for (String key : keys) {

            String value = paramsMap.get(key);

            // Only the first 50 characters of each value enter the signature; the full value is
            // still sent.
            if (value.length() > 50) {
                value = value.substring(0, 50);
            }
            String nameValue = key + "=" + value;
            vecSig.add(nameValue);
        }

        LOGD("[[getSig]] after operate, the params is : " + vecSig);

        String[] nameValueArray = new String[vecSig.size()];
        vecSig.toArray(nameValueArray);

        String tempString;

        for (int i = 0; i < nameValueArray.length; i++) {
            for (int j = nameValueArray.length - 1; j > i; j--) {
                if (nameValueArray[j].compareTo(nameValueArray[j - 1]) < 0) {
                    tempString = nameValueArray[j];
                    nameValueArray[j] = nameValueArray[j - 1];
                    nameValueArray[j - 1] = tempString;
                }
            }
        }

        StringBuffer nameValueStringBuffer = new StringBuffer();

        for (int i = 0; i < nameValueArray.length; i++) {
            nameValueStringBuffer.append(nameValueArray[i]);
        }
        // Example: api_key=k and gz=compression with secret s hash the string
        // api_key=kgz=compressions. No separators sit between pairs.
        nameValueStringBuffer.append(secretKey);

        return StringUtils.MD5Encode(nameValueStringBuffer.toString());
    }

    private void checkException(int errorCode) {
        switch (errorCode) {
            case 102:
            case 10003:
            case 10004:
            case 10005:
                LOGD("[[checkException]] should clean the user info in local");
                break;
            default:
                break;
        }
    }

    /**
     * Every value is read with getString, so each parameter is sent as a string field, in the
     * bundle's key-set order.
     */
    private List<NameValuePair> convertBundleToNVPair(Bundle b) {
        if (b == null) {
            return null;
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Set<String> keys = b.keySet();
            for (String key : keys) {
                params.add(new BasicNameValuePair(key, b.getString(key)));
            }
            return params;
        }
    }
}
