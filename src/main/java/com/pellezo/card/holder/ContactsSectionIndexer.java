package com.pellezo.card.holder;

import android.widget.SectionIndexer;

/**
 * Section index of a list sorted into sections: the section titles and how many rows each has, in
 * list order. For titles {A, B} and counts {2, 3}, section B starts at position 2 and position 4 is
 * in section B.
 */
public class ContactsSectionIndexer implements SectionIndexer {
	private final String[] mSections;
	/** Position of each section's first row. */
	private final int[] mPositions;
	private final int mCount;

	/**
	 * sections and counts are parallel; a null or shorter counts array counts the missing
	 * sections as empty.
	 */
	public ContactsSectionIndexer(String[] sections, int[] counts) {
		mSections = sections == null ? new String[0] : sections;
		mPositions = new int[mSections.length];
		int position = 0;
		for (int i = 0; i < mSections.length; i++) {
			mPositions[i] = position;
			if (counts != null && i < counts.length) {
				position += counts[i];
			}
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * The first row of the section, -1 outside the sections.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * The section of the row, -1 outside the rows.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		// The last section starting at or before position; empty sections share a start and
		// are passed over this way.
		int section = 0;
		for (int i = 0; i < mPositions.length; i++) {
			if (mPositions[i] <= position) {
				section = i;
			} else {
				break;
			}
		}
		return section;
	}
}
