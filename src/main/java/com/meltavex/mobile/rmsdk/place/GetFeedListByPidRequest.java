/*
 * Describes a session-keyed call to place.getFeedListByPid. The constructor fixes the required
 * pid, while page, page_size, biz_type and biz_types start with defaults that setters may replace
 * before sending.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.getFeedListByPid")
public class GetFeedListByPidRequest extends RequestBase<GetFeedListByPidResponse>{

    /**
     * pid
     */
    @RequiredParam("pid")
    private String pid = null;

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
     * biz_type
     */
    @OptionalParam("biz_type")
    private Integer bizType = 3;

    /**
     * biz_types
     * 逗号分隔的多个 biz_type
     */
    @OptionalParam("biz_types")
    private String bizTypes = "3";

    /**
     * pid is stored as given, so a null argument leaves the required parameter null.
     */
    public GetFeedListByPidRequest(String pid) {
        super();
        this.pid = pid;
    }

    public String getPid() {
        return pid;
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

    public Integer getBizType() {
        return bizType;
    }

    public void setBizType(Integer bizType) {
        this.bizType = bizType;
    }

    /**
     * bizTypes defaults to the string "3" and bizType to 3, so both start at the same value. The
     * setters change them independently, and nothing keeps the two in step.
     */
    public String getBizTypes() {
        return bizTypes;
    }

    public void setBizTypes(String bizTypes) {
        this.bizTypes = bizTypes;
    }

}
