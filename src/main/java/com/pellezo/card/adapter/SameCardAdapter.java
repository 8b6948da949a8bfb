/*
 * Shows one list row per group of duplicate cards, drawing each row from the group's first card
 * plus a count of how many cards the group holds. The constructor sends the ListView's scroll
 * state changes into an ImageLoaderScrollerObservation. The adapter itself is handed to the row's
 * image tasks as their ImageLoaderOperationListener, so getStatue reports the recorded scroll
 * state and notifyChangeSet redraws the list. The static setDataView is also used by
 * SameCardDetailAdapter; it picks the avatar view a row shows from the card's photo path and card
 * image URL.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.List;

public class SameCardAdapter extends BaseAdapter implements ImageLoaderScrollerObservation.OnListViewProxy, ImageLoaderOperationListener {
	/**
	 * The group list is stored by reference, not copied, so changes made elsewhere appear after
	 * the next notify. setOnScrollListener replaces any scroll listener the ListView already had.
	 */
	public SameCardAdapter(Context context, List<List<Card>> sameCardList, ListView list) {
		this.context = context;
		this.mListView = list;
		mSameCardListData = sameCardList;
		mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each scroll state change is recorded here so that getStatue can return it later.
				mImageLoaderScrollerObservation.changeState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * List.remove drops the first group equal to cards, using element-wise list equality. If no
	 * group matches, the data stays the same but the list is still redrawn.
	 */
	public void remove(List<Card> cards) {
		mSameCardListData.remove(cards);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mSameCardListData != null ? mSameCardListData.size() : 0;
	}

	public Object getItem(int position) {
		return mSameCardListData != null ? mSameCardListData.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each group must hold at least one card, because the row reads cardList.get(0) below.
		List<Card> cardList = mSameCardListData.get(position);
		// A new row view is inflated and its children are looked up once, then cached in a
		// ViewHolder stored as the view's tag. Recycled views read that holder back instead of
		// searching again.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.same_card_item, null);
			holder = new ViewHolder();
			holder.backImageView =  (WebImageView) convertView.findViewById(R.id.back);
			holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
			holder.headNameTextView = (TextView) convertView.findViewById(R.id.head_name);
			holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
			holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
			holder.allMobile = (TextView) convertView.findViewById(R.id.same_card_allMobile);
			holder.allEmail = (TextView) convertView.findViewById(R.id.same_card_allEmail);
			holder.line = convertView.findViewById(R.id.main_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Shows the group size followed by a fixed suffix, so a group of 3 cards starts with "3".
		holder.num.setText(String.valueOf(cardList.size()) + "张重复");
		// Name, mobiles and emails all come from the group's first card only.
		Card mCard = cardList.get(0);
		holder.name.setText(CardTool.getPersonCardName(mCard));
		holder.allMobile.setText(splitString(mCard.getMobile()));
		holder.allEmail.setText(splitString(mCard.getEmail()));
		// Passing this makes the adapter the listener for this row's image loads.
		setDataView(holder, mCard,this);
		// The divider is hidden only under the last row: with 4 groups, position 3 hides it and
		// positions 0 to 2 show it. Both cases are set because a recycled row keeps its old
		// visibility.
		if(position == mSameCardListData.size()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	 
	/**
	 * Chooses the avatar from two checks: whether the photo path is empty or contains one of the
	 * two default-head markers, and whether the card image URL is empty. Every combination falls
	 * into exactly one branch, and each branch leaves either the back image or the head-name text
	 * visible.
	 */
	public static void setDataView(ViewHolder holder,Card card,ImageLoaderOperationListener imageLoaderOperationListener){
		// All three views start hidden so a recycled row never keeps the previous card's avatar.
		holder.headNameTextView.setVisibility(View.GONE);
		holder.fontImageView.setVisibility(View.GONE);
		holder.backImageView.setVisibility(View.GONE);
		if ((StringUtil.isEmpty(card.getPhotoRemotePath())
				|| card.getPhotoRemotePath().contains("industry_head/headpic/touxiang")
				|| card.getPhotoRemotePath().contains("industry_head%2Fheadpic"))
				&& !StringUtil.isEmpty(card.getCardImageUrl())) {
			
			// Case 1: there is no usable photo (empty or a default head) but a card image exists.
			// The card image fills the 90x60 dp back view, with card_touxiang as the start
			// drawable.
			holder.backImageView.setVisibility(View.VISIBLE);
			NetworkPhotoTask cardImageTask = NetworkPhotoTask.build(card.getCardImageUrl(),
					SystemUtil.dipTOpx(90), SystemUtil.dipTOpx(60));
			cardImageTask.imageLoaderOperationListener = imageLoaderOperationListener;
			cardImageTask.startDrawId = R.drawable.card_touxiang;
			holder.backImageView.setImageParams(cardImageTask);

		} else if (!StringUtil.isEmpty(card.getPhotoRemotePath()) && (card.getPhotoRemotePath().contains("industry_head/headpic/touxiang") || card.getPhotoRemotePath().contains("industry_head%2Fheadpic"))) {
			// Case 2: the photo is a default head and there is no card image. The first character
			// of the name is shown as text, or a fixed one-character fallback when the name is
			// empty.
			holder.headNameTextView.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(card.getName())) {
				String makeUpName = String.valueOf(card.getName().charAt(0));
				holder.headNameTextView.setText(makeUpName);
			} else {
				holder.headNameTextView.setText("经");
			}
		} else if (!StringUtil.isEmpty(card.getPhotoRemotePath()) && !(card.getPhotoRemotePath().contains("industry_head/headpic/touxiang") || card.getPhotoRemotePath()
				.contains("industry_head%2Fheadpic"))) {

			// Case 3: a real photo. Two tasks are built from the same path, a 90x60 dp back image
			// with blur off and a rounded 50x50 dp front image. Both are bound, but only the back
			// view is made visible.
			NetworkPhotoTask backPhotoTask = NetworkPhotoTask.build(card.getPhotoRemotePath(),
					SystemUtil.dipTOpx(90), SystemUtil.dipTOpx(60));
			backPhotoTask.startDrawId = R.drawable.card_touxiang;
			backPhotoTask.isGaussianBlur = false;
			backPhotoTask.imageLoaderOperationListener = imageLoaderOperationListener;
			
			NetworkPhotoTask frontPhotoTask = NetworkPhotoTask.build(
					card.getPhotoRemotePath(), SystemUtil.dipTOpx(50), SystemUtil.dipTOpx(50));
			frontPhotoTask.startDrawId = R.drawable.card_touxiang;
			frontPhotoTask.isSetRounded = true;
			frontPhotoTask.imageLoaderOperationListener = imageLoaderOperationListener;
			
			holder.backImageView.setImageParams(backPhotoTask);
			holder.fontImageView.setImageParams(frontPhotoTask);
			
			holder.backImageView.setVisibility(View.VISIBLE);
			holder.fontImageView.setVisibility(View.GONE);
			
		} else if (StringUtil.isEmpty(card.getPhotoRemotePath())
				&& StringUtil.isEmpty(card.getCardImageUrl())) {
			// Case 4: neither a photo nor a card image, handled the same way as case 2.
			holder.headNameTextView.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(card.getName())) {
				String makeUpName = String.valueOf(card.getName().charAt(0));
				holder.headNameTextView.setText(makeUpName);
			} else {
				holder.headNameTextView.setText("经");
			}
		}
	}
	
	/** 将以@@@分隔的多个值拼接成以逗号分隔的字符串 **/
	private String splitString(String idString){
		// String.split drops trailing empty parts but keeps leading ones: "a@@@b@@@c" gives "a, b,
		// c", "a@@@" gives "a", and "@@@b" gives ", b". The input must not be null.
		String[] id = idString.split("@@@");
		StringBuilder sb = new StringBuilder();
		// The separator follows every part except the last, so no trailing comma appears.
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
	
	@Override
	public void notifyChangeSet() {
		notifyDataSetChanged();
	}

	/**
	 * Returns the scroll state last recorded by the listener set up in the constructor.
	 */
	@Override
	public int getStatue() {
		return mImageLoaderScrollerObservation.getState();
	}
	
	/**
	 * Reassigned on every getView call and only meaningful during that call.
	 */
	private ViewHolder holder;
	private Context context;
	private ListView mListView;
	private List<List<Card>> mSameCardListData;
	private ImageLoaderScrollerObservation mImageLoaderScrollerObservation;
}
