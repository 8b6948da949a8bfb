/*
 * Base card list adapter with fast-scroll letter indexing. The constructor adds one default
 * directory partition. Each cursor handed to a partition marks that partition as loaded. For the
 * indexed partition, when section headers are on, the section indexer is rebuilt from letter
 * arrays carried in the cursor's extras. Pinned headers are inflated from a header layout and keep
 * their child views in a holder stored as the view's tag.
 */
package com.pellezo.card.holder;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.common.list.adapter.CompositeCursorAdapter;
import com.pellezo.common.list.adapter.DirectoryPartition;
import com.pellezo.common.list.adapter.IndexerListAdapter;

/**
 * 带索引的名片适配器
 * <p>
 * Abstract implementation of a cursor adapter that has fast scroll
 * indexing support in IndexerListAdapter.
 */
public abstract class AbstractCardAdapter extends IndexerListAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Constructor.
     */
    public AbstractCardAdapter(Context context) {
        super(context);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Partitions are added in the constructor, so partition 0 exists before any cursor arrives
        // and changeCursor(Cursor) has somewhere to go.
        addPartitions();
    }

    protected void addPartitions() {
        addPartition(createDefaultDirectoryPartition());
    }

    /**
     * Builds the single partition at index 0, with directory id 0, that changeCursor(Cursor)
     * feeds.
     */
    protected DirectoryPartition createDefaultDirectoryPartition() {
        DirectoryPartition partition = new DirectoryPartition(false, false);
        partition.setDirectoryId(0);
        partition.setDirectoryType("pellezo");
        partition.setPriorityDirectory(true);
        partition.setPhotoSupported(true);
        partition.setDisplayName("card");
        return partition;
    }

    @Override
    protected View createPinnedSectionHeaderView(Context context, ViewGroup parent) {
        View layout = mLayoutInflater.inflate(R.layout.holder_item_header, null);
        HeaderViewHolder viewHolder = new HeaderViewHolder();
        viewHolder.title = (TextView) layout.findViewById(R.id.itemTitle);
        viewHolder.mark = (MarkAllView)layout.findViewById(R.id.tv_read_all);
        layout.setTag(viewHolder);
        return layout;
    }

    @Override
    protected void setPinnedSectionTitle(View pinnedHeaderView, String title) {
        // Depends on the holder tag set in createPinnedSectionHeaderView, so the header view must
        // come from there.
        HeaderViewHolder view = (HeaderViewHolder)pinnedHeaderView.getTag();
        view.title.setText(title);
    }


    @Override
    protected void setPinnedHeaderContactsCount(View view) {
    }

    @Override
    protected void clearPinnedHeaderContactsCount(View view) {
    }

    public void changeCursor(Cursor cursor) {
        changeCursor(0, cursor);
    }

    @Override
    public void changeCursor(int partitionIndex, Cursor cursor) {
        // An index past the added partitions is ignored, so a cursor for a partition that was
        // never added is dropped without being closed or stored.
        if (partitionIndex >= getPartitionCount()) {
            return;
        }

        CompositeCursorAdapter.Partition partition = getPartition(partitionIndex);
        if (partition instanceof DirectoryPartition) {
            // mark the directory partition as loaded
            ((DirectoryPartition)partition).setStatus(2);
        }
        super.changeCursor(partitionIndex, cursor);
        // The indexer follows only the partition chosen for indexing, and only while section
        // headers are shown.
        if (isSectionHeaderDisplayEnabled() && partitionIndex == getIndexedPartition()) {
            updateIndexer(cursor);
        }
    }

    private void updateIndexer(Cursor cursor) {
        // A null cursor clears the indexer, so fast scroll shows no sections.
        if (cursor == null) {
            setIndexer(null);
            return;
        }

        Bundle bundle = cursor.getExtras();

        // Without a "letter" key in the extras there is no indexer. With it, the "letter" sections
        // are paired by index with the "letterCount" array.
        if (bundle.containsKey("letter")) {
            String sections[] = bundle.getStringArray("letter");
            int counts[] = bundle.getIntArray("letterCount");
            ContactsSectionIndexer sectionIndexer = new ContactsSectionIndexer(sections, counts);
            setIndexer(sectionIndexer);
        } else {
            setIndexer(null);
        }
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }
    /**
     * Holds the header title and mark views so setPinnedSectionTitle can reach them without
     * searching the layout.
     */
    class HeaderViewHolder{
            TextView title;
            MarkAllView mark;
    }
}
