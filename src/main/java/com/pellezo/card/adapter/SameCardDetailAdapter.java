/*
 * Lists the individual cards of one duplicate group and lets the user tick cards when select mode
 * is on. Selection lives in mSelectMap, keyed by Card through its equals and hashCode. A value of
 * 1 means selected; any other value or a missing entry means not selected. Rows reuse the
 * same_card_item layout and SameCardAdapter.setDataView for the avatar, and setCheckbox switches
 * whether each row shows a checkbox that mirrors the map.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageViewNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SameCardDetailAdapter extends BaseAdapter {
	public SameCardDetailAdapter(Context context, List<Card> sameCardList) {
		this.context = context;
		sameCardListData = sameCardList;
	}

	/**
	 * Only swaps the list reference and does not notify, so a refresh has to follow. Selections
	 * made for the old list stay in the map.
	 */
	public void setListCard(List<Card> sameCardList) {
		sameCardListData = sameCardList;
	}

	public boolean isSelect(Card card) {
		boolean result = false;
		Integer tempValue = mSelectMap.get(card);
		// A missing entry gives null, so the null check comes before the value is unboxed.
		if (tempValue != null && tempValue == 1) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the live map, so changes made through it affect isSelect and the checkboxes
	 * directly.
	 */
	public HashMap<Card, Integer> getSelectMap() {
		return mSelectMap;
	}

	/**
	 * Any value other than 1, such as 0, deselects the card but keeps its entry.
	 */
	public void putSelect(Card card, int isSelect) {
		mSelectMap.put(card, isSelect);
	}

	public List<Card> getSelectCardList() {
		List<Card> cardList = new ArrayList<Card>();
		Iterator iter = mSelectMap.entrySet().iterator();
		// Collects the keys whose value is 1, in HashMap iteration order, which is unspecified.
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Card key = (Card) entry.getKey();
			Integer val = (Integer) entry.getValue();
			if (val != null && val == 1) {
				cardList.add(key);
			}
		}
		return cardList;
	}

	/**
	 * Compares the number of entries with value 1 to getCount, not which cards they are. With 3
	 * rows and 3 selected entries it returns true, and an empty list with an empty map also gives
	 * true, since 0 equals 0.
	 */
	public boolean isAllSelect() {
		List<Card> cardList = new ArrayList<Card>();
		if (mSelectMap != null) {
			Iterator iter = mSelectMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Card key = (Card) entry.getKey();
				Integer val = (Integer) entry.getValue();
				if (val != null && val == 1) {
					cardList.add(key);
				}
			}
		}
		return mSelectMap != null && (cardList.size() == this.getCount());
	}

	/**
	 * Clears every selection without notifying, so visible checkboxes change only on the next
	 * redraw.
	 */
	public void clearSelectCardList() {
		if (mSelectMap != null) {
			mSelectMap.clear();
		}
	}

	public int getCount() {
		return sameCardListData != null ? sameCardListData.size() : 0;
	}

	public Object getItem(int position) {
		return sameCardListData != null ? sameCardListData.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Card card = sameCardListData.get(position);
		// Same recycling pattern as SameCardAdapter, plus the checkbox lookup.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.same_card_item, null);
			holder = new ViewHolder();
			holder.backImageView = (WebImageView) convertView.findViewById(R.id.back);
			holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
			holder.headNameTextView = (TextView) convertView
					.findViewById(R.id.head_name);
			holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
			holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
			holder.allMobile = (TextView) convertView
					.findViewById(R.id.same_card_allMobile);
			holder.allEmail = (TextView) convertView
					.findViewById(R.id.same_card_allEmail);
			holder.line = convertView.findViewById(R.id.main_line);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(CardTool.getPersonCardName(card));
		holder.allMobile.setText(splitString(card.getMobile()));
		holder.allEmail.setText(splitString(card.getEmail()));
		// No listener is given for this list's image loads, and the group count field is never
		// filled.
		SameCardAdapter.setDataView(holder, card,null);
		if (position == sameCardListData.size() - 1) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		// The checkbox is set to both checked and unchecked because a recycled row keeps the
		// previous card's state.
		if (selectMode) {
			Integer isSelect = mSelectMap.get(card);
			if (isSelect != null && isSelect == 1) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 将以@@@分隔的多个值拼接成以逗号分隔的字符串 **/
	private String splitString(String idString) {
		// Joins the same way as SameCardAdapter.splitString, so "x@@@y" gives "x, y".
		String[] id = idString.split("@@@");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < id.length; i++) {
			if (i != id.length - 1) {
				sb.append(id[i]);
				sb.append(", ");
			} else {
				sb.append(id[i]);
			}
		}
		return sb.toString();
	}

	private ViewHolder holder;
	private Context context;
	private List<Card> sameCardListData;
	/**
	 * Boxed, but compared with != against a primitive in setCheckbox, which unboxes it so the
	 * comparison is by value.
	 */
	private Boolean selectMode = false;
	private HashMap<Card, Integer> mSelectMap = new HashMap<Card, Integer>();

	public void setCheckbox(boolean selectMode) {
		// Redraws only when the mode actually changes, so repeated calls with the same value do
		// nothing.
		if (this.selectMode != selectMode) {
			this.selectMode = selectMode;
			notifyDataSetChanged();
		}
	}

}
