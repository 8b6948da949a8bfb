package com.pellezo.card.menu;

import android.app.Activity;

import java.util.LinkedHashMap;

/**
 * an easy way to control menu show/hide
 * 
 */
public class MenuDelegate {

	private Activity mActivity;
	private MenuImpl mMenuImpl;
	private MenuCallback mMenuCallback;
	/**
	 * Null until the first open. Subclasses may edit items in it directly.
	 */
	protected LinkedHashMap<Integer, MenuItem> mMenus;

	public MenuDelegate(Activity activity, MenuCallback menuCallback) {
		mActivity = activity;
		mMenuCallback = menuCallback;
	}

	/**
	 * open the menu with the menu items filled by {@link MenuCallback#onCreateMenu(LinkedHashMap)}
	 */
	public void open() {

		// Items and views are built once; later opens only re-run onPrepareMenu and rebind.
		if (mMenus == null || mMenuImpl == null) {
			mMenus = new LinkedHashMap<Integer, MenuItem>();
			
			mMenuCallback.onCreateMenu(mMenus);
			mMenuImpl = new MenuImpl(mActivity);
			mMenuImpl.createMenu(mMenus);
			mMenuImpl.setOnMenuItemSelectListener(mMenuCallback);
		}

		// This runs on every open, so visibility and badges follow the current preferences.
		mMenuCallback.onPrepareMenu(mMenus);

		mMenuImpl.updateMenus(mMenus);
		// A finishing activity gets no dialog, and a second open while the menu is showing only
		// rebinds.
		if (!mMenuImpl.isShowing() && !mActivity.isFinishing()) {
			mMenuImpl.show();
		}
	}

	/**
	 * close the menu
	 */
	public void close() {
		// Calling close before any open does nothing.
		if (mMenuImpl != null) {
			mMenuImpl.dismiss();
		}
	}

	/**
	 * test if this menu is displaying
	 */
	public boolean isOpen() {
		return mMenuImpl != null && mMenuImpl.isShowing();
	}

}
