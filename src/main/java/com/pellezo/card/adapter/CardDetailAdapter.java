/*
 * Lists a card's detail entries in a ListView, one row per ViewEntry. The adapter keeps its own
 * list, which the constructors, setViewEntrys and refresh fill by copying entry references; only
 * refresh notifies the list. A row with null data shows a placeholder title, and any other row
 * shows its value. After setMyCard, a verified mark appears on a phone or email row whose value
 * equals the stored username. Tapping a row calls the context as a CardDetailItemClickListener,
 * and a long press copies the value unless the card layout is being dragged.
 */
package com.pellezo.card.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Entry;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.ui.card.CardMainLayout;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;

/**
 * 名片详情适配器
 */
public class CardDetailAdapter extends BaseAdapter {

	// data
	private ArrayList<ViewEntry> mInfoList = new ArrayList<ViewEntry>();
	/**
	 * This context must be an Activity for the first constructor's findViewById cast, and a
	 * CardDetailItemClickListener for the row click cast.
	 */
	private Context mContext;

	public interface CardDetailItemClickListener {
		public void itemClick(int position);
	}

	/**
	 * Together with username, this gates the verified mark in getView; username stays empty until
	 * setMyCard runs.
	 */
	private Boolean mAuth = false;
	private String username = "";
	/**
	 * Only the two-argument constructor looks this layout up, so with the other constructors it
	 * stays null and a long press always copies.
	 */
	private CardMainLayout mCardMainLayout;

	/**
	 * 无参构造函数
	 */
	public CardDetailAdapter() {
	}

	/**
	 * 构造函数
	 * 
	 * @param pContext
	 * @param pInfoList
	 */
	public CardDetailAdapter(Context pContext, ArrayList<ViewEntry> pInfoList) {
		mContext = pContext;
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not change the rows; the entry objects are shared, and getView may set isCheck on them.
		mInfoList.addAll(pInfoList);

		// 自动隐藏
		mCardMainLayout = (CardMainLayout) ((Activity) mContext).findViewById(R.id.detail_layout);
	}

	/**
	 * This constructor sets mAuth directly but leaves username empty, so the verified check can
	 * only match a row whose data is the empty string.
	 */
	public CardDetailAdapter(Context pContext, ArrayList<ViewEntry> pInfoList,
			Boolean pAuth) {
		mContext = pContext;
		mInfoList.addAll(pInfoList);
		mAuth = pAuth;
	}

	/**
	 * Reads the signed-in name from preferences so getView can compare row values to it; it does
	 * not notify, so rows already drawn keep their mark state until redrawn.
	 */
	public void setMyCard() {
		mAuth = true;
		username = PreferenceWrapper.get("username", "");
	}

	/**
	 * 重新加载详情数据
	 */
	public void setViewEntrys(ArrayList<ViewEntry> entrys) {
		// Unlike refresh, this does not call notifyDataSetChanged, so the caller must trigger a
		// redraw.
		mInfoList.clear();
		mInfoList.addAll(entrys);
	}

	/**
	 * 刷新
	 */
	public void refresh(ArrayList<ViewEntry> pInfoList) {
		mInfoList.clear();
		mInfoList.addAll(pInfoList);
		notifyDataSetChanged();
	}

	/**
	 * 获取列表条数
	 */
	@Override
	public int getCount() {
		return mInfoList != null ? mInfoList.size() : 0;
	}

	/**
	 * 获取列表条目
	 */
	@Override
	public Object getItem(int position) {
		return mInfoList != null ? mInfoList.get(position) : null;
	}

	/**
	 * 获取列表项目id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The entry is read before the row view is chosen, so a recycled view is always rebound to
		// this position's data.
		final ViewEntry entry = mInfoList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_card_detail, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.value);
			holder.layoutInner = convertView.findViewById(R.id.value_layout);
			holder.mAuthenticated = (ImageView) convertView
					.findViewById(R.id.btn_authenticated);
			holder.divider = convertView.findViewById(R.id.line);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.map);
			holder.detailLayout = convertView
					.findViewById(R.id.value_detail_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Listeners are reattached on every bind because rows are recycled; otherwise a reused
        // view would report an old position or copy an old value.
        holder.layoutInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CardDetailItemClickListener) mContext).itemClick(position);
            }
        });
        holder.layoutInner.setOnLongClickListener(new View.OnLongClickListener() {
            Entry en = entry;
            @Override
            public boolean onLongClick(View v) {
                // A long press during a drag of the card layout is ignored so that dragging does
                // not copy text; returning true consumes the press either way.
                if (mCardMainLayout == null || !mCardMainLayout.isDragMove()) {
                    SystemUtil.copy(en.data);
                    ToastUtil.showNormalMessage("复制成功");
                    SystemUtil.startVibrator(70);
                }
                return true;
            }
        });

		// Only the row labelled as the address shows the map icon.
		if ("地址".equals(entry.label)) {
			holder.rightIcon.setVisibility(View.VISIBLE);
		} else {
			holder.rightIcon.setVisibility(View.GONE);
		}

		// All three parts are hidden first because the view may be recycled; the branches below
		// then turn on only what this entry needs.
		holder.title.setVisibility(View.GONE);
		holder.detailLayout.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
		if (entry.data == null) { // 如果没有内容
			// A data-less entry becomes a heading: type 3 gets the extra-email label, type 2 gets
			// the extra-phone label, and any other type shows its own label.
			if (entry.type == 3) {// 如果是email
				holder.title.setText("其他邮箱");
			} else if (entry.type == 2) { // 如果是电话
				holder.title.setText("其他电话");
			} else {
				holder.title.setText(entry.label);
			}
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.content.setText(entry.data);
			holder.detailLayout.setVisibility(View.VISIBLE);
		}

		// A divider is drawn above a placeholder heading and after the last row; for rows [value,
		// value, placeholder], the second and third rows get one.
		if (position + 1 < mInfoList.size()) {
			if (mInfoList.get(position + 1).data == null) {
				holder.divider.setVisibility(View.VISIBLE);
			}
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		if (holder.content != null) {
			holder.content.setText(entry.data);
			
			// The mark needs all three conditions: this is the user's own card, the value equals
			// the stored username, and the value is a valid phone number for the mobile label or a
			// valid email for the email label. A match also sets isCheck on the shared entry, and
			// this code never clears it.
			if (mAuth && username.equals(entry.data)) {
				if (("手机".equals(entry.label) && (StringUtil
						.isPhoneNum(entry.data) || StringUtil
						.isPhoneNum86(entry.data)))
						|| ("邮箱".equals(entry.label) && (StringUtil
								.isEmail(entry.data)))) {
					holder.mAuthenticated.setVisibility(View.VISIBLE);
					entry.isCheck = true;
				} else {
					holder.mAuthenticated.setVisibility(View.GONE);
				}
			} else {
				holder.mAuthenticated.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * holder 项目
	 */
	static class ViewHolder {
		public TextView groupTitle;
		public View detailLayout;
		public View divider;
		public RelativeLayout empty;
		public TextView title;
		public TextView content;
		/**
		 * This is the verified mark toggled by the username check in getView.
		 */
		public ImageView mAuthenticated;
		public ImageView rightIcon;
		public View layoutInner;
	}

}
