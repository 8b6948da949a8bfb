/*
 * Replacement of the app's server (the real one can't be had): the rest. Version check against the
 * release the server knows of (none unless one is set), advertisements (none unless set), feedback, usage
 * statistics and uploaded logs (kept and written to stats.log / files/), invoice titles, the pages the app
 * opens (help, shared cards), the finance partner's activity (a plain stand-in: there is none), and the
 * places API of the lbs host (rmsdk): locating from the encoded latlon parameter (GPS, or Wi-Fi and cells
 * whose position earlier requests taught it), reverse geocoding, and places users recommended, with their
 * evaluations and comments.
 */
package server;

import server.PellezoServer.Call;
import server.PellezoServer.Failure;
import server.PellezoServer.Raw;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Misc {

    private static final int PAGE = 20;
    /** The places API's key of the latlon encoding, and the secrets of the applications by api_key. */
    private static final String LATLON_KEY = "rmlocate";
    private final Map<String, String> mApiSecrets = new HashMap<String, String>();

    private final PellezoServer mServer;
    private final Store mStore;
    /** The release the app may update to: version, description, url, force ("1"), or none. */
    private Map<String, String> mRelease;
    private final List<Map<String, Object>> mAds = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> mPlaces = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> mPosts = new ArrayList<Map<String, Object>>();
    /** Positions learnt of Wi-Fi access points and cells ("wf|bssid", "cl|..."): {lat, lon}. */
    private final Map<String, double[]> mBeacons = new HashMap<String, double[]>();

    Misc(PellezoServer server) {
        mServer = server;
        mStore = server.store;
        // the app registers no key of its own (its manifest has no rm_api_key / rm_app_secret)
        mApiSecrets.put("", "");
    }

    /** Makes a release known: the app is offered it when its version is older (force: it must update). */
    void setRelease(String version, String description, boolean force) {
        synchronized (mStore) {
            mRelease = new HashMap<String, String>();
            mRelease.put("version", version);
            mRelease.put("description", description);
            mRelease.put("url", mServer.host(4) + "files/card-" + version + ".apk");
            mRelease.put("force", force ? "1" : "0");
        }
    }

    /** Adds a splash advertisement: a picture URL and the link it opens. */
    void addAdvertisement(String pictureUrl, String link) {
        synchronized (mStore) {
            mAds.add(PellezoServer.map("advPic", pictureUrl, "advPicLink", link, "sort", mAds.size()));
        }
    }

    // ------------------------------------------------------------------ versions and advertisements

    /** The splash advertisements: result [ad]. */
    public Object app_advertisement(Call c) {
        return PellezoServer.map("result", new ArrayList<Map<String, Object>>(mAds));
    }

    /** A picture of the type asked (the first advertisement), none when there is none. */
    public Object client_loadPic(Call c) {
        return mAds.isEmpty() ? PellezoServer.map() : PellezoServer.map("img", mAds.get(0).get("advPic"));
    }

    /** Whether the app's version (the "version" every request carries) is older: type 0 no, 1 may, 2 must. */
    public Object app_version(Call c) {
        if (!newer(c)) {
            return PellezoServer.map("type", 0);
        }
        return PellezoServer.map("type", "1".equals(mRelease.get("force")) ? 2 : 1, "title",
                "Version " + mRelease.get("version"), "text", mRelease.get("description"));
    }

    /** The newest version ("" when there is none newer). */
    public Object version(Call c) {
        return PellezoServer.map("newversion", newer(c) ? mRelease.get("version") : "");
    }

    public Object versionDesc(Call c) {
        if (!newer(c)) {
            return PellezoServer.map("version", "", "description", "", "url", "", "type", "0", "forceUpdate", "0");
        }
        return PellezoServer.map("version", mRelease.get("version"), "description", mRelease.get("description"),
                "url", mRelease.get("url"), "type", "1".equals(mRelease.get("force")) ? "2" : "1", "forceUpdate",
                mRelease.get("force"));
    }

    private boolean newer(Call c) {
        return mRelease != null && compareVersions(mRelease.get("version"), c.p("version")) > 0;
    }

    /** Compares dotted versions by number ("5.10" is newer than "5.2"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? (int) Cards.parseLong(x[i]) : 0) - (i < y.length ? (int) Cards.parseLong(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ activity, feedback, statistics, logs

    /** The app came to the front (auto: by itself): the user's last activity. */
    public Object client_backToFront(Call c) throws Failure {
        c.user().lastActive = System.currentTimeMillis();
        return null;
    }

    /** Feedback or a crash report (suggest, email). */
    public Object suggest(Call c) throws Failure {
        if (c.p("suggest").length() == 0) {
            throw new Failure("12", "No feedback");
        }
        return record(c, "feedback");
    }

    /** Usage statistics; check must be md5(data + os + userId + version). */
    public Object uploadUserBehaviorStatics(Call c) throws Failure {
        if (!PellezoServer.md5(c.p("data") + c.p("os") + c.p("userId") + c.p("version")).equals(c.p("check"))) {
            throw new Failure("12", "The check does not match the data");
        }
        return record(c, "behaviour");
    }

    /** When the device was in use (ip, startTime, endTime). */
    public Object stat_uploadMac(Call c) {
        return record(c, "device use");
    }

    /** The user's DiDi share activity ended. */
    public Object share_end(Call c) throws Failure {
        c.user();
        return record(c, "share end");
    }

    /** The app's zipped log files (file), kept under files/. */
    public Object log_upload(Call c) throws Failure {
        byte[] data = c.file("file");
        if (data == null) {
            throw new Failure("10", "No log file");
        }
        c.params.put("file", mServer.saveFile(data, ".zip"));
        return record(c, "log");
    }

    /** Keeps what a call reported (its parameters, without the token), also in stats.log. */
    Object record(Call c, String kind) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("kind", kind);
        record.put("time", String.valueOf(System.currentTimeMillis()));
        record.putAll(c.params);
        record.remove("token");
        mStore.records.add(record);
        try {
            FileOutputStream out = new FileOutputStream(new File(mServer.dir, "stats.log"), true);
            try {
                out.write(PellezoServer.bytes(PellezoServer.GSON.toJson(record) + "\n"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    // ------------------------------------------------------------------ invoices

    private static final String[] INVOICE = {"invoiceTitle", "taxNo", "address", "telphone", "bank", "bankAccount",
            "department"};

    /** The user's invoice titles, a page at a time: list [invoice]. */
    public Object invoice_list(Call c) throws Failure {
        Store.User user = c.user();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> invoice : mStore.invoices.values()) {
            if (user.id.equals(invoice.get("owner"))) {
                Map<String, String> item = new LinkedHashMap<String, String>(invoice);
                item.remove("owner");
                list.add(item);
            }
        }
        return PellezoServer.map("list", PellezoServer.page(list, (Math.max(1, c.i("page", 1)) - 1) * PAGE, PAGE));
    }

    public Object invoice_add(Call c) throws Failure {
        Store.User user = c.user();
        if (c.p("invoiceTitle").length() == 0) {
            throw new Failure("12", "No invoice title");
        }
        Map<String, String> invoice = new LinkedHashMap<String, String>();
        invoice.put("invoiceId", mStore.newId());
        invoice.put("owner", user.id);
        fill(invoice, c);
        mStore.invoices.put(invoice.get("invoiceId"), invoice);
        Map<String, String> answer = new LinkedHashMap<String, String>(invoice);
        answer.remove("owner");
        return answer;
    }

    public Object invoice_update(Call c) throws Failure {
        Map<String, String> invoice = invoice(c);
        fill(invoice, c);
        Map<String, String> answer = new LinkedHashMap<String, String>(invoice);
        answer.remove("owner");
        return answer;
    }

    public Object invoice_delete(Call c) throws Failure {
        mStore.invoices.remove(invoice(c).get("invoiceId"));
        return null;
    }

    private Map<String, String> invoice(Call c) throws Failure {
        Map<String, String> invoice = mStore.invoices.get(c.p("invoiceId"));
        if (invoice == null || !c.user().id.equals(invoice.get("owner"))) {
            throw new Failure("12", "No such invoice");
        }
        return invoice;
    }

    private static void fill(Map<String, String> invoice, Call c) {
        for (String key : INVOICE) {
            invoice.put(key, c.p(key));
        }
    }

    // ------------------------------------------------------------------ the finance partner

    /** The finance partner's activity page: a plain stand-in, the partner is not rebuilt, so there is none. */
    public Object licai_activity(Call c) throws Failure {
        c.user();
        return PellezoServer.map("id", "", "url", "");
    }

    public Object licai_recommend(Call c) throws Failure {
        c.user();
        return PellezoServer.map();
    }

    // ------------------------------------------------------------------ pages

    /** The help page (index: the question to open at). */
    public Object qa_problemNewMJ_html(Call c) {
        String[][] topics = {{"Scanning cards", "Take a picture of a card; cards this server can't read are left "
                + "for you to complete by hand."}, {"Exchanging cards", "Ask another user for their card; once they "
                + "agree, each of you keeps the other's card."}, {"Exporting cards", "Cards are sent to the e-mail "
                + "address you give as a file."}};
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Help</title></head><body>"
                + "<h1>Card App help</h1>");
        for (int i = 0; i < topics.length; i++) {
            html.append("<h2 id=\"").append(i).append("\">").append(topics[i][0]).append("</h2><p>")
                    .append(topics[i][1]).append("</p>");
        }
        return Raw.html(html.append("</body></html>").toString());
    }

    /** The page of a shared card (scode). */
    public Object newshare_wx(Call c) {
        return sharePage(c.p("scode"));
    }

    /** The page of several shared cards (scodebatch). */
    public Object newshare_wxbatch(Call c) {
        return sharePage(c.p("scodebatch"));
    }

    private Raw sharePage(String code) {
        String[] ids = Cards.decodeShareCode(code);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Cards</title></head><body>");
        int count = 0;
        if (ids != null) {
            for (String id : ids[0].split(",")) {
                Store.Card card = mStore.card(ids[1], id.trim());
                if (card == null || card.deleted) {
                    continue;
                }
                count++;
                Map<String, Object> json = mServer.area(Cards.class).json(card, "");
                html.append("<div class=\"card\">");
                if (card.f("img").length() > 0) {
                    html.append("<img src=\"").append(escape(card.f("img"))).append("\" width=\"80\">");
                }
                html.append("<h2>").append(escape(card.name())).append("</h2>");
                for (String key : new String[]{"title", "company", "mobile", "phoneCompany", "email", "address"}) {
                    String value = (String) json.get(key);
                    if (value.length() > 0) {
                        html.append("<p>").append(escape(value.replace("@@@", ", "))).append("</p>");
                    }
                }
                html.append("</div>");
            }
        }
        if (count == 0) {
            html.append("<p>This link names no card.</p>");
        }
        return Raw.html(html.append("</body></html>").toString());
    }

    /** The DiDi share activity page: no such activity is running. */
    public Object wxActDidi_page(Call c) {
        return Raw.html("<html><head><meta charset=\"utf-8\"></head><body><p>There is no activity at the moment."
                + "</p></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ the places API (rmsdk)

    /**
     * One call of the places API (POST to the lbs host's api/): method, its parameters, api_key and sig =
     * md5 of the sorted "key=value" pairs (values cut to 50 characters) and the application's secret. The
     * answer is the method's JSON, or {"error_code", "error_msg"}.
     */
    Object places(Call c) {
        String secret = mApiSecrets.get(c.p("api_key"));
        Object answer;
        if (secret == null) {
            answer = error(101, "Unknown api_key");
        } else if (!sig(c.params, secret).equals(c.params.get("sig"))) {
            answer = error(104, "Wrong signature");
        } else {
            synchronized (mStore) {
                answer = place(c, c.p("method"));
            }
        }
        return Raw.json(answer);
    }

    private static String sig(Map<String, String> params, String secret) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sig".equals(entry.getKey())) {
                String value = entry.getValue();
                pairs.add(entry.getKey() + "=" + (value.length() > 50 ? value.substring(0, 50) : value));
            }
        }
        java.util.Collections.sort(pairs);
        StringBuilder text = new StringBuilder();
        for (String pair : pairs) {
            text.append(pair);
        }
        return PellezoServer.md5(text.append(secret).toString());
    }

    private static Map<String, Object> error(int code, String message) {
        return PellezoServer.map("error_code", code, "error_msg", message);
    }

    private Object place(Call c, String method) {
        double[] at = position(c);
        if ("lbs.locate".equals(method) || "place.deflectLatLon".equals(method)) {
            if (at == null) {
                return error(20001, "The position can't be told from what was sent");
            }
            if ("place.deflectLatLon".equals(method)) {
                return PellezoServer.map("latlon", PellezoServer.map("lat", (long) (at[0] * 1E6), "lon",
                        (long) (at[1] * 1E6)), "need2deflect", 0, "locate_type", (int) at[3]);
            }
            Map<String, Object> near = nearest(at, 200);
            return PellezoServer.map("latitude", at[0], "longitude", at[1], "accuracy", at[2], "address",
                    near != null ? near.get("address") : coordinates(at), "poi_name", near != null ? near.get("name")
                            : "", "direction", 0, "distance", near != null ? distance(at, near) : 0);
        }
        if ("lbs.reverseGeoCode".equals(method)) {
            double[] point = {micro(c, "latitude"), micro(c, "longitude")};
            Map<String, Object> near = nearest(point, 200);
            return PellezoServer.map("address", near != null ? near.get("address") : coordinates(point), "poi_name",
                    near != null ? near.get("name") : "");
        }
        if ("lbs.getNearPoisByBound".equals(method)) {
            List<Object> list = new ArrayList<Object>();
            double lat1 = micro(c, "latitudeLeftUp");
            double lat2 = micro(c, "latitudeRightDown");
            double lon1 = micro(c, "longitudeLeftUp");
            double lon2 = micro(c, "longitudeRightDown");
            for (Map<String, Object> place : mPlaces.values()) {
                double lat = (Double) place.get("latitude");
                double lon = (Double) place.get("longitude");
                if (lat <= Math.max(lat1, lat2) && lat >= Math.min(lat1, lat2) && lon >= Math.min(lon1, lon2)
                        && lon <= Math.max(lon1, lon2) && ((String) place.get("name")).contains(c.p("keyWord"))) {
                    list.add(place);
                }
            }
            return pageOf(list, c.i("pageNo", 1), c.i("pageLimit", PAGE));
        }
        if ("place.recommend".equals(method) || "place.addEvaluation".equals(method)) {
            Map<String, Object> place = mPlaces.get(c.p("pid"));
            if (place == null) {
                if (at == null || c.p("poi_name").length() == 0) {
                    return error(20002, "No such place, and no name and position for a new one");
                }
                place = PellezoServer.map("pid", mStore.newId(), "name", c.p("poi_name"), "address",
                        or(c.p("poi_address"), coordinates(at)), "poiType", c.p("poi_type"), "latitude", at[0],
                        "longitude", at[1]);
                mPlaces.put((String) place.get("pid"), place);
            }
            Map<String, Object> post = post("evaluation", (String) place.get("pid"), c);
            if ("place.addEvaluation".equals(method)) {
                return PellezoServer.map("id", post.get("id"), "pid", place.get("pid"));
            }
            return PellezoServer.map("lat_gps", (long) ((Double) place.get("latitude") * 1E6), "lon_gps",
                    (long) ((Double) place.get("longitude") * 1E6), "need2deflect", 0, "result", 1, "pid",
                    place.get("pid"), "message", "", "locate_type", at == null ? 1 : (int) at[3]);
        }
        if ("place.addEvaluationComment".equals(method) || "place.addCheckinComment".equals(method)) {
            String of = "place.addCheckinComment".equals(method) ? c.p("cid") : c.p("id");
            if (c.p("content").length() == 0) {
                return error(20003, "No content");
            }
            return PellezoServer.map("id", post(method.substring("place.add".length()), of, c).get("id"));
        }
        if ("place.getEvaluation".equals(method)) {
            for (Map<String, Object> post : mPosts) {
                if (post.get("id").equals(c.p("id"))) {
                    return post;
                }
            }
            return error(20004, "No such evaluation");
        }
        if ("place.getEvaluationComments".equals(method) || "place.getCheckinComments".equals(method)
                || "place.getFeedListByPid".equals(method)) {
            String kind = "place.getFeedListByPid".equals(method) ? "evaluation"
                    : method.substring("place.get".length(), method.length() - 1);
            String of = "place.getFeedListByPid".equals(method) ? c.p("pid") : c.p("id");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> post : mPosts) {
                if (post.get("kind").equals(kind) && post.get("of").equals(of)) {
                    list.add(post);
                }
            }
            return pageOf(list, c.i("page", 1), c.i("page_size", PAGE));
        }
        if ("place.poiList".equals(method) || "place.getNearByFeeds".equals(method)
                || "place.getPoiBaseInfoByPid".equals(method)) {
            if ("place.getPoiBaseInfoByPid".equals(method)) {
                Map<String, Object> place = mPlaces.get(c.p("pid"));
                return place == null ? error(20002, "No such place") : place;
            }
            if (at == null) {
                return error(20001, "The position can't be told from what was sent");
            }
            double radius = c.i("radius", 5000);
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> place : mPlaces.values()) {
                if (distance(at, place) <= radius && ((String) place.get("name")).contains(c.p("k"))) {
                    if ("place.poiList".equals(method)) {
                        list.add(place);
                    } else {
                        for (Map<String, Object> post : mPosts) {
                            if ("evaluation".equals(post.get("kind")) && place.get("pid").equals(post.get("of"))) {
                                list.add(post);
                            }
                        }
                    }
                }
            }
            return pageOf(list, c.i("page", 1), c.i("page_size", PAGE));
        }
        if ("place.nearbyActivityListByLatLon".equals(method)) {
            return PellezoServer.map("count", 0, "poi_list", new ArrayList<Object>());
        }
        if ("place.getNearEventInfoListByLatLon".equals(method)) {
            return PellezoServer.map("count", 0, "poiEventDataInfoList", new ArrayList<Object>());
        }
        if ("place.friendList".equals(method)) {
            return error(10004, "This needs a signed-in user of the places API");
        }
        return error(3, "Unknown method " + method);
    }

    private Map<String, Object> post(String kind, String of, Call c) {
        Map<String, Object> post = PellezoServer.map("id", mStore.newId(), "kind", kind, "of", of, "content",
                c.p("content"), "privacy", c.p("privacy"), "time", System.currentTimeMillis());
        mPosts.add(post);
        return post;
    }

    private static Map<String, Object> pageOf(List<Object> list, int page, int size) {
        return PellezoServer.map("count", list.size(), "poi_list", PellezoServer.page(list, (Math.max(1, page) - 1)
                * Math.max(1, size), Math.max(1, size)));
    }

    private Map<String, Object> nearest(double[] at, double within) {
        Map<String, Object> best = null;
        for (Map<String, Object> place : mPlaces.values()) {
            if (distance(at, place) <= within && (best == null || distance(at, place) < distance(at, best))) {
                best = place;
            }
        }
        return best;
    }

    private static double distance(double[] at, Map<String, Object> place) {
        Store.User a = new Store.User();
        a.lat = at[0];
        a.lon = at[1];
        Store.User b = new Store.User();
        b.lat = (Double) place.get("latitude");
        b.lon = (Double) place.get("longitude");
        return People.meters(a, b);
    }

    private static String coordinates(double[] at) {
        return String.format("%.6f,%.6f", at[0], at[1]);
    }

    private static double micro(Call c, String name) {
        return Cards.parseLong(c.p(name)) / 1E6;
    }

    private static String or(String value, String defValue) {
        return value.length() > 0 ? value : defValue;
    }

    /**
     * Where a request was made: {lat, lon, accuracy (m), locate type (1 GPS, 2 network)}, from lat_gps /
     * lon_gps (micro-degrees) or the latlon parameter ("&ll=g|lon*1e6|lat*1e6|accuracy|time|speed|" and the
     * Wi-Fi "&wf=" and cell "&cl=" parts; with cl=1 gzip'd, DES (ECB, PKCS5) under the protocol key and
     * Base64'd). Wi-Fi and cells seen with a GPS position are learnt, and locate a later request without one.
     */
    private double[] position(Call c) {
        if (c.p("lat_gps").length() > 0 && c.p("lon_gps").length() > 0) {
            return new double[]{micro(c, "lat_gps"), micro(c, "lon_gps"), 50, 1};
        }
        String text = c.p("latlon");
        if (text.length() == 0) {
            return null;
        }
        if ("1".equals(c.p("cl"))) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(PellezoServer.bytes(LATLON_KEY))));
                byte[] zipped = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(text));
                text = new String(PellezoServer.read(new GZIPInputStream(new ByteArrayInputStream(zipped))), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        double[] at = null;
        List<String> beacons = new ArrayList<String>();
        for (String part : text.split("&")) {
            String[] f = part.split("\\|", -1);
            if (part.startsWith("ll=") && f.length >= 4) {
                at = new double[]{Cards.parseLong(f[2]) / 1E6, Cards.parseLong(f[1]) / 1E6,
                        Math.max(1, Cards.parseLong(f[3])), "ll=g".equals(f[0]) ? 1 : 2};
            } else if (part.startsWith("cl=cdma") && f.length >= 6 && at == null && Cards.parseLong(f[5]) != 0) {
                at = new double[]{Cards.parseLong(f[5]) / 14400.0, Cards.parseLong(f[4]) / 14400.0, 1000, 2};
            } else if ((part.startsWith("wf=") || part.startsWith("cl=")) && f.length >= 2) {
                beacons.add(part.startsWith("wf=") ? "wf|" + f[0].substring(3) : part.substring(0, part.length()
                        - (part.endsWith("|") ? 1 : 0)));
            }
        }
        for (String beacon : beacons) {
            if (at != null) {
                mBeacons.put(beacon, new double[]{at[0], at[1]});
            } else if (mBeacons.containsKey(beacon)) {
                double[] known = mBeacons.get(beacon);
                at = new double[]{known[0], known[1], beacon.startsWith("wf|") ? 100 : 1000, 2};
            }
        }
        return at;
    }
}
