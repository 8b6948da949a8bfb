package com.pellezo.card.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.Resume;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.exception.JwHttpException;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.ContactForSend;
import com.pellezo.card.http.model.ContactMatchResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.PellezoResponseContacts;
import com.pellezo.card.http.model.PellezoResponseImportResult;
import com.pellezo.card.http.model.LicaiActivityResponse;
import com.pellezo.card.http.model.LicaiRecommendResponse;
import com.pellezo.card.http.model.NewsResponse;
import com.pellezo.card.http.model.RecommendCardResponse;
import com.pellezo.card.tool.BitmapUtils;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.RSATool;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.util.manager.LogManager;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.BitmapDealManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * All methods are static, and each call builds its own field list, so no request data is shared
 * between calls. The unqualified doPost, doGet, doPostBytes and doPostWithFakeToken calls resolve
 * to the superclass, because the file has no static imports.
 */
public class PellezoCardApi extends BasePellezoApi {

    /**
     * Passed to DebugLog by the retry loops in uploadFile, uploadFileWithFakeToken,
     * shareCardMessage and sendXmppMessage each time an attempt throws; uploadLocalFile logs under
     * its own tag instead.
     */
    public static final String TAG = "CardApi";

    /**
     * Counts attempts, not repeats: each loop starts retry at 0 and runs while retry <
     * MAX_RETRY_COUNT, so with 3 a request is sent at most three times, the first try plus two
     * repeats.
     */
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数

