/*
 * Holds one event record parsed from JSON: text, identifiers, two begin/end time pairs, icon and
 * detail-page links, and nested SourceInfoDataInfo and CouponDataInfo objects. Unlike
 * ActivityPoiItem, its JSON keys are camelCase and equal to the field names. Every field also has
 * a public setter, so instances stay mutable after parsing.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class EventDataInfo{

    /**
     * The class defines no constants for type; any int received is stored.
     */
    private int type;
    private String content;
    private String description;
    private String tag;
    private String title;
    /**
     * The event id is a String here, whereas ActivityPoiItem keeps its event_id as a long.
     */
    private String eventId;
    private String sourceName;
    /**
     * broadBeginTime/broadEndTime and eventBeginTime/eventEndTime are two independent long pairs.
     * Neither the constructor nor the setters check that a begin is not after its end, and neither
     * relates one pair to the other.
     */
    private long broadBeginTime;
    private long broadEndTime;
    private String largeIconUrl;
    private String smallIconUrl;
    /**
     * The two detail-page links are kept side by side; nothing here chooses between
     * detailPageWebUrl and detailPageWapUrl.
     */
    private String detailPageWebUrl;
    private String detailPageWapUrl;
    /**
     * Nested objects are stored by reference, so changes made to the object a getter returns show
     * up in this instance too.
     */
    private SourceInfoDataInfo sourceInfoDataInfo;
    private long eventBeginTime;
    private long eventEndTime;
    private CouponDataInfo couponDataInfo;

    /**
     * Assigns all seventeen parameters with no defaults or checks. The numeric parameters are
     * primitives and cannot carry null, while the String and nested-object parameters may.
     */
    @JsonCreator
    public EventDataInfo(@JsonProperty("type") int  type,
                         @JsonProperty("content") String content,
                         @JsonProperty("description") String description,
                         @JsonProperty("tag") String tag,
                         @JsonProperty("title") String title,
                         @JsonProperty("eventId") String eventId,
                         @JsonProperty("sourceName") String sourceName,
                         @JsonProperty("broadBeginTime") long broadBeginTime,
                         @JsonProperty("broadEndTime") long broadEndTime,
                         @JsonProperty("largeIconUrl") String largeIconUrl,
                         @JsonProperty("smallIconUrl") String smallIconUrl,
                         @JsonProperty("detailPageWebUrl") String detailPageWebUrl,
                         @JsonProperty("detailPageWapUrl") String detailPageWapUrl,
                         @JsonProperty("sourceInfoDataInfo") SourceInfoDataInfo sourceInfoDataInfo,
                         @JsonProperty("eventBeginTime") long eventBeginTime,
                         @JsonProperty("eventEndTime") long eventEndTime,
                         @JsonProperty("couponDataInfo") CouponDataInfo couponDataInfo) {
        this.type = type;
        this.content = content;
        this.description = description;
        this.tag = tag;
        this.title = title;
        this.eventId = eventId;
        this.sourceName = sourceName;
        this.broadBeginTime = broadBeginTime;
        this.broadEndTime = broadEndTime;
        this.largeIconUrl = largeIconUrl;
        this.smallIconUrl = smallIconUrl;
        this.detailPageWebUrl = detailPageWebUrl;
        this.detailPageWapUrl = detailPageWapUrl;
        this.sourceInfoDataInfo = sourceInfoDataInfo;
        this.eventBeginTime = eventBeginTime;
        this.eventEndTime = eventEndTime;
        this.couponDataInfo = couponDataInfo;
    }

    /**
     * The coupon accessors come ahead of the others but behave like every other getter/setter
     * pair: a plain read or overwrite with no validation.
     */
    public CouponDataInfo getCouponDataInfo() {
        return couponDataInfo;
    }

    public void setCouponDataInfo(CouponDataInfo couponDataInfo) {
        this.couponDataInfo = couponDataInfo;
    }

    public int getType() {
        return type;
    }

    /**
     * Each setter overwrites one field and touches nothing else, so setEventBeginTime, for
     * example, can move the begin past eventEndTime unnoticed.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getBroadBeginTime() {
        return broadBeginTime;
    }

    public void setBroadBeginTime(long broadBeginTime) {
        this.broadBeginTime = broadBeginTime;
    }

    public long getBroadEndTime() {
        return broadEndTime;
    }

    public void setBroadEndTime(long broadEndTime) {
        this.broadEndTime = broadEndTime;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public String getDetailPageWebUrl() {
        return detailPageWebUrl;
    }

    public void setDetailPageWebUrl(String detailPageWebUrl) {
        this.detailPageWebUrl = detailPageWebUrl;
    }

    public String getDetailPageWapUrl() {
        return detailPageWapUrl;
    }

    public void setDetailPageWapUrl(String detailPageWapUrl) {
        this.detailPageWapUrl = detailPageWapUrl;
    }

    public SourceInfoDataInfo getSourceInfoDataInfo() {
        return sourceInfoDataInfo;
    }

    /**
     * Passing null clears the nested source object, and getSourceInfoDataInfo then returns null.
     */
    public void setSourceInfoDataInfo(SourceInfoDataInfo sourceInfoDataInfo) {
        this.sourceInfoDataInfo = sourceInfoDataInfo;
    }

    public long getEventBeginTime() {
        return eventBeginTime;
    }

    public void setEventBeginTime(long eventBeginTime) {
        this.eventBeginTime = eventBeginTime;
    }

    public long getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(long eventEndTime) {
        this.eventEndTime = eventEndTime;
    }
}
