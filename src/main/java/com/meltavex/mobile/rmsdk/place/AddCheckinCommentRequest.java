/*
 * Describes the place.addCheckinComment call, typed through RequestBase to
 * AddCheckinCommentResponse. All four values are marked required and are set only by the
 * constructor, since there are no setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@RestMethodName("place.addCheckinComment")
public class AddCheckinCommentRequest extends RequestBase<AddCheckinCommentResponse> {

	@RequiredParam("cid")
	private long cid;

	@RequiredParam("uid")
	private int uid;

	@RequiredParam("rid")
	private int rid;

	@RequiredParam("content")
	private String content;

	/**
	 * Arguments are stored as given; an empty or null content is not rejected here.
	 */
	public AddCheckinCommentRequest(long cid, int uid, int rid, String content) {
		this.cid = cid;
		this.uid = uid;
		this.rid = rid;
		this.content = content;
	}

	public long getCid() {
		return cid;
	}

	public int getUid() {
		return uid;
	}

	public int getRid() {
		return rid;
	}

	public String getContent() {
		return content;
	}


}
