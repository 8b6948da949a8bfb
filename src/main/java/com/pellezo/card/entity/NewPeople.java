/*
 * Stores local contacts in the _pellezo_local_contract table through the SQLUtil helpers, with SQL
 * built by concatenating values inside single quotes. save inserts or updates by localId and tel,
 * the get methods load NewPeopleModel lists, some narrowed by status, and the clean and deal
 * methods delete rows. Lookups and cleanData restrict rows to the current user's id from
 * UserSharePreferences, but dealLocalContact and dealAllLocalContact do not.
 */
package com.pellezo.card.entity;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.pellezo.card.dao.SQLUtil;
import com.pellezo.card.model.newpeople.ContactBackModel;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

public class NewPeople extends SQLUtil{

	public static final String TABLENAME = "_pellezo_local_contract";
	
	@Override
	protected String getTableName() {
		return TABLENAME;
	}
	
	// 转义单引号，避免拼接SQL时出错
	private static String escape(String value){
		// Doubles each single quote so a value can sit inside '...': O'Neil becomes O''Neil, and
		// null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void save(List<NewPeopleModel> people){
		for(NewPeopleModel newpeople:people){
			save(newpeople);
		}
	}
	/**
	 * 清除无用数据（本地作废的数据）
	 */
	public synchronized void cleanData(List<ContactBackModel> backModels){
	    	// For each model, deletes the current user's rows with that localId whose tel equals
	    	// none of the model's numbers: mobileStr "111@@@222" yields tel <> '111' And tel <>
	    	// '222'.
	    	for (int i = 0; i < backModels.size(); i++) {
				ContactBackModel model = backModels.get(i);
				String localId = model.getContextId();
				String mobileStr = model.getMobileStr();
				// mobileStr must not be null; an empty one yields the single clause tel <> ''.
				String[] split = mobileStr.split("@@@");
				
				String where = "";
				for (int j = 0; j < split.length; j++) {
					String sql = "";
					String value = split[j];
					sql = " tel" +" <> '"+escape(value)+"'";
					where+=sql;
					if(j!=split.length-1){
						where+=" And ";
					}
				}
				
				String userId = UserSharePreferences.getId();
				String deleteSql = "delete from " + getTableName()+ " WHERE " + " userId = " +"'"+ userId +"'"+" And localId = "+"'"+ escape(localId) +"'"+ " And "+ where;

				// A locked database is logged and the loop moves on to the next model; other
				// exceptions propagate.
				try {
					execSql(deleteSql);
				} catch (SQLiteDatabaseLockedException e) {
					e.printStackTrace();
				}
			}
	}
	/**
	 * Inserts when no row for this user has the same localId and tel. Otherwise it updates,
	 * passing search, which holds only tel and localId.
	 */
	public void save(NewPeopleModel people){
		NewPeopleModel search = new NewPeopleModel();
		search.setTel(people.getTel());
		search.setLocalId(people.getLocalId());
		if(!isHave(people.getLocalId(),people.getTel())){
			insert(people);
		}else{
			update(people, search);
		}
	}
	
