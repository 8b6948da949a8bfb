/*
 * Renders cards as rows with a name, a position-and-company line, a status badge and an avatar,
 * using an optional custom item layout. The list is replaced through setList, which redraws the
 * view. getView splits the "@@@"-separated company and position fields to build the second line.
 * When mainList is true a badge marks new or updated cards, and for company-type cards the name is
 * replaced by the company while the position line is hidden.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	/**
	 * Null when the two-argument constructor is used, which makes getView fall back to
	 * R.layout.mainlistviewitem.
	 */
	private Integer itemLayout;
	private boolean mainList;


	public void setList(List<Card> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	public List<Card> getList() {
		return list;
	}
	private List<Card> list;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	public SearchAdapter(Context context,boolean mainList) {
		mInflater = LayoutInflater.from(context);
		this.mainList = mainList;
	}
	public SearchAdapter(Context context,boolean mainList,int itemLayout) {
		this(context, mainList);
		this.itemLayout = itemLayout;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Unlike getCount, this does not guard against a null list.
	 */
	public Card getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(itemLayout!=null?itemLayout:R.layout.mainlistviewitem, null);

			holder.layoutTitle = convertView.findViewById(R.id.title_layout);
			holder.userImage = (WebImageView) convertView.findViewById(R.id.user_image);
			holder.userName = (TextView) convertView.findViewById(R.id.item_username);
			holder.userPosition = (TextView) convertView.findViewById(R.id.item_userposition);
			holder.statusTV = (TextView) convertView.findViewById(R.id.item_statusTV);
			holder.status = (ImageView) convertView.findViewById(R.id.user_new);
			// The layout's original drawable is kept in the status view's tag so it can be
			// restored for new cards after a recycled row showed the update drawable.
			holder.status.setTag(holder.status.getDrawable());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to visible because company-type rows below hide it and the view may be recycled.
		holder.userPosition.setVisibility(View.VISIBLE);

		// The title section is hidden for every row of this adapter.
		holder.layoutTitle.setVisibility(View.GONE);

		Card tempCard = list.get(position);
		boolean isNew;
		holder.userName.setText(CardTool.getPersonCardName(tempCard));
		// firstCompany becomes the first non-empty company part. For example, "@@@Acme" gives
		// firstCompany "Acme" while companies[0] is "".
		String []companies = tempCard.getCompany().split("@@@");
		String  firstCompany ="";
		if(companies!=null){
			for(String s:companies){
				if(s.length()>0){
					firstCompany = s;
					break;
				}
			}
		}

		// Three cases for the second line: no position shows companies[0], which can be empty even
		// when a later part holds the company; no company shows the position alone; otherwise
		// both. For example, position "Manager@@@Lead" and company "@@@Acme" give "Manager |
		// Acme".
		if(TextUtils.isEmpty(tempCard.getPosition())){
			holder.userPosition.setText(companies.length > 0 ? companies[0] : "");
		}else if(TextUtils.isEmpty(firstCompany)){
			// A split limit of 2 keeps everything after the first separator in one part, so only
			// positions[0] is used.
			String []positions= tempCard.getPosition().split("@@@", 2);
			holder.userPosition.setText(positions[0]);
		}else{
			String []positions= tempCard.getPosition().split("@@@", 2);
			holder.userPosition.setText( positions[0]+" | "+firstCompany);
		}
		holder.statusTV.setVisibility(View.GONE);
	
		if (mainList) {
			// A card is new when getIsnew equals "1", and new wins over updated. The update badge
			// also needs getStore to be "true".
			isNew = tempCard.getIsnew().equals("1");
			if (isNew) {
				holder.status.setImageDrawable((Drawable) holder.status.getTag());
				holder.status.setVisibility(View.VISIBLE);
			} else if (tempCard.isUpdate() == true && "true".equals(tempCard.getStore())) {
				holder.status.setImageResource(R.drawable.item_update);
				holder.status.setVisibility(View.VISIBLE);
			} else {
				holder.status.setVisibility(View.GONE);
			}
		}else{
			holder.status.setVisibility(View.GONE);
		}

		// The remote photo is preferred; the local path is used only when the remote one is empty.
		if (!TextUtils.isEmpty(tempCard.getPhotoRemotePath()))
			holder.userImage.loadImage(tempCard.getPhotoRemotePath(), ImageLoadConfigFactory.AVATAR);
		else
			holder.userImage.loadImage(tempCard.getPhotoLocalPath(), ImageLoadConfigFactory.AVATAR);
		// Company-type cards show the first non-empty company as the name, overriding the name set
		// above.
		if(tempCard.getCompanyType()) {
			holder.userName.setText(firstCompany);
			holder.userPosition.setVisibility(View.GONE);
		}
		return convertView;
	}
}