    /**
     * Copies eighteen Bundle strings into fields of the same names; only phoneHome passes through
     * a differently named local. A key missing from the Bundle makes getString return null, and
     * that null goes into its pair as the value instead of the pair being dropped. The pairs are
     * added in the order written here.
     */
    public static PellezoResponse combineCards(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String sourceCardIds = params.getString("sourceCardIds");
        String address = params.getString("address");
        String company = params.getString("company");
        String department = params.getString("department");
        String industry = params.getString("industry");
        String email = params.getString("email");
        String firstname = params.getString("firstName");
        String firstNameEn = params.getString("firstNameEn");
        String lastName = params.getString("lastName");
        String lastNameEn = params.getString("lastNameEn");
        String middleNameEn = params.getString("middleNameEn");
        String mobile = params.getString("mobile");
        String phoneCompany = params.getString("phoneCompany");
        String phoneFax = params.getString("phoneFax");
        String strPhoneNumber = params.getString("phoneHome");
        String picFront = params.getString("picFront");
        String picBehind = params.getString("picBehind");
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("sourceCardIds", sourceCardIds));
        list.add(new BasicNameValuePair("address", address));
        list.add(new BasicNameValuePair("company", company));
        list.add(new BasicNameValuePair("department", department));
        list.add(new BasicNameValuePair("industry", industry));
        list.add(new BasicNameValuePair("email", email));
        list.add(new BasicNameValuePair("firstName", firstname));
        list.add(new BasicNameValuePair("firstNameEn", firstNameEn));
        list.add(new BasicNameValuePair("lastName", lastName));
        list.add(new BasicNameValuePair("lastNameEn", lastNameEn));
        list.add(new BasicNameValuePair("middleNameEn", middleNameEn));
        list.add(new BasicNameValuePair("mobile", mobile));
        list.add(new BasicNameValuePair("phoneCompany", phoneCompany));
        list.add(new BasicNameValuePair("phoneFax", phoneFax));
        list.add(new BasicNameValuePair("phoneHome", strPhoneNumber));
        list.add(new BasicNameValuePair("picFront", picFront));
        list.add(new BasicNameValuePair("picBehind", picBehind));
        return doPost(UrlConstants.COMBINE_CARDS, list, PellezoResponse.class);
    }

    /**
     * Posts an empty, mutable ArrayList, so the request carries no fields of its own, only
     * whatever doPost adds.
     */
    public static PellezoResponse activeClient() throws IOException, JwHttpException {
        return doPost(UrlConstants.ACTIVE_CLIENT, new ArrayList<NameValuePair>(), PellezoResponse.class);
    }

    /**
     * Forwards type unchanged as the only field; the reply is parsed as a PellezoResponse, like
     * most calls here.
     */
    public static PellezoResponse getLogoImg(String type) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("type", type));
        return doPost(UrlConstants.LOAD_PIC, list, PellezoResponse.class);
    }

    /**
     * Reads the Bundle key username, not mobile, and passes it with the plain password to
     * login(String, String), which builds the digest; a missing key arrives there as null.
     */
    public static PellezoResponse login(Bundle params) throws IOException, JwHttpException {
        String mobile = params.getString("username"); // 用户名
        String password = params.getString("password"); // 密码
        return login(mobile, password);
    }

    /**
     * The plain password is never put in the request. The secret field is the MD5 of three strings
     * joined in this order: the mobile, the MD5 of the password, and Tool.getKey(). Changing the
     * order, the inner hash or the key changes the digest the server receives.
     */
    public static PellezoResponse login(String mobile, String password) throws IOException,
            JwHttpException {
        String secret = MD5Util.md5(mobile + MD5Util.md5(password) + Tool.getKey());
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("username", mobile));
        list.add(new BasicNameValuePair("secret", secret));
        return doPost(UrlConstants.REQUEST_NEW_LOGIN, list, PellezoResponse.class);
    }

    /**
     * Sends only the user id; the Bundle overload below reads the key userId and delegates here.
     */
    public static PellezoResponse logout(String userId) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.LOGOUT, list, PellezoResponse.class);
    }

    public static PellezoResponse logout(Bundle params) throws IOException, JwHttpException {
        String userid = params.getString("userId");
        return logout(userid);
    }

    /**
     * 回到画面
     */
    public static PellezoResponse backToFront(String userId, boolean auto) throws IOException,
            JwHttpException {
        // String.valueOf turns the auto flag into the text true or false; userId is sent as given.
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("auto", String.valueOf(auto)));
        return doPost(UrlConstants.BACK_TO_FRONT, list, PellezoResponse.class);
    }

    /**
     * 绑定用户名
     */
    public static PellezoResponse bindUsername(String userid, String oldusername,
            String newusername, String rCode, String code) throws IOException, JwHttpException {
        // Sends five fields although the list is created with capacity 3. ArrayList grows as
        // needed, so the 3 only sizes the first allocation. The rCode argument goes out under the
        // lowercase key rcode.
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("oldusername", oldusername));
        list.add(new BasicNameValuePair("newusername", newusername));
        list.add(new BasicNameValuePair("rcode", rCode));
        list.add(new BasicNameValuePair("code", code));
        return doPost(UrlConstants.BIND_USERNAME, list, PellezoResponse.class);
    }

    /**
     * 绑定微博
     */
    public static PellezoResponse bindSinaWeibo(String wbuserId, String userId, String wbName,
            String accessToken) throws IOException, JwHttpException {
        // wbuserId.toString() dereferences the id, so a null wbuserId throws NullPointerException
        // before any request is built. The other three values may be null and are placed in their
        // pairs as is.
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("wbUserId", wbuserId.toString()));
        list.add(new BasicNameValuePair("wbName", wbName));
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("accessToken", accessToken));
        return doPost(UrlConstants.BIND_WEIBO, list, PellezoResponse.class);
    }

    /**
     * 更改微博帐号
     */
    public static BaseResponse changeSinaWeibo(String wbuserId, String wbName, String userId,
            String accessToken) throws IOException, JwHttpException {
        // Carries the same kind of data as bindSinaWeibo but under the keys newWbUserId and
        // newWbName. The object returned is the PellezoResponse that doPost parses, typed as the
        // wider BaseResponse, so callers must cast it to reach PellezoResponse members.
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("newWbUserId", wbuserId));
        list.add(new BasicNameValuePair("newWbName", wbName));
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("accessToken", accessToken));
        return doPost(UrlConstants.CHANGE_SINAWB, list, PellezoResponse.class);
    }

    /**
     * 绑定用户名
     * 
     * @throws JwHttpException
     * @throws IOException
     */
    public static PellezoResponse bindUsername(Bundle params) throws IOException, JwHttpException {
        // Reads the five Bundle keys, rcode in lowercase among them, and delegates to the typed
        // bindUsername, which builds and posts its own field list.
        String userId = params.getString("userId");
        String oldusername = params.getString("oldusername");
        String newusername = params.getString("newusername");
        String rCode = params.getString("rcode");
        String code = params.getString("code");
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("oldusername", oldusername));
        list.add(new BasicNameValuePair("newusername", newusername));
        list.add(new BasicNameValuePair("rcode", rCode));
        list.add(new BasicNameValuePair("code", code));
        return bindUsername(userId, oldusername, newusername, rCode, code);
    }

    /**
     * 确认绑定用户名
     * 
     * @throws JwHttpException
     * @throws IOException
     */
    public static PellezoResponse confirmBindUserName(Bundle params) throws IOException,
            JwHttpException {
        // Reads userId, newusername and verifyCode and posts them under the same keys to
        // CONFIRM_BIND_USERNAME. Unlike bindUsername, it sends neither the old name nor the rcode
        // and code pair.
        String userId = params.getString("userId");
        String newusername = params.getString("newusername");
        String verfyCode = params.getString("verifyCode");
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("newusername", newusername));
        list.add(new BasicNameValuePair("verifyCode", verfyCode));
        return doPost(UrlConstants.CONFIRM_BIND_USERNAME, list, PellezoResponse.class);
    }

    /**
     * Sends the password as given, with no hashing here, plus a token field. The two-argument
     * overload below posts to the same URL and leaves the token field out entirely rather than
     * sending it empty.
     */
    public static PellezoResponse validatePassword(String userId, String password, String token)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("token", token));
        return doPost(UrlConstants.VALIDATE_PASSWORD, list, PellezoResponse.class);
    }

    /**
     * Omits the token pair altogether, so the server receives only userId and password.
     */
    public static PellezoResponse validatePassword(String userId, String password)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("password", password));
        return doPost(UrlConstants.VALIDATE_PASSWORD, list, PellezoResponse.class);
    }

    /**
     * count is a string and is forwarded without parsing, so the server receives exactly the text
     * the caller passed.
     */
    public static PellezoResponse getTextPush(String userid, String count) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("count", count));
        return doPost(UrlConstants.GET_TEXT_PUSH, list, PellezoResponse.class);
    }

    /**
     * The two keys are read in the reverse of the parameter order, which has no effect; the typed
     * overload receives them as userid, count.
     */
    public static PellezoResponse getTextPush(Bundle params) throws IOException, JwHttpException {
        String count = params.getString("count");
        String userid = params.getString("userId");
        return getTextPush(userid, count);
    }

    /**
     * All three values are Bundle strings sent under the same keys; a missing email key sends its
     * pair with a null value.
     */
    public static PellezoResponse exportCards(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String type = params.getString("type");
        String email = params.getString("email");
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("email", email));
        return doPost(UrlConstants.EXPORT_CARDS, list, PellezoResponse.class);
    }

    /**
     * The cardid parameter is sent under the key scardId. tcardIds is passed through as one
     * string, so any list of target ids must already be joined by the caller.
     */
    public static PellezoResponse shareCard(String userid, String cardid, String tcardIds)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("scardId", cardid));
        list.add(new BasicNameValuePair("tcardIds", tcardIds));
        return doPost(UrlConstants.SHARE_CARD, list, PellezoResponse.class);
    }

    /**
     * Reads the Bundle key scardId, which matches the field name rather than the parameter name
     * cardid.
     */
    public static PellezoResponse shareCard(Bundle params) throws IOException, JwHttpException {
        String userid = params.getString("userId");
        String cardid = params.getString("scardId");
        String tcardIds = params.getString("tcardIds");
        return shareCard(userid, cardid, tcardIds);
    }

    /**
     * 收录账户
     */
    public static PellezoResponse collectMy(String userId) throws IOException, JwHttpException {
        // Sends only the user id; the Bundle overload below reads the same key and delegates here.
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.COLLECT_MY, list, PellezoResponse.class);
    }

    public static PellezoResponse collectMy(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        return collectMy(userId);
    }

    /**
     * The request has six to eight fields depending on the optional values. For example, refer
     * equal to Refer.REFER_NEARBY with an empty reason sends userId, target, cardId, displayPhone,
     * displayMobile, refer and meters, which is seven fields.
     */
    public static PellezoResponse swapCard(String userId, String target, String cardId,
            boolean displayPhone, boolean displayMobile, String refer, String metres, String reason)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("target", target));
        // TextUtils.isEmpty treats null and the empty string alike, so both send -1 in place of a
        // card id.
        list.add(new BasicNameValuePair("cardId", TextUtils.isEmpty(cardId) ? "-1"
                : cardId));
        list.add(new BasicNameValuePair("displayPhone", String.valueOf(displayPhone)));
        list.add(new BasicNameValuePair("displayMobile", String.valueOf(displayMobile)));
        list.add(new BasicNameValuePair("refer", refer));
        // Checking isEmpty first means equals is never called on a null refer. The meters field is
        // added whenever refer matches, even if metres itself is null.
        if (!TextUtils.isEmpty(refer) && refer.equals(Refer.REFER_NEARBY)) {
            list.add(new BasicNameValuePair("meters", metres));
        }
        // An empty or null reason is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(reason)) {
            list.add(new BasicNameValuePair("reason", reason));
        }
        return doPost(UrlConstants.SWAP_CARD, list, PellezoResponse.class);
    }

    /**
     * getBoolean returns false for a missing flag key. The values are passed by position, so
     * swapping metres and reason in this call would send each under the other's key.
     */
    public static PellezoResponse swapCard(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String target = params.getString("target");
        String cardId = params.getString("cardId");
        boolean displayPhone = params.getBoolean("displayPhone");
        boolean displayMobile = params.getBoolean("displayMobile");
        String referString = params.getString("refer");
        String metres = params.getString("meters");
        String reason = params.getString("reason");
        return swapCard(userId, target, cardId, displayPhone, displayMobile, referString, metres,
                reason);
    }

    /**
     * 批量交换名片
     */
    public static PellezoResponse swapBatch(String userId, String targetIds) throws IOException,
            JwHttpException {
        // targetIds is sent as one pre-joined string, with no splitting or checking here.
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("targetIds", targetIds));
        return doPost(UrlConstants.SWAP_BATCH, list, PellezoResponse.class);
    }

    /**
     * Delegates to the typed swapBatch, which builds and posts its own request.
     */
    public static PellezoResponse swapBatch(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String targetIds = params.getString("targetIds");
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("targetIds", targetIds));
        return swapBatch(userId, targetIds);
    }

    /**
     * invite is read with getBoolean and defaults to false when absent; cardType is read as a
     * string.
     */
    public static PellezoResponse uploadCard(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String cardType = params.getString("cardType");
        boolean invite = params.getBoolean("invite");
        return uploadCard(userId, cardType, invite);
    }

    /**
     * Sends fields only, with no file, to UPLOAD_CARD. The upLoadCard overloads further down
     * attach an image file and post to UPLOAD_CARD_V3.
     */
    public static PellezoResponse uploadCard(String userId, String cardType, boolean invite)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("cardType", cardType));
        list.add(new BasicNameValuePair("invite", String.valueOf(invite)));
        return doPost(UrlConstants.UPLOAD_CARD, list, PellezoResponse.class);
    }

    /**
     * Arrays.toString formats the ids with brackets and comma-space separators, so an array
     * holding a and b is sent as [a, b], and a null array is sent as the text null.
     */
    public static PellezoResponse queryCard(String userId, String[] verifyId) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("verifyId", Arrays.toString(verifyId)));
        return doPost(UrlConstants.QUERY_CARD, list, PellezoResponse.class);
    }

    /**
     * Sends the user id and the card id as two plain fields.
     */
    public static PellezoResponse getCard(String userId, String cardId) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("cardId", cardId));
        return doPost(UrlConstants.GET_CARD, list, PellezoResponse.class);
    }

    /**
     * Sends the old name along with the new name and the group id.
     */
    public static PellezoResponse modifyGroup(String userId, String groupId, String oldName,
            String newName) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("groupId", groupId));
        list.add(new BasicNameValuePair("oldName", oldName));
        list.add(new BasicNameValuePair("newName", newName));
        return doPost(UrlConstants.MODIFY_GROUP_NAME, list, PellezoResponse.class);
    }

    /**
     * Reads the four keys and passes them by position; oldName and newName are both strings, so
     * swapping them here would still compile.
     */
    public static PellezoResponse modifyGroup(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String groupId = params.getString("groupId");
        String oldName = params.getString("oldName");
        String newName = params.getString("newName");
        return modifyGroup(userId, groupId, oldName, newName);
    }

    /**
     * Sends only the user id to ALIKE_MY_CARD.
     */
    public static PellezoResponse alikeMyCard(String userId) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.ALIKE_MY_CARD, list, PellezoResponse.class);
    }

    public static PellezoResponse alikeMyCard(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        return alikeMyCard(userId);
    }

    /**
     * Longitude and latitude are strings and are sent without parsing or range checks. The reply
     * is parsed as PellezoResponseContacts rather than PellezoResponse.
     */
    public static PellezoResponseContacts lbsNear(String userId, String lon, String lat)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("lon", lon));
        list.add(new BasicNameValuePair("lat", lat));
        return doPost(UrlConstants.LBS_NEAR, list, PellezoResponseContacts.class);
    }

    public static PellezoResponseContacts lbsNear(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String lon = params.getString("lon");
        String lat = params.getString("lat");
        return lbsNear(userId, lon, lat);
    }

    /**
     * Sends the same fields as lbsNear plus page as decimal text, posted to LBS_NEAR_PAGE.
     */
    public static PellezoResponseContacts nearPager(String userId, String lon, String lat, int page)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("lon", lon));
        list.add(new BasicNameValuePair("lat", lat));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        return doPost(UrlConstants.LBS_NEAR_PAGE, list, PellezoResponseContacts.class);
    }

    /**
     * getInt returns 0 for a missing key, so a Bundle without page requests page 0.
     */
    public static PellezoResponseContacts nearPager(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String lon = params.getString("lon");
        String lat = params.getString("lat");
        int page = params.getInt("page");
        return nearPager(userId, lon, lat, page);
    }

    /**
     * show is sent as the text true or false.
     */
    public static PellezoResponse hide(String userId, boolean show) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("show", String.valueOf(show)));
        return doPost(UrlConstants.HIDE, list, PellezoResponse.class);
    }

    /**
     * The Bundle holds show as a string, not a boolean. Boolean.parseBoolean returns true only for
     * true in any letter case, so null, an empty string or yes all become false.
     */
    public static PellezoResponse hide(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        boolean show = Boolean.parseBoolean(params.getString("show"));
        return hide(userId, show);
    }

    /**
     * Sends the same three fields as lbsNear to LBS_SHAKE and parses the reply as
     * PellezoResponseContacts.
     */
    public static PellezoResponseContacts lbsShake(String userId, String lon, String lat)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("lon", lon));
        list.add(new BasicNameValuePair("lat", lat));
        return doPost(UrlConstants.LBS_SHAKE, list, PellezoResponseContacts.class);
    }

    public static PellezoResponseContacts lbsShake(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String lon = params.getString("lon");
        String lat = params.getString("lat");
        return lbsShake(userId, lon, lat);
    }

    /**
     * Unlike nearPager, sends an id field instead of coordinates, along with the page number as
     * text.
     */
    public static PellezoResponseContacts shakePager(String userId, String id, int page)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("id", id));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        return doPost(UrlConstants.LBS_SHAKE_PAGE, list, PellezoResponseContacts.class);
    }

    /**
     * The Bundle form is named shakePage and the typed form shakePager; a missing page key gives
     * 0.
     */
    public static PellezoResponseContacts shakePage(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String id = params.getString("id");
        int page = params.getInt("page");
        return shakePager(userId, id, page);
    }

    /**
     * Sends the mobile number as given, with no normalisation here.
     */
    public static PellezoResponse searchByMobile(String userId, String mobile) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("mobile", mobile));
        return doPost(UrlConstants.SEARCH_BY_MOBILE, list, PellezoResponse.class);
    }

    /**
     * Delegates to the typed searchByMobile, which builds its own request.
     */
    public static PellezoResponse searchByMobile(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String mobile = params.getString("mobile");
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("mobile", mobile));
        return searchByMobile(userId, mobile);
    }

    /**
     * Sends only the user id to LBS_ERASE but parses the reply as PellezoResponseContacts.
     */
    public static PellezoResponseContacts erasePosition(String userId) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.LBS_ERASE, list, PellezoResponseContacts.class);
    }

    public static PellezoResponseContacts erasePosition(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        return erasePosition(userId);
    }

    /**
     * Reads the Bundle key signature and delegates to the typed overload.
     */
    public static PellezoResponse uploadSignature(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String sign = params.getString("signature");
        return uploadSignature(userId, sign);
    }

    /**
     * Sends the signature text in the signature field beside the user id.
     */
    public static PellezoResponse uploadSignature(String userId, String sign) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("signature", sign));
        return doPost(UrlConstants.UPLOAD_SIGN, list, PellezoResponse.class);
    }

    /**
     * Reads userId and data from the Bundle and delegates.
     */
    public static PellezoResponse updateNotify(Bundle params) throws IOException, JwHttpException {
        String userId = params.getString("userId");
        String data = params.getString("data");
        return updateNotify(userId, data);
    }

    /**
     * data is a single string forwarded untouched; any structure inside it is up to the caller.
     */
    public static PellezoResponse updateNotify(String userId, String data) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("data", data));
        return doPost(UrlConstants.UPDATE_NOTIFY, list, PellezoResponse.class);
    }

    /**
     * The contact id is sent under the key contextId.
     */
    public static PellezoResponse inviteContactBySMS(String userId, String contextId)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("contextId", contextId));
        return doPost(UrlConstants.CONTACT_INVITE, list, PellezoResponse.class);
    }

    /**
     * Reads the Bundle key contextId, which matches the field name, and delegates.
     */
    public static PellezoResponse inviteContactBySMS(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String contextId = params.getString("contextId");
        return inviteContactBySMS(userId, contextId);
    }

    /**
     * Reads the Bundle key cardId into a local named cardIds and passes it on as one string.
     */
    public static PellezoResponse inviteCardBySMS(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String cardIds = params.getString("cardId");
        return inviteCardBySMS(userId, cardIds);
    }

    /**
     * Sends the card id string under cardId to CARD_INVITE.
     */
    public static PellezoResponse inviteCardBySMS(String userId, String cardId) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("cardId", cardId));
        return doPost(UrlConstants.CARD_INVITE, list, PellezoResponse.class);
    }

    /**
     * The contact data is raw bytes sent through doPostBytes as a part named data, while userId
     * and auto travel as ordinary fields. The value 45000 is passed on to doPostBytes as its last
     * argument.
     */
    public static PellezoResponse uploadContacts(String userId, byte[] data, boolean auto)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("auto", String.valueOf(auto)));
        return doPostBytes(UrlConstants.UPLOAD_CONTACTS, list, "data", data,
                PellezoResponse.class, 45000);
    }

    public static PellezoResponse uploadContacts(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String data = params.getString("data");
        int init = params.getInt("init");
        boolean isTrial = params.getBoolean("trial");
        return matchContacts(userId, (init == 1), isTrial, data);
    }

    /**
     * init is sent as 1 or 0, while trial uses the text true or false. Here data is an ordinary
     * string field, unlike in the byte[] overload below.
     */
    public static PellezoResponse matchContacts(String userId, boolean init, boolean isTrial,
            String data) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("data", data));
        list.add(new BasicNameValuePair("init", init ? "1" : "0"));
        list.add(new BasicNameValuePair("trial", String.valueOf(isTrial)));
        return doPost(UrlConstants.MATCH_CONTACTS, list, PellezoResponse.class, 45000);
    }

    /**
     * Uses the same flags as the string overload, but data goes as a byte part through doPostBytes
     * and the reply is parsed as ContactMatchResponse.
     */
    public static ContactMatchResponse matchContacts(String userId, boolean init, boolean isTrial,
            byte[] data) throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("init", init ? "1" : "0"));
        list.add(new BasicNameValuePair("trial", String.valueOf(isTrial)));
        return doPostBytes(UrlConstants.MATCH_CONTACTS, list, "data", data,
                ContactMatchResponse.class, 45000);
    }

    /**
     * The Bundle stores init as an int, and only 1 counts as true: init 1 sends 1, while 0, 2 or a
     * missing key (read as 0) all send 0.
     */
    public static PellezoResponse matchContacts(Bundle params) throws IOException,
            JwHttpException {
        String userId = params.getString("userId");
        String data = params.getString("data");
        int init = params.getInt("init");
        boolean isTrial = params.getBoolean("trial");
        return matchContacts(userId, (init == 1), isTrial, data);
    }

    /**
     * Joins the ids through StringUtils.concatWith with a comma separator and sends the result
     * under the key contextids.
     */
    public static PellezoResponse deleteConatcs(String userId, String[] ids) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("contextids", StringUtils.concatWith(",", ids)));
        return doPost(UrlConstants.DELETE_CONTACTS, list, PellezoResponse.class);
    }

    /**
     * userId is the only ordinary field; the batch itself goes as a byte part named data. The last
     * argument passed is 180000, where the contact uploads pass 45000.
     */
    public static PellezoResponseImportResult editNewCardBatch(String userId, byte[] bytes)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPostBytes(UrlConstants.EDIT_NEW_CARD_BATCH, list, "data", bytes,
                PellezoResponseImportResult.class, 180000);
    }

    /**
     * Concatenating with an empty string gives the same decimal text as String.valueOf; for
     * example, a sequence of 42 is sent as 42.
     */
    public static PellezoResponse obtainOfflineMessage(String userid, int sequence, int count)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("seq", "" + sequence));
        list.add(new BasicNameValuePair("count", "" + count));
        return doPost(UrlConstants.LETTER_LIST, list, PellezoResponse.class);
    }

    /**
     * Makes a single attempt, posting the file to CHAT_AUDIO_UPLOAD. It does not use the retrying
     * private uploadFile, which takes a URL and a field list instead.
     */
    public static PellezoResponse uploadFile(String userid, File file) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        return doPost(UrlConstants.CHAT_AUDIO_UPLOAD, list, PellezoResponse.class, file);
    }

    /**
     * Turns the reply into a bare URL. A status other than the text 0 raises a JwHttpException
     * with a fixed message; on status 0 the reply's URL is returned.
     */
    public static String uploadLocalFile(String userid, File file) throws IOException,
            JwHttpException {
        DebugLog.logd("XMPP", "uploadLocalFile");
        PellezoResponse response = uploadFile(userid, file);
        if (!"0".equals(response.getStatus())) {
            throw new JwHttpException("response error");
        }
        return response.getUrl();
    }

    /**
     * Supplies false for isEmail and null for image; the next overload then supplies an empty
     * groupId.
     */
    public static PellezoResponse upLoadCard(String userId, String cardType, String cardId,
            File file, String source, String side, boolean iswebp) throws IOException,
            JwHttpException {
        return upLoadCard(userId, cardType, cardId, file, source, side, iswebp, false, null);
    }

    /**
     * Passes an empty groupId, so the groupId field is still present in the request, only blank.
     */
    public static PellezoResponse upLoadCard(String userId, String cardType, String cardId,
            File file, String source, String side, boolean iswebp, boolean isEmail, Image image)
            throws IOException, JwHttpException {
        return upLoadCard(userId, cardType, cardId, file, source, side, iswebp, isEmail, "", image);
    }

    /**
     * Main card-image upload: the file is attached and three fields are conditional. cardId is
     * sent only when non-empty, isSignature true only when an image is given and
     * UserSharePreferences.isEmail accepts its image id, and ft only when the stored preference
     * isYNote is true (false when unset).
     */
    public static PellezoResponse upLoadCard(String userId, String cardType, String cardId,
            File file, String source, String side, boolean iswebp, boolean isEmail,
            String groupId, Image image) throws IOException, JwHttpException {
        // Logs the image's content values before the request, or just the prefix when image is
        // null, so this entry pairs with the reply logged after the post.
        LogManager.addLog("开始上传云端识别名片:"
                + (image == null ? "" : image.getConentValues().toString()));
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        if (!TextUtils.isEmpty(cardId)) {
            list.add(new BasicNameValuePair("cardId", cardId));
        }
        list.add(new BasicNameValuePair("cardType", cardType));
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("source", source));
        list.add(new BasicNameValuePair("side", side));
        list.add(new BasicNameValuePair("iswebp", String.valueOf(iswebp)));
        list.add(new BasicNameValuePair("groupId", groupId));
        // The null check comes first, so getImageID is never called on a null image.
        if (image != null && UserSharePreferences.isEmail(image.getImageID())) {
            list.add(new BasicNameValuePair("isSignature", "true"));
        }
        if (PreferenceWrapper.get("isYNote", false)) {
            list.add(new BasicNameValuePair("ft", "youdao"));
        }
        // If doPost throws, the second log entry is skipped and the exception reaches the caller.
        PellezoResponse pellezoResponse = doPost(UrlConstants.UPLOAD_CARD_V3, list,
                PellezoResponse.class, file);
        LogManager.addLog("开始上传云端识别名片的服务器反馈数据: = " + pellezoResponse.getJson());
        return pellezoResponse;
    }

    /**
     * Shortest form: iswebp is false here, and the chain above then fills in false for isEmail,
     * null for image and an empty groupId.
     */
    public static PellezoResponse upLoadCard(String userId, String cardType, String cardId,
            File file, String source, String side) throws IOException, JwHttpException {
        return upLoadCard(userId, cardType, cardId, file, source, side, false);
    }

    /**
     * Posts the file to UPLOAD_REVERSE_CARD_V3 with userId, cardType and, when non-empty, cardId.
     * None of upLoadCard's source, side, iswebp, groupId or preference-driven fields are sent.
     */
    public static PellezoResponse upLoadReverseCard(String userId, String cardType, String cardId,
            File file) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("cardType", cardType));
        if (!TextUtils.isEmpty(cardId)) {
            list.add(new BasicNameValuePair("cardId", cardId));
        }
        return doPost(UrlConstants.UPLOAD_REVERSE_CARD_V3, list, PellezoResponse.class, file);
    }

    /**
     * Sends the user id and the sequence as text to MESSAGE_MARK_AS_READ_SINGLE.
     */
    public static PellezoResponse markAsReadSingle(String userid, int sequence) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("seq", "" + sequence));
        return doPost(UrlConstants.MESSAGE_MARK_AS_READ_SINGLE, list, PellezoResponse.class);
    }

    /**
     * Uses the same two fields as markAsReadSingle and differs only in the URL; String.valueOf and
     * empty-string concatenation produce the same text for an int.
     */
    public static PellezoResponse markAsReadAll(String userid, int sequence) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("seq", String.valueOf(sequence)));
        return doPost(UrlConstants.MESSAGE_MARK_AS_READ_ALL, list, PellezoResponse.class);
    }

    /**
     * Declared static synchronized, so calls to this method run one at a time on the class lock.
     * When the source exists, a copy is first produced by BitmapUtils.getImage with 2000 and
     * written out by BitmapUtils.saveBitmap. That copy is uploaded if the file exists; otherwise
     * the original is uploaded. The method returns the URL from a reply whose status is 0.
     */
    public synchronized static String uploadChatImage(String userid, File image) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        File imFile = null;
        if (image != null && image.exists()) {
            imFile = BitmapUtils.saveBitmap(BitmapUtils.getImage(image.getPath(), 2000));
        }
        String uploadUrl = UrlConstants.CHAT_IMAGE_UPLOAD;
        boolean preProduction = false;
        // The configured server and the chat upload URL are both checked against fixed prefixes.
        // When both match, the upload goes to a fixed alternative URL, a fixed userId replaces the
        // caller's, and the request uses doPostWithFakeToken instead of doPost.
        if (SysConstants.SERVER.startsWith("http://mobilepre.example/")
                && uploadUrl.startsWith("http://upload.example/")) { // preProduction
            uploadUrl = "http://upload.example/sixin/image";
            preProduction = true;
            list.add(new BasicNameValuePair("userId", "294446"));
        } else { // Production
            list.add(new BasicNameValuePair("userId", userid));
        }
        // There are four paths, copy or original file crossed with the two upload helpers. Each
        // helper tries up to MAX_RETRY_COUNT times and returns null if every attempt throws.
        PellezoResponse response;
        if (imFile != null && imFile.exists()) {
            if (preProduction) {
                response = uploadFileWithFakeToken(uploadUrl, list, imFile);
            } else {
                response = uploadFile(uploadUrl, list, imFile);
            }
        } else {
            if (preProduction) {
                response = uploadFileWithFakeToken(uploadUrl, list, image);
            } else {
                response = uploadFile(uploadUrl, list, image);
            }
        }
        // A null reply, meaning every attempt threw, and any status other than 0 both become a
        // JwHttpException. The message includes the server message when a reply exists; when all
        // attempts failed it reads response error:null.
        if (response == null || !"0".equals(response.getStatus())) {
            throw new JwHttpException("response error:"
                    + (response == null ? null : response.getMessage()));
        }
        // Runs whenever saveBitmap produced a non-null file, and keys that path by the URL the
        // server returned.
        if (imFile != null) {
            BitmapDealManager.saveImageToFileCacheAndDeleteFromFile(imFile.getAbsolutePath(),
                    response.getUrl()); // 把上传的照片保存到缓存
        }
        return response.getUrl();
    }

    /**
     * Goes through the retrying private uploadFile, so after three failed attempts it returns null
     * instead of throwing, and a reply with an error status is returned as is.
     */
    public static PellezoResponse uploadChatAudio(String userid, File audio) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        return uploadFile(UrlConstants.CHAT_AUDIO_UPLOAD, list, audio);
    }

    /**
     * Tries the post up to MAX_RETRY_COUNT times, adding ?ts= and the current time in milliseconds
     * to the URL on each attempt. Every Exception is caught and logged, so IOException and
     * JwHttpException never leave this method despite its throws clause; after three failures it
     * returns null. For example, if attempts 0 and 1 throw and attempt 2 succeeds, the log shows
     * retry counts 0 and 1 and the third reply is returned.
     */
    private static PellezoResponse uploadFile(String url, List<NameValuePair> list, File file)
            throws IOException, JwHttpException {
        PellezoResponse response = null;
        int retry = 0;
        while (retry < MAX_RETRY_COUNT) {
            try {
                response = doPost(url + "?ts=" + System.currentTimeMillis(), list,
                        PellezoResponse.class, file);
                // Leaves the loop on the first attempt that returns, even if its status reports an
                // error; callers check the status.
                break;
            } catch (Exception e) {
                DebugLog.logd(TAG, "upload file error", e);
                DebugLog.logd(TAG, "retry count:" + retry);
                retry++;
            }
        }
        return response;
    }

    /**
     * Runs the same retry loop as uploadFile, but each attempt goes through doPostWithFakeToken.
     * The method is private, and its one caller is the matching-prefix branch of uploadChatImage.
     */
    private static PellezoResponse uploadFileWithFakeToken(String url, List<NameValuePair> list,
            File file) throws IOException, JwHttpException {
        PellezoResponse response = null;
        int retry = 0;
        while (retry < MAX_RETRY_COUNT) {
            try {
                response = doPostWithFakeToken(url + "?ts=" + System.currentTimeMillis(), list,
                        PellezoResponse.class, file);
                break;
            } catch (Exception e) {
                DebugLog.logd(TAG, "upload file error", e);
                DebugLog.logd(TAG, "retry count:" + retry);
                retry++;
            }
        }
        return response;
    }

    /**
     * Adds the fixed field shareFrom, set to frletter, to the share fields. The post is tried up
     * to MAX_RETRY_COUNT times with no timestamp on the URL. The first reply that does not throw
     * is returned whatever its status, and three throwing attempts give null, so callers must
     * check for null.
     */
    public static PellezoResponse shareCardMessage(String userid, String cardid, String targetIds)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(4);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("scardId", cardid));
        list.add(new BasicNameValuePair("targetIds", targetIds));
        list.add(new BasicNameValuePair("shareFrom", "frletter"));
        int retry = 0;
        while (retry < MAX_RETRY_COUNT) {
            try {
                return doPost(UrlConstants.SHARE_CARD_MESSAGE, list, PellezoResponse.class);
            } catch (Exception e) {
                DebugLog.logd(TAG, "shareCardMessage", e);
                DebugLog.logd(TAG, "retry count:" + retry);
                retry++;
            }
        }
        return null;
    }

    /**
     * Reports the outcome as an int instead of throwing: 0 for status 0, 1 for status 101, and -1
     * both for any other status and when all three attempts throw. An unexpected status ends the
     * loop at once without retrying; for example, if attempt 0 throws and attempt 1 returns status
     * 5, the result is -1 after two requests.
     */
    public static int sendXmppMessage(String userid, String to, String type, String body,
            String duration) {
        List<NameValuePair> list = new ArrayList<NameValuePair>(4);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("to", to));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("body", body));
        list.add(new BasicNameValuePair("duration", duration));
        int retry = 0;
        int res = -1;
        while (retry < MAX_RETRY_COUNT) {
            try {
                PellezoResponse response = doPost(UrlConstants.CHAT_SEND_MESSAGE, list,
                        PellezoResponse.class);
                if (response != null && "0".equals(response.getStatus())) {
                    res = 0;
                } else if (response != null
                        && "101".equals(response.getStatus())) {
                    res = 1;
                }
                break;
            } catch (Exception e) {
                DebugLog.logd(TAG, "sendXmppMessage error", e);
                DebugLog.logd(TAG, "retry count:" + retry);
                retry++;
            }
        }
        return res;
    }

    /**
     * Sends only the user id to GET_GROUPS.
     */
    public static PellezoResponse obtainGroup(String userid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("userId", userid));
        return doPost(UrlConstants.GET_GROUPS, list, PellezoResponse.class);
    }

    /**
     * The contact entry is read with getSerializable and cast to List<ContactForSend> without
     * checking its elements, so a non-List value fails at the cast, while wrong element types
     * surface only when the elements are used. targetid is passed as null, which the typed method
     * sends as an empty string, and a missing audioTime reads as 0.
     */
    public static PellezoResponse sendGreet(Bundle bundle) throws IOException, JwHttpException {
        String userId = bundle.getString("userId");
        String template = bundle.getString("template");
        String text = bundle.getString("text");
        String voicePath = bundle.getString("voicePath");
        int audioTime = bundle.getInt("audioTime");
        String cardIds = bundle.getString("cardIds");
        List<ContactForSend> contactList = (List<ContactForSend>) bundle
                .getSerializable("contact");
        return sendGreet(userId, template, text, voicePath, audioTime, cardIds, contactList, null);
    }

    /**
     * Gson turns contactList into a JSON array sent as one field, or an empty string when the list
     * is null; targetId also becomes empty when null. The voice file is attached only when
     * voicePath is non-null and the file exists, so a path to a missing file falls back to a
     * fields-only post to the same GREET_SEND URL.
     */
    public static PellezoResponse sendGreet(String userid, String templateid, String text,
            String voicePath, int audioTime, String cardIds, List<ContactForSend> contactList,
            String targetid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(6);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("template", templateid));
        list.add(new BasicNameValuePair("text", text));
        list.add(new BasicNameValuePair("audioTime", String.valueOf(audioTime)));
        list.add(new BasicNameValuePair("cardIds", cardIds));
        list.add(new BasicNameValuePair("contact", contactList == null ? "" : new Gson()
                .toJson(contactList)));
        list.add(new BasicNameValuePair("targetId", targetid == null ? "" : targetid));
        File file = null;
        if (voicePath != null) {
            file = new File(voicePath);
        }
        if (file != null && file.exists()) {
            return doPost(UrlConstants.GREET_SEND, list, PellezoResponse.class, file);
        } else {
            return doPost(UrlConstants.GREET_SEND, list, PellezoResponse.class);
        }
    }

    /**
     * Encodes contacts the same way as sendGreet but sends no template, audio or target, and never
     * attaches a file.
     */
    public static PellezoResponse sendGroupMessage(String userid, String text, String cardIds,
            List<ContactForSend> contactList) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(6);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("text", text));
        list.add(new BasicNameValuePair("cardIds", cardIds));
        list.add(new BasicNameValuePair("contact", contactList == null ? "" : new Gson()
                .toJson(contactList)));
        return doPost(UrlConstants.GROUP_MESSAGE, list, PellezoResponse.class);
    }

    /**
     * Handles audio like sendGreet but posts to GREET_REPLY_SEND. Unlike sendGreet, it sends
     * targetId as given, even when null.
     */
    public static PellezoResponse sendGreetReply(String userid, String templateid, String text,
            String voicePath, int audioTime, String targetid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(4);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("template", templateid));
        list.add(new BasicNameValuePair("text", text));
        list.add(new BasicNameValuePair("audioTime", String.valueOf(audioTime)));
        list.add(new BasicNameValuePair("targetId", targetid));
        File file = null;
        if (voicePath != null) {
            file = new File(voicePath);
        }
        if (file != null && file.exists()) {
            return doPost(UrlConstants.GREET_REPLY_SEND, list, PellezoResponse.class, file);
        } else {
            return doPost(UrlConstants.GREET_REPLY_SEND, list, PellezoResponse.class);
        }
    }

    /**
     * Sends the user id and the single message sequence as text to CHAT_DELETE_MESSAGE.
     */
    public static PellezoResponse deleteChatMessage(String userid, int sequence)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("seq", "" + sequence));
        return doPost(UrlConstants.CHAT_DELETE_MESSAGE, list, PellezoResponse.class);
    }

    /**
     * The target id is sent under the key sender, with the sequence as text.
     */
    public static PellezoResponse deleteChatMessageBatch(String userid, String targetid,
            int sequence) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("sender", targetid));
        list.add(new BasicNameValuePair("seq", String.valueOf(sequence)));
        return doPost(UrlConstants.CHAT_DELETE_MESSAGE_BATCH, list, PellezoResponse.class);
    }

    /**
     * Sends the user id and the sequence to CHAT_OBTAIN_UPDATE_MESSAGE.
     */
    public static PellezoResponse obtainUpdatedMessage(String userid, int sequence)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("seq", "" + sequence));
        return doPost(UrlConstants.CHAT_OBTAIN_UPDATE_MESSAGE, list, PellezoResponse.class);
    }

    /**
     * Sends only the user id. The reply is parsed as PellezoResponse and returned through the
     * wider BaseResponse type.
     */
    public static BaseResponse loadRegards(String userid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("userId", userid));
        return doPost(UrlConstants.LOAD_REGARDS, list, PellezoResponse.class);
    }

    /**
     * A null item leaves the list empty, and the request is still posted with no fields.
     * String.valueOf turns each year and month getter result into text, and the other values are
     * sent as the getters return them.
     */
    public static BaseResponse addWorkInfo(Resume item) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>(30);
        if (item != null) {
            list.add(new BasicNameValuePair("userId", item.getUserId()));
            list.add(new BasicNameValuePair("beginYear", String.valueOf(item
                    .getBeginYear())));
            list.add(new BasicNameValuePair("beginMonth", String.valueOf(item
                    .getBeginMonth())));
            list.add(new BasicNameValuePair("endYear", String.valueOf(item.getEndYear())));
            list.add(new BasicNameValuePair("endMonth", String
                    .valueOf(item.getEndMonth())));
            list.add(new BasicNameValuePair("type", item.getType()));
            list.add(new BasicNameValuePair("company", item.getCompany()));
            list.add(new BasicNameValuePair("title", item.getTitle()));
            list.add(new BasicNameValuePair("department", item.getDepartment()));
        }
        return doPost(UrlConstants.ADD_WORKINFO, list, PellezoResponse.class);
    }

    /**
     * Sends the user id and the work id to DEL_WORKINFO.
     */
    public static BaseResponse delWorkInfo(String userId, String workId) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("workId", workId));
        return doPost(UrlConstants.DEL_WORKINFO, list, PellezoResponse.class);
    }

    /**
     * Sends the same fields as addWorkInfo plus workId, taken from getResumeId. A null item still
     * posts an empty list to UPDATE_WORKINFO.
     */
    public static BaseResponse updateWorkInfo(Resume item) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<>();
        if (item != null) {
            list.add(new BasicNameValuePair("userId", item.getUserId()));
            list.add(new BasicNameValuePair("workId", item.getResumeId()));
            list.add(new BasicNameValuePair("beginYear", String.valueOf(item
                    .getBeginYear())));
            list.add(new BasicNameValuePair("beginMonth", String.valueOf(item
                    .getBeginMonth())));
            list.add(new BasicNameValuePair("endYear", String.valueOf(item.getEndYear())));
            list.add(new BasicNameValuePair("endMonth", String
                    .valueOf(item.getEndMonth())));
            list.add(new BasicNameValuePair("type", item.getType()));
            list.add(new BasicNameValuePair("company", item.getCompany()));
            list.add(new BasicNameValuePair("title", item.getTitle()));
            list.add(new BasicNameValuePair("department", item.getDepartment()));
        }
        return doPost(UrlConstants.UPDATE_WORKINFO, list, PellezoResponse.class);
    }

    /**
     * Sends only the user id to UNBIND_WEIBO.
     */
    public static BaseResponse unbindWeibo(String userID) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<>(1);
        list.add(new BasicNameValuePair("userId", userID));
        return doPost(UrlConstants.UNBIND_WEIBO, list, PellezoResponse.class);
    }

    /**
     * Calls a different doPost overload that takes 0 in place of a response class and returns a
     * JSONObject, and so declares Exception instead of the IOException and JwHttpException pair.
     * cardids is one pre-joined string.
     */
    public static JSONObject getCreateTime(String userid, String cardids) throws Exception {
        List<NameValuePair> list = new ArrayList<>(1);
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("cardIds", cardids));
        return doPost(UrlConstants.GET_CREATE_TIME, list, 0);
    }

    /**
     * Sends only the user id to THIRD_INFO_WEIBO.
     */
    public static BaseResponse getThirdInfo(String userid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        return doPost(UrlConstants.THIRD_INFO_WEIBO, list, PellezoResponse.class);
    }

    /**
     * Sends the user id and target id to CARD_STATUS.
     */
    public static PellezoResponse getCardStatus(String userID, String targetID) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userID));
        list.add(new BasicNameValuePair("targetId", targetID));
        return doPost(UrlConstants.CARD_STATUS, list, PellezoResponse.class);
    }

    /**
     * Sends the user name with the rcode and code pair; no password is sent in this call.
     */
    public static PellezoResponse getFindPassword(String userName, String rcode, String code)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("rcode", rcode));
        list.add(new BasicNameValuePair("code", code));
        return doPost(UrlConstants.FIND_PASSWORD_NEW, list, PellezoResponse.class);
    }

    /**
     * Posts to REQUEST_VERIFY with the same keys as registerCheckCode further down.
     */
    public static BaseResponse sendVerifyCode(String userName, String verifyCode)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("verifyCode", verifyCode));
        return doPost(UrlConstants.REQUEST_VERIFY, list, PellezoResponse.class);
    }

    /**
     * Sends only the rcode; the reply is parsed as PellezoResponse.
     */
    public static BaseResponse getrCodeImage(String rCode) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("rcode", rCode));
        return doPost(UrlConstants.REQUEST_IMAGE_CODE, list, PellezoResponse.class);
    }

    /**
     * This one-argument form posts only the user name to GETPASSWORD_RESETPASSWORD; the
     * five-argument form below posts to GETPASSWORD_RESETPASSWORD_NEW.
     */
    public static BaseResponse resetPassword(String userName) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        return doPost(UrlConstants.GETPASSWORD_RESETPASSWORD, list, PellezoResponse.class);
    }

    /**
     * Both password values are sent as given, passwordConfirm under repeatPassword, so any check
     * that they match is done outside this method.
     */
    public static BaseResponse resetPassword(String userName, String verifyCode, String password,
            String passwordConfirm, String rcode) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("verifyCode", verifyCode));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("repeatPassword", passwordConfirm));
        list.add(new BasicNameValuePair("rcode", rcode));
        return doPost(UrlConstants.GETPASSWORD_RESETPASSWORD_NEW, list, PellezoResponse.class);
    }

    /**
     * Unlike login, this method does not compute the secret; it forwards whatever the caller
     * supplies.
     */
    public static BaseResponse register4phoneNumber(String userName, String secret, String rcode,
            String code) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("secret", secret));
        list.add(new BasicNameValuePair("rcode", rcode));
        list.add(new BasicNameValuePair("code", code));
        return doPost(UrlConstants.PHONENUMBER_REGISTER, list, PellezoResponse.class);
    }

    /**
     * Sends the same fields to the same URL as sendVerifyCode.
     */
    public static BaseResponse registerCheckCode(String userName, String verifyCode)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("verifyCode", verifyCode));
        return doPost(UrlConstants.REQUEST_VERIFY, list, PellezoResponse.class);
    }

    /**
     * The tristUerId parameter is sent under the key trialUserId.
     */
    public static BaseResponse setPassword(String userName, String verifyCode, String password,
            String passwordConfirm, String tristUerId) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("verifyCode", verifyCode));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("repeatPassword", passwordConfirm));
        list.add(new BasicNameValuePair("trialUserId", tristUerId));
        return doPost(UrlConstants.REQUEST_CONFIRM, list, PellezoResponse.class);
    }

    /**
     * Forwards the secret as supplied, with the wbUserId, access token and rcode and code pair, to
     * REQUEST_WB_REGISTER.
     */
    public static BaseResponse weiboBindEmail(String userName, String weiboUserId, String secret,
            String accesstoken, String rcode, String code) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("wbUserId", weiboUserId));
        list.add(new BasicNameValuePair("secret", secret));
        list.add(new BasicNameValuePair("accessToken", accesstoken));
        list.add(new BasicNameValuePair("rcode", rcode));
        list.add(new BasicNameValuePair("code", code));
        return doPost(UrlConstants.REQUEST_WB_REGISTER, list, PellezoResponse.class);
    }

    /**
     * Sends weiboName as wbName and weiboUserId as wbUserId, with the verify code and access
     * token.
     */
    public static BaseResponse weiboConfirm(String userName, String weiboName, String weiboUserId,
            String accesstoken, String verifyCode) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("wbName", weiboName));
        list.add(new BasicNameValuePair("wbUserId", weiboUserId));
        list.add(new BasicNameValuePair("verifyCode", verifyCode));
        list.add(new BasicNameValuePair("accessToken", accesstoken));
        return doPost(UrlConstants.REQUEST_WB_CONFIRM, list, PellezoResponse.class);
    }

    /**
     * Sends the token with both password fields and, unlike changePassword, no old password.
     */
    public static BaseResponse setPassword4third(String userId, String password,
            String passwordConfirm, String token) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("repeatPassword", passwordConfirm));
        list.add(new BasicNameValuePair("token", token));
        return doPost(UrlConstants.REQUEST_PASSWORD_FORTHIRD, list, PellezoResponse.class);
    }

    /**
     * Sends the same fields as setPassword4third plus oldPassword, posted to
     * REQUEST_PASSWORD_RESET.
     */
    public static BaseResponse changePassword(String userId, String password,
            String passwordConfirm, String token, String oldPassword) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("repeatPassword", passwordConfirm));
        list.add(new BasicNameValuePair("token", token));
        list.add(new BasicNameValuePair("oldPassword", oldPassword));
        return doPost(UrlConstants.REQUEST_PASSWORD_RESET, list, PellezoResponse.class);
    }

    /**
     * Sends only the access token and no user id.
     */
    public static BaseResponse sendWeibo(String accessToken) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("accessToken", accessToken));
        return doPost(UrlConstants.REQUEST_WB_SEND, list, PellezoResponse.class);
    }

    /**
     * thirdId is fixed at the text 1; weiboUserId goes out as thirdUserId and weiboName as
     * nickName.
     */
    public static BaseResponse weiboLongin(String weiboUserId, String weiboName,
            String accesstoken, String trialUserId) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("nickName", weiboName));
        list.add(new BasicNameValuePair("thirdUserId", weiboUserId));
        list.add(new BasicNameValuePair("thirdId", "1"));
        list.add(new BasicNameValuePair("accessToken", accesstoken));
        list.add(new BasicNameValuePair("trialUserId", trialUserId));
        return doPost(UrlConstants.REQUEST_WB_LOGIN, list, PellezoResponse.class);
    }

    /**
     * The card id is sent under the short key cid; atime is forwarded as text and the reply parsed
     * as NewsResponse.
     */
    public static BaseResponse cardNews(String userid, String cardid, String atime)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("cid", cardid));
        list.add(new BasicNameValuePair("atime", atime));
        return doPost(UrlConstants.GET_CARD_NEWS, list, NewsResponse.class);
    }

    /**
     * Like cardNews without a card id, posted to GET_MY_NEWS and parsed as NewsResponse.
     */
    public static BaseResponse myNews(String userid, String atime) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("atime", atime));
        return doPost(UrlConstants.GET_MY_NEWS, list, NewsResponse.class);
    }

    /**
     * Sends userId, type and status as given to PUSH_CREATE.
     */
    public static BaseResponse pushCreate(String userid, String type, String status)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("status", status));
        return doPost(UrlConstants.PUSH_CREATE, list, PellezoResponse.class);
    }

    /**
     * Sends the same three fields as pushCreate, to STATISTICS instead.
     */
    public static BaseResponse pushStatistics(String userid, String type, String status)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("type", type));
        list.add(new BasicNameValuePair("status", status));
        return doPost(UrlConstants.STATISTICS, list, PellezoResponse.class);
    }

    /**
     * Sends only the user id to END_SHARE.
     */
    public static BaseResponse endDiDiShare(String userId) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.END_SHARE, list, PellezoResponse.class);
    }

    /**
     * Sends only the user id to GET_ACCOUNTINFO.
     */
    public static BaseResponse getAccountInfo(String userId) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("userId", userId));
        return doPost(UrlConstants.GET_ACCOUNTINFO, list, PellezoResponse.class);
    }

    /**
     * Uses doGet instead of doPost and parses the reply as RecommendCardResponse. The ints become
     * text by concatenation with an empty string, so page 2 and pageSize 20 are sent as 2 and 20.
     */
    public static BaseResponse smartRecommend(String userId, String cardId, String startCardId,
            int type, int page, int pageSize) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("cardId", cardId));
        list.add(new BasicNameValuePair("startCardId", startCardId));
        list.add(new BasicNameValuePair("type", type + ""));
        list.add(new BasicNameValuePair("page", page + ""));
        list.add(new BasicNameValuePair("pageSize", pageSize + ""));

        return doGet(UrlConstants.SMART_RECOMMEND, list, RecommendCardResponse.class);
    }

    /**
     * Like smartRecommend but without cardId or type.
     */
    public static BaseResponse cardRecommend(String userId, String startCardId, int page,
            int pageSize) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("startCardId", startCardId));
        list.add(new BasicNameValuePair("page", page + ""));
        list.add(new BasicNameValuePair("pageSize", pageSize + ""));
        return doGet(UrlConstants.CARD_RECOMMEND, list, RecommendCardResponse.class);
    }

    /**
     * Joins the ids through StringUtils.concatWith with a comma and sends them under ids, using
     * doGet.
     */
    public static BaseResponse delBatch(String userid, String[] ids) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("ids", StringUtils.concatWith(",", ids)));
        return doGet(UrlConstants.DEL_BATCH, list, PellezoResponse.class);
    }

    /**
     * Reads settings with doPost, while updateRemoteSettings below writes with doGet.
     */
    public static BaseResponse getRemoteSettings(String userid) throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        return doPost(UrlConstants.GET_SETTING, list, PellezoResponse.class);
    }

    /**
     * value is a boxed Boolean, so String.valueOf sends true, false, or the text null when null is
     * passed.
     */
    public static BaseResponse updateRemoteSettings(String userid, int type, Boolean value)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("type", String.valueOf(type)));
        list.add(new BasicNameValuePair("value", String.valueOf(value)));
        return doGet(UrlConstants.UPDATE_SETTING, list, PellezoResponse.class);
    }

    /**
     * Builds a two-entry map, uid and distributeCon with type as text, and sends it as the single
     * field jwDataTest after RSATool.encodeJsonObjStr. If encoding throws, the stack trace is
     * printed and the request still goes out with no fields. The target is a fixed absolute URL,
     * not a UrlConstants entry.
     */
    public static BaseResponse checkShowLicaiYaoqianshu(String userid, int type)
            throws IOException, JwHttpException {
        List<NameValuePair> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", userid);
        map.put("distributeCon", type + "");
        try {
            list.add(new BasicNameValuePair("jwDataTest", RSATool.encodeJsonObjStr(map)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doGet("https://finance.example/user/auth/wap/jw/checkjwcoupons", list,
                BaseResponse.class);
    }

    /**
     * Encodes the map and handles failure the same way as checkShowLicaiYaoqianshu, differing only
     * in the fixed URL; the reply is parsed as the plain BaseResponse.
     */
    public static BaseResponse shakeHongbao(String userid, int type) throws IOException,
            JwHttpException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", userid);
        map.put("distributeCon", type + "");
        try {
            list.add(new BasicNameValuePair("jwDataTest", RSATool.encodeJsonObjStr(map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doGet("https://finance.example/user/auth/wap/jw/buildjwcoupons", list,
                BaseResponse.class);
    }

    /**
     * Uses doGet with only the user id and parses the reply as LicaiRecommendResponse.
     */
    public static BaseResponse getLicaiUrl(String userid) throws IOException, JwHttpException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", userid));
        return doGet(UrlConstants.FINANCING_RECOMMEND, nameValuePairs,
                LicaiRecommendResponse.class);
    }

    /**
     * Declares the concrete LicaiActivityResponse return type, so callers need no cast to use its
     * members.
     */
    public static LicaiActivityResponse requestLicaiActivityData(String userid)
            throws IOException, JwHttpException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", userid));
        return doGet(UrlConstants.H5_ACTIVITY_DATA, nameValuePairs, LicaiActivityResponse.class);
    }

}
