/*
 * Replacement of the app's server (the real one can't be had): a small working server on 127.0.0.1 that
 * answers every call of the app from data it keeps in memory for the run.
 *
 * One HTTPS port and one plain HTTP port serve the five hosts of the app's host setting, told apart by
 * the first segment of the path: https://127.0.0.1:P/api/ (0), http://127.0.0.1:Q/mobile/ (1),
 * 127.0.0.1:Q/sixin (2, the instant-messaging replacement adds "http://" and "/"), https://127.0.0.1:P/lbs/ (3,
 * the places API is its "api/"), https://127.0.0.1:P/upload/ (4). getHostSetting() gives that value for the
 * system property pellezo.host. Each path below a host is handled by the public method of the same name,
 * "/" and "." read as "_" (user/login is Accounts.user_login), in Accounts, Cards, People, Messages or Misc.
 *
 * The HTTPS key pair is made at build time by keytool (target/server.p12, system properties
 * pellezo.server.keystore and pellezo.server.storepass override path and password). What a real server would
 * send out of band is written under the data folder: outbox/ holds every text message and mail (verification
 * codes, exported cards, invitations), files/ the uploaded files, which the server also serves, as it serves
 * greetings/, the pictures and pages of the greeting templates.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PellezoServer {

    static final String[] HOSTS = {"api", "mobile", "sixin", "lbs", "upload"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    final File dir;
    private final HttpsServer mHttps;
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final Map<String, Method> mActions = new HashMap<String, Method>();
    private final Map<Class<?>, Object> mAreas = new HashMap<Class<?>, Object>();
    private int mOutboxCount;

    /**
     * Starts the server with its data folder (made when missing), printing the host setting. Arguments:
     * [data folder] [https port] [http port]; a missing or 0 port is any free one.
     */
    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : new File(System.getProperty("java.io.tmpdir"), "pellezo-server");
        int https = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int http = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        PellezoServer server = start(dir, https, http);
        System.out.println(server.getHostSetting());
    }

    public static PellezoServer start(File dir, int httpsPort, int httpPort) throws IOException {
        return new PellezoServer(dir, httpsPort, httpPort);
    }

    private PellezoServer(File dir, int httpsPort, int httpPort) throws IOException {
        this.dir = dir;
        new File(dir, "files").mkdirs();
        new File(dir, "outbox").mkdirs();
        for (Object area : new Object[]{new Accounts(this), new Cards(this), new People(this), new Messages(this),
                new Misc(this)}) {
            mAreas.put(area.getClass(), area);
            for (Method method : area.getClass().getDeclaredMethods()) {
                if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == Call.class) {
                    mActions.put(method.getName(), method);
                }
            }
        }
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "pellezo-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        mHttps = HttpsServer.create(new InetSocketAddress(local, httpsPort), 50);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mHttps.createContext("/", handler);
        mHttps.setExecutor(mExecutor);
        mHttp = HttpServer.create(new InetSocketAddress(local, httpPort), 50);
        mHttp.createContext("/", handler);
        mHttp.setExecutor(mExecutor);
        mHttps.start();
        mHttp.start();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("pellezo.server.keystore", "target/server.p12");
        char[] password = System.getProperty("pellezo.server.storepass", "pellezo").toCharArray();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(path);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            // The JDK's own TLS: under Robolectric the default provider is Conscrypt, whose engine
            // stalls in the JDK HTTP server's handshake.
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("no key store for HTTPS at " + path + " (made by the build's keytool step)", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        mHttps.stop(0);
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The value of the app's host setting (pellezo.host) that points all five hosts at this server.
     */
    public String getHostSetting() {
        return host(0) + "@@" + host(1) + "@@" + host(2) + "@@" + host(3) + "@@" + host(4);
    }

    /**
     * One host of the setting: https for api, lbs and upload, http for mobile, and sixin without scheme.
     */
    String host(int index) {
        String name = HOSTS[index];
        if (index == 2) {
            return "127.0.0.1:" + mHttp.getAddress().getPort() + "/" + name;
        }
        if (index == 1) {
            return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/" + name + "/";
        }
        return "https://127.0.0.1:" + mHttps.getAddress().getPort() + "/" + name + "/";
    }

    /** Where the text messages and mails the server sends are written, one file each. */
    public File getOutbox() {
        return new File(dir, "outbox");
    }

    /** The last verification code sent to an account (mobile number or e-mail), or null. */
    public String getLastCode(String account) {
        synchronized (store) {
            Store.Code code = store.codes.get(Accounts.canonical(account));
            return code == null ? null : code.code;
        }
    }

    /** Makes a release known, which the version check offers to older apps (force: they must update). */
    public void setRelease(String version, String description, boolean force) {
        area(Misc.class).setRelease(version, description, force);
    }

    /** Adds a splash advertisement (a picture URL and the link it opens). */
    public void addAdvertisement(String pictureUrl, String link) {
        area(Misc.class).addAdvertisement(pictureUrl, link);
    }

    @SuppressWarnings("unchecked")
    <T> T area(Class<T> type) {
        return (T) mAreas.get(type);
    }

    // ------------------------------------------------------------------ requests

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").replaceAll("/+", "/");
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            int slash = path.indexOf('/');
            String hostName = slash < 0 ? path : path.substring(0, slash);
            String sub = slash < 0 ? "" : path.substring(slash + 1);
            if (sub.endsWith("/")) {
                sub = sub.substring(0, sub.length() - 1);
            }
            Call call = new Call(this, hostName, sub);
            call.parse(exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    read(exchange.getRequestBody()));
            Object result;
            int status = 200;
            if (sub.startsWith("files/") || sub.startsWith("greetings/")) {
                result = file(sub.substring(0, sub.indexOf('/')), sub.substring(sub.indexOf('/') + 1));
            } else if ("lbs".equals(hostName) && "api".equals(sub)) {
                result = area(Misc.class).places(call);
            } else {
                result = dispatch(call);
            }
            byte[] body;
            String type = "application/json; charset=UTF-8";
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                body = raw.body;
                type = raw.type;
                status = raw.code;
            } else {
                body = GSON.toJson(result).getBytes("UTF-8");
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + (result instanceof Map
                    ? ((Map<?, ?>) result).get("status") : String.valueOf(status)));
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (RuntimeException e) {
            log("failed: " + exchange.getRequestURI() + " " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The answer of an action: {"status": "0", "message": "", "data": ...} plus the top-level values it
     * set, or on a failure its status and message (and data when it carries any); unknown paths get 404.
     */
    private Object dispatch(Call call) {
        Method method = mActions.get(call.path.replace('/', '_').replace('.', '_'));
        if (method == null) {
            return new Raw(404, "text/plain; charset=UTF-8", bytes("no such call: " + call.host + "/" + call.path));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        try {
            Object data;
            synchronized (store) {
                data = method.invoke(mAreas.get(method.getDeclaringClass()), call);
            }
            if (data instanceof Raw) {
                return data;
            }
            answer.put("status", "0");
            answer.put("message", "");
            if (data != null) {
                answer.put("data", data);
            }
            answer.putAll(call.top);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof Failure)) {
                throw new RuntimeException(e.getCause());
            }
            Failure failure = (Failure) e.getCause();
            answer.put("status", failure.status);
            answer.put("message", failure.getMessage());
            if (failure.data != null) {
                answer.put("data", failure.data);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return answer;
    }

    /** A file of the data folder's files/ (uploads) or greetings/ (the greeting templates' pictures and pages). */
    private Raw file(String folder, String name) {
        File file = new File(new File(dir, folder), name);
        if (name.contains("/") || !file.isFile()) {
            return new Raw(404, "text/plain", bytes("no such file"));
        }
        try {
            String lower = name.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? "image/jpeg" : lower.endsWith(".webp") ? "image/webp" : "application/octet-stream";
            return new Raw(200, type, readFile(file));
        } catch (IOException e) {
            return new Raw(500, "text/plain", bytes(e.toString()));
        }
    }

    // ------------------------------------------------------------------ shared helpers

    /** Stores uploaded bytes under a new name with the given extension and gives their URL on the upload host. */
    String saveFile(byte[] data, String extension) {
        String name = store.newId() + (extension.startsWith(".") ? extension : "." + extension);
        try {
            write(new File(new File(dir, "files"), name), data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return host(4) + "files/" + name;
    }

    /** Sends a text message: written to the outbox as "<n>-sms-<number>.txt". */
    void sendSms(String mobile, String text) {
        outbox("sms-" + mobile + ".txt", text);
    }

    /** Sends a mail, with an optional attachment: written to the outbox as "<n>-mail-<address>.eml". */
    void sendMail(String to, String subject, String text, String attachmentName, byte[] attachment) {
        StringBuilder mail = new StringBuilder();
        mail.append("To: ").append(to).append("\r\nSubject: ").append(subject).append("\r\nMIME-Version: 1.0\r\n");
        if (attachment == null) {
            mail.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n").append(text).append("\r\n");
        } else {
            String boundary = "pellezo-" + store.newId();
            mail.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n--")
                    .append(boundary).append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(text)
                    .append("\r\n--").append(boundary).append("\r\nContent-Type: application/octet-stream; name=\"")
                    .append(attachmentName).append("\"\r\nContent-Disposition: attachment; filename=\"")
                    .append(attachmentName).append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(java.util.Base64.getMimeEncoder().encodeToString(attachment)).append("\r\n--")
                    .append(boundary).append("--\r\n");
        }
        outbox("mail-" + to + ".eml", mail.toString());
    }

    private synchronized void outbox(String name, String content) {
        try {
            // written aside, then moved in whole: a reader of the outbox never sees a half-written file
            File aside = new File(getOutbox(), ".writing");
            write(aside, bytes(content));
            java.nio.file.Files.move(aside.toPath(), new File(getOutbox(), (++mOutboxCount) + "-"
                    + name.replaceAll("[^A-Za-z0-9@._+-]", "_")).toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized void log(String line) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, "requests.log"), true);
            try {
                out.write(bytes(System.currentTimeMillis() + " " + line + "\n"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // the log is only for reading along
        }
    }

    /** The rest of a stream (left open: a zip entry is followed by the next). */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(text))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A map of the given keys and values, in order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Items from..from+size of a list (a page), empty past its end. */
    static <T> List<T> page(List<T> list, int from, int size) {
        List<T> page = new ArrayList<T>();
        for (int i = Math.max(0, from); i < list.size() && page.size() < size; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    // ------------------------------------------------------------------ the call

    /**
     * One request: its host, its path below the host, its parameters (query and form or multipart fields;
     * a field sent twice keeps its first value) and its uploaded files, and what the action adds to the
     * top level of the answer.
     */
    static final class Call {
        final PellezoServer server;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        final Map<String, Object> top = new LinkedHashMap<String, Object>();

        Call(PellezoServer server, String host, String path) {
            this.server = server;
            this.host = host;
            this.path = path;
        }

        void parse(String query, String contentType, byte[] body) throws IOException {
            form(query);
            String type = contentType == null ? "" : contentType.toLowerCase();
            if (type.startsWith("multipart/")) {
                multipart(body, contentType.substring(contentType.toLowerCase().indexOf("boundary=") + 9)
                        .replace("\"", "").split(";")[0].trim());
            } else if (body.length > 0) {
                form(new String(body, "UTF-8"));
            }
        }

        private void form(String text) throws UnsupportedEncodingException {
            if (text == null) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, value);
                }
            }
        }

        private void multipart(byte[] body, String boundary) throws IOException {
            byte[] delimiter = bytes("--" + boundary);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                int end = next < 0 ? body.length : next;
                int headersEnd = indexOf(body, bytes("\r\n\r\n"), start);
                if (headersEnd < 0 || headersEnd > end) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, "UTF-8");
                int contentEnd = end;
                if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                    contentEnd -= 2;
                }
                byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        if (!files.containsKey(name)) {
                            files.put(name, content);
                            fileNames.put(name, fileName);
                        }
                    } else if (!params.containsKey(name)) {
                        params.put(name, new String(content, "UTF-8"));
                    }
                }
                at = next;
            }
        }

        private static String headerValue(String headers, String key) {
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"")
                    .matcher(headers);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The parameter, "" when missing. */
        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int i(String name, int defValue) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return defValue;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        boolean b(String name) {
            return "true".equalsIgnoreCase(p(name)) || "1".equals(p(name));
        }

        /** The one uploaded file (or the named one), null when none came. */
        byte[] file(String name) {
            if (name != null && files.containsKey(name)) {
                return files.get(name);
            }
            return files.isEmpty() ? null : files.values().iterator().next();
        }

        /**
         * The user making the call: by the token sent, else by the "userId" sent (requests sent before the
         * app stored a new token); a call without either fails with status 13.
         */
        Store.User user() throws Failure {
            Store.User user = server.store.userByToken(p("token"));
            if (user == null) {
                user = server.store.users.get(p("userId"));
            }
            if (user == null) {
                throw new Failure("13", "Please log in first");
            }
            return user;
        }
    }

    /** A failed call: its status, message and, for some, data the app reads. */
    static final class Failure extends Exception {
        final String status;
        final Object data;

        Failure(String status, String message) {
            this(status, message, null);
        }

        Failure(String status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** An answer that is not the JSON envelope: a file, a picture, a page or another protocol's JSON. */
    static final class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Raw json(Object value) {
            return new Raw(200, "application/json; charset=UTF-8", bytes(GSON.toJson(value)));
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=UTF-8", bytes(html));
        }
    }
}
