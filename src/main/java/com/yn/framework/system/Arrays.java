/*
 * Small collection helpers. The first array() copies its varargs into a new resizable ArrayList.
 * The second turns a comma-separated string into either a Map of key=>value pairs or a List of the
 * pieces.
 */
package com.yn.framework.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Arrays{

	/**
	 * <p>Description: 数组
	 */
	@SafeVarargs
	public static <T> List<T> array(T... datas ){
		List<T> list;
		if( datas.length == 0 ){
			list = new ArrayList<T>();
		}else{
			list = new ArrayList<T>( datas.length );
			list.addAll( java.util.Arrays.asList( datas ) );
		}
		return list;
	}

	/**
	 * <p>Description: 含有"=>"时解析为Map，否则按","拆分为List
	 */
	public static <T>T array( String data ){
		T map;
		// Example: "a=>1,b" gives {a=1, b=""}, and "a=>" also maps a to "" because split drops the
		// trailing empty piece. An item such as "a=>b=>c" splits into three parts and is skipped.
		if( data.contains( "=>" ) ){
			String[] values = data.split( "," );
			map = (T) new HashMap<String, String>();
			for( String value : values ){
				String[] pair = value.split( "=>" );
				if( pair.length == 1 ){
					((Map) map).put( pair[0], "" );
				}else if( pair.length == 2 ){
					((Map) map).put( pair[0], pair[1] );
				}
			}
		}else{
			// Without "=>", "x,y" gives the list [x, y]. The cast to T is unchecked, so the caller
			// must assign the result to a List here and to a Map in the other branch.
			map = (T) array( data.split( "," ) );
		}
		return map;
	}
}
