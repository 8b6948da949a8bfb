/*
 * Backs an expandable list for merging cards: each key of the given map becomes a group title and
 * its values become that group's children, in map order. Selection state lives in public fields.
 * isSelected maps each group's child index to 1 or 0 for multi-choice checkboxes, mNameSelect
 * picks the single name, and the card-image fields pick one image. Callers change these through
 * setNameSelect, setCardImgSelect or isSelected, and then refresh the list. getSelectName reads
 * the checked values of group 0, and the name header also reads group 0, so the name group is
 * expected first.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.ChildHolder;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 名片合并详情adapter
 */
public class CombineDetailAdapter extends BaseExpandableListAdapter {

	public List<String> titleData;
	public List<List<String>> contentData;
	/**
	 * Each group index maps to child index, which maps to 1 for checked or 0 for unchecked; the
	 * constructor starts every child at 1.
	 */
	public Map<Integer, Map<Integer, Integer>> isSelected = new HashMap<Integer, Map<Integer, Integer>>();
	public int mNameSelect = 0;
	/**
	 * A value of -1 means no image has been chosen yet; each image group then shows its first
	 * child as selected.
	 */
	private int mCardImgGroupSelect = -1;
	public int mCardImgChildSelect = 0;
	/**
	 * This is filled as a side effect of drawing image rows, so it only holds groups whose
	 * highlighted child has been drawn.
	 */
	public Map<Integer, Integer> mImgSelected = new HashMap<Integer, Integer>();
	private LayoutInflater inflater;

	public CombineDetailAdapter(Context context, LinkedHashMap<String, LinkedHashSet<String>> lhm) {
		inflater = LayoutInflater.from(context);
		this.titleData = new ArrayList<String>();
		this.contentData = new ArrayList<List<String>>();
		// The first value from getPhoneScreenWH is kept as the width passed to image loads.
		mWidth = SystemUtil.getPhoneScreenWH(context)[0];
		int groupPosition = 0;
		for (Map.Entry<String, LinkedHashSet<String>> entry : lhm.entrySet()) {
			this.titleData.add(entry.getKey());
			Iterator<String> iterator = entry.getValue().iterator();
			List<String> data = new ArrayList<String>();
			int childPosition = 0;
			Map<Integer, Integer> integerMap = new HashMap<Integer, Integer>();
			// Group indices follow map order, matching the index of the same group in titleData
			// and contentData.
			isSelected.put(groupPosition++, integerMap);
			while (iterator.hasNext()) {
				data.add(iterator.next());
				// Every value starts checked, so all values are kept until the user unchecks them.
				integerMap.put(childPosition++, 1);
			}
			this.contentData.add(data);
		}
	}

	@Override
	public int getGroupCount() {
		return titleData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return contentData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titleData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return contentData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.expandable_list_group, null);
			groupHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The name header always reads contentData group 0; with names [A, B] and mNameSelect 1,
		// it shows "姓名： B".
		if (TextUtils.equals(titleData.get(groupPosition), "姓名")) {
			groupHolder.title.setText(titleData.get(groupPosition) + "： " + contentData.get(0).get(mNameSelect));
		} else {
			groupHolder.title.setText(titleData.get(groupPosition));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		String str_content = contentData.get(groupPosition).get(childPosition);
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.expandable_list_child, null);
			childHolder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			childHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			childHolder.content = (TextView) convertView.findViewById(R.id.content);
			childHolder.contentType = (TextView) convertView.findViewById(R.id.content_type);

