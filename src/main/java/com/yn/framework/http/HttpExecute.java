package com.yn.framework.http;

import com.yn.framework.controller.BackTask;
import com.yn.framework.interfaceview.YNONBackTaskListener;
import com.yn.framework.system.UrlUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs NetworkTasks on the network threads and hands each one back, with its answer, to the
 * listener on the main thread.
 */
public class HttpExecute {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * One request: host index and path (see UrlUtil.getUrl), method and parameters; after it ran,
     * the HTTP status and the answer text.
     */
    public static class NetworkTask {
        /**
         * Index into BuildConfig.getHost.
         */
        public int hostIndex;
        /**
         * Path appended to the host.
         */
        public String url;
        public boolean isPost = true;
        /**
         * Parameter names to values, in order. A name starting with "@" marks a file: its value is
         * a local path, and the file goes up under the name without "@" (the request is then sent
         * as multipart/form-data); with an empty path the parameter is left out.
         */
        public Map<String, String> params = new LinkedHashMap<String, String>();
        /**
         * Id of the request array the task was read from.
         */
        public int httpId;
        public BackTask backTask = new BackTask();
        /**
         * HTTP status of the answer; -1 until one arrived.
         */
        public int status = -1;
        /**
         * Answer text; null until one arrived.
         */
        public String result;
    }

    private final YNONBackTaskListener mListener;

    public HttpExecute(YNONBackTaskListener listener) {
        mListener = listener;
    }

    public void execute(final NetworkTask task) {
        new YNAsyncTask<Void, Void, Void>("HttpExecute " + task.url) {
            @Override
            protected Void doInBackground(Void... params) {
                request(task);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mListener != null) {
                    mListener.onBackTask(task);
                }
            }
        }.executeNetwork();
    }

    private static void request(NetworkTask task) {
        HttpURLConnection connection = null;
        try {
            String url = UrlUtil.getRedirectUrl(UrlUtil.getUrl(task));
            boolean multipart = hasFile(task.params);
            if (!task.isPost) {
                String query = encode(task.params);
                if (query.length() != 0) {
                    url = url + "&" + query;
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (task.isPost) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String boundary = "----YN" + System.currentTimeMillis();
                byte[] body = multipart ? multipart(task.params, boundary) : encode(task.params).getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", multipart
                        ? "multipart/form-data; boundary=" + boundary
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            task.status = connection.getResponseCode();
            InputStream in = task.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            task.result = in == null ? "" : read(in);
        } catch (IOException e) {
            e.printStackTrace();
            task.status = -1;
            task.result = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean hasFile(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("@") && entry.getValue().length() != 0) {
                return true;
            }
        }
        return false;
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("@")) {
                continue;
            }
            if (sb.length() != 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] multipart(Map<String, String> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            if (name.startsWith("@") && entry.getValue().length() == 0) {
                continue;
            }
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (name.startsWith("@")) {
                File file = new File(entry.getValue());
                out.write(("Content-Disposition: form-data; name=\"" + name.substring(1) + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + entry.getValue())
                        .getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
