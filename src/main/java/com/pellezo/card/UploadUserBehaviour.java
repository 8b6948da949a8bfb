/*
 * Collects per-day user action counters saved in SharedPreferences files whose names carry the
 * "BeH_" head, turns them into one JSON document, and posts it to the server. getData walks the
 * app's shared_prefs directory and points the shared sharedPreferences field at each matching file
 * through initPreference. For each file it asks getValue for one comma-joined string per counter
 * group. UpLoadTask runs getData off the main thread, signs the payload with an MD5 check string
 * and sends it. On a success reply it posts SEND_SUCCESS to UploadHandler, which clears the stored
 * files and saves the upload time.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.RegisterLogin;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.Tool;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadUserBehaviour {

	/**
	 * Prefix that marks a behaviour preference file; getData relies on its length of four
	 * characters when slicing the date out of a file name.
	 */
	private static String fileHead = "BeH_";
	/**
	 * Message codes sent from UpLoadTask to UploadHandler; only SEND_SUCCESS has a branch in
	 * handleMessage.
	 */
	private static final int SEND_SUCCESS = 1001;
	private static final int SEND_FAIL = 1002;
	/**
	 * Sent as the os field and also mixed into the MD5 check string, so both must carry the same
	 * value.
	 */
	private static final String OS_NAME = "android";
	private boolean isOld = false;
	
	private Context mContext;
	/**
	 * Built in the constructor with the no-arg Handler constructor, so it is bound to the Looper
	 * of the thread that creates this object, and handleMessage runs on that thread.
	 */
	private Handler mHandler;
	/**
	 * Sent as the userId field and folded into the check string; it falls back to "0" when no id
	 * is stored.
	 */
	private String userId;
	
	/**
	 * File that getValue reads from; initPreference replaces it, so after getData it refers to the
	 * last file processed.
	 */
	private SharedPreferences sharedPreferences;
	private String filePathString;

	/**
	 * Takes the user id from the app-wide PreferenceWrapper store and leaves sharedPreferences
	 * null until initPreference or getData sets it.
	 */
	public UploadUserBehaviour(Context context) {
		userId = PreferenceWrapper.get("userID", "0");
		mHandler = new UploadHandler();
		mContext = context;
	}
	
	/**
	 * Opens the named preference file in private mode (0) and reads the user id from that same
	 * file, defaulting to "0".
	 */
	public UploadUserBehaviour(Context context, String filePath){
		this.filePathString = filePath;
		sharedPreferences = context.getSharedPreferences(filePathString, 0);
		isOld = true;
		mContext = context;
		userId = sharedPreferences.getString("userID", "0");
		mHandler = new UploadHandler();
	}
	
	/**
	 * Switches getValue to another preference file; the name is given without the .xml suffix,
	 * matching how getData strips it.
	 */
	public void initPreference(String preferenceName) {
			sharedPreferences = mContext.getSharedPreferences(preferenceName, 0);
	}

	public void upLoad() {
	
	}

	// 从本地sharedPreference文件读取用户行为
	public String getValue(int type) {
		// Each group case reads consecutive int keys with default 0 and puts a comma after every
		// value, including the last; for type 109 with nothing stored the result is
		// "0,0,0,0,0,0,0,". A type with no case returns null. If sharedPreferences has not been
		// set, the first read throws, the catch prints it and value stays null.
		String value = null;
		switch (type) {
		case 101:
			try {
				value = String.valueOf(sharedPreferences.getInt("1001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1009", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1010", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1011", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1012", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1013", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1014", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1015", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1016", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1017", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1018", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1019", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1020", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("1021", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 102:
			try {
				value = String.valueOf(sharedPreferences.getInt("2001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2009", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2010", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2011", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2012", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2013", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2014", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2015", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2016", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("2017", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 103:
			try {
				value = String.valueOf(sharedPreferences.getInt("3001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("3009", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		case 104:
			try {
				value = String.valueOf(sharedPreferences.getInt("4001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4009", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4010", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("4011", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 105:
			try {
				// The tenth entry of this group is read as a string under key "50010" with an
				// empty default, so it appends text rather than a number.
				value = String.valueOf(sharedPreferences.getInt("5001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("5009", 0))
						+ "," + sharedPreferences.getString("50010", "") + ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		case 106:
			try {
				value = String.valueOf(sharedPreferences.getInt("6001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("6009", 0))
						+ ",";

				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 107:
			try {
				value = String.valueOf(sharedPreferences.getInt("7001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7009", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7010", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7011", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("7012", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		case 108:
			try {
				value = String.valueOf(sharedPreferences.getInt("8001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8007", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8008", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8009", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8010", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8011", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("8012", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		case 109:
			try {
				value = String.valueOf(sharedPreferences.getInt("9001", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9002", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9003", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9004", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9005", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9006", 0))
						+ ","
						+ String.valueOf(sharedPreferences.getInt("9007", 0))
						+ ",";
				break;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		case 1009:
			try {
				// Not read from the file: the current network type comes from Tool at call time,
				// so every day's record built in one getData pass gets the same value.
				value = "" + Tool.getNetworkType(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return value;
	}

	public JSONObject getData() {
		HashMap<String, Object> mainHashMap = new HashMap<String, Object>();
		JSONArray mainArray = new JSONArray();
		// Builds the shared preferences directory path by hand from the package name; listFiles
		// returns null if the directory cannot be listed, which the loop condition treats as no
		// files.
		String sharedFilePath = "/data/data/" + mContext.getPackageName() + "/shared_prefs";
		File sharedFileDir = new File(sharedFilePath);
		File[] fileList = sharedFileDir.listFiles();
		for (int i = 0; fileList != null && i < fileList.length; i++) {
			File sharedFile = fileList[i];
			// 文件名包含头部标示且不是当天日期的都上传
			if (sharedFile.getName().contains(fileHead) && !sharedFile.getName().contains(Common.getDate())) {
		        HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
		        HashMap<String, Object> dHashMap = new HashMap<String, Object>();
				// 读取文件名字（去掉.xml后缀），写与读的文件名要一致。
				String string = sharedFile.getName().substring(0, sharedFile.getName().length() - 4);
				// Rebinds the shared field, so the getValue calls below read from this file.
				initPreference(string);
				// Output keys are offset from the group codes: "1000" holds group 101 up to "1008"
				// holding group 109, and "1009" holds the network type.
				dataHashMap.put("1000", getValue(101));
				dataHashMap.put("1001", getValue(102));
				dataHashMap.put("1002", getValue(103));
				dataHashMap.put("1003", getValue(104));
				dataHashMap.put("1004", getValue(105));

				dataHashMap.put("1005", getValue(106));
				dataHashMap.put("1006", getValue(107));
				dataHashMap.put("1007", getValue(108));
				dataHashMap.put("1008", getValue(109));

				dataHashMap.put("1009", getValue(1009));

				JSONArray dataArray = new JSONArray();
				// Each day gets a one-element array wrapping its map of groups.
				dataArray.put(new JSONObject(dataHashMap));
				// 去掉头部和后缀，取日期字符串
				String date = sharedFile.getName();
				// Drops the first four characters and the four-character .xml suffix; for
				// "BeH_abc.xml" the date is "abc".
				dHashMap.put("date",
						date.substring(4, date.length() - 4));
				dHashMap.put("data", dataArray);
				mainArray.put(new JSONObject(dHashMap));
			}

		}

		// Result shape is {"userbehavior":[{"date":...,"data":[{"1000":...}]}]}; with no matching
		// files the array is empty.
		mainHashMap.put("userbehavior", mainArray);
		return new JSONObject(mainHashMap);
	}

	/**
	 * Does the upload on a background thread; its return value is always null, and outcomes reach
	 * the outer object only as messages to mHandler.
	 */
	private class UpLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject data = UploadUserBehaviour.this.getData();
				String version = JwApplication.getSystemInfo().getVersion();
				HashMap<String, Object> mainHashMap = new HashMap<String, Object>();
				// The check string is the MD5 of the data JSON text followed by os, user id and
				// version, joined without separators.
				String checkString = MD5Util.md5(data.toString()
						+ OS_NAME + userId + version);
				mainHashMap.put("userId", userId);
				mainHashMap.put("os", OS_NAME);
				mainHashMap.put("version", version);
				mainHashMap.put("check", checkString);
				mainHashMap.put("data", data);
				DebugLog.logd("Behaviour", data.toString());
				// The status is read straight after construction, with no separate send call in
				// this code.
				RegisterLogin behaviourRequest = new RegisterLogin(
						SysConstants.REQUEST_UPLOA_UERBEHAVOR_STATICS, mainHashMap,
						"POST", "JSON");

				// Success needs both HTTP 200 and a response status of "0"; any other result posts
				// SEND_FAIL. A thrown exception is only printed and posts nothing, so the handler
				// never hears of it.
				if (behaviourRequest.getStatusCode() == 200) {
					String responseStatus = behaviourRequest.getResponseStatus();
					if (responseStatus.equals("0")) {
						Message msg = mHandler.obtainMessage(SEND_SUCCESS);
						mHandler.sendMessage(msg);
					}else{
						Message msg = mHandler.obtainMessage(SEND_FAIL);
						mHandler.sendMessage(msg);
					}
				}else{
					
					Message msg = mHandler.obtainMessage(SEND_FAIL);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Handles the result messages on the Looper thread of whoever built the outer object.
	 */
	public class UploadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_SUCCESS:
					// On success the stored behaviour files are cleared first, then the time in
					// milliseconds is saved under preuploadbehaviour; SEND_FAIL matches no case
					// and does nothing, so the files are kept.
					Behaviour.deleteAllFile(mContext);
				PreferenceWrapper.put("preuploadbehaviour", System.currentTimeMillis());
				break;
			}
		}
	}
}
