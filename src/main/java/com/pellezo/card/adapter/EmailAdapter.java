package com.pellezo.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;

import java.util.HashMap;
import java.util.List;

/**
 * The email addresses on the user's own card, one checkable row each, for choosing where the
 * exported cards are sent. isSelected holds each row's check state by position.
 */
public class EmailAdapter extends BaseAdapter {
	public List<String> mList;
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;

	public EmailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = Cards.returnMyCard(context, PreferenceWrapper.get("userID", "0")).getAllEmail();
		// Every address starts unchecked; small Integer keys keep the map in list order.
		for (int i = 0; i < mList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.email_item, parent, false);
			holder = new ViewHolder();
			holder.email = (TextView) convertView.findViewById(R.id.email);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.email.setText(mList.get(position));
		Boolean checked = isSelected.get(position);
		holder.cBox.setChecked(checked != null && checked);
		return convertView;
	}

	public static class ViewHolder {
		public TextView email;
		public CheckBox cBox;
	}
}
