package com.pellezo.card.menu;

import java.util.LinkedHashMap;

/**
 * Selections arrive through the inherited onMenuItemSelected, which MenuDelegate sets as the
 * dialog's listener.
 */
public interface MenuCallback extends MenuImpl.OnMenuItemSelectListener {

	/**
	 * fill the menu items list here; called once before the menu is built
	 * @param menus
	 */
	public void onCreateMenu(LinkedHashMap<Integer, MenuItem> menus);
	
	/**
	 * called each time {@link MenuDelegate#open()} runs, before the menu is shown
	 */
	public void onPrepareMenu(LinkedHashMap<Integer, MenuItem> menus);
}
