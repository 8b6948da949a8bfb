package com.pellezo.card.http.model;

import com.pellezo.card.entity.Card;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The "data" object of a PellezoResponse, filled by gson: each request reads the few fields its
 * answer carries, the others stay null, false or empty.
 */
public class ResponseDataBean {

	// 登录、注册、帐号
	private String userId;
	private String token;
	private String countryCode;
	private String mobile;
	private String email;
	private String timestamp;
	private String rcode;
	private String verifyId;
	private String verifyCode;
	private String setPassword;
	private boolean hasSetPassword;
	private boolean result;
	private WeiboInfoBean sinaWeibo;

	// 设置
	private boolean boolLbs;
	private boolean boolResys;
	private boolean boolNotifyUpdate;
	private boolean boolNotifyCard;
	private boolean boolSaveToContacts;

	// 名片
	private String cardId;
	private CardJson card;
	private String targetId;
	private String reqStatus;
	private String overQuotaText;
	private String overQuotaUrl;
	private boolean find;
	private boolean myself;
	private List<ResponseCollectMyBean> contact;
	private List<ResponseCollectMyBean> stores;

	// 消息
	private List<ResponseMessageBean> letters;
	private ResponsePushBean push;
	private String voiceUrl;

	/**
	 * A card as the server sends it: its JSON keys and their values as text.
	 */
	public static class CardJson extends HashMap<String, String> {

		private static final long serialVersionUID = 1L;

		/**
		 * The card, owned locally by userId (see Card.json2Card).
		 */
		public Card toCard(String userId) {
			return Card.json2Card(new JSONObject(this), userId);
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getRcode() {
		return rcode;
	}

	public String getVerifyId() {
		return verifyId;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public String getSetPassword() {
		return setPassword;
	}

	public boolean isHasSetPassword() {
		return hasSetPassword;
	}

	public boolean isResult() {
		return result;
	}

	public WeiboInfoBean getSinaWeibo() {
		return sinaWeibo;
	}

	public boolean isBoolLbs() {
		return boolLbs;
	}

	public boolean isBoolResys() {
		return boolResys;
	}

	public boolean isBoolNotifyUpdate() {
		return boolNotifyUpdate;
	}

	public boolean isBoolNotifyCard() {
		return boolNotifyCard;
	}

	public boolean isBoolSaveToContacts() {
		return boolSaveToContacts;
	}

	public String getCardId() {
		return cardId;
	}

	public CardJson getCard() {
		return card;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getReqStatus() {
		return reqStatus;
	}

	public String getOverQuotaText() {
		return overQuotaText;
	}

	public String getOverQuotaUrl() {
		return overQuotaUrl;
	}

	public boolean isFind() {
		return find;
	}

	public boolean isMyself() {
		return myself;
	}

	public List<ResponseCollectMyBean> getContact() {
		return contact;
	}

	public List<ResponseCollectMyBean> getStores() {
		return stores;
	}

	public List<ResponseMessageBean> getLetters() {
		return letters;
	}

	public ResponsePushBean getPush() {
		return push;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}
}
