/*
 * Holds one blessing template and turns it into a JSON payload for sending. A template has picture
 * names in three sizes, text, local file names and an optional recorded voice. BlessColumns lists
 * key names matching the fields. Fields are public and used directly as well as through the
 * accessors. Text fields start as empty strings; the voice fields start as null and 0. toJson
 * reads id, type, content, urlRoot, middlePicName, voiceUrl and audioTime, and printBless logs a
 * subset through DebugLog.
 */
package com.pellezo.card.entity;

import com.pellezo.card.tool.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bless implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String keys named after the fields. BlessColumns is an inner class, but its values are
     * compile-time constants, so they are read as Bless.BlessColumns.NAME without a Bless
     * instance.
     */
    public class BlessColumns {
        public static final String USER_ID = "userid";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ORDER_NUMBER = "orderNumber";
        public static final String CATEGORY_ID = "categoryId";
        public static final String HTML = "html";
        public static final String PIC_NAME = "picName";
        public static final String MIDDLE_PIC_NAME = "middlePicName";
        public static final String SMALL_PIC_NAME = "smallPicName";
        public static final String CONTENT = "content";
        public static final String URL_ROOT = "urlRoot";
        public static final String HTML_LOCALNAME = "htmlLocalName";
        public static final String PIC_LOCALNAME = "picLocalName";
        public static final String MIDDLE_PIC_LOCALNAME = "middlePicLocalName";
        public static final String SMALL_PIC_LOCALNAME = "smallPicLocalName";
        public static final String OPERATE = "operate";
        public static final String TYPE = "type";
        public static final String IS_READ = "isread";
    }

    /**
     * Starting from empty strings keeps joins such as urlRoot + middlePicName free of the text
     * null, unless a setter stores null.
     */
    public String userId = "";
    public String id = "";
    public String name = "";
    public String orderNumber = "";
    public String categoryId = "";
    public String html = "";
    /**
     * Remote picture names for three sizes. Only middlePicName goes into the JSON payload.
     */
    public String picName = "";
    public String middlePicName = "";
    public String smallPicName = "";
    public String content = "";
    public String urlRoot = "";
    public String htmlLocalName = "";
    public String picLocalName = "";
    public String middlePicLocalName = "";
    public String smallPicLocalName = "";
    public String operate = "";
    public String type = "";
    public String isread = "";
    public String voicePath;	//我的祝福语音的本地路径
    public String voiceUrl;		//我的祝福语音的网络路径
    public int audioTime;		//我的祝福语音的长度

    /**
     * Not transient, so it is written along with the other fields when a Bless is serialized.
     */
    public boolean isLoading = false;

    /**
     * Logs only the template fields. userId, the local file names, type, isread and the voice
     * fields are left out.
     */
    public void printBless() {
        DebugLog.logd("id=" + id);
        DebugLog.logd("name=" + name);
        DebugLog.logd("orderNumber=" + orderNumber);
        DebugLog.logd("categoryId=" + categoryId);
        DebugLog.logd("html=" + html);
        DebugLog.logd("picName=" + picName);
        DebugLog.logd("middlePicName=" + middlePicName);
        DebugLog.logd("smallPicName=" + smallPicName);
        DebugLog.logd("content=" + content);
        DebugLog.logd("urlRoot=" + urlRoot);
        DebugLog.logd("operate=" + operate);
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getMiddlePicName() {
        return middlePicName;
    }

    public void setMiddlePicName(String middlePicName) {
        this.middlePicName = middlePicName;
    }

    public String getSmallPicName() {
        return smallPicName;
    }

    public void setSmallPicName(String smallPicName) {
        this.smallPicName = smallPicName;
    }

    public String getUrlRoot() {
        return urlRoot;
    }
    /**
     * Builds the send payload. A JSONException is only printed, and the partly filled object is
     * still returned. A null content leaves the message out.
     */
    public  JSONObject toJson()
    {
        JSONObject job = new JSONObject();
        try {
            // The content is put as is; JSONObject applies its own escaping when serialized.
            String relaceStr = content;
            // templateId and templateType come from id and type.
            job.put("templateId", id);
            job.put("templateType", type);
            job.put("message", relaceStr);
            // urlRoot and middlePicName are joined with no separator, so urlRoot must carry any
            // needed slash: img/ plus a.jpg gives img/a.jpg.
            job.put("picUrl", urlRoot + middlePicName);
            // voiceUrl is left out when it is null. audioTime is always sent and is 0 unless it
            // was set.
            if (voiceUrl != null)
                job.put("voiceUrl", voiceUrl);
            job.put("audioTime", audioTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job;
    }
    public void setUrlRoot(String urlRoot) {
        this.urlRoot = urlRoot;
    }

    public String getPicLocalName() {
        return picLocalName;
    }

    public void setPicLocalName(String picLocalName) {
        this.picLocalName = picLocalName;
    }

    public String getMiddlePicLocalName() {
        return middlePicLocalName;
    }

    public void setMiddlePicLocalName(String middlePicLocalName) {
        this.middlePicLocalName = middlePicLocalName;
    }

    public String getSmallPicLocalName() {
        return smallPicLocalName;
    }

    public void setSmallPicLocalName(String smallPicLocalName) {
        this.smallPicLocalName = smallPicLocalName;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtmlLocalName() {
        return htmlLocalName;
    }

    public void setHtmlLocalName(String htmlLocalName) {
        this.htmlLocalName = htmlLocalName;
    }
}
