/*
 * Follows the same adapter shape as CardEntryAdapter but over one flat list: the count is the list
 * size, and getEntry returns the item at a position or null past the end. The separators flag is
 * stored and passed along but changes neither counting nor lookup here. Subclasses supply newView
 * and bindView. The KIND codes here are numbered differently from CardEntryAdapter's; for example,
 * email is 8 here and 7 there.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pellezo.card.entity.Entry;

import java.util.ArrayList;

/**
 * 名片详情
 * 
 */
public abstract class CardEntryAdapterEx<E extends Entry> extends BaseAdapter {
	/**
	 * These codes are non-final statics, and their values differ from the same-named codes in
	 * CardEntryAdapter, so the two sets must not be mixed.
	 */
	public static int KIND_NAME = 1; // 姓名
	public static int KIND_TITLE = 2; // 工作
	public static int KIND_COMPANY = 3; // 公司
	public static int KIND_DEP = 4; // 部门
	public static int KIND_MOBILE = 5; // 手机
	public static int KIND_PHONE = 6; // 电话
	public static int KIND_FAX = 7; // 传真
	public static int KIND_EMAIL = 8; // EMAIL
	public static int KIND_ADDRESS = 9; // 地址
	public static int KIND_POSTAL = 10; // 邮编
	public static int KIND_WEBSITE = 11; // 网址
	public static int KIND_IM = 12; // 即时通讯
	public static int KIND_GROUP = 13; // 组名
	public static int KIND_REMARK = 14; // 标注

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<E> mSections;
	protected boolean mSeparators;

	protected CardEntryAdapterEx(Context context, ArrayList<E> sections, boolean separators) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSections = sections;
		mSeparators = separators;
	}

	public final void setSections(ArrayList<E> sections, boolean separators) {
		mSections = sections;
		mSeparators = separators;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return countEntries(mSections, mSeparators);
	}

	/**
	 * The result is just the list size; separators has no effect.
	 */
	public static <T extends Entry> int countEntries(ArrayList<T> sections, boolean separators) {
		int count = 0;
		final int numSections = sections.size();
		count = numSections;

		return count;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(mSections, position, mSeparators);
	}

	/**
	 * Returns null past the end, which getItemId turns into -1.
	 */
	public static final <T extends Entry> T getEntry(ArrayList<T> section, int position, boolean separators) {
		if (position < section.size()) {
			return section.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		final Entry entry = getEntry(mSections, position, mSeparators);
		return entry != null ? entry.id : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// bindView runs on both fresh and recycled views, so it must reset everything it displays.
		final View v = (convertView == null) ? newView(position, parent) : convertView;
		bindView(v, getEntry(mSections, position, mSeparators));
		return v;
	}

	protected abstract View newView(int position, ViewGroup parent);

	protected abstract void bindView(View v, E entry);
}
