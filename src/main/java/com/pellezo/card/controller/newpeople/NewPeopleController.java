package com.pellezo.card.controller.newpeople;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellezo.card.R;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.model.newpeople.ContactBackModel;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.tool.MD5Util;
import com.pellezo.card.tool.Pinyin;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.data.JSON;
import com.yn.framework.data.MyGson;
import com.yn.framework.feedmission.BaseFeedMission;
import com.yn.framework.http.HttpExecute;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContactUtil;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPeopleController extends YNController {

	private OnDataListener mOnDataListener;
	private NewPeople mNewPeople = new NewPeople();

	public NewPeopleController(YNCommonActivity activity) {
		super(activity);
	}

	public NewPeopleController(Object methodObj, YNCommonActivity activity) {
		super(methodObj, activity);
	}

	public void uploadContacts(List<Map<String, Object>> localContactModel,
			OnDataListener onDataListener) {
		this.mOnDataListener = onDataListener;
		Gson gson = new Gson();
		// Task kind 6 is what visitSuccess checks to save the reply. obj carries the uploaded list
		// so the reply can be paired with it.
		HttpExecute.NetworkTask networdTask = BaseFeedMission.getBackTask("",
				R.array.jw_upload_contact, 6,
				new String[] { gson.toJson(localContactModel) });
		networdTask.backTask.obj = localContactModel;
		sendMessage(networdTask);
	}

	public void getContactStatus(List<NewPeopleModel> newPeopleModels) {
		String contextIds = "";
		Map<String, String> contextIdMap = new HashMap<>();
		// Builds a comma-joined id list for the request and, per contact id, a JSON of tel to
		// status. Repeated ids are skipped in the list.
		for (NewPeopleModel newPeopleModel : newPeopleModels) {
			if (!StringUtil.isEmpty(newPeopleModel.getContactId())
					&& !("," + contextIds).contains("," + newPeopleModel.getContactId() + ",")) {
				contextIds += newPeopleModel.getContactId() + ",";
			}
			String tels = contextIdMap.get(newPeopleModel.getContactId());
			JSON jsonTels = new JSON(tels);
			jsonTels.put(newPeopleModel.getTel(), newPeopleModel.getStatus());
			contextIdMap.put(newPeopleModel.getContactId(),
					jsonTels.toString());
		}

		if (!StringUtil.isEmpty(contextIds)) {
			// Drops the trailing comma, e.g. "a,b," becomes "a,b".
			contextIds = contextIds.substring(0, contextIds.length() - 1);
		}

		HttpExecute.NetworkTask networdTask = BaseFeedMission.getBackTask(
				R.array.jw_get_contact_status,contextIds);
		Gson gson = new Gson();
		// The status map travels in obj. visitSuccess returns it beside the reply under "status"
		// for task kind 7.
		networdTask.backTask.obj = gson.toJson(contextIdMap);
				
		sendMessage(networdTask);
	}

	@Override
	public Object visitSuccess(Object object, BackTask backTask) {
		if (backTask.callInterface == 6) {
			List<Map<String, Object>> localContactModel = (List<Map<String, Object>>) backTask.obj;
			saveLocalContractAsy(localContactModel, object.toString());
		} else if (backTask.callInterface == 7) {
			JSON jsonBack = new JSON();
			jsonBack.put("data", object.toString());
			jsonBack.put("status", backTask.obj.toString());
			return jsonBack.toString();
		}
		return super.visitSuccess(object, backTask);
	}

	@Override
	public Object visitFail(Object object, BackTask backTask) {
		// Every failed call yields an empty JSON object rather than null.
		return "{}";
	}

	/**
	 * 保存到本地
	 * 
	 * @param localContactModel
	 *            本地联系人
	 * @param data
	 *            返回来的联系人
	 */
	public void saveLocalContractAsy(
			final List<Map<String, Object>> localContactModel,
			final String data) {
		// Parsing and saving run off the calling thread, and onData is called on this worker
		// thread. The listener must have been set by uploadContacts first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ContactBackModel> contactBackModels = new MyGson().fromJson(data,
						new TypeToken<List<ContactBackModel>>() {
						}.getType());
				saveLocalContract(localContactModel, contactBackModels);
				mOnDataListener.onData();
			}
		}).start();
	}

	public List<NewPeopleModel> saveLocalContract(
			List<Map<String, Object>> localContactModels,
			List<ContactBackModel> contactBackModels) {
		List<NewPeopleModel> newPeopleModels = new ArrayList<NewPeopleModel>();
		for (int j = 0; j < localContactModels.size(); j++) {
			// Replies are paired with local contacts by index. A local contact with no reply at
			// that index gets an empty ContactBackModel. The md5 is taken over the local contact's
			// JSON, the same hash findNotSameContact compares.
			getNewPeopleModel(
					newPeopleModels,
					contactBackModels.size() > j ? contactBackModels.get(j)
							: new ContactBackModel(),
					MD5Util.md5(new JSONObject(localContactModels.get(j))
							.toString()));
		}
		mNewPeople.save(newPeopleModels);

		mNewPeople.cleanData(contactBackModels);

		return newPeopleModels;
	}

	public void getNewPeopleModel(List<NewPeopleModel> newPeopleModels,
			ContactBackModel contactBackModel, String md5) {
		// Tels, statuses and target ids are "@@@"-joined parallel lists. If a list is shorter,
		// status defaults to "0" and target id to "". For example, "a@@@b" with status "1" gives b
		// status "0".
		String[] mobileStrs = contactBackModel.getMobileStr().split("@@@");
		String[] contactStatus = contactBackModel.getContactStatus().split(
				"@@@");
		String[] targetIds = contactBackModel.getTargetId().split("@@@");
		String contactId = contactBackModel.getContactId();

		Pinyin pinyin = Pinyin.getInstance();

		List<NewPeopleModel> otherNewPeopleModels = new ArrayList<NewPeopleModel>();
		for (int i = 0; i < mobileStrs.length; i++) {
			String tel = mobileStrs[i];
			String status = i < contactStatus.length ? contactStatus[i] : "0";
			String targetId = i < targetIds.length ? targetIds[i] : "";
			NewPeopleModel newPeopleModel = new NewPeopleModel();
			newPeopleModel.setLocalId(getString(contactBackModel.getContextId()));
			String name = getString(contactBackModel.getName());
			newPeopleModel.setName(name);
			newPeopleModel.setIndexName(pinyin.getPinyin(name).toLowerCase());
			newPeopleModel.setTel(tel);
			newPeopleModel.setStatus(status);
			newPeopleModel.setTargetId(targetId);
			newPeopleModel.setContactId(contactId);
			newPeopleModel.setMd5(md5);
			otherNewPeopleModels.add(newPeopleModel);
		}
		// 同一号码只保留一条
		Map<String, NewPeopleModel> map = new Hashtable<>();
		for (NewPeopleModel newPeopleModel : otherNewPeopleModels) {
			// For a repeated tel the later entry wins. Output order follows the map's key set, not
			// the input order.
			map.put(newPeopleModel.getTel(), newPeopleModel);
		}
		Set<String> keys = map.keySet();
		for (String key : keys) {
			newPeopleModels.add(map.get(key));
		}
	}

	/**
	 * 获取已有的用户
	 * 
	 * @return
	 */
	public List<NewPeopleModel> getHaveUser() {
		return mNewPeople.getMyUser();
	}

	public String getString(Object object) {
		return object == null ? "" : StringUtil.getString(object.toString());
	}

	/**
	 * 得到字符组
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	public String[] getStringArray(Map<String, String> map, String key) {
		// A null map or an empty value gives an empty array.
		if (map == null) {
			return new String[0];
		}
		String s = map.get(key);
		return StringUtil.isEmpty(s) ? new String[0] : s.split("@@@");
	}

	/**
	 * 找出不同的联系人
	 * 
	 * @return
	 */
	public List<Map<String, Object>> findNotSameContact() {
		List<Map<String, Object>> notSameModel = new ArrayList<>();
		List<Map<String, Object>> nowData = null;
		try {
			nowData = new ContactUtil().getContactInfo();
		} catch (JSONException e) {
			e.printStackTrace();
			return notSameModel;
		}

		// 获取已有用户
		List<NewPeopleModel> haveUsers = getHaveUser();

		Map<String, NewPeopleModel> haveUserMap = new HashMap<>();
		for (NewPeopleModel haveUser : haveUsers) {
			haveUserMap.put(haveUser.getMd5(), haveUser);
		}

		String delId = "";

		// 与已有用户对比，有差异的保存
		for (Map<String, Object> data : nowData) {
			// Same hash as saveLocalContract stores, so an unchanged contact finds its saved row.
			String md5 = MD5Util.md5(new JSONObject(data).toString());
			if (haveUserMap.get(md5) == null) {
				notSameModel.add(data);
			}
			// Builds a quoted id list, e.g. "'1','2'" once the trailing comma is cut.
			delId += "'" + data.get("contextId") + "',";
		}
		// 按当前通讯录处理本地联系人数据
		if (nowData.size() != notSameModel.size() || nowData.size() == 0) {
			if (StringUtil.isEmpty(delId)) {
				mNewPeople.dealAllLocalContact();
			} else {
				delId = delId.substring(0, delId.length() - 1);
				mNewPeople.dealLocalContact(delId);
			}
		}

		return notSameModel;
	}

	/**
	 * 获取已注册用户
	 * 
	 * @return
	 */
	public List<NewPeopleModel> getJWUser() {
		return removeRepeat(mNewPeople.getJWUSer());
	}

	/**
	 * 获取未注册用户
	 * 
	 * @return
	 */
	public List<NewPeopleModel> getNotJWUser(String cur) {
		return removeRepeat(mNewPeople.getNotUser(cur));
	}

	/**
	 * 去除重复项
	 * 
	 * @param myUsers
	 * @return
	 */
	private List<NewPeopleModel> removeRepeat(List<NewPeopleModel> myUsers) {
		Map<String, NewPeopleModel> map = new HashMap<>();
		for (int i = 0; i < myUsers.size(); i++) {
			NewPeopleModel myUser = myUsers.get(i);
			// Keeps the first row per toString value and removes later ones in place. The i--
			// stops the next row being skipped. The list passed in is changed.
			if (map.containsKey(myUser.toString())) {
				myUsers.remove(i);
				i--;
			} else {
				map.put(myUser.toString(), myUser);
			}
		}
		return myUsers;
	}

	public interface OnDataListener {
		public void onData();
	}
}
