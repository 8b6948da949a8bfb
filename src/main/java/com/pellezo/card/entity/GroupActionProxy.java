/*
 * Holds a sorted set of group ids or group names parsed from a comma-separated string. Through
 * addGroup and removeGroup it keeps one rule: an ungrouped marker never sits beside a real group.
 * TYPE_ID uses the markers "0" and "1" and orders ids numerically, while TYPE_NAME uses the
 * localized UN_GROUP_NAME and orders names as strings. toString writes the set back in the same
 * format the constructor reads.
 */
package com.pellezo.card.entity;

import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.DebugLog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 1. 增加/删除 分组；
 * 2. 取出分组id 转化成名字
 */

public class GroupActionProxy {
	public static String TAG = "GroupIDsWrapper";
	
	public static String UN_GROUP_ID0 = "0";
	public static String UN_GROUP_ID1 = "1";
	/**
	 * Static and reloaded from resources by every constructor call, so all instances share the
	 * latest value.
	 */
	public static String UN_GROUP_NAME;
	public static String SPLIT = ",";
	public static final int TYPE_ID = 1;
	public static final int TYPE_NAME = 2;
	private int type;
	private Set<String> idSet;
	
	public GroupActionProxy(String groupIDs, int type){
		UN_GROUP_NAME = JwApplication.getAppContext().getString(R.string.groupname1);
		this.type = type;
		String[] split;
		if(groupIDs == null || groupIDs.length() == 0){
			split = new String[0];
		}else{
			split = groupIDs.split(SPLIT);
		}
		switch (type) {
		case TYPE_ID:
			// Orders numeric ids by value, so "10,2" comes out as "2,10" rather than in string
			// order.
			idSet = new TreeSet<String>(new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					int num = -1;
					try{
						num = Integer.parseInt(lhs) - Integer.parseInt(rhs);
					}catch(NumberFormatException nfe){}
					return num;
				}
			});
			break;
		case TYPE_NAME:
			idSet = new TreeSet<String>();
			break;
		}
		
		// Each piece goes through addGroup so the marker rule holds from the start: "0,3,5" ends
		// as {3,5}, while "3,1" ends as {1}.
		for (String id : split) {
			addGroup(id);
		}
		DebugLog.logd(TAG, "new : "+toString());
	}
	
	public boolean contains(String item){
		return TextUtils.isEmpty(item) ? false : idSet.contains(item);
	}
	
	/**
	 * Empty or null items are ignored. A real item evicts both ungrouped markers, while a marker
	 * clears the set and stays alone in it. Returns this for chaining.
	 */
	public GroupActionProxy addGroup(String item){
		if(!TextUtils.isEmpty(item)){
			if(type == TYPE_ID){
				if(!item.equals(UN_GROUP_ID0) && !item.equals(UN_GROUP_ID1)){
					idSet.add(item);
					idSet.remove(UN_GROUP_ID0);
					idSet.remove(UN_GROUP_ID1);
				}else{
					idSet.clear();
					idSet.add(item);
				}
			}else{
				if(item.equals(UN_GROUP_NAME)){
					idSet.clear();
					idSet.add(item);
				}else{
					idSet.add(item);
					idSet.remove(UN_GROUP_NAME);
				}
			}
			DebugLog.logd(TAG, "add : "+toString());
		}
		return this;
	}
	
	public GroupActionProxy removeGroup(String item){
		if(item == null || item.length() == 0){
			return this;
		}
		// Removing the last entry refills the set with the marker, and for ids that marker is "1",
		// never "0".
		String unGroup = type == TYPE_ID ? UN_GROUP_ID1 : UN_GROUP_NAME;
		idSet.remove(item);
		if(idSet.isEmpty()){
			idSet.add(unGroup);
		}
		DebugLog.logd(TAG, "remove : "+toString());
		return this;
	}
	
	
	
	@Override
	public String toString() {
		StringBuilder key_sb = new StringBuilder();
		Iterator<String> iterator = idSet.iterator();
		while(iterator.hasNext()){
			String next = iterator.next();
			key_sb.append(next);
			if(iterator.hasNext()){
				key_sb.append(SPLIT);
			}
		}
		return key_sb.toString();
	}
	
	/**
	 * Iterates the live set, so removing through this iterator skips the marker rule.
	 */
	public Iterator<String> iterator(){
		return idSet.iterator();
	}
	
	/**
	 * 将groupIDs转变为Group的名字，用逗号隔开
	 */
	public String getNamesByIds(List<Group> list){
		if(type != TYPE_ID){
			return null;
		}
		// If two groups share an id, the later one in the list supplies the name.
		HashMap<String, String> id_name = new HashMap<String, String>();
		for (Group group : list) {
			id_name.put(group.getGroupID(), group.getGroupName());
		}
		StringBuilder name_sb = new StringBuilder();
		Iterator<String> iterator = idSet.iterator();
		while(iterator.hasNext()){
			if(name_sb.length() > 0){
				name_sb.append(SPLIT);
			}
			name_sb.append(id_name.get(iterator.next()));
		}
		DebugLog.logd(TAG, "getNames : "+name_sb.toString());
		return name_sb.toString();
	}
	
	public static String concatCardsId(List<Card> list){
		if(list == null || list.isEmpty()){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Card> iterator = list.iterator();
		while(iterator.hasNext()){
			Card next = iterator.next();
			sb.append(next.getCardID());
			if(iterator.hasNext()){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Joins the map keys, not each Card's id, in HashMap iteration order, which is unrelated to
	 * insertion order.
	 */
	public static String concatCardsId(HashMap<String, Card> list){
		if(list == null || list.isEmpty()){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, Card>> iterator = list.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Card> next = iterator.next();
			String cardID = next.getKey();
			sb.append(cardID);
			if(iterator.hasNext()){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
}
