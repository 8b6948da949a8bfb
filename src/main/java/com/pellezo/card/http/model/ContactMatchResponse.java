/*
 * Response whose nested Data holds a string-keyed map of ContactMatchedBean and an array of
 * context ids. Once data is set, the outer getters never hand back null.
 */
package com.pellezo.card.http.model;

import java.io.Serializable;
import java.util.HashMap;

public class ContactMatchResponse extends BaseResponse {

	private static final long serialVersionUID = 8787355649221318315L;

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Installs an empty map when no user entries arrived, so callers can iterate or put without
	 * checking for null. It throws NullPointerException if data was never set.
	 */
	public HashMap<String, ContactMatchedBean> getData() {
		if (data.user == null) {
			data.user = new HashMap<String, ContactMatchedBean>();
		}
		return data.user;
	}

	/**
	 * Returns a fresh empty array instead of null. Like getData, it needs data to be set.
	 */
	public String[] getContextIds() {
		return data.contextIds != null ? data.contextIds : new String[0];
	}

	private Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = -8672153727674222150L;

		public HashMap<String, ContactMatchedBean> getUser() {
			return user;
		}

		public void setUser(HashMap<String, ContactMatchedBean> user) {
			this.user = user;
		}

		public String[] getContextIds() {
			return contextIds != null ? contextIds : new String[0];
		}

		public void setContextIds(String[] contextIds) {
			this.contextIds = contextIds;
		}

		private HashMap<String, ContactMatchedBean> user;
		private String[] contextIds;
	}
}
