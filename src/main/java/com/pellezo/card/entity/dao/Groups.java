/*
 * Reads and writes card groups in the _pellezo_group table. Static helpers go through the content
 * provider at JwProvider.GROUP_CONTENT_URI, and Groups instances run raw SQL. The sync column
 * holds GroupSyncProxy bit masks: inserts store MASK_NEW or MASK_SYNCED, and a local delete stores
 * MASK_DELETE while keeping the row. getGroups and returnGroups skip rows whose sync is 8, and
 * returnLocalDeleteGroups selects exactly those rows. Renaming, re-keying or deleting a group also
 * calls Cards so that card rows follow the change.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.dao.SQLUtil;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.GroupSyncProxy;
import com.pellezo.card.tool.DebugLog;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Groups extends SQLUtil{

	@Override
	protected String getTableName() {
		return "_pellezo_group";
	}

	private static List<Group> selectGroupsFromCursor(Cursor cursor){
		return selectGroupsFromCursor(cursor,true);
	}
	

	/**
	 * 
	 * 获取分组
	 */
	public List<Group> getGroups(){
		// Reads the current user's groups (user id from UserSharePreferences), leaving out rows
		// whose sync is 8. Unlike selectGroupsFromCursor, it ignores the stored sort column and
		// sets sort from type: type "1" gets -1 and anything else gets 1.
		String sql = "select * from "+getTableName()+" where userid = '"+UserSharePreferences.getId()+"' and sync != 8"; 
		Cursor cursor = rawQuery(sql);
		List<Group> ret = new ArrayList<Group>();
		while(cursor.moveToNext()){
			Group group = new Group();
			group.setGroupID(cursor.getString(cursor.getColumnIndex("groupid")));
			group.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
			group.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
			group.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
			group.setCardID(cursor.getString(cursor.getColumnIndex("cardid")));
			group.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			group.setType(cursor.getString(cursor.getColumnIndex("type")));
			group.setSort(TextUtils.equals("1", group.getType())?-1:1);
			group.setGroupNum(cursor.getInt(cursor.getColumnIndex("num")));
			ret.add(group);
		}
		cursor.close();
		return ret;
	}
	/**
	 * Maps each row to a Group, taking sort from the stored column. It closes the cursor after
	 * reading. A null cursor gives Collections.emptyList(), which is immutable, so callers must
	 * not add to it.
	 */
	private static List<Group> selectGroupsFromCursor(Cursor cursor,boolean closed){
		List<Group> groups;
		if(cursor!=null){
			groups = new ArrayList<Group>(cursor.getCount());
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Group group = new Group();
				group.setGroupID(cursor.getString(cursor.getColumnIndex("groupid")));
				group.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
				group.setDateline(cursor.getString(cursor.getColumnIndex("dateline")));
				group.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
				group.setCardID(cursor.getString(cursor.getColumnIndex("cardid")));
				group.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				group.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				group.setGroupNum(cursor.getInt(cursor.getColumnIndex("num")));
				// getColumnIndex returns -1 for a missing column, and this check keeps getInt from
				// being called with -1.
				if(cursor.getColumnIndex("count")!=-1){
					group.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				}
				groups.add(group);
				cursor.moveToNext();
			}
			cursor.close();
		}else{
			groups = Collections.emptyList();
		}
		return groups;
	}

	/**
	 * Returns the first column of the first row as a string, or null when the cursor is null or
	 * empty. A non-null cursor is closed in both cases.
	 */
	private static String getSingleData(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		String value = null;
		Cursor cursor = getQueryCursor(context,projection,selection,selectionArgs,sortOrder);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				value = cursor.getString(0); 
			}
			cursor.close();
		}
		return value;
	}
	
	private static Cursor getQueryCursor(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(JwProvider.GROUP_CONTENT_URI,projection, selection,
				selectionArgs, sortOrder);
	}
	private static List<Group> selectGroupsFromArgs(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder){
		return selectGroupsFromArgs(context,projection,selection,selectionArgs,sortOrder,true);
	}
	private static List<Group> selectGroupsFromArgs(Context context, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,boolean closed){
		Cursor cursor = getQueryCursor(context, null, selection, selectionArgs, null);
		return selectGroupsFromCursor(cursor,closed);
	}
	
	private static long insertGroup(Context context,ContentValues values){
		Uri uri = context.getContentResolver().insert(JwProvider.GROUP_CONTENT_URI, values);
		// ContentUris.parseId reads the new row id from the last path segment of the URI the
		// provider returns.
		return ContentUris.parseId(uri);
	}
	
	private static int updateGroup(Context context,ContentValues values,String selection, String[] selectionArgs){
		return context.getContentResolver().update(JwProvider.GROUP_CONTENT_URI,values,selection,selectionArgs);
	}
	
	private static int deleteGroup(Context context,String selection, String[] selectionArgs){
		return context.getContentResolver().delete(JwProvider.GROUP_CONTENT_URI,selection,selectionArgs);
	}
	
	/**
	 * Adds seven default groups with ids "1" to "7" and names from the groupname1 to groupname7
	 * resources. Each is inserted with synced false, so it gets MASK_NEW.
	 */
	public static void insertInitGroups(Context context, String userID) {
		Group gp1 = new Group("1", "", userID, context.getString(R.string.groupname1),0,"");
		Group gp2 = new Group("2", "", userID, context.getString(R.string.groupname2),0,"");
		Group gp3 = new Group("3", "", userID, context.getString(R.string.groupname3),0,"");
		Group gp4 = new Group("4", "", userID, context.getString(R.string.groupname4),0,"");
		Group gp5 = new Group("5", "", userID, context.getString(R.string.groupname5),0,"");
		Group gp6 = new Group("6", "", userID, context.getString(R.string.groupname6),0,"");
		Group gp7 = new Group("7", "", userID, context.getString(R.string.groupname7),0,"");
		insertGroup(context, gp1, false);
		insertGroup(context, gp2, false);
		insertGroup(context, gp3, false);
		insertGroup(context, gp4, false);
		insertGroup(context, gp5, false);
		insertGroup(context, gp6, false);
		insertGroup(context, gp7, false);
	}

	public static int returnGroupCount(Context context, String userID) {
		int count = 0;
		String[] projection = new String[] { "count(*)" };
		String selection = "userID=?";
		String[] args = new String[] { String.valueOf(userID) };
		
		// count(*) always yields one row. A null or empty result still falls back to 0. Rows of
		// every sync state are counted.
		String count_str = getSingleData(context, projection, selection, args, null);
		if (count_str != null && count_str.length() > 0) {
			count = Integer.parseInt(count_str);
		}
		return count;
	}
	
	public static int returnGroupCardNum(Context context, String userID, String groupid) {
		int count = 0;
		String[] projection = new String[] { "num" };
		String selection = "userID=? and groupid=?";
		String[] args = new String[] { String.valueOf(userID), String.valueOf(groupid) };
		// Reads the stored num column of one group. The result is 0 when the group is missing or
		// num is null.
		String count_str = getSingleData(context, projection, selection, args, null);
		if (count_str != null && count_str.length() > 0) {
			count = Integer.parseInt(count_str);
		}
		return count;
	}

	public static String returnGroupName(Context context, String userID,
			String groupID) {
		String groupName = "";
		String[] projection = new String[] { "groupname" };
		String selection = "userID=? and groupid=?";
		String[] args = new String[] { String.valueOf(userID), String.valueOf(groupID) };
		groupName = getSingleData(context, projection, selection, args, null);
		// A missing group and an empty name both return an empty string, never null.
		groupName = (groupName != null && groupName.length() > 0) ? groupName
				: "";
		return groupName;
	}

	public static int returnGroupCountByName(Context context, String userID,
			String groupName) {
		int count = 0;
		String[] projection = new String[] { "count(*)" };
		// 分组名称由用户输入，作为参数绑定
		String selection = "userID=?"+ " and groupname=? and sync!='2'";
		String[] args = new String[] { String.valueOf(userID), String.valueOf(groupName) };
		String count_str = getSingleData(context, projection, selection, args,null);
		if (count_str != null && count_str.length() > 0) {
			count = Integer.parseInt(count_str);
		}
		return count;
	}
	
	public static void deleteGroupNoIn(Context context,String groupIds){
		Groups groups = new Groups();
		// groupIds is put as it stands inside not in (...), so it must already be a valid SQL
		// value list, such as 1,2. Only rows of the current user from preferences are deleted.
		groups.execSql("delete from _pellezo_group where groupid not in ("+groupIds+") and userid = '"+UserSharePreferences.getId()+"'");
	}

	public static long insertGroup(Context context, Group group, boolean synced) {
		// synced true stores MASK_SYNCED and false stores MASK_NEW, replacing any sync value in
		// the Group's ContentValues. Returns the row id parsed from the insert URI.
		ContentValues cv = group.getContentValues();
		if(synced){
			cv.put("sync", GroupSyncProxy.MASK_SYNCED);
		}else{
			cv.put("sync", GroupSyncProxy.MASK_NEW);
		}
		return insertGroup(context,cv);
	}
	public static int insertGroupIfNotExist(Context context,String userid, Group group, boolean synced){
		int updateRows = 0;
		// Looks up the group by id for the current user from preferences. If it is absent, the
		// group is inserted with a mask chosen as in insertGroup and the method returns 0.
		// Otherwise updateGroups rewrites name, type and possibly num, leaves sync as stored, and
		// the method returns 1.
		Group oldGroup = Groups.returnGroup(context, UserSharePreferences.getId(),group.getGroupID());
		if (oldGroup == null) {
			ContentValues cv = group.getContentValues();
			if(synced){
				cv.put("sync", GroupSyncProxy.MASK_SYNCED);
			}else{
				cv.put("sync", GroupSyncProxy.MASK_NEW);
			}
			insertGroup(context,cv);
		}else{
			updateGroups(context,group);
			updateRows = 1;
		}
		return updateRows;
	}
	
	

	public static int deleteNotUserAllGroup(Context context) {
		// Deletes groups that belong to any user other than the current one, except rows whose
		// sync is 8.
		String selection = "sync !=8" + " and " + "userid" + " != '" + UserSharePreferences.getId() + "'";
		return deleteGroup(context,selection,null);
	}

	public static List<Group> returnUnSyncGroups(Context context, String userID) {
		// Selects every sync value other than '0', so rows with sync 8 appear here too.
		String selection = "userid" + "=? and "+ "sync !='0'";
		return selectGroupsFromArgs(context, null, selection, new String[] { String.valueOf(userID) }, null);
	}

	public static List<Group> returnGroups(Context context) {
		// Uses the same filter as getGroups, but reads through the provider, so sort comes from
		// the stored column.
		String selection = "userid" + "='" + UserSharePreferences.getId() + "' and " + "sync !='8'";
		return selectGroupsFromArgs(context, null, selection, null, null,false);
	}

	public static List<Group> returnLocalDeleteGroups(Context context, String userID) {
		String selection = "userid" + "=? and "
				+ "sync" + "='8'";
		return selectGroupsFromArgs(context, null, selection, new String[] { String.valueOf(userID) }, null);
	}

	/**
	 * 获取分组列表 根据排序返回
	 * @param context
	 * @param userID 自己的用户id
	 * @return
	 */
	public static List<Group> returnGroupsWithCount(Context context, String userID){
		return returnGroupsWithCount(context, userID, true);
	}
	public static List<Group> returnGroupsWithCount(Context context, String userID, boolean isRead) {
		// Orders the current user's groups in two passes. First, a stable descending sort on sort
		// puts type "1" groups (sort -1) after the rest. Then, if preferences hold a
		// comma-separated id list under "groupId" plus the user id, listed groups come first in
		// list order and unlisted ones follow in sorted order. In that pass, any group whose type
		// is not "0" moves to the end.
		TimeUtil timeUtil = new TimeUtil();
		List<Group> groups = new Groups().getGroups();
		timeUtil.println("获取group");
		
		//如果没有获取到gid 则不按gid排序
		String gids = UserSharePreferences.get("groupId"+UserSharePreferences.getId());
		//将id 对应的Group入map
		Map<String,Group> groupMap =  new HashMap<String, Group>();
		if(!StringUtil.isEmpty(gids)){
			for(Group group : groups){
				groupMap.put(group.getGroupID(), group);
			}
		}
		
		//以sort排序
		Collections.sort(groups,new Comparator<Group>() {
			@Override
			public int compare(Group object1, Group object2) {
				
				// The negated difference gives descending order: comparing sort 1 with sort -1
				// yields -2, so the sort-1 group comes first.
				return -(object1.getSort()-object2.getSort());
			}
		});
		
		if(!StringUtil.isEmpty(gids)){
			//排序后通过id进行排序
			List<Group> newGroups = new ArrayList<Group>();
			List<Group> meetingGroups = new ArrayList<Group>();//会议分组
			// Example: gids "3,1,2", with groups 1, 3 and 4 of type "0" and group 2 of type "1".
			// The listed pass gives [3,1] plus meeting [2], the leftover [4] joins the first list,
			// and the result is [3,1,4,2]. Ids not found in the map are skipped.
			String[] id = gids.split(",");
			for(String idTemp : id){
				Group group = groupMap.get(idTemp);
				if(group!=null){
					if(TextUtils.equals("0", group.getType())){
						newGroups.add(groupMap.get(idTemp));
					}else{
						meetingGroups.add(groupMap.get(idTemp));
					}
					
					// Removing a placed group keeps the leftover loop below from adding it a
					// second time.
					groups.remove(group);
				}
			}
			for(int i=0;i<groups.size();i++){
				if(TextUtils.equals("0", groups.get(i).getType())){
					newGroups.add(groups.get(i));
				}else{
					meetingGroups.add(groups.get(i));
				}
			}
			//最后增加会议分组
			newGroups.addAll(meetingGroups);
			groups = newGroups;
		}
		
		
		timeUtil.println("排序");
		return groups;
	}
	
	public static List<Group> returnAllGroupsWithCountExceptUnGroup(Context context, String userID){
		return returnAllGroupsWithCountExceptUnGroup(context, userID, true);
	}
	public static List<Group> returnAllGroupsWithCountExceptUnGroup(Context context,String userID,boolean closed)
	{
		List<Group> groups = returnGroupsWithCount(context,userID,closed);
		for(Group group : groups){
			// Removes only the first group whose id is empty or "1". The break leaves the for-each
			// right after remove, so the iterator never advances over the changed list and does
			// not throw ConcurrentModificationException.
			if(group!=null && (StringUtil.isEmpty(group.getGroupID()) || "1".equals(group.getGroupID()))){
				groups.remove(group);
				break;
			}
		}
		return groups;
	}
	public int getAllNotGroup(){
		String id = "0";
		// Counts the current user's cards in group "1", leaving out cards with cardType '1',
		// targetId '0' or sync 4. The result stays 0 when no row comes back.
		Cursor cursor = rawQuery("select count(*) as num from _pellezo_card where cardType <> '1' and targetId <> '0' and groupid = '1' and userid = '"+UserSharePreferences.getId()+"' and sync != 4");
		if(cursor!=null&&cursor.moveToNext()){
			id = cursor.getString(cursor.getColumnIndex("num"));
			cursor.close();
		}
		return StringUtil.parseInt(id);
	}

	public void changeGroup(List<Group> groups){
		for(int i=0;i<groups.size();i++){
			
			//sort = groups.size()-i，排序时只需要倒序就行
			
			String sql = "update "+getTableName()+" set sort = "+(groups.size()-i)+" where groupid = "+DatabaseUtils.sqlEscapeString(String.valueOf(groups.get(i).getGroupID()))+" And userid = '"+UserSharePreferences.getId()+"'";
			execSql(sql);
		}
	}

	
	public static Group returnGroup(Context context, String userID,String groupID) {
		// Returns the first matching group, or null when there is none.
		Group group = null;
		String selection = " userid=? and groupid=?";
		String[] args = new String[] { String.valueOf(userID), String.valueOf(groupID) };
		List<Group> groups = selectGroupsFromArgs(context, null,selection, args, null);
		if(groups != null && groups.size() > 0){
			group = groups.get(0);
		}
		return group;
	}

	public static int deleteGroup(Context context, String groupID) {
		// Hard delete by id alone, across every user and sync state. deleteLocalGroup, by
		// contrast, only marks the row.
		String selection = "groupid" + "=?";
		return deleteGroup(context,selection,new String[] { String.valueOf(groupID) });
	}

	public static int deleteLocalGroup(Context context, String groupID) {
		ContentValues cv = new ContentValues();
		// Soft delete: sets sync to MASK_DELETE and keeps the row, skipping rows whose sync is
		// already '8'. Returns the number of rows changed.
		cv.put("sync", GroupSyncProxy.MASK_DELETE);
		String selection = "groupid" + "=? and "+"sync !='8'";
		return updateGroup(context,cv,selection,new String[] { String.valueOf(groupID) });
	}

	public static List<Card> deleteGroupAndUpdateCards(Context context,String userID, String groupID, String groupName) {
		// Marks the group deleted first, then asks Cards to update that group's cards, and returns
		// the cards Cards reports.
		deleteLocalGroup(context, groupID);
		List<Card> cards = Cards.updateCardsAfterDeleteGroup(context, userID,groupID, groupName);
		DebugLog.logd("GroupTest","local group deleted");
		return cards;
	}

	public static int updateGroups(Context context, Group group) {
		ContentValues values = new ContentValues();
		// num is written only when isUpdateGroupNum is set, so a plain rename keeps the stored
		// count. The row is matched with the current user from preferences, and sync is left
		// unchanged.
		if(group.isUpdateGroupNum()){
			values.put("num", group.getGroupNum());
		}
		values.put("groupname", group.getGroupName());
		values.put("type", group.getType());
		String select = "groupid"+ "=? and userid = '"+UserSharePreferences.getId()+"'";
		return updateGroup(context,values,select,new String[] { String.valueOf(group.getGroupID()) });
	}
	
	public static int updateGroupNum(Context context, List<Group> groups){
		// Matches by group id alone, with no user filter, and adds up the rows changed across the
		// list. An empty list returns 0.
		int rows = 0;
		for(Group group : groups){
			ContentValues values = new ContentValues();
			values.put("num", group.getGroupNum());
			String select = "groupid"+ "=?";
			rows += updateGroup(context,values,select,new String[] { String.valueOf(group.getGroupID()) });
		}
		return rows;
	}
	
	public static void addGroupNum(Context context, String groupId, int num) {
		// The parentheses let num be negative: num -2 gives num = num + (-2).
		new Groups().execSql("update _pellezo_group set num = num + ("+num+")"+" where groupid = "+DatabaseUtils.sqlEscapeString(String.valueOf(groupId)));
	}

	/**
	 * 更新分组信息。
	 * 1、更新分组表中，对应老分组id的分组信息
	 * 2、更新名片表中，拥有老分组id的名片信息
	 * 变更分组名称时使用。
	 * @param context
	 * @param userID 用户自己的id
	 * @param oldGroupID 旧分组id
	 * @param oldGroupName 旧的分组名称
	 * @param groupID 新分组id
	 * @param groupName 新的分组名称
	 * @param lastModifyDate 最后更新的日期
	 * @return
	 */
	public static int updateGroupIdAndName(Context context, String userID, String oldGroupID, String oldGroupName,
			String groupID, String groupName, long lastModifyDate) {
		// Moves the group row to the new id and name, then has Cards move card rows from the old
		// id and name. Only the group table's row count is returned. sync is not changed here.
		ContentValues groupsCV = new ContentValues();
		groupsCV.put("groupid", groupID);
		groupsCV.put("groupname", groupName);
		String groupSelection = "groupid=? AND userid=?";
		String[] groupSelectionArgs = new String[] { String.valueOf(oldGroupID), String.valueOf(userID) };
		int updatedGroupTableRows = updateGroup(context, groupsCV, groupSelection, groupSelectionArgs);
		Cards.updateCardsAfterEditGroup(context, userID, oldGroupID, oldGroupName, groupID, groupName, lastModifyDate);
		return updatedGroupTableRows;
	}

	public static int updateGroupIdAndName(Context context, String userID, String oldGroupID, String oldGroupName,
			String groupID, String groupName) {
		// Passes -1 as lastModifyDate to the full overload.
		return updateGroupIdAndName(context, userID, oldGroupID, oldGroupName, groupID, groupName, -1l);
	}

	public static int editLocalGroupName(Context context, String userID,
			String groupID, String oldGroupName, String newGroupName) {
		ContentValues values = new ContentValues();
		values.put("groupname", newGroupName);
		// Writes MASK_EDIT as the whole sync value, so bits set earlier, such as MASK_RELATED, are
		// replaced rather than combined.
		values.put("sync", GroupSyncProxy.MASK_EDIT);
		String select = "groupid" + "=? and " + "userid" + "=?";
		int groupRows = updateGroup(context,values,select,new String[] { String.valueOf(groupID), String.valueOf(userID) });
		Cards.updateCardsAfterEditGroup(context, userID, groupID, oldGroupName, groupID, newGroupName);
		return groupRows;
	}

	public static int deleteAllData(Context context) {
		// Passes no selection or arguments, so no row filter is applied to the delete.
		return deleteGroup(context,null,null);
	}

	public static int updateGroupIdAfterEditSync(Context context, String userID, String groupName, String oldGroupID, String newGroupID) {
		ContentValues values = new ContentValues();
		// Re-keys the group from oldGroupID to newGroupID and sets sync to MASK_SYNCED outright.
		// It then moves cards to the new id, passing the same groupName as both old and new name.
		values.put("groupid", newGroupID);
		values.put("sync", GroupSyncProxy.MASK_SYNCED);
		String select = "groupid" + "=? and " + "userid" + "=?";
		int groupRows = updateGroup(context,values,select,new String[] { String.valueOf(oldGroupID), String.valueOf(userID) });
		Cards.updateCardsAfterEditGroup(context, userID, oldGroupID, groupName, newGroupID, groupName);
		return groupRows;
	}

	/**
	 * 当存在关联名片时，更新分组增加sync的关联标志位
	 * @param context
	 * @param userID
	 * @param groupID
	 * @return
	 */
	public static int updateGroupSyncAfterEditRelated(Context context,String userID, String groupID) {
		ContentValues values = new ContentValues();
		// Reads the current sync first so that the OR adds MASK_RELATED while bits already set
		// stay set. returnGroup must find the row for getSync to be called.
		int sync = returnGroup(context, userID, groupID).getSync();
		values.put("sync", (sync | GroupSyncProxy.MASK_RELATED));
		String select = "groupid" + "=? and " + "userid" + "=?";
		return updateGroup(context,values,select,new String[] { String.valueOf(groupID), String.valueOf(userID) });
	}
	/**
	 * 取消存在关联时，取消分组sync的关联标志位
	 * @param context
	 * @param userID
	 * @param groupID
	 * @return
	 */
	public static int updateGroupSyncAfterRelatedSync(Context context, String userID, String groupID) {
		ContentValues values = new ContentValues();
		int sync = returnGroup(context, userID, groupID).getSync();
		// AND with the complement clears only the MASK_RELATED bits and keeps every other bit as
		// read. The group must exist for returnGroup to return it.
		values.put("sync", (sync & ~GroupSyncProxy.MASK_RELATED));
		String select = "groupid" + "=? and " + "userid" + "=?";
		return updateGroup(context,values,select,new String[] { String.valueOf(groupID), String.valueOf(userID) });
	}

}
