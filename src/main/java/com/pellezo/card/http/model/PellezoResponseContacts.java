/*
 * Contacts response whose data is a list of ResponseContactBean. The list stays null until setData
 * stores the caller's list.
 */
package com.pellezo.card.http.model;

import java.util.List;

/**
 * 
 * @ClassName: PellezoResponseContacts
 * @Description: 通讯录返回结果
 */
public class PellezoResponseContacts extends BaseResponse {

	private List<ResponseContactBean> data;

	public List<ResponseContactBean> getData() {
		return data;
	}

	public void setData(List<ResponseContactBean> data) {
		this.data = data;
	}

}
