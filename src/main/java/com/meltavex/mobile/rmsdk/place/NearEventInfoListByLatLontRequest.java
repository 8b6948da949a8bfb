/*
 * Describes a call to place.getNearEventInfoListByLatLon sent without a session key. Double
 * longitude and latitude are the only required parameters; everything else is optional. Most
 * optional numbers are boxed and start null. page, page_size, radius and exclude_list each have
 * both an Integer and an int setter writing the same field, and int getters that report 0 for
 * null.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NoSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NoSessionKey
@RestMethodName("place.getNearEventInfoListByLatLon")

public class NearEventInfoListByLatLontRequest extends RequestBase<NearEventInfoListByLatLonResponse>{
    @RequiredParam("lon_gps")
    private double gpsLon;

    @RequiredParam("lat_gps")
    private double gpsLat;

    /**
     * d is a primitive, so it always holds a number, 0 unless setD is called.
     */
    @OptionalParam("d")
    private int d ;

    @OptionalParam("page")
    private Integer page ;

    @OptionalParam("page_size")
    private Integer pageSize ;

    @OptionalParam("radius")
    private Integer radius ;

    @OptionalParam("exclude_list")
    private Integer excludeList ;

    @OptionalParam("poi_type")
    private String poiType;

    @OptionalParam("event_type")
    private Integer eventType ;

    @OptionalParam("sort_order")
    private Integer sortOrder ;

    public NearEventInfoListByLatLontRequest(double gpsLon, double gpsLat){
        this.gpsLon = gpsLon;
        this.gpsLat = gpsLat;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * These setters take a long, which is widened to double with no fractional part, whereas the
     * constructor accepts fractional coordinates.
     */
    public void setGpsLat(long gpsLat) {
        this.gpsLat = gpsLat;
    }


    public void setGpsLon(long gpsLon) {
        this.gpsLon = gpsLon;
    }

    public void setD(int d) {
        this.d = d;
    }

    /**
     * For a literal int such as setPage(2), Java picks the int overload further down. This Integer
     * overload is chosen for a boxed argument and can store null.
     */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public void setExcludeList(Integer excludeList) {
        this.excludeList = excludeList;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLon() {
        return gpsLon;
    }

    public int getD() {
        return d;
    }

    /**
     * A null page reads as 0, so getPage cannot tell an unset page from an explicit 0. The same
     * holds for getPageSize, getRadius and getExcludeList.
     */
    public int getPage() {
        return page == null ? 0 : page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize == null ? 0 : pageSize;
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
        return excludeList == null ? 0 : excludeList;
    }

    public void setExcludeList(int excludeList) {
        this.excludeList = excludeList;
    }
}
