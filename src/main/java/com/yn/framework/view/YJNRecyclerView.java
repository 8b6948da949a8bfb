package com.yn.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yn.framework.R;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;

import java.util.Collections;
import java.util.List;

/**
 * A vertical RecyclerView over a list of items, with one optional header and footer view. Each
 * data row is inflated from the layout of the app:itemLayout attribute; the subclass makes the
 * row's holder (findView, kept as the view's tag) and fills it (setViewData). Item clicks report
 * the row's adapter position (a header counts as position 0). With setDrag the rows can be
 * reordered by a long press while setEnableDrag(true) is in force.
 * As the image loader's list it reports its scroll state and rebinds its rows when it comes to rest
 * after a fling.
 */
public abstract class YJNRecyclerView<T> extends RecyclerView implements ImageLoaderOperationListener,
        ImageLoaderScrollerObservation.OnListViewProxy {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private int mItemLayoutId;
    private List<T> mList;
    private YNAdapter mYNAdapter;
    private AdapterProxy mAdapterProxy;
    private View mHeaderView;
    private View mFooterView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnDragListener mOnDragListener;
    private boolean mEnableDrag;
    private ItemTouchHelper mItemTouchHelper;
    private final ImageLoaderScrollerObservation mImageLoaderScrollerObservation;

    public YJNRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.YJNRecyclerView);
        mItemLayoutId = array.getResourceId(R.styleable.YJNRecyclerView_itemLayout, 0);
        array.recycle();
        setLayoutManager(new LinearLayoutManager(context));
        mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mImageLoaderScrollerObservation.changeState(newState);
            }
        });
    }

    /**
     * The holder of a newly inflated row, kept as the row's tag for setViewData.
     */
    protected abstract Object findView(View view);

    /**
     * Fills a row (its holder is view.getTag()) with the item at its data position. The base has
     * nothing to fill; subclasses call super first.
     */
    public void setViewData(View view, int position, T data) {
    }

    /**
     * Shows the items of the list (kept by reference: change it, then notify).
     */
    public void setAdapter(List<T> list) {
        mList = list;
        if (mYNAdapter == null) {
            mYNAdapter = new YNAdapter();
            setAdapter(mYNAdapter);
        } else {
            mYNAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A handle that refreshes this list's adapter.
     */
    public AdapterProxy getAdapterProxy() {
        if (mAdapterProxy == null) {
            mAdapterProxy = new AdapterProxy();
            mAdapterProxy.setAdapter(mYNAdapter);
        }
        return mAdapterProxy;
    }

    public int getSize() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * The item at a data position (header not counted), or null outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < getSize() ? mList.get(position) : null;
    }

    /**
     * The rows the list shows: the items plus a header and a footer when set.
     */
    public int getItemCount() {
        return mYNAdapter == null ? 0 : mYNAdapter.getItemCount();
    }

    public void notifyDataSetChanged() {
        if (mYNAdapter != null) {
            mYNAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyChangeSet() {
        notifyDataSetChanged();
    }

    @Override
    public int getStatue() {
        return getScrollState();
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    public void addHeaderView(View view) {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        mHeaderView = null;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        mFooterView = null;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Lets rows be dragged up and down; the listener decides which moves are allowed.
     */
    public void setDrag(OnDragListener listener) {
        mOnDragListener = listener;
        if (mItemTouchHelper == null) {
            mItemTouchHelper = new ItemTouchHelper(new DragCallback());
            mItemTouchHelper.attachToRecyclerView(this);
        }
    }

    /**
     * Whether a long press on a row starts dragging it (after the long-click listener has run).
     */
    public void setEnableDrag(boolean enableDrag) {
        mEnableDrag = enableDrag;
    }

    public class YNAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return getHeaderCount() + getSize() + (mFooterView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (mHeaderView != null && position == 0) {
                return TYPE_HEADER;
            }
            if (mFooterView != null && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_HEADER) {
                view = wrap(mHeaderView);
            } else if (viewType == TYPE_FOOTER) {
                view = wrap(mFooterView);
            } else {
                view = LayoutInflater.from(getContext()).inflate(mItemLayoutId, parent, false);
                view.setTag(findView(view));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * A header or footer in a full-width frame, as RecyclerView needs its own layout params.
         */
        private View wrap(View view) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            android.widget.FrameLayout frame = new android.widget.FrameLayout(getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(view);
            return frame;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType != TYPE_ITEM) {
                // A recycled frame may still hold an earlier header or footer.
                View content = viewType == TYPE_HEADER ? mHeaderView : mFooterView;
                ViewGroup frame = (ViewGroup) holder.itemView;
                if (frame.getChildAt(0) != content) {
                    frame.removeAllViews();
                    if (content.getParent() != null) {
                        ((ViewGroup) content.getParent()).removeView(content);
                    }
                    frame.addView(content);
                }
                return;
            }
            View view = holder.itemView;
            // Set before setViewData, so a subclass may take the clicks over for its rows.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null && holder.getAdapterPosition() != NO_POSITION) {
                        mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (holder.getAdapterPosition() == NO_POSITION) {
                        return false;
                    }
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                    }
                    if (mEnableDrag && mItemTouchHelper != null) {
                        mItemTouchHelper.startDrag(holder);
                    }
                    return true;
                }
            });
            int dataPosition = position - getHeaderCount();
            setViewData(view, dataPosition, getItem(dataPosition));
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            return holder.getItemViewType() == TYPE_ITEM
                    ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from the row's long click (see onBindViewHolder).
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            if (to.getItemViewType() != TYPE_ITEM || mOnDragListener == null) {
                return false;
            }
            int fromPosition = from.getAdapterPosition() - getHeaderCount();
            int toPosition = to.getAdapterPosition() - getHeaderCount();
            if (!mOnDragListener.isDrag(fromPosition, toPosition)) {
                return false;
            }
            Collections.swap(mList, fromPosition, toPosition);
            mYNAdapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && mOnDragListener != null) {
                mOnDragListener.startDrag();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (mOnDragListener != null) {
                mOnDragListener.endDrag();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnDragListener {
        /**
         * Whether the row at data position fromPosition may move to toPosition.
         */
        boolean isDrag(int fromPosition, int toPosition);

        void startDrag();

        void endDrag();
    }
}
