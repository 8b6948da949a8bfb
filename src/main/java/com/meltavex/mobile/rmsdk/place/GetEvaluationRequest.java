/*
 * Describes a session-keyed call to place.getEvaluation. Its two required parameters, owner_id and
 * id, are fixed at construction and exposed only through getters, so an instance cannot be pointed
 * at another evaluation once it is built.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.annotations.NeedSessionKey;
import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;
import com.meltavex.mobile.rmsdk.core.annotations.RestMethodName;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;

@NeedSessionKey
@RestMethodName("place.getEvaluation")
public class GetEvaluationRequest extends RequestBase<GetEvaluationResponse> {
	@RequiredParam("owner_id")
	private int ownerId;

	@RequiredParam("id")
	private long id;

	public GetEvaluationRequest(int ownerId, long id) {
		super();
		this.ownerId = ownerId;
		this.id = id;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public long getId() {
		return id;
	}

}
