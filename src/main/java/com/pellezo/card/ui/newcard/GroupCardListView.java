/*
 * Renders cards as a list grouped by a key that AdapterController.getFirst derives from each card
 * and the sort type. A section header appears above the first card of each group, and an optional
 * floating header tracks the top visible group. Binding records each position's card in mCacheMap,
 * and the floating header callbacks read that map to find the title for a position. setJwSearchBar
 * creates the floating header controller, and refresh updates its text after the data changes.
 */
package com.pellezo.card.ui.newcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;
import com.yn.framework.view.YJNListView;

import java.util.HashMap;

public class GroupCardListView extends YJNListView<Card> {
    private ListViewFloatTitleController mListViewFloatTitleController;
    /**
     * Holds the card last bound at each position. Only setViewData fills it, so the floating
     * header finds a card only for positions that have already been bound.
     */
    private HashMap<Integer, Card> mCacheMap = new HashMap<>();
    /**
     * Holds the last key compared by isHaveTitle and is overwritten on each call.
     */
    private String mKey = "";
    private AdapterController mAdapterController;
    /**
     * Passed with each card to getFirst. In isHaveTitle, a value of 2 compares keys
     * case-sensitively; any other value compares them upper-cased.
     */
    private int mSortType;

    public GroupCardListView(Context context) {
        super(context);
        mAdapterController = new AdapterController(context, null);
    }

