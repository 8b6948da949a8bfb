/*
 * List entry built on Entry, with three icon ints that default to -1, a type, group and key, check
 * and presence flags, a bound TextView, and title, url and desc strings. The OTHER_* constants
 * number the extra categories from 2 to 6.
 */
package com.pellezo.card.entity;

import android.widget.TextView;

public class ViewEntry extends Entry {

	public int labelIcon = -1;
	public int actionIcon = -1;
	public int rightIcon = -1;
	public int type = 0;
	public int group = -1;
	public String key = "";
	public boolean isCheck = false;
	public boolean isHave = false;
	public TextView editText;
	public String title="";
	public String url;
	public String desc;

	public static final int OTHER_PHONE = 2;
	public static final int OTHER_EMAIL = 3;
	public static final int OTHER_COMPANY = 4;
	public static final  int OTHER_MORE = 5;
	public static final int OTHER_ADDRES = 6;

	public ViewEntry() {
		super();
	}

	/**
	 * label is not declared here and comes from Entry.
	 */
	public ViewEntry(String label) {
		super();
		this.label = label;
	}

}
