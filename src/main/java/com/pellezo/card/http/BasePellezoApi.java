package com.pellezo.card.http;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.exception.JwHttpException;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.tool.DebugLog;
import com.yn.framework.system.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口的基础：把参数连同 token 和客户端信息发到 url（UrlConstants 中的地址），
 * 回答是 JSON，用 gson 解析成给定的回答类，原文存入 setJson。
 * HTTP 状态不是 200 或回答不是期望的 JSON 时抛出 JwHttpException；网络错误抛出 IOException。
 * 回答中的 status 由调用者判断（"0" 为成功）。
 * 带文件或字节的请求以 multipart/form-data 发送，文件的字段名为 "file"。
 */
public class BasePellezoApi {

    private static final String TAG = "PellezoApi";
    private static final String UTF_8 = "UTF-8";
    private static final String USER_AGENT = "PelleZoBizCard/";
    private static final String FILE_FIELD = "file";
    /** doPostWithFakeToken 发送的 token，用于不校验用户的上传地址 */
    private static final String FAKE_TOKEN = "fake";
    private static final ContentType TEXT_UTF_8 = ContentType.create("text/plain", Charset.forName(UTF_8));

    private static final Gson GSON = new Gson();

    /**
     * 每个请求附带的客户端信息
     */
    public static List<NameValuePair> createMobileInfo() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("client", "android"));
        list.add(new BasicNameValuePair("version", BuildConfig.VERSION_NAME));
        list.add(new BasicNameValuePair("channel", BuildConfig.DOWN_FROM));
        list.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
        list.add(new BasicNameValuePair("model", Build.MODEL));
        return list;
    }

    protected static <T extends BaseResponse> T doPost(String url, List<NameValuePair> params,
            Class<T> responseClass) throws IOException, JwHttpException {
        return doPost(url, params, responseClass, 0);
    }

    /**
     * @param timeout 读取回答的超时（毫秒），0 为默认值
     */
    protected static <T extends BaseResponse> T doPost(String url, List<NameValuePair> params,
            Class<T> responseClass, int timeout) throws IOException, JwHttpException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(withCommonParams(params, currentToken()), UTF_8));
        return parse(execute(post, timeout), responseClass);
    }

    protected static <T extends BaseResponse> T doPost(String url, List<NameValuePair> params,
            Class<T> responseClass, File file) throws IOException, JwHttpException {
        MultipartEntityBuilder builder = multipart(params, currentToken());
        builder.addBinaryBody(FILE_FIELD, file);
        return doPostMultipart(url, builder.build(), responseClass, 0);
    }

    /**
     * 与 doPost(url, params, responseClass, file) 相同，但不发送用户的 token
     */
    protected static <T extends BaseResponse> T doPostWithFakeToken(String url,
            List<NameValuePair> params, Class<T> responseClass, File file) throws IOException,
            JwHttpException {
        MultipartEntityBuilder builder = multipart(params, FAKE_TOKEN);
        builder.addBinaryBody(FILE_FIELD, file);
        return doPostMultipart(url, builder.build(), responseClass, 0);
    }

    /**
     * 把 data 作为名为 name 的文件字段发送
     */
    protected static <T extends BaseResponse> T doPostBytes(String url, List<NameValuePair> params,
            String name, byte[] data, Class<T> responseClass, int timeout) throws IOException,
            JwHttpException {
        MultipartEntityBuilder builder = multipart(params, currentToken());
        builder.addBinaryBody(name, data, ContentType.APPLICATION_OCTET_STREAM, name);
        return doPostMultipart(url, builder.build(), responseClass, timeout);
    }

    /**
     * 回答解析成 JSONObject，不解析成回答类
     */
    protected static JSONObject doPost(String url, List<NameValuePair> params, int timeout)
            throws IOException, JwHttpException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(withCommonParams(params, currentToken()), UTF_8));
        String json = execute(post, timeout);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new JwHttpException("not a json answer from " + url, json);
        }
    }

    /**
     * 参数放在查询字符串中
     */
    protected static <T extends BaseResponse> T doGet(String url, List<NameValuePair> params,
            Class<T> responseClass) throws IOException, JwHttpException {
        String query = URLEncodedUtils.format(withCommonParams(params, currentToken()), UTF_8);
        HttpGet get = new HttpGet(url + (url.contains("?") ? "&" : "?") + query);
        return parse(execute(get, 0), responseClass);
    }

    private static <T extends BaseResponse> T doPostMultipart(String url, HttpEntity entity,
            Class<T> responseClass, int timeout) throws IOException, JwHttpException {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return parse(execute(post, timeout), responseClass);
    }

    private static String currentToken() {
        return PreferenceWrapper.get("token", "");
    }

    /**
     * token 在最前，客户端信息在最后
     */
    private static List<NameValuePair> withCommonParams(List<NameValuePair> params, String token) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("token", token));
        if (params != null) {
            list.addAll(params);
        }
        list.addAll(createMobileInfo());
        return list;
    }

    private static MultipartEntityBuilder multipart(List<NameValuePair> params, String token) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(Charset.forName(UTF_8));
        for (NameValuePair pair : withCommonParams(params, token)) {
            if (pair.getValue() != null) {
                builder.addTextBody(pair.getName(), pair.getValue(), TEXT_UTF_8);
            }
        }
        return builder;
    }

    /**
     * 发送请求并返回回答的文本；HTTP 状态不是 200 时抛出 JwHttpException
     */
    private static String execute(HttpRequestBase request, int timeout) throws IOException,
            JwHttpException {
        request.setHeader("User-Agent", USER_AGENT + BuildConfig.VERSION_NAME);
        if (timeout > 0) {
            HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
        }
        DebugLog.logd(TAG, "request: " + request.getURI());
        try {
            HttpResponse response = JwHttpClient.getHttpClient().execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), UTF_8);
            DebugLog.logd(TAG, "answer " + statusCode + ": " + body);
            if (statusCode != HttpStatus.SC_OK) {
                throw new JwHttpException("http status " + statusCode + " from " + request.getURI(),
                        body);
            }
            return body;
        } finally {
            request.releaseConnection();
        }
    }

    private static <T extends BaseResponse> T parse(String json, Class<T> responseClass)
            throws JwHttpException {
        T response;
        try {
            response = GSON.fromJson(json, responseClass);
        } catch (JsonParseException e) {
            throw new JwHttpException("bad answer: " + e.getMessage(), json);
        }
        if (response == null) {
            throw new JwHttpException("empty answer", json);
        }
        response.setJson(json);
        return response;
    }
}
