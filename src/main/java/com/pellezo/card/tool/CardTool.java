/*
 * Turns a Card's fields into display names and plain-text share messages, and holds an ordered
 * list mapping card field keys to localized labels. The constructor fills that list from string
 * resources in display order, and iterator() exposes it. formatShare builds the share text through
 * setData and setLine, splitting multi-valued fields stored with the @@@ separator. getCardName,
 * extractData and getPersonCardName each pick one name or value from such fields.
 */
package com.pellezo.card.tool;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.R;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardTool {
	
	/**
	 * Share type codes passed to formatShare as shareType; the formatting shown here does not vary
	 * by it.
	 */
	public static final int SHARE_MY_CARD_EMAL			= 1100;
	
	public static final int SHARE_MY_CARD_MES			= 1011;
	public static final int SHARE_OTHER_CARD_MES 			= 1001;
	public static final int SHARE_OTHER_CARD_EMAL 		= 1010;
	
	private static StringBuilder sb = new StringBuilder();

	/**
	 * A mutable key and value pair; as a non-static inner class, each instance is tied to a
	 * CardTool.
	 */
	public class Entry<K, V> {
		public Entry(K k, V v) {
			key = k;
			value = v;
		}

		public K getKey() {
			return key;
		}

		public void setKey(K k) {
			key = k;
		}

		public V getValue() {
			return value;
		}

		public void setValue(V v) {
			value = v;
		}

		private K key;
		private V value;
	}

	private List<Entry<String, String>> dictionary;

	private Context mContext;

	private String getString(int id) {
		return mContext.getString(id);
	}

	/**
	 * The context must be non-null, since getString reads every label from it while the list is
	 * built.
	 */
	public CardTool(Context context) {
		mContext = context;
		dictionary = new ArrayList<Entry<String, String>>();
		dictionary.add(new Entry<String, String>("lastName",
				getString(R.string.str_ch_last_name)));
		dictionary.add(new Entry<String, String>("firstName",
				getString(R.string.str_ch_first_name)));
		dictionary.add(new Entry<String, String>("firstNameEn",
				getString(R.string.str_en_first_name)));
		dictionary.add(new Entry<String, String>("middleNameEn",
				getString(R.string.str_en_middle_name)));
		dictionary.add(new Entry<String, String>("lastNameEn",
				getString(R.string.str_en_last_name)));
		dictionary.add(new Entry<String, String>("company",
				getString(R.string.Company)));
		dictionary.add(new Entry<String, String>("title",
				getString(R.string.Title)));
		dictionary.add(new Entry<String, String>("mobile",
				getString(R.string.Mobile)));
		dictionary.add(new Entry<String, String>("email",
				getString(R.string.Email)));
		dictionary.add(new Entry<String, String>("phoneCompany",
				getString(R.string.Phone)));
		dictionary.add(new Entry<String, String>("phoneFax",
				getString(R.string.Fax)));
		dictionary.add(new Entry<String, String>("website",
				getString(R.string.Website)));
		dictionary.add(new Entry<String, String>("department",
				getString(R.string.Dep)));
		dictionary.add(new Entry<String, String>("address",
				getString(R.string.Address)));
		dictionary.add(new Entry<String, String>("industry",
				getString(R.string.industry)));
		dictionary.add(new Entry<String, String>("im",
				getString(R.string.IM)));
		dictionary.add(new Entry<String, String>("school",
				getString(R.string.school)));
		dictionary.add(new Entry<String, String>("birthday",
				getString(R.string.birthday)));
		dictionary.add(new Entry<String, String>("relCompany",
				getString(R.string.relatedCompany)));

	}

	public Iterator<Entry<String, String>> iterator() {
		return dictionary.iterator();
	}
	
	public static String getCardName(Card card){
		String cardName = "";
		// Company cards are named by their first non-empty company segment: "@@@Acme@@@Beta"
		// splits into "", "Acme", "Beta" and gives "Acme"; if every segment is empty the name is
		// "".
		if(card.getCompanyType()){
			String[] com = card.company.split("@@@");
			if(com != null){
				int index = 0;
				String firstCompany =  "";
				int length = com.length;
				while(index < length){
					if(com[index].length() > 0){
						firstCompany = com[index];
						break;
					}
					++ index;
				}
				cardName = firstCompany;
			}
		}
		else{
			String chName = (card.lastName != null ? card.lastName : "")
					+ (card.firstName != null ? card.firstName : "");
			// The Chinese name is last name then first name with no space. Only when both are
			// empty or null do the English parts stand in, joined without spaces.
			if (TextUtils.isEmpty(chName)) {
				cardName = card.enFirstName + card.enMiddleName + card.enLastName;
			} else {
				cardName = chName;
			}
		}
		return cardName;
	}
	
	/**
	 * Returns the first non-empty @@@ segment, or "" for a null or empty input or when every
	 * segment is empty.
	 */
	public static String extractData(String str) {
		if (!TextUtils.isEmpty(str)) {
			String[] array = str.split("@@@");
			String data = "";
			for (String s : array) {
				if (!TextUtils.isEmpty(s)) {
					data = s;
					break;
				}
			}
			return data;
		} else {
			return "";
		}

	}
	
	public static String getPersonCardName(Card card){
		String name = "";
		if(null != card){
			String englishName = card.getEnglishName();
			String chineseName = card.getChineseName();
			// The Chinese name is preferred and the English name is used when it is empty; a null
			// card gives "".
			if(TextUtils.isEmpty(chineseName)){
				name = englishName;
			}
			else
				name = chineseName;
		}

		return name;
	}
	
	public static String getCompany(Card card){
		if(null != card){
			if(TextUtils.isEmpty(card.getCompany()))
				return "";
			else
				return card.getCompany();
		}
		return "";
	}
	
	public static String formatShare(Context context,Card card, int shareType) {

		StringBuilder sb = new StringBuilder();

		// The name line is written only when at least one of the five name fields is non-empty;
		// the English last name is set off by a space, and the other parts run together.
		if (TextUtils.isEmpty(card.lastName) && TextUtils.isEmpty(card.firstName)
				&& TextUtils.isEmpty(card.enLastName)
				&& TextUtils.isEmpty(card.enMiddleName)
				&& TextUtils.isEmpty(card.enFirstName)) {
		} else {
			sb.append(context.getString(R.string.lbName)).append(":");
			sb.append(card.lastName != null ? card.lastName : "");
			sb.append(card.firstName != null ? card.firstName : "");
			sb.append(card.enFirstName != null ? card.enFirstName : "");
			sb.append(card.enMiddleName != null ? card.enMiddleName : "");
			if (!TextUtils.isEmpty(card.enLastName)) {
				sb.append(" ").append(card.enLastName);
			}
			setLine(sb, shareType);
		}

		CardController.getAllIM(card);

		// Each row holds one value and lines up by index with the label resource in ids, so both
		// arrays must keep the same order and length, thirteen here.
		String[][] strs = new String[][] {
				{ card.mobile },
				{ card.phoneIphone },
				{ card.phoneCompany },
				{ card.phoneHome },
				{ card.getPhoneItemOther() },
				{ card.getFax() },
				{ card.getEmail() }, { card.getEmailWork() },
				{ card.getEmailPrivate() },
				{ card.getEmailItemOther() }, { card.getPosition() },
				{ card.getCompany() }, { card.getAddress() },

		};
		int[] ids = new int[] { R.string.lbMobile, R.string.iphone,
				R.string.lbPhoneCompany, R.string.lbPhoneHome,
				R.string.lbPhoneOther,
				R.string.lbFax,
				R.string.lbEmail,
				R.string.lbEmailWork, R.string.lbEmailPrivate,
				R.string.lbEmailOther, R.string.lbTitle, R.string.lbCompany,
				R.string.lbAddress,

		};
		for (int i = 0; i < ids.length; i++) {
			setData(shareType, sb, context.getString(ids[i]), strs[i]);
		}

		// Separates the contact fields from the closing link, which is built from the card id and
		// the current user's id; after a data line this gives a blank line.
		setLine(sb, shareType);

		sb.append("\u4fdd\u5b58\u540d\u7247:");
		sb.append(WeixinUtil.formUrl(card.cardID, UserSharePreferences.getId()));

		return sb.toString();
	}

	private static void setData(int shareType, StringBuilder sb, String label,
			String... data) {
		for (String str : data) {
			if (!TextUtils.isEmpty(str)) {
				sb.append(label).append(":");
				// Multi-valued fields are joined with commas: "138@@@139" gives "label:138,139"
				// and a newline. split drops trailing empty segments, but inner ones leave empty
				// slots, and deleteCharAt removes the final comma.
				String[] array = str.split("@@@");
				for (String s : array) {
					sb.append(s);
					sb.append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				setLine(sb, shareType);
			}
		}
	}

	/**
	 * Always appends one newline; shareType has no effect here.
	 */
	private static void setLine(StringBuilder sb, int shareType) {
			sb.append("\n");
	}
	
}
