/*
 * Renders each row of a card list from a JSON string. setViewData caches the row's child views in
 * a Holder kept as the view's tag, then resets every child to a default state. It then shows
 * either a rounded network avatar or a one-letter initial, followed by name, company and title,
 * and it hides the divider on the last row. Loading more rows is switched off for this list.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.holder.CardHolderAdapter;
import com.yn.framework.data.JSON;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNListView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class ShareCardListView extends YNListView
{
	/**
	 * Avatar request size in pixels, passed as both width and height of each photo task.
	 */
	private int mSize = SystemUtil.dipTOpx(48);

	public ShareCardListView(Context context)
	{
		super(context);
	}

	public ShareCardListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected boolean isLoadMore()
	{
		return false;
	}

	@Override
	public void setViewData(View view, int position, String data)
	{
		Holder holder = (Holder) view.getTag();
		// A recycled row already carries its Holder, so the findViewById lookups run only the
		// first time a view is bound.
		if (holder == null)
		{
			holder = new Holder();
			view.setTag(holder);
			holder.imageViewNetwork = (ImageViewNetwork) view.findViewById(R.id.icon);
			holder.iconNameTextView = (TextView) view.findViewById(R.id.nameIcon);
			holder.nameTextView = (TextView) view.findViewById(R.id.name);
			holder.positionTextView = (TextView) view.findViewById(R.id.position);
			holder.companyTextView = (TextView) view.findViewById(R.id.company);
			holder.lineView = view.findViewById(R.id.line);
		}
		// A recycled row may still show the previous item, so everything is reset first and the
		// steps below only switch parts back on.
		holder.imageViewNetwork.setVisibility(View.GONE);
		holder.iconNameTextView.setVisibility(View.GONE);
		holder.iconNameTextView.setText("");
		holder.nameTextView.setVisibility(View.GONE);
		holder.positionTextView.setVisibility(View.GONE);
		holder.companyTextView.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.VISIBLE);
		JSON json = new JSON(data);
		// Name fields are joined with no separator, Chinese-style last name first, followed by the
		// English name fields.
		String name = json.getString("lastName") + json.getString("firstName") + json.getString("lastNameEn") + json.getString("firstNameEn");
		if (CardHolderAdapter.isHeadEmpty(json.getString("img")))
		{
			holder.iconNameTextView.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(name))
			{
				// Only the first character of the combined name becomes the initial; an empty name
				// leaves the initial view visible but blank.
				holder.iconNameTextView.setText(name.substring(0, 1));
			}
		}
		else
		{
			holder.imageViewNetwork.setVisibility(View.VISIBLE);
			NetworkPhotoTask task = NetworkPhotoTask.build(json.getString("img"), mSize, mSize);
			task.startDrawId = R.drawable.jw_id_head;
			task.isSetRounded = true;
			holder.imageViewNetwork.setImageParams(task);
		}
		setName(holder.nameTextView, name);
		setName(holder.companyTextView, json.getString("company"));
		setName(holder.positionTextView, json.getString("title"));
		// The divider is hidden only for the row at getSize() - 1; every other row keeps the
		// VISIBLE set by the reset.
		if (position == getSize() - 1)
		{
			holder.lineView.setVisibility(View.GONE);
		}
	}

	private void setName(TextView textView, String text)
	{
		if (!StringUtil.isEmpty(text))
		{
			textView.setVisibility(View.VISIBLE);
			String[] texts = text.split("@@@", 2);
			textView.setText(texts[0]);
		}
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	class Holder
	{
		ImageViewNetwork imageViewNetwork;
		TextView iconNameTextView;
		TextView nameTextView;
		TextView positionTextView;
		TextView companyTextView;
		View lineView;
	}
}
