/*
 * Holds one menu entry's resource ids and display flags, which MenuImpl binds to a row.
 */
package com.pellezo.card.menu;

import android.view.View;

public class MenuItem {
	
	public int id;
	public int icon;
	public int label;
	public boolean visible = true;
    public int mark;
	public View itemView;
	
	public boolean hasNew;
}
