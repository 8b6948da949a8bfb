/*
 * Queries the _pellezo_card table for starred cards (star = 1): a count, a cursor over all of them
 * and a cursor narrowed by a search key. Both cursors are ordered newest starTimestamp first.
 * Every query adds getEndParams() from the parent Cards class to its WHERE clause and runs through
 * rawQuery.
 */
package com.pellezo.card.entity.dao;

import android.database.Cursor;

import com.pellezo.card.entity.Card;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

/******
 * 增加的名片表
 *
 */
public class CardNewTable extends Cards {

	@Override
	protected String getTableName() {
		return "_pellezo_card";
	}

	/**
	 * 
	 * 获取收藏的名片数
	 */
	public int getStarCount()
    {
		// Returns 0 when the cursor has no first row, and closes the cursor either way.
		String sql = String.format("SELECT count(*) as num from %s where star = 1 %s", getTableName(),getEndParams());
		Cursor cursor = rawQuery(sql);
		int count = 0;
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(cursor.getColumnIndex("num"));
		} 
		cursor.close();

		return count;
    }
	
	/**
	 * 
	 * 获取收藏的所有数据不带key
	 */
	public Cursor getAllStartCursor(){
		String sql = getStartSql()+" order by starTimestamp desc";
		
		SystemUtil.printlnInfo("收藏所有的 sql = "+sql);
		// The caller owns the returned cursor and must close it.
		return rawQuery(sql);
	}
	
	/**
	 * 
	 * 获取收藏查询的Cursor
	 */
	public Cursor getSearchStartCursor(String key)
	{
		key  = StringUtil.filterSqlString(key);
		// The key is passed through StringUtil.filterSqlString and then placed inside '%…%' for a
		// LIKE match on eleven columns. The whole OR chain sits in parentheses, so it is ANDed as
		// one condition with star = 1.
		String otherFlag = "and (company like '%"+key+"%' or companyindex like '%"+key+"%' or mobile like '%"+key+"%'"
		+" or fax like '%"+key+"%' or phoneCompany like '%"+key+"%' or remark like '%"+key+"%'"
		+" or position like '%"+key+"%' or email like '%"+key+"%' or userenname like '%"+key+"%'"
		+" or nameindex like '%"+key+"%'  or username like '%"+key+"%')";
		
		String sql = getStartSql()+otherFlag +"  order by starTimestamp desc";
		SystemUtil.printlnInfo("收藏查询的sql = "+sql);
		
		return rawQuery(sql);
	}
	
	/**
	 * 
	 * 获取收藏的查询语句
	 */
	private String getStartSql(){
		// The selected columns come from Card.getDisplayColumns(""), so both cursors carry the
		// same columns.
		String sql = String.format("SELECT %s FROM %s WHERE star = 1 %s",Card.getDisplayColumns(""),getTableName(),getEndParams());
		return sql;
	}
	
	
	
}
