/*
 * Shows menu items as a dialog placed at the top right. createMenu inflates the popup and one row
 * per item, and updateMenus rebinds those rows to the current items. A row click dismisses the
 * dialog and passes that row's MenuItem to the listener. createMenu must run before the first
 * show, because onCreate sets the container it inflates as the content view.
 */
package com.pellezo.card.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class MenuImpl extends Dialog implements View.OnClickListener {

	private View mAnchorView;
	private LayoutInflater mInflater;
	private ViewGroup mMenuContainer;
	private LinearLayout mItemContainer;
	private OnMenuItemSelectListener mListener;

	public interface OnMenuItemSelectListener {
		public void onMenuItemSelected(MenuItem item);
	}

	public MenuImpl(Context context) {
		super(context, R.style.Dialog_No_Board_Full_Screen);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		setContentView(mMenuContainer);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void createMenu(LinkedHashMap<Integer, MenuItem> menus) {
	    mMenuContainer = (ViewGroup) mInflater.inflate(R.layout.pop_menu, null, false);
		mAnchorView = mMenuContainer.findViewById(R.id.anchor);
		mItemContainer = (LinearLayout) mMenuContainer.findViewById(R.id.item_container);
		// Touches not consumed by a row reach this listener and dismiss the menu.
		mMenuContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		
		View item;
		for (Map.Entry<Integer, MenuItem> menu : menus.entrySet()) {

			item = crateItemView(menu.getValue());
			bindItemView(item, menu.getValue());
			item.setOnClickListener(this);
			mItemContainer.addView(item);
		}
	}

	public void updateMenus(LinkedHashMap<Integer, MenuItem> menus) {
		// Rebinds existing rows by position, inflates rows for extra items and removes leftover
		// rows; for example, seven rows and five items rebind rows 0 to 4 and remove two.
		int n = 0;
		View item;
		for (Map.Entry<Integer, MenuItem> menu : menus.entrySet()) {

			MenuItem menuItem = menu.getValue();
			if (n < mItemContainer.getChildCount()) {

				item = mItemContainer.getChildAt(n);
				bindItemView(item, menuItem);
			} else {

				item = crateItemView(menuItem);
				bindItemView(item, menuItem);
				item.setOnClickListener(this);
				mItemContainer.addView(item);
			}

			n++;
		}

		if (n < mItemContainer.getChildCount()) {

			mItemContainer.removeViews(n, mItemContainer.getChildCount() - n);
		}
	}

	private View crateItemView(MenuItem item) {

		// The container is passed for layout parameters only and the row is not attached; callers
		// add it themselves.
		return mInflater.inflate(R.layout.menu_item, mItemContainer, false);
	}

	/**
	 * A hidden item becomes GONE so it takes no space, while a hidden new badge stays INVISIBLE
	 * and keeps its place; the tag carries the MenuItem back to onClick.
	 */
	private void bindItemView(View item, MenuItem menuItem) {
		View icon = item.findViewById(R.id.icon);
		TextView label = (TextView) item.findViewById(R.id.label);
		ImageView newPoint = (ImageView) item.findViewById(R.id.new_point);
        ImageView mark = (ImageView)item.findViewById(R.id.mark);
		
		item.setId(menuItem.id);
		icon.setBackgroundResource(menuItem.icon);
		label.setText(menuItem.label);
        newPoint.setVisibility(menuItem.hasNew ? View.VISIBLE : View.INVISIBLE);
        mark.setImageResource(menuItem.mark);
		item.setVisibility(menuItem.visible ? View.VISIBLE : View.GONE);
		item.setTag(menuItem);
	}

	public void setOnMenuItemSelectListener(OnMenuItemSelectListener l) {

		mListener = l;
	}

	@Override
	public void onClick(View v) {

		// Dismisses first, then notifies the listener only when the clicked view carries a
		// MenuItem tag.
		dismiss();
		MenuItem menuItem = (MenuItem) v.getTag();
		if (null != menuItem && null != mListener) {
			
			mListener.onMenuItemSelected(menuItem);
		}
	}
}
