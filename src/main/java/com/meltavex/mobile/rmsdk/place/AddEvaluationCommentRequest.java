/*
 * Describes the place.addEvaluationComment call. The constructor fills the three required values,
 * and rid and privacy are optional extras a caller adds later with setters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.OptionalParam;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@RestMethodName("place.addEvaluationComment")
public class AddEvaluationCommentRequest extends
		RequestBase<AddEvaluationCommentResponse> {
	/**
	 * The annotation key is owner_id, not the field name ownerId.
	 */
	@RequiredParam("owner_id")
	private int ownerId;

	@RequiredParam("id")
	private long id;

	@RequiredParam("content")
	private String content;

	/**
	 * Boxed so it can stay null, which is its value until setRid or setPrivacy is called for the
	 * matching field.
	 */
	@OptionalParam("rid")
	private Integer rid;
	
	@OptionalParam("privacy")
	private Integer privacy;
	
	public AddEvaluationCommentRequest(int ownerId,long id,String content) {
		this.ownerId = ownerId;
		this.id = id;
		this.content = content;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Integer getRid() {
		return rid;
	}

	public void setRid(Integer rid) {
		this.rid = rid;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}
	
}
