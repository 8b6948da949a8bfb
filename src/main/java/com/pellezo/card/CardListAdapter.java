package com.pellezo.card;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.holder.AbstractCardAdapter;
import com.pellezo.card.tool.CardTool;
import com.pellezo.common.list.adapter.IndexerListAdapter;

/**
 * The card holder as a list to pick people from: one checkable row per card (name, and title and
 * company), a letter title over the first card of each letter. The check marks follow the
 * screen's selection flags, keyed by list position (setSelectFlag).
 */
public class CardListAdapter extends AbstractCardAdapter {
	private SparseBooleanArray mSelectFlag = new SparseBooleanArray();

	public CardListAdapter(Context context) {
		super(context);
	}

	/**
	 * The screen's selection, true at the positions of the chosen cards; read on every bind, so
	 * notifyDataSetChanged shows changes.
	 */
	public void setSelectFlag(SparseBooleanArray selectFlag) {
		mSelectFlag = selectFlag;
	}

	@Override
	protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = getLayoutInflater().inflate(R.layout.selectable_contact_list_item, parent, false);
		holder.layoutTitle = view.findViewById(R.id.title_layout);
		holder.tag = (TextView) view.findViewById(R.id.itemTitle);
		holder.mainitemRL = view.findViewById(R.id.mainitemRL);
		holder.addCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		holder.userName = (TextView) view.findViewById(R.id.item_username);
		holder.userPosition = (TextView) view.findViewById(R.id.item_mobile);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, int partition, Cursor cursor, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Rows are reused, so the letter title is hidden first and shown again only on the first
		// card of a letter.
		holder.layoutTitle.setVisibility(View.GONE);
		if (isSectionHeaderDisplayEnabled()) {
			IndexerListAdapter.Placement placement = getItemPlacementInSection(position);
			if (placement.firstInSection) {
				holder.layoutTitle.setVisibility(View.VISIBLE);
				holder.tag.setText(placement.sectionHeader);
			}
		}
		Card card = Card.displayCursor2Card(cursor);
		// A company card ("2") is named by its company.
		if ("2".equals(card.cardType)) {
			holder.userName.setText(CardTool.extractData(card.getCompany()));
			holder.userPosition.setText("");
		} else {
			holder.userName.setText(CardTool.getPersonCardName(card));
			holder.userPosition.setText(joinTitleAndCompany(CardTool.extractData(card.getPosition()),
					CardTool.extractData(card.getCompany())));
		}
		holder.addCheckBox.setChecked(mSelectFlag.get(position));
	}

	/**
	 * "title | company", or whichever of the two there is.
	 */
	private static String joinTitleAndCompany(String title, String company) {
		if (title.length() == 0) {
			return company;
		}
		return company.length() == 0 ? title : title + " | " + company;
	}

	/**
	 * The card at the list position.
	 */
	@Override
	public Card getItem(int position) {
		return Card.displayCursor2Card((Cursor) super.getItem(position));
	}
}
