/*
 * Describes a session-keyed call to place.nearbyActivityListByLatLon, which locates the caller
 * either by integer GPS coordinates or by a latlon string with a request time, chosen by
 * constructor. Both constructors set the required d flag and start paging at page 1 of 10. Poi
 * type, radius, exclusion and request time can be changed through setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.nearbyActivityListByLatLon")
public class NearbyActivityListByLatLontRequest extends
        RequestBase<NearbyActivityListByLatLonResponse> {
    @OptionalParam("lon_gps")
    private long gpsLon;

    @OptionalParam("lat_gps")
    private long gpsLat;

    @RequiredParam("d")
    private int d;

    @OptionalParam("page")
    private Integer page;

    @OptionalParam("page_size")
    private Integer pageSize;

    @OptionalParam("radius")
    private Integer radius;

    /**
     * excludeList starts at 0 and its setter takes an int, so it is never null and getExcludeList
     * can unbox it directly. radius, by contrast, starts null, and its getter maps null to 0.
     */
    @OptionalParam("exclude_list")
    private Integer excludeList = 0;

    @OptionalParam("poiType")
    private String poiType;

    @OptionalParam("latlon")
    private String latlon;

    /**
     * requestTime is boxed and is set by the latlon constructor or setRequestTime. The GPS form
     * sends 0, as GetFriendListRequest's does.
     */
    @RequiredParam("request_time")
    private Long requestTime;

    public NearbyActivityListByLatLontRequest(long gpsLon, long gpsLat, int needDeflect) {
        super();
        this.gpsLon = gpsLon;
        this.gpsLat = gpsLat;
        this.requestTime = 0L;
        this.d = needDeflect;
        this.page = 1;
        this.pageSize = 10;
    }

    /**
     * The latlon form leaves gpsLon and gpsLat at 0.
     */
    public NearbyActivityListByLatLontRequest(String latlon, int needDeflect, long requestTime) {
        super();
        this.latlon = latlon;
        this.requestTime = requestTime;
        this.d = needDeflect;
        this.page = 1;
        this.pageSize = 10;
    }

    /**
     * poiType is null until setPoiType is called, and latlon stays null in the GPS form.
     */
    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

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
        return requestTime == null ? 0 : requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Both constructors set page and pageSize, and their setters take an int, so neither field is
     * null when unboxed here.
     */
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

    public int getRadius() {
        return radius == null ? 0 : radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getExcludeList() {
        return excludeList;
    }

    public void setExcludeList(int excludeList) {
        this.excludeList = excludeList;
    }
}