    /**
     * Used when inflating from XML. Every constructor creates the AdapterController that
     * refresh, setJwSearchBar and binding all use.
     */
    public GroupCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapterController = new AdapterController(context, null);
    }

    public GroupCardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAdapterController = new AdapterController(context, null);
    }


    /***
     * 初始化 排序方式
     *
     * @param sortType
     */
    public void setSortType(int sortType) {
        this.mSortType = sortType;
    }

    public int getSortType() {
        return mSortType;
    }


    /***
     * 数据刷新的时候 调用
     */
    public void refresh() {
        // Does nothing until setJwSearchBar has created the controller.
        if (mListViewFloatTitleController != null) {
            // An empty list closes the floating header. Otherwise its text follows the first
            // visible card's group key, and an empty key leaves the previous text in place.
            if (getSize() == 0) {
                mListViewFloatTitleController.closeTitleView();
            } else {
                Card card = this.getItem(mListViewFloatTitleController.getFirstVisibleItem());
                String first = mAdapterController.getFirst(card, mSortType);
                if (!StringUtil.isEmpty(first))
                    mListViewFloatTitleController.setTitleText(first);
            }
        }
    }

    /***
     * 设置搜索栏 并初始化浮动header
     *
     * @param jwSearchBar
     * @param showTitle   是否启用 浮动header
     */
    public void setJwSearchBar(JwSearchBar jwSearchBar, final boolean showTitle) {
        mAdapterController.setJwSearchBar(jwSearchBar);
        // The context must be an Activity whose layout contains R.id.content1, which hosts the
        // floating header view.
        ViewGroup viewGroup = (ViewGroup) ((Activity) getContext()).findViewById(R.id.content1);
        mListViewFloatTitleController = new ListViewFloatTitleController(this,
                viewGroup, R.layout.holder_item_header);
        mListViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            private TextView titleTextView;

            @Override
            public boolean isResetTitle() {
                return true;
            }

            @Override
            public void setTitle(int position, ViewGroup view) {
                // Returns early when no view is given or the position has not been bound yet.
                Card card = mCacheMap.get(position);
                if (view == null || card == null)
                    return;

                // The title TextView is looked up once from the first view passed in and reused on
                // later calls.
                if (titleTextView == null) {
                    titleTextView = (TextView) view.findViewById(R.id.itemTitle);
                    mListViewFloatTitleController.setTitleView(titleTextView);
                }
                String first = mAdapterController.getFirst(mCacheMap.get(position), mSortType);
                mListViewFloatTitleController.setTitleText(first);
            }

            @Override
            public int getHead() {
                return 0;
            }

            @Override
            public boolean isShowTitle() {
                return showTitle;
            }

            @Override
            public String getTitleString(int position) {
                // Logs the same key that the next line returns.
                SystemUtil.printlnInfo("getTitleString----"+mAdapterController.getFirst(mCacheMap.get(position), mSortType));
                return mAdapterController.getFirst(mCacheMap.get(position), mSortType);
            }
        });
    }

    @Override
    public View createView(int position, Card data) {
        // Builds the row and stores the holder as the view's tag, which setViewData reads back.
        View view = getView(R.layout.holder_item, MATCH_PARENT, WRAP_CONTENT);
        ViewHolder holder = new ViewHolder();
        holder.holderLayout = (LinearLayout) view;
        holder.tag = (TextView) view.findViewById(R.id.itemTitle);
        holder.addCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.userImage = (WebImageView) view.findViewById(R.id.user_image);
        holder.userImageMengceng = (ImageView) view.findViewById(R.id.user_image_mengceng);
        holder.userImageS = (YNImageView) view.findViewById(R.id.user_image_s);
        holder.userImageTv = (TextView) view.findViewById(R.id.user_image_tv);
        holder.userName = (TextView) view.findViewById(R.id.item_username);
        holder.userPosition = (TextView) view.findViewById(R.id.item_userposition);
        holder.userCompany = (TextView) view.findViewById(R.id.item_usercompany);

        holder.status = (ImageView) view.findViewById(R.id.user_new);
        holder.statusTV = (TextView) view.findViewById(R.id.item_statusTV);
        holder.mainitemRL = view.findViewById(R.id.mainitemRL);
        holder.layoutTitle = view.findViewById(R.id.title_layout);
        holder.layoutDetail = view.findViewById(R.id.item_detail_all);
        holder.readAll = (MarkAllView) view.findViewById(R.id.tv_read_all);
        holder.revView = (Button) view.findViewById(R.id.revolution_view);
        holder.mianLine = view.findViewById(R.id.main_line);
        holder.spaceHolder = view.findViewById(R.id.spaceHolder);
        holder.hsanews = (ImageView) view.findViewById(R.id.hasnewimage);
        holder.line = view.findViewById(R.id.line);
        holder.layoutTop = (LinearLayout) view.findViewById(R.id.layout_top);
        view.setTag(holder);
        return view;
    }

    @Override
    public void setViewData(View view, int position, Card data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The header text is always set to this card's key; only its visibility changes below.
        holder.tag.setText(mAdapterController.getFirst(data, mSortType));
        holder.layoutDetail.setVisibility(View.VISIBLE);
        holder.layoutTitle.setVisibility(View.GONE);

        // A header is shown at position 0 and wherever the previous card's key differs from this
        // one's. For example, keys A, A, B show headers at positions 0 and 2.
        if (position == 0) {
            holder.layoutTitle.setVisibility(View.VISIBLE);
        } else if (!isHaveTitle(position, getItem(position - 1))) {
            holder.layoutTitle.setVisibility(View.GONE);
        } else {
            holder.layoutTitle.setVisibility(View.VISIBLE);
        }
        mCacheMap.put(position, data);
        // The separator is hidden on the last row and on any row whose next card starts a new
        // group. Keys A, A, B give a visible line at position 0 and hidden lines at positions 1
        // and 2.
        if(position==getSize()-1){
            holder.line.setVisibility(View.GONE);
        }else{
           holder.line.setVisibility(View.VISIBLE);
            // position + 1 is within range here because the last row took the first branch.
            if (isHaveTitle(position+1,data))
                holder.line.setVisibility(View.GONE);
        }
        /**公用**/
        CardHolderAdapter.setViewData(holder, data,null);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Returns true when the card at position and data have different keys, meaning a header
     * belongs at position. A negative position skips the comparison and returns true.
     */
    private boolean isHaveTitle(int position,Card data){
        boolean isHaveTitle = true;
        if (position < 0) {
            mKey = mAdapterController.getFirst( data,mSortType).toUpperCase();
        }else{
            Card positionCard = getItem(position);
            // For sort type 2 the keys are compared as they are, so "a" and "A" differ. For other
            // types both keys are upper-cased, so "a" and "A" fall into one group.
            if(mSortType==2){
                mKey = mAdapterController.getFirst( data,mSortType);
                String currenKey = mAdapterController.getFirst( positionCard,mSortType);
                if (mKey.equals(currenKey)) {
                    isHaveTitle = false;
                }
            }else{
                mKey = mAdapterController.getFirst( data,mSortType).toUpperCase();
                String currenKey = mAdapterController.getFirst( positionCard,mSortType).toUpperCase();
                if (mKey.equals(currenKey)) {
                    isHaveTitle = false;
                }
            }
        }
        return isHaveTitle;
    }
}
