/*
 * Static helpers that keep card index rows, keyed by the icardid column, in line with the cards
 * they belong to. They delete the rows for one card or for many, insert one row or many, and move
 * rows from one card id to another. Every call except bulkInsert goes through the content resolver
 * at CardIndex.Columns.URI. bulkInsert writes straight to the _pellezo_card_index table through an
 * SQLUtil subclass, with the inserts placed between beginTransaction and endTransaction.
 */
package com.pellezo.card.entity.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.pellezo.card.dao.SQLUtil;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;

import java.util.Collection;

public class CardIndexes {



	/**
	 * Binds cardid as a selection argument and returns the number of rows the resolver reports as
	 * deleted.
	 */
	public static int clear(Context context,String cardid){
		String selection = "icardid = ?";
		String[] selectionArgs = new String[]{cardid};
		return context.getContentResolver().delete(CardIndex.Columns.URI, selection, selectionArgs);
	}
	
	//批量删除名片下的索引
	public static int clearBulk(Context context,String[] cardids){
		int affectRows = 0;
		// Null or empty input runs no query and returns 0. Each id is quoted by sqlEscapeString,
		// so ["a","b'c"] gives the list 'a','b''c' inside the in (...) clause.
		if(cardids!=null&&cardids.length>0){
			
			String[] quoted = new String[cardids.length];
			for(int i=0;i<cardids.length;i++){
				quoted[i] = DatabaseUtils.sqlEscapeString(String.valueOf(cardids[i]));
			}
			String selection = "icardid in "
			+ "(" + StringUtils.concatWith(",",quoted) + ")";
			affectRows= context.getContentResolver().delete(CardIndex.Columns.URI, selection, null);
			// Every log line shows the total for the whole batch, not a count for that id.
			for(String cardid : cardids){
				DebugLog.logd("Delete","CardIndexes cardids:"+cardid+", affect rows:"+affectRows);
			}
		}
		return affectRows;
		
	}
	

	public static int clear(Context context, Collection<String> ids){
		int affectRows = 0;
		if(ids==null || ids.size()==0){
			return 0;
		}
		StringBuilder query = new StringBuilder();
		query.append("icardid").append(" in (");
		for(String id : ids){
			query.append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(',');
		}
		// Removes the trailing comma before closing the list: {x,y} gives icardid in ('x','y').
		// The empty check above keeps this from deleting the opening parenthesis.
		query.deleteCharAt(query.length()-1).append(')');
		affectRows = context.getContentResolver().delete(CardIndex.Columns.URI, query.toString(), null);
		return affectRows;
	}

	public static void insert(Context context, CardIndex index){
		if(index!=null){
			context.getContentResolver().insert(CardIndex.Columns.URI, index.getContentValues());
		}
	}
	
	public static void bulkInsert(Context context, Collection<CardIndex> indexs){
		if(indexs==null || indexs.size()==0){
			return;
		}
		SQLUtil db = new SQLUtil(){

			@Override
			protected String getTableName() {
				return "_pellezo_card_index";
			}
			
		};
		// The table name comes from the anonymous getTableName override, not from
		// CardIndex.Columns.URI.
		db.beginTransaction();
		for(CardIndex index : indexs){
			db.insert(index.getContentValues());
		}
		db.endTransaction();
	}


	public static int updateCardId(Context context,String oldCard,String newCard){
		// Moves every index row of oldCard to newCard and returns the number of rows changed.
		final String selection = Tool.combineStrings("icardid", "=?");
		final String[] selectionArgs = new String[]{oldCard};
		final ContentValues values = new ContentValues();
		values.put("icardid", newCard);
		return context.getContentResolver().update(CardIndex.Columns.URI, values, selection, selectionArgs);
	}
	
}
