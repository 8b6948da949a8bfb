/*
 * Serializable chat-phrase template owned by one user, with string fields for ids, content and two
 * flags written as "1" or "0" that decide whether the login name or the user's name is added after
 * the phrase. Every field starts as an empty string rather than null. The nested TemplateColumns
 * class holds lowercase column-name strings that match each field.
 */
package com.pellezo.card.entity;

import java.io.Serializable;

/**
 * 聊天工具短语
 */

public class Template implements Serializable {
	/**
	 * An explicit value keeps deserialization from depending on a computed UID, which would change
	 * whenever the class is edited.
	 */
	private static final long serialVersionUID = 1L;
	/**用户ID**/
	public String userId = "";
	/**模版ID**/
	public String templateid = "";
	/**模版内容*/
	public String tContent = "";
	/**1是新增登录名（发送短语后后加登录名），0不新增登录名*/
	public String type = "";
	/**是否新增用户姓名， 1为新增 0为不用新增*/
	public String isaddname = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	/**
	 * The getter and setter names keep the field's lowercase t, which gives gettContent and
	 * settContent.
	 */
	public String gettContent() {
		return tContent;
	}

	public void settContent(String tContent) {
		this.tContent = tContent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsaddname() {
		return isaddname;
	}

	public void setIsaddname(String isaddname) {
		this.isaddname = isaddname;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Inner class that holds only compile-time constants. Its strings are all lowercase, so userid
	 * and tcontent differ in case from the Java fields userId and tContent.
	 */
	public class TemplateColumns {
		/** 用户id **/
		public static final String USER_ID = "userid";
		/** 组id **/
		public static final String TEMPLATE_ID = "templateid";
		/** 显示 标签 **/
		public static final String CONTENT = "tcontent";

		/** 1是新增登录名（发送短语后后加登录名），0不新增登录名 **/
		public static final String TYPE = "type";

		/** 是否新增用户姓名， 1为新增 0为不用新增 **/
		public static final String IS_ADDNAME = "isaddname";

	}

}
