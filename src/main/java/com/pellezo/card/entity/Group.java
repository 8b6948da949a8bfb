package com.pellezo.card.entity;

import android.content.ContentValues;

/**
 * 分组，对应 _pellezo_group 表的一行。
 * type "0" 是普通分组，其他值（如 "1"）是会议分组；sync 的位见 GroupSyncProxy。
 * count 是查询时统计出的名片数，groupNum 是表中 num 列保存的名片数；
 * showGroupNum 是列表中名片数的显示标记（"" 或 "-"）。
 */
public class Group {

	private String groupID;
	private String cardID;
	private String userID;
	private String groupName;
	private String dateline;
	private String type = "0";
	private int sync;
	private int sort = -1;
	private int count;
	private int groupNum;
	private String showGroupNum = "";
	private boolean updateGroupNum;

	public Group() {
	}

	public Group(String groupID, String cardID, String userID, String groupName, int count,
			String dateline) {
		this.groupID = groupID;
		this.cardID = cardID;
		this.userID = userID;
		this.groupName = groupName;
		this.count = count;
		this.dateline = dateline;
	}

	/**
	 * The columns of the group table this object holds. count and showGroupNum are not stored.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("groupid", groupID);
		values.put("cardid", cardID);
		values.put("userid", userID);
		values.put("groupname", groupName);
		values.put("type", type);
		values.put("dateline", dateline);
		values.put("sync", sync);
		values.put("num", groupNum);
		values.put("sort", sort);
		return values;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public String getShowGroupNum() {
		return showGroupNum;
	}

	public void setShowGroupNum(String showGroupNum) {
		this.showGroupNum = showGroupNum;
	}

	public boolean isUpdateGroupNum() {
		return updateGroupNum;
	}

	public void setUpdateGroupNum(boolean updateGroupNum) {
		this.updateGroupNum = updateGroupNum;
	}
}
