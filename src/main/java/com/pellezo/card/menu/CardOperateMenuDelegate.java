/*
 * Builds the card list operations menu. onCreateMenu fills seven items once, and onPrepareMenu
 * sets their visibility and new badge from per-user preferences each time the menu opens.
 * Selections are forwarded to the listener given to the constructor. hideGreetings and
 * showGreetings toggle the greetings item directly between opens.
 */
package com.pellezo.card.menu;

import android.app.Activity;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;

import java.util.LinkedHashMap;

public class CardOperateMenuDelegate extends MenuDelegate {

	public CardOperateMenuDelegate(Activity activity, MenuImpl.OnMenuItemSelectListener intMenuInterface) {
		super(activity, new MenuCallback() {

			@Override
			public void onMenuItemSelected(MenuItem item) {
				// A null listener is allowed; selections are then ignored.
				if (intMenuInterface != null) {
					intMenuInterface.onMenuItemSelected(item);
				}
			}

			@Override
			public void onCreateMenu(LinkedHashMap<Integer, MenuItem> menus) {
				// The order in which items are put into the linked map is the order in which their
				// rows are laid out.
				menus.clear();

				MenuItem bulkItem = new MenuItem();
				bulkItem.id = R.id.menu_bulk;
				bulkItem.icon = R.drawable.menu_bulk;
				bulkItem.label = R.string.bulk_operate;
				menus.put(bulkItem.id, bulkItem);

				MenuItem sortByTimeItem = new MenuItem();
				sortByTimeItem.id = R.id.menu_sort_by_time;
				sortByTimeItem.icon = R.drawable.menu_sort_by_time;
				sortByTimeItem.label = R.string.sortwithtime;
				menus.put(sortByTimeItem.id, sortByTimeItem);

				MenuItem sortByNameItem = new MenuItem();
				sortByNameItem.id = R.id.menu_sort_by_name;
				sortByNameItem.icon = R.drawable.menu_sort_by_name;
				sortByNameItem.label = R.string.sortwithname;
				menus.put(sortByNameItem.id, sortByNameItem);

				MenuItem newCardItem = new MenuItem();
				newCardItem.id = R.id.menu_new_card;
				newCardItem.icon = R.drawable.menu_new_card;
				newCardItem.label = R.string.new_card;
				menus.put(newCardItem.id, newCardItem);

				MenuItem importItem = new MenuItem();
				importItem.id = R.id.menu_import_card;
				importItem.icon = R.drawable.menu_import;
				importItem.label = R.string.title_import_from_contacts;
				menus.put(importItem.id, importItem);

				MenuItem nearbyItem = new MenuItem();
				nearbyItem.id = R.id.menu_nearby;
				nearbyItem.icon = R.drawable.menu_nearby;
				nearbyItem.label = R.string.text_nearby;
				menus.put(nearbyItem.id, nearbyItem);

				// 节日问候
				MenuItem greetingItem = new MenuItem();
				greetingItem.id = R.id.menu_greetings;
				greetingItem.icon = R.drawable.festival_greetings;
				greetingItem.label = R.string.festival_greetings;
				greetingItem.mark = R.drawable.limited;
				menus.put(greetingItem.id, greetingItem);
			}

			@Override
			public void onPrepareMenu(LinkedHashMap<Integer, MenuItem> menus) {
				String userId = PreferenceWrapper.get("userID", "");
				// Sort type 2, read per user with a default of 1, shows the sort-by-name item and
				// hides sort-by-time; any other value shows only sort-by-time.
				if (PreferenceWrapper.get(userId, "MAIN_LIST_SORT_TYPE", 1) == 2) {
					menus.get(R.id.menu_sort_by_name).visible = true;
					menus.get(R.id.menu_sort_by_time).visible = false;
				} else {
					menus.get(R.id.menu_sort_by_time).visible = true;
					menus.get(R.id.menu_sort_by_name).visible = false;
				}

				if (menus.containsKey(R.id.menu_nearby)) {
					// The nearby item shows its new badge until the per-user flag
					// bulk_operate_showed_near_by is set to true.
					menus.get(R.id.menu_nearby).hasNew = !PreferenceWrapper.get(userId,
							"bulk_operate_showed_near_by", false);
				}

				String mCurrentType = PreferenceWrapper.get(userId + "_template_type",
						"2");

				// The template type defaults to '2', which hides the greetings item; any other
				// value shows it.
				if ("2".equals(mCurrentType)) {
					menus.get(R.id.menu_greetings).visible = false;
				} else {
					menus.get(R.id.menu_greetings).visible = true;
				}
			}
		});
	}

	public void hideGreetings() {
		// Before the first open mMenus is null and this does nothing; the change reaches the
		// screen only at the next open, where onPrepareMenu first resets greetings visibility from
		// the template type preference.
		if (mMenus != null && mMenus.containsKey(R.id.menu_greetings)) {
			mMenus.get(R.id.menu_greetings).visible = false;
		}
	}

	public void showGreetings() {
		if (mMenus != null && mMenus.containsKey(R.id.menu_greetings)) {
			mMenus.get(R.id.menu_greetings).visible = true;
		}
	}

}
