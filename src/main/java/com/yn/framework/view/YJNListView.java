package com.yn.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView over a list of items: setAdapter(List) shows them, a subclass makes a row
 * (createView) and fills it (setViewData). Item clicks can be heard with the item itself.
 */
public abstract class YJNListView<T> extends ListView {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private List<T> mList;
    private ItemAdapter mAdapter;

    public YJNListView(Context context) {
        super(context);
    }

    public YJNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YJNListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A new row view for the item at position (rows are reused for other items afterwards).
     */
    public abstract View createView(int position, T data);

    /**
     * Fills a row view with the item at position.
     */
    public abstract void setViewData(View view, int position, T data);

    /**
     * Rows shown after the list's items, bound with a null item; 0 for none.
     */
    public abstract int getItemCount();

    /**
     * Inflates a row layout with the given list layout size.
     */
    protected View getView(int layoutId, int width, int height) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return view;
    }

    /**
     * Shows the items of the list (kept by reference: change it, then call notifyDataSetChanged).
     */
    public void setAdapter(List<T> list) {
        mList = list;
        if (mAdapter == null) {
            mAdapter = new ItemAdapter();
            super.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getSize() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * The item at position, or null outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < getSize() ? mList.get(position) : null;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void remove(T data) {
        if (mList != null && mList.remove(data)) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener<T> listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T data = getItem(position - getHeaderViewsCount());
                if (data != null) {
                    listener.onItemClick(data);
                }
            }
        });
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener<T> listener) {
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                T data = getItem(position - getHeaderViewsCount());
                if (data == null) {
                    return false;
                }
                listener.onItemLongClick(data);
                return true;
            }
        });
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getSize() + getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return YJNListView.this.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T data = YJNListView.this.getItem(position);
            View view = convertView != null ? convertView : createView(position, data);
            setViewData(view, position, data);
            return view;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(T data);
    }
}
