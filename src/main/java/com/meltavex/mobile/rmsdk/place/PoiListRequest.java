/*
 * Builds a place.poiList request that is marked as not needing a session key, with radius and "d"
 * tagged as required parameters and the rest as optional. One constructor takes one GPS point in
 * micro-degrees; the other takes a latlon string plus a request time. Whichever location form is
 * not chosen stays unset: the Long coordinates stay null, latlon stays null and requestTime stays
 * 0. Keyword, page and page size can be changed through setters after construction.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 模型说明 从LBS服务器获取周围可以作为POI的目标(Node)列表，即附近的地点(Place)
 */
@OptionalSessionKey
@RestMethodName("place.poiList")
public class PoiListRequest extends RequestBase<PoiListResponse> {

    @RequiredParam("radius")
    private int radius;

    @RequiredParam("d")
    private int deflection;

    @OptionalParam("lon_gps")
    private Long longitude; // 经度，单位：微度(10^-6 degree)

    @OptionalParam("lat_gps")
    private Long latitude; // 纬度，单位：微度(10^-6 degree)

    @OptionalParam("latlon")
    private String latlon; // 经纬度, google格式 lat1,lon1,lat2,...,latn, lonn

    /**
     * Primitive, so it reads 0 rather than null when the point-based constructor is used.
     */
    @OptionalParam("request_time")
    private long requestTime;

    @OptionalParam("k")
    private String keyword;

    /**
     * Paging starts at page 1 with 10 items per page unless a setter changes it.
     */
    @OptionalParam("page")
    private int page = 1;

    @OptionalParam("page_size")
    private int pageSize = 10;

    /**
     * The long arguments are autoboxed into the Long fields, so the coordinates are never null on
     * this path.
     */
    public PoiListRequest(int radius, int deflection, long longitude,
            long latitude) {
        super();
        this.radius = radius;
        this.deflection = deflection;
        // Repeats the field initializer values, so both constructors start with the same paging.
        this.page = 1;
        this.pageSize = 10;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * The latlon alternative: longitude and latitude stay null here.
     */
    public PoiListRequest(int radius, int deflection, String latlon,
            long requestTime) {
        super();
        this.radius = radius;
        this.deflection = deflection;
        this.page = 1;
        this.pageSize = 10;
        this.latlon = latlon;
        this.requestTime = requestTime;
    }

    public int getRadius() {
        return radius;
    }

    public int getDeflection() {
        return deflection;
    }

    public Long getLongitude() {
        return longitude;
    }

    public Long getLatitude() {
        return latitude;
    }

    public String getLatlon() {
        return latlon;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

}
