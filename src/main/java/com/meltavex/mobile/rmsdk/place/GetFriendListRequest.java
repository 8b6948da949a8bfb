/*
 * Describes a session-keyed call to place.friendList, which locates the caller in one of two ways
 * chosen by constructor: integer GPS longitude and latitude, or a latlon string paired with a
 * request time. Both forms set the required d flag and reset paging to page 1 of 10. Ordering,
 * data type, radius and exclusion can then be adjusted through setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.friendList")
public class GetFriendListRequest extends RequestBase<GetFriendListResponse>{

    /**
     * d
     * 坐标是否需要偏转
     */
    @RequiredParam("d")
    private int d;

    /**
     * lon_gps
     */
    @OptionalParam("lon_gps")
    private long gpsLon;
    /**
     * lat_gps
     */
    @OptionalParam("lat_gps")
    private long gpsLat;

    /**
     * latlon，与 request_time 一起使用
     */
    @OptionalParam("latlon")
    private String latlon;

    /**
     * request_time
     */
    @RequiredParam("request_time")
    private long requestTime;

    /**
     * page
     */
    @OptionalParam("page")
    private int page = 1;

    /**
     * page_size
     */
    @OptionalParam("page_size")
    private int pageSize = 10;

    /**
     * order_type 排序方式
     */
    @OptionalParam("order_type")
    private String orderType = "time";

    /**
     * data_type
     */
    @OptionalParam("data_type")
    private String dataType = "all";

    /**
     * radius 范围
     */
    @OptionalParam("radius")
    private Integer radius;

    /**
     * excludeList is boxed and stays null until setExcludeList is called, like radius.
     */
    @OptionalParam("exclude_list")
    private Integer excludeList;

    /**
     * The GPS form leaves latlon null and requestTime at 0, even though request_time is declared
     * required, and a caller can supply a time later through setRequestTime. needDeflect is stored
     * in d.
     */
    public GetFriendListRequest(long gpsLon, long gpsLat, int needDeflect) {
        super();
        this.gpsLon = gpsLon;
        this.gpsLat = gpsLat;
        this.d = needDeflect;
        this.page = 1;
        this.pageSize = 10;
    }

    /**
     * The latlon form leaves gpsLon and gpsLat at 0, while latlon and requestTime carry the
     * position.
     */
    public GetFriendListRequest(String latlon, int needDeflect, long requestTime) {
        super();
        this.latlon = latlon;
        this.requestTime = requestTime;
        this.d = needDeflect;
        this.page = 1;
        this.pageSize = 10;
    }

    /**
     * Among the location fields, only requestTime has a setter. gpsLon, gpsLat, latlon and d are
     * fixed once a constructor has run.
     */
    public long getGpsLat() {
        return gpsLat;
    }

    public long getGpsLon() {
        return gpsLon;
    }

    public int getD() {
        return d;
    }

    public String getLatlon() {
        return latlon;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * orderType starts as "time" and dataType as "all", and the setters accept any string without
     * checking it.
     */
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public void setExcludeList(Integer excludeList) {
        this.excludeList = excludeList;
    }

    public Integer getExcludeList() {
        return excludeList;
    }
}
