/*
 * Holds one check-in record decoded from a server response. The JSON creator constructor receives
 * every value by its snake_case key and copies it into a matching field, and callers then read the
 * fields through getters. Inherited state and behaviour come from ResponseBase. Each field also
 * has a setter, so the object can still be changed after decoding, and no value is checked or
 * converted on the way in or out.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.json.JsonCreator;
import com.meltavex.mobile.rmsdk.core.json.JsonProperty;

public class GetCheckinResponse extends ResponseBase {

    /**
     * id
     */
    private long id;
    /**
     * user_id
     */
    private long userId;
    /**
     * pid
     */
    private String pid;

    /**
     * lon_gps
     */
    private double lonGps;
    /**
     * lat_gps
     */
    private double latGps;
    /**
     * add_time
     */
    private long addTime;

    /**
     * status_text
     */
    private String statusText;

    /**
     * comment_count
     */
    private int commentCount;

    /**
     * privacy
     */
    private int privacy;

    /**
     * locate_type
     */
    private int locateType;

    /**
     * source_type
     */
    private int sourceType;

    /**
     * synchronous
     */
    private int synchronous;

    /**
     * app_id
     */
    private int appId;


    @JsonCreator
    public GetCheckinResponse(
            @JsonProperty("id") long id,
            @JsonProperty("user_id") long userId,
            @JsonProperty("pid") String pid,
            @JsonProperty("lon_gps") double lonGps,
            @JsonProperty("lat_gps") double latGps,
            @JsonProperty("add_time") long addTime,
            @JsonProperty("status_text") String statusText,
            @JsonProperty("comment_count") int commentCount,
            @JsonProperty("privacy") int privacy,
            @JsonProperty("locate_type") int locateType,
            @JsonProperty("source_type") int sourceType,
            @JsonProperty("synchronous") int synchronous,
            @JsonProperty("app_id") int appId
    ) {
        // Values are stored exactly as received. Neither pid nor statusText is checked, so either
        // stays null if null is passed in.
        this.id = id;
        this.userId = userId;
        this.pid = pid;
        this.lonGps = lonGps;
        this.latGps = latGps;
        this.addTime = addTime;
        this.statusText = statusText;
        this.commentCount = commentCount;
        this.privacy = privacy;
        this.locateType = locateType;
        this.sourceType = sourceType;
        this.synchronous = synchronous;
        this.appId = appId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Longitude and latitude are separate doubles with no range check, and the setters below can
     * change either one without the other.
     */
    public double getLonGps() {
        return lonGps;
    }

    public void setLonGps(double lonGps) {
        this.lonGps = lonGps;
    }

    public double getLatGps() {
        return latGps;
    }

    public void setLatGps(double latGps) {
        this.latGps = latGps;
    }

    /**
     * addTime is returned as the raw long taken from add_time, with no unit or time zone
     * conversion here.
     */
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getLocateType() {
        return locateType;
    }

    public void setLocateType(int locateType) {
        this.locateType = locateType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSynchronous() {
        return synchronous;
    }

    public void setSynchronous(int synchronous) {
        this.synchronous = synchronous;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

}
