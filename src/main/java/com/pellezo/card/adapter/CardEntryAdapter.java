/*
 * Abstract base for lists that flatten several sections of Entry items into one row sequence.
 * countEntries and getEntry walk the sections with the same rule: when separators is true, any
 * section holding exactly one entry is skipped. getView reuses a recycled view or asks newView for
 * one, then hands the entry at that position to bindView; subclasses supply both. The KIND
 * constants are numeric codes for card field kinds, with COM_ codes for company fields.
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
public abstract class CardEntryAdapter<E extends Entry> extends BaseAdapter {
	/**
	 * The name-part codes are negative and, unlike the codes below, not final.
	 */
	public static int KIND_LAST_NAME = -5;
	public static int KIND_FIRST_NAME = -4;
	public static int KIND_EN_LAST_NAME = -3;
	public static int KIND_EN_FIRST_NAME = -2;
	public static int KIND_EN_MIDDLE_NAME = -1;
	public static final int KIND_NAME = 1; // 姓名
	public static final int KIND_TITLE = 2; // 职位
	public static final int KIND_COMPANY = 3; // 公司
	public static final int KIND_DEP = 4; // 部门
	public static final int KIND_MOBILE = 5; // 手机
	public static final int KIND_PHONE = 6; // 电话
	public static final int KIND_EMAIL = 7; // email
	public static final int KIND_ADDRESS = 8; // 地址
	public static final int KIND_INDUSTRY = 9; // 行业
	public static final int SINA_BLOG = 10; // 新浪博客
	public static final int SINA2_BLOG = 11; // sine2博客
	public static final int KIND_IM = 12; // 即时通讯
	public static final int KIND_GROUP = 13; // 组
	public static final int KIND_SCHOOL = 20;// 学校
	public static final int KIND_REL_COMPANY = 21; // 关联公司
	public static final int KIND_BIRTHDAY = 22; // 生日
	public static final int KIND_WEBSITE = 23; // 网站
	public static final int KIND_FAX = 24; // 传真
	public static final int KIND_REMARK = 25; // 标注

	/**
	 * Company-field codes continue the numbering from 26 so they never overlap the person-field
	 * codes.
	 */
	public static final int COM_KIND_COMPANY = 26;// 单位名称
	public static final int COM_KIND_MOBILE = 27; // 手机
	public static final int COM_KIND_PHONE = 28; // 电话
	public static final int COM_KIND_FAX = 29; // 传真
	public static final int COM_KIND_EMAIL = 30; // email
	public static final int COM_KIND_ADDRESS = 31; // 地址
	public static final int COM_KIND_INDUSTRY = 32; // 行业
	public static final int COM_KIND_WEBSITE = 33; // 网站
	public static final int COM_KIND_WEIBO = 34; // 微博
	public static final int COM_KIND_IM = 35; // 即时通讯

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * The outer and inner lists are held as given, not copied, so the count and lookups follow any
	 * later changes to them.
	 */
	protected ArrayList<ArrayList<E>> mSections;
	protected boolean mSeparators;

	protected CardEntryAdapter(Context context, ArrayList<ArrayList<E>> sections, boolean separators) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSections = sections;
		mSeparators = separators;
	}

	/**
	 * Both values change together and the list is notified, so the count and lookup rule stay
	 * consistent.
	 */
	public final void setSections(ArrayList<ArrayList<E>> sections, boolean separators) {
		mSections = sections;
		mSeparators = separators;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return countEntries(mSections, mSeparators);
	}

	/**
	 * Section sizes [3, 1, 2] give 5 rows with separators and 6 without.
	 */
	public static <T extends Entry> int countEntries(ArrayList<ArrayList<T>> sections, boolean separators) {
		int count = 0;
		final int numSections = sections.size();
		for (int i = 0; i < numSections; i++) {
			final ArrayList<T> section = sections.get(i);
			final int sectionSize = section.size();
			// With separators, sections holding a single entry are not counted.
			if (!separators || sectionSize != 1) {
				count += sections.get(i).size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(mSections, position, mSeparators);
	}

	/**
	 * Subtracts each counted section's size from position until the position falls inside one.
	 * With sizes [3, 1, 2], separators on and position 4: the first section leaves 1, the
	 * one-entry section is skipped, and the third section returns its entry at index 1. A position
	 * past the end gives null.
	 */
	public static final <T extends Entry> T getEntry(ArrayList<ArrayList<T>> sections, int position, boolean separators) {
		final int sectionCount = sections.size();

		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			final ArrayList<T> section = sections.get(sectionIndex);
			final int contactSize = section.size();

			// Same skipping rule as in countEntries.
			if (!separators || contactSize != 1) {
				if (position < section.size()) {
					return section.get(position);
				}
				position -= section.size();
			}
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		final Entry entry = getEntry(mSections, position, mSeparators);
		// A position with no entry gets id -1.
		return entry != null ? entry.id : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// newView runs only when there is no recycled view, but bindView runs every time, so
		// bindView must set every field it shows.
		final View v = (convertView == null) ? newView(position, parent) : convertView;
		bindView(v, getEntry(mSections, position, mSeparators));
		return v;
	}

	protected abstract View newView(int position, ViewGroup parent);

	protected abstract void bindView(View v, E entry);
}