			childHolder.imgContent = (FrameLayout) convertView.findViewById(R.id.img_content);
			childHolder.img = (WebImageView) convertView.findViewById(R.id.img);
			childHolder.imgBg = convertView.findViewById(R.id.img_bg);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// The two card-image groups show an image panel instead of the text and checkbox row.
		if (titleData.get(groupPosition).equals("名片正面图像") || titleData.get(groupPosition).equals("名片反面图像")) {
			childHolder.llContent.setVisibility(View.GONE);
			childHolder.imgContent.setVisibility(View.VISIBLE);

			childHolder.img.loadImage(str_content, mWidth, 190);
			// With an explicit choice, only the chosen group highlights the chosen child, and any
			// other image group highlights nothing. For example, after setCardImgSelect(5, 2),
			// group 5 highlights child 2. With no choice yet, every image group highlights child
			// 0.
			if (mCardImgGroupSelect == groupPosition) {
				childHolder.imgBg.setVisibility(mCardImgChildSelect == childPosition ? View.VISIBLE : View.GONE);
			} else if (mCardImgGroupSelect == -1) {
				childHolder.imgBg.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
			} else {
				childHolder.imgBg.setVisibility(View.GONE);
			}

			// The visible highlight is recorded as that group's chosen image.
			if (childHolder.imgBg.getVisibility() == View.VISIBLE) {
				mImgSelected.put(groupPosition, childPosition);
			}
		} else {
			childHolder.llContent.setVisibility(View.VISIBLE);
			childHolder.imgContent.setVisibility(View.GONE);
			if (titleData.get(groupPosition).equals("电话") || titleData.get(groupPosition).equals("邮箱")
					|| titleData.get(groupPosition).equals("即时通讯")) {
				childHolder.contentType.setVisibility(View.VISIBLE);
				// Splits at the last hyphen, so "a-b-home" shows "a-b" with type "home"; text
				// without a hyphen gets an empty type.
				int index = str_content.lastIndexOf("-");
				if (index != -1) {
					String contentStr = str_content.substring(0, index);
					childHolder.content.setText(contentStr);
					String type = str_content.substring(index + 1, str_content.length());
					childHolder.contentType.setText(type);
				} else {
					childHolder.content.setText(str_content);
					childHolder.contentType.setText("");
				}
			} else {
				childHolder.contentType.setVisibility(View.GONE);
				childHolder.content.setText(str_content);
			}

			if (titleData.get(groupPosition).equals("姓名")) {
				// Name rows are single-choice: only the child at mNameSelect is checked, and
				// isSelected is ignored here.
				childHolder.checkbox.setChecked(mNameSelect == childPosition);// 单选
				// A lone name gets the enabled-style drawable, since there is nothing else to
				// choose.
				if (contentData.get(groupPosition).size() == 1) {
					childHolder.checkbox.setButtonDrawable(R.drawable.app_checkbox_enable);
				}

			} else {
				// The drawable is reset because this view may have been recycled from a name row.
				childHolder.checkbox.setButtonDrawable(R.drawable.app_checkbox);
				Map<Integer, Integer> integerMap = isSelected.get(groupPosition);// 获取当前group map集合中的checkbox选中状态
				if (integerMap == null) {
					integerMap = new HashMap<Integer, Integer>();
					isSelected.put(groupPosition, integerMap);
				}
				// A group or child missing from the map is treated as checked and stored that way,
				// matching the constructor's default.
				if (integerMap.get(childPosition) == null)
					integerMap.put(childPosition, 1);
				int selected = integerMap.get(childPosition) == null ? 0 : integerMap.get(childPosition);
				childHolder.checkbox.setChecked(selected == 1);// 多选
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder {
		TextView title;
	}

	/**
	 * This does not notify the list; the caller must refresh it to redraw the header and
	 * checkboxes.
	 */
	public void setNameSelect(int position) {
		mNameSelect = position;
	}

	/**
	 * 设置名片图像选中项
	 */
	public void setCardImgSelect(int groupPosition, int childPosition) {
		// The group and child are stored as one pair, so choosing in one image group clears the
		// highlight in the others on the next draw.
		mCardImgGroupSelect = groupPosition;
		mCardImgChildSelect = childPosition;
	}

	/**
	 * Joins the checked values of group 0 with single spaces, in the map's key iteration order. It
	 * uses isSelected, not mNameSelect. For children [A, B, C] with flags {0:1, 1:0, 2:1}, it
	 * returns "A C". An empty or missing map falls back to the first child.
	 */
	public String getSelectName() {
		StringBuilder builder = new StringBuilder();
		Map<Integer, Integer> integerMap = isSelected.get(0);// 获取第一个group map集合中的checkbox选中状态
		if (integerMap != null && integerMap.size() > 0) {

			for (Integer key : integerMap.keySet()) {
				if (integerMap.get(key) == 1) {
					builder.append(contentData.get(0).get(key)).append(" ");
				}
			}

		} else {
			builder.append(contentData.get(0).get(0)).append(" ");
		}

		if (builder.length() > 0) {
			// This drops the trailing space left by the last append; with nothing checked, the
			// builder is empty and the result is "".
			builder.delete(builder.length() - 1, builder.length());
		}
		return builder.toString();
	}

	/**
	 * The constructor sets this screen width, and getChildView uses it when loading images.
	 */
	private int mWidth;
}
