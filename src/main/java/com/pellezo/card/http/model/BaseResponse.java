package com.pellezo.card.http.model;

import java.io.Serializable;

/**
 * 服务器应答的公共部分：每个应答都带 "status"（"0" 表示成功）和 "message"（失败时的提示）。
 * 子类再声明各自的 "data"。BasePellezoApi 用 gson 填充后，把应答原文通过 setJson 存入，
 * 供需要读取其他字段的调用方使用。
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String message;
	private String json;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
