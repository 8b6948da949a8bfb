/*
 * Builds JSON from fixed fields or from a map, then encrypts the JSON text with JWRSA using
 * PUBLIC_KEY. Exceptions are printed, not thrown.
 */
package com.pellezo.card.tool;

import com.pellezo.card.util.JWRSA;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSATool {
	public  static  final String PUBLIC_KEY ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPHOswE3w0tthX8UJ6HOWaK67Xu5tTBvfEy8uyTbW0R9K/GhzNiiFYeSLciWUB02rGW/Td8pzcW8QjyQvEnxEScuwzmt9SXK94JKlUrL6VuYbXhjiUzCFTRToKvVrhW2L12/HWnRcrKIgkHO4ju8zkjLSPwq7NlWv/CaCNGmKGxQIDAQAB";

	/**
	 * The phobe argument is stored under the key "phone"; returns null if encryption throws.
	 */
	public  static String encodeForEnteringFinancingSystem(int isjingwei,int uid,String phobe,int islogin) {
		
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("isjingwei", isjingwei);
			 jsonobj.put("uid", uid);
			 jsonobj.put("phone", phobe);
			 jsonobj.put("islogin", islogin);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String result_jsonkey = null;
		try {
			result_jsonkey = JWRSA.encrypt(jsonobj.toString(),PUBLIC_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_jsonkey;	
     }
	
	 /**
	  * A null or empty map gives ""; an entry that JSONObject rejects is skipped and the rest are
	  * kept.
	  */
	 public static String jsonObjToStr(Map<String,Object> map ){
		 JSONObject jsonObject = null;
		 if(map == null || map.isEmpty()){
			 return "";
			 }
		 jsonObject = new JSONObject();
		 Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator(); 
		 while (entries.hasNext()) { 
		   Map.Entry<String, Object> entry = entries.next();
		   try {
			jsonObject.put(entry.getKey(), entry.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		 
		return jsonObject!=null ? jsonObject.toString() : "";
		 
	 }
	 
	 /**
	  * Returns "" if encryption throws; a null or empty map encrypts the empty string.
	  */
	 public  static String encodeJsonObjStr(Map<String,Object> map) {
		  
		  String content = "";
		try {
			content = JWRSA.encrypt(jsonObjToStr( map).toString(),PUBLIC_KEY);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return content; 
		  
		 }
}
