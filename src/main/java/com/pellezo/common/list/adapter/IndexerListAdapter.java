package com.pellezo.common.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

/**
 * Cursor adapter whose indexed partition is sorted into sections (letters) described by a
 * SectionIndexer: rows learn from getItemPlacementInSection whether they start a section (and show
 * its title), and a PinnedHeaderListView keeps the title of the section at the top pinned above
 * the list while pinned headers are enabled.
 */
public abstract class IndexerListAdapter extends CompositeCursorAdapter {

	/**
	 * Where a row sits in its section.
	 */
	public static final class Placement {
		private int position = -1;
		public boolean firstInSection;
		public String sectionHeader;
	}

	private SectionIndexer mIndexer;
	private int mIndexedPartition = 0;
	private boolean mSectionHeaderDisplayEnabled;
	private boolean mPinnedPartitionHeadersEnabled;
	private View mPinnedHeader;
	/** The last answer of getItemPlacementInSection, reused for the same position. */
	private final Placement mPlacementCache = new Placement();

	public IndexerListAdapter(Context context) {
		super(context);
	}

	/**
	 * Makes the view that shows a section title pinned at the top of the list.
	 */
	protected abstract View createPinnedSectionHeaderView(Context context, ViewGroup parent);

	protected abstract void setPinnedSectionTitle(View pinnedHeaderView, String title);

	/**
	 * Called on the pinned header while the list shows its very top (e.g. to show how many rows
	 * there are), clearPinnedHeaderContactsCount once it scrolled away.
	 */
	protected abstract void setPinnedHeaderContactsCount(View header);

	protected abstract void clearPinnedHeaderContactsCount(View header);

	/**
	 * Whether rows show the title of the section they start.
	 */
	public boolean isSectionHeaderDisplayEnabled() {
		return mSectionHeaderDisplayEnabled;
	}

	public void setSectionHeaderDisplayEnabled(boolean flag) {
		mSectionHeaderDisplayEnabled = flag;
	}

	/**
	 * Whether a PinnedHeaderListView pins the current section title above the list.
	 */
	public void setPinnedPartitionHeadersEnabled(boolean flag) {
		mPinnedPartitionHeadersEnabled = flag;
	}

	public int getIndexedPartition() {
		return mIndexedPartition;
	}

	public SectionIndexer getIndexer() {
		return mIndexer;
	}

	public void setIndexer(SectionIndexer indexer) {
		mIndexer = indexer;
		mPlacementCache.position = -1;
	}

	@Override
	public void notifyDataSetChanged() {
		mPlacementCache.position = -1;
		super.notifyDataSetChanged();
	}

	/**
	 * Where the list position sits in its section: whether it is the section's first row and the
	 * section's title. Positions outside the indexed partition are in no section.
	 */
	public Placement getItemPlacementInSection(int position) {
		if (mPlacementCache.position == position) {
			return mPlacementCache;
		}
		mPlacementCache.position = position;
		mPlacementCache.firstInSection = false;
		mPlacementCache.sectionHeader = null;
		if (mIndexer == null || getPartitionForPosition(position) != mIndexedPartition) {
			return mPlacementCache;
		}
		int offset = getOffsetInPartition(position);
		int section = offset == -1 ? -1 : mIndexer.getSectionForPosition(offset);
		if (section != -1) {
			mPlacementCache.firstInSection = mIndexer.getPositionForSection(section) == offset;
			mPlacementCache.sectionHeader = (String) mIndexer.getSections()[section];
		}
		return mPlacementCache;
	}

	/**
	 * The pinned title for a list whose first visible row is firstVisibleItem (list position,
	 * header views of the list not counted); null when nothing is to be pinned there.
	 */
	public View getPinnedHeaderView(int firstVisibleItem, ViewGroup parent) {
		if (!mPinnedPartitionHeadersEnabled || mIndexer == null) {
			return null;
		}
		Placement placement = getItemPlacementInSection(firstVisibleItem);
		String title = placement.sectionHeader;
		if (title == null) {
			return null;
		}
		if (mPinnedHeader == null) {
			mPinnedHeader = createPinnedSectionHeaderView(getContext(), parent);
		}
		setPinnedSectionTitle(mPinnedHeader, title);
		if (firstVisibleItem == getPositionForPartition(mIndexedPartition)) {
			setPinnedHeaderContactsCount(mPinnedHeader);
		} else {
			clearPinnedHeaderContactsCount(mPinnedHeader);
		}
		return mPinnedHeader;
	}
}