	private boolean isHave(String localid,String tel){
		boolean isHave = false;
		String userId = UserSharePreferences.getId();
		String sql = "select  count(*) as num  from "+
                TABLENAME+"  where localId = \'"+
				escape(localid)+"\' and "+"tel" + " = \'" +escape(tel)+"\' and userId = "+"\'"+userId+"\'";
		// count(*) returns one row, and the value is read through its alias num.
		Cursor rawQuery = rawQuery(sql);
		if (rawQuery.moveToFirst()) {
			int num = rawQuery.getInt(rawQuery.getColumnIndex("num"));
			if (num > 0) {
				isHave = true;
			}
		}
		
		rawQuery.close();
		return isHave;
	}
	/**
	 * 获取所有本地联系人
	 */
    @TargetApi(19)
    public List<NewPeopleModel> getMyUser(){
    	// If getDataObject throws, the initial empty list is returned.
    	List<NewPeopleModel> user = new ArrayList<NewPeopleModel>();
    	String userId = UserSharePreferences.getId();
    	String sql = "select * from " + getTableName()+"  where userId ='"+userId+"'";
        try {
			user = getDataObject(sql, NewPeopleModel.class);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return user;
    }
    
    @TargetApi(19)
    public List<NewPeopleModel> getMyUserContactId(){
    	List<NewPeopleModel> user = new ArrayList<NewPeopleModel>();
    	String userId = UserSharePreferences.getId();
    	String sql = "select contactId , status , tel from " + getTableName()+" where userId = '"+userId+"' order by contactId desc";
        try {
			user = getDataObject(sql, NewPeopleModel.class);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return user;
    }
    
    @TargetApi(19)
    public List<NewPeopleModel> getNotUser(String key){
    	List<NewPeopleModel> user = new ArrayList<NewPeopleModel>();
    	String userId = UserSharePreferences.getId();
    	
		// Puts % before, between and after the characters so a name need only contain them in
		// order: key "ab" becomes "%a%b%".
		String keys = "%";
		for (int i = 0; i < key.toCharArray().length; i++) {
			char c = (char) key.toCharArray()[i];
			keys += c+"%";
		}
		// Escaping runs after the pattern is built, so % and _ typed in key still act as LIKE
		// wildcards.
		keys = escape(keys);
    	
    	// Both queries take status '3' rows matching the pattern. The first keeps rows whose
    	// indexName starts with a to z, the second keeps the rest, and appending them puts
    	// letter-initial names first, each part ordered by indexName.
    	String sql = "select *,SUBSTR(indexName,1,1) letter from " + getTableName()+" where "+
				" userId" + " = '" + userId +"'" +" And status = '3'" +" And name like '"+keys+"'" + " And letter >= 'a' And letter <= 'z' order by indexName";
        
    	String sql2 = "select *,SUBSTR(indexName,1,1) letter from " + getTableName()+" where "+
				" userId" + " = '" + userId +"'" +" And status = '3'" +" And name like '"+keys+"'" + " And (letter < 'a' or letter > 'z') order by indexName";
        try {
        	user = getDataObject(sql, NewPeopleModel.class);
        	List<NewPeopleModel> dataObject = getDataObject(sql2, NewPeopleModel.class);
			user.addAll(dataObject);
		} catch (InstantiationException e) {
			e.printStackTrace();
			user = new ArrayList<NewPeopleModel>();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			user = new ArrayList<NewPeopleModel>();
		}
		
		return user;
    }
    
/**
 * 获取所有镜为联系人
 */
	public List<NewPeopleModel> getJWUSer(){
		 List<NewPeopleModel> user = new ArrayList<NewPeopleModel>();
		 String userId = UserSharePreferences.getId();
		 // Rows with status '0', '1', '2' or '6', without duplicates, in descending indexName
		 // order.
		 String sql = "select DISTINCT * from " + getTableName()+" where "+"(status = '0'"+" or status = '1' "+" or status = '2' "+" or status = '6') And "+"userId"+" = '"+userId+"' order by indexName desc";
		 try {
				user = getDataObject(sql, NewPeopleModel.class);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		 return user;
	}
	
	
	
	/**
	 * Turns "a, 'b'" into "'a','b'". Each value is trimmed, stripped of one surrounding quote pair
	 * with doubled quotes undone, then re-escaped and quoted; null or blank input is returned
	 * unchanged.
	 */
	private static String toInList(String ids){
		if(ids == null || ids.trim().length() == 0){
			return ids;
		}
		StringBuilder sb = new StringBuilder();
		String[] split = ids.split(",");
		for (int i = 0; i < split.length; i++) {
			String value = split[i].trim();
			if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			if(i > 0){
				sb.append(",");
			}
			sb.append("'").append(escape(value)).append("'");
		}
		return sb.toString();
	}
	
	public void dealLocalContact(String ids){
		// Deletes every row, of any user, whose localId is not in the list.
		String sql = "delete from " + getTableName()+" where " + "localId"+" not in (" + toInList(ids) + ")";
		execSql(sql);
	}
	
	public void dealAllLocalContact(){
		// Empties the table for all users.
		sql = "delete from " + getTableName();
		execSql(sql);
	}
}
