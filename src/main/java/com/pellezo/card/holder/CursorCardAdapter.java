/*
 * Builds and fills card list rows from a cursor. newView inflates one row and caches its child
 * views in a ViewHolder stored as the row's tag. bindView takes that tag back, shows a section
 * title only on the first row of each section, turns the current cursor row into a Card and hands
 * both to CardHolderAdapter.setViewData. getItem gives callers a Card rather than the raw cursor.
 * setlist fills the same holder fields directly from a Card.
 */
package com.pellezo.card.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.WebImageView;
import com.pellezo.common.list.adapter.IndexerListAdapter;
import com.yn.framework.review.YNImageView;

/**
 * 基于Cursor的名片适配器
 */
public class CursorCardAdapter extends AbstractCardAdapter {
	private int listItemResource;

	public CursorCardAdapter(Context context, int listItemResource) {
		super(context);
		this.listItemResource = listItemResource;

	}

	@Override
	protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
		// 建立相关变量并且绑定
		ViewHolder holder = new ViewHolder();
		// The row root is cast to LinearLayout next, so holder_item must have a LinearLayout at
		// its root or this throws ClassCastException.
		View convertView = getLayoutInflater().inflate(R.layout.holder_item, null, false);
		holder.holderLayout = (LinearLayout) convertView;
		holder.tag = (TextView) convertView.findViewById(R.id.itemTitle);
		holder.addCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		holder.userImage = (WebImageView) convertView.findViewById(R.id.user_image);
		holder.userImageMengceng = (ImageView) convertView.findViewById(R.id.user_image_mengceng); // 蒙层
		holder.userImageS = (YNImageView) convertView.findViewById(R.id.user_image_s);
		holder.userImageTv = (TextView) convertView.findViewById(R.id.user_image_tv);
		holder.userName = (TextView) convertView.findViewById(R.id.item_username);
		holder.userPosition = (TextView) convertView.findViewById(R.id.item_userposition);
		holder.userCompany = (TextView) convertView.findViewById(R.id.item_usercompany);
		holder.status = (ImageView) convertView.findViewById(R.id.user_new);
		holder.statusTV = (TextView) convertView.findViewById(R.id.item_statusTV);
		holder.mainitemRL = convertView.findViewById(R.id.mainitemRL);
		holder.layoutTitle = convertView.findViewById(R.id.title_layout);
		holder.readAll = (MarkAllView) convertView.findViewById(R.id.tv_read_all);
		holder.mianLine = convertView.findViewById(R.id.main_line);
		holder.spaceHolder = convertView.findViewById(R.id.spaceHolder);
		holder.hsanews = (ImageView) convertView.findViewById(R.id.hasnewimage);
		holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layout_top);
		// bindView reads the holder back from this tag, so a view not created here cannot be
		// bound.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void bindView(View view, int partition, Cursor cursor, int position) {
		DebugLog.loge("cur position:" + cursor.getPosition());
		ViewHolder holder = (ViewHolder) view.getTag();
		// Rows are recycled, so the title is hidden and the divider shown on every bind; otherwise
		// a reused row that was once first in its section would keep its header.
		holder.layoutTitle.setVisibility(View.GONE);
		holder.mianLine.setVisibility(View.VISIBLE);
		if (isSectionHeaderDisplayEnabled()) {
			IndexerListAdapter.Placement placement = getItemPlacementInSection(position);
			if (placement.firstInSection) {
				holder.layoutTitle.setVisibility(View.VISIBLE);
				holder.tag.setText(placement.sectionHeader);
			}
		}
		holder.mainitemRL.setVisibility(View.VISIBLE);
		// The caller has already moved the cursor to this row, so the Card reflects the row being
		// bound.
		Card card = Card.displayCursor2Card(cursor);
		CardHolderAdapter.setViewData(holder, card, null);

	}
	
	/**
	 * Sets the name, title, company and avatar first; the company-card branch at the end runs last
	 * so it can replace the name and hide the other two lines.
	 */
	public void setlist(Card value, ViewHolder holder) {
		holder.userPosition.setVisibility(View.VISIBLE);
		holder.userName.setText(CardTool.getPersonCardName(value)); // 设置名称

		String init_usertitle = CardTool.extractData(value.getPosition()); // 名片夹头衔
		String init_usercompany = CardTool.extractData(value.getCompany()); // 名片夹公司
		holder.userPosition.setText(init_usertitle);

		holder.userCompany.setText(init_usercompany);

		holder.userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		holder.userImage.loadImage(value.getPhotoRemotePath(), ImageLoadConfigFactory.AVATAR); // 设置头像

		if (holder.status != null) {
			// A new card ("1") shows the status icon with whatever image it already has; otherwise
			// an updated card whose store value is "true" switches to the update drawable; any
			// other case hides it.
			if (value.getIsnew().equals("1")) {
				holder.status.setVisibility(View.VISIBLE);
			} else if (value.isUpdate() && "true".equals(value.getStore())) {
				holder.status.setImageResource(R.drawable.item_update);
				holder.status.setVisibility(View.VISIBLE);
			} else {
				holder.status.setVisibility(View.GONE);
			}
		}

		if (value.getCompanyType()) {// 公司名片：只显示公司名称，隐藏头衔和公司
			holder.userName.setText(init_usercompany);
			holder.userPosition.setVisibility(View.GONE);
			holder.userCompany.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得指定位置的名片
	 */
	@Override
	public Card getItem(int position) {
		// super.getItem returns the cursor moved to this position, and a new Card is built from
		// that row on every call.
		Cursor cursor = ((Cursor) super.getItem(position));
		return Card.displayCursor2Card(cursor);
	}

}
