package com.pellezo.common.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over several cursors ("partitions") shown one after the other in a single list. Each
 * partition may start with a header row; an empty partition is left out unless it asks to show
 * its header anyway. Subclasses make and fill the rows in newView / bindView.
 */
public abstract class CompositeCursorAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	/**
	 * One cursor of the list and how it is shown.
	 */
	public static class Partition {
		boolean showIfEmpty;
		boolean hasHeader;
		Cursor cursor;
		int idColumnIndex;
		/** Rows the partition takes in the list, its header included. */
		int count;

		public Partition(boolean showIfEmpty, boolean hasHeader) {
			this.showIfEmpty = showIfEmpty;
			this.hasHeader = hasHeader;
		}
	}

	private final Context mContext;
	private final List<Partition> mPartitions = new ArrayList<Partition>();
	private int mCount = 0;

	public CompositeCursorAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addPartition(Partition partition) {
		mPartitions.add(partition);
		invalidate();
		notifyDataSetChanged();
	}

	public Partition getPartition(int partitionIndex) {
		return mPartitions.get(partitionIndex);
	}

	public int getPartitionCount() {
		return mPartitions.size();
	}

	/**
	 * Puts cursor into the partition, closing the cursor it had.
	 */
	public void changeCursor(int partitionIndex, Cursor cursor) {
		Partition partition = mPartitions.get(partitionIndex);
		Cursor prevCursor = partition.cursor;
		if (prevCursor == cursor) {
			return;
		}
		if (prevCursor != null && !prevCursor.isClosed()) {
			prevCursor.close();
		}
		partition.cursor = cursor;
		if (cursor != null && !cursor.isClosed()) {
			partition.idColumnIndex = cursor.getColumnIndex("_id");
		}
		invalidate();
		notifyDataSetChanged();
	}

	private void invalidate() {
		mCount = 0;
		for (Partition partition : mPartitions) {
			int count = partition.cursor != null && !partition.cursor.isClosed()
					? partition.cursor.getCount() : 0;
			if (partition.hasHeader && (count != 0 || partition.showIfEmpty)) {
				count++;
			}
			partition.count = count;
			mCount += count;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * The partition holding the list position, -1 past the end.
	 */
	public int getPartitionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < mPartitions.size(); i++) {
			int end = start + mPartitions.get(i).count;
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * The list position of the partition's first row (its header if it has one).
	 */
	public int getPositionForPartition(int partitionIndex) {
		int position = 0;
		for (int i = 0; i < partitionIndex; i++) {
			position += mPartitions.get(i).count;
		}
		return position;
	}

	/**
	 * The row of the list position within its partition's cursor; -1 for a header row or a
	 * position past the end.
	 */
	public int getOffsetInPartition(int position) {
		int partitionIndex = getPartitionForPosition(position);
		if (partitionIndex == -1) {
			return -1;
		}
		Partition partition = mPartitions.get(partitionIndex);
		int offset = position - getPositionForPartition(partitionIndex);
		if (partition.hasHeader) {
			offset--;
		}
		return offset;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getOffsetInPartition(position) == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getOffsetInPartition(position) != -1;
	}

	/**
	 * The partition's cursor moved to the row of the position, or null for a header row.
	 */
	@Override
	public Object getItem(int position) {
		int offset = getOffsetInPartition(position);
		if (offset == -1) {
			return null;
		}
		Cursor cursor = mPartitions.get(getPartitionForPosition(position)).cursor;
		if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(offset)) {
			return null;
		}
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		int offset = getOffsetInPartition(position);
		if (offset == -1) {
			return 0;
		}
		Partition partition = mPartitions.get(getPartitionForPosition(position));
		if (partition.idColumnIndex == -1 || partition.cursor == null
				|| !partition.cursor.moveToPosition(offset)) {
			return 0;
		}
		return partition.cursor.getLong(partition.idColumnIndex);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int partitionIndex = getPartitionForPosition(position);
		Partition partition = mPartitions.get(partitionIndex);
		int offset = getOffsetInPartition(position);
		if (offset == -1) {
			View view = convertView != null ? convertView
					: newHeaderView(mContext, partitionIndex, partition.cursor, parent);
			bindHeaderView(view, partitionIndex, partition.cursor);
			return view;
		}
		if (!partition.cursor.moveToPosition(offset)) {
			throw new IllegalStateException("Couldn't move cursor to position " + offset);
		}
		View view = convertView != null ? convertView
				: newView(mContext, partitionIndex, partition.cursor, position, parent);
		bindView(view, partitionIndex, partition.cursor, position);
		return view;
	}

	/**
	 * The header row of a partition that has one: a plain text row.
	 */
	protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) {
		TextView view = new TextView(context);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding * 2, padding, padding, padding);
		return view;
	}

	/**
	 * Shows the partition's name (a DirectoryPartition's display name) in its header row.
	 */
	protected void bindHeaderView(View view, int partition, Cursor cursor) {
		Partition p = mPartitions.get(partition);
		if (view instanceof TextView && p instanceof DirectoryPartition) {
			((TextView) view).setText(((DirectoryPartition) p).getDisplayName());
		}
	}

	/**
	 * A new row for the cursor's current row of the partition.
	 */
	protected abstract View newView(Context context, int partition, Cursor cursor, int position,
			ViewGroup parent);

	/**
	 * Fills view with the cursor's current row; position is the row's list position.
	 */
	protected abstract void bindView(View view, int partition, Cursor cursor, int position);
}
