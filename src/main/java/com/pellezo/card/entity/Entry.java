package com.pellezo.card.entity;

import android.net.Uri;

/**
 * One row of a card detail or card edit list. label is the row title, data its text, kind orders
 * and identifies the field (see CardEntryAdapter.KIND_*), groupLabel the title of the block the
 * row opens. id is what the list adapters report as the item id.
 */
public class Entry {

	public String label;
	public String data;
	public Uri uri;
	public long id;
	public int kind;
	public String groupLabel;

}
