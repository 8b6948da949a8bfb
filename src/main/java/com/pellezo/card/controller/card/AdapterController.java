/*
 * Binds card rows from a database Cursor into list item views for either a RecyclerView adapter or
 * a BaseAdapter, and tracks which cards the user has ticked. setCursor supplies rows, getItem
 * turns a row into a Card, and setViewData fills a ViewHolder built by findObject. setViewData
 * also shows a heading when a row's sort key differs from the previous row's, and installs a click
 * toggle. Selection works in one of two modes set by mIsAllSelect: all rows minus
 * mRemoveSelectMap, or no rows plus mSelectMap, with mCount kept in step by the click handler.
 * getSelectId and the list getters turn that state into IDs for callers.
 */
package com.pellezo.card.controller.card;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.ui.home.CardExportListView;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterController {

    /**
     * Only STATUS_SELECT is tested in setViewData; any other status leaves checkbox visibility and
     * the row click listener untouched.
     */
    public static final int STATUS_CLICK = 2;
    public static final int STATUS_SELECT = 1;
    /**
     * Keyed by card ID; read only when mIsAllSelect is false, holding the cards the user has
     * ticked.
     */
    private Map<String, Card> mSelectMap = new HashMap<String, Card>();
    /**
     * Keyed by card ID; read only when mIsAllSelect is true, holding the cards unticked out of an
     * all-selected list.
     */
    public Map<String, Card> mRemoveSelectMap = new HashMap<String, Card>();
    /**
     * Position-to-Card cache filled by getItem outside search mode; clearCacheCard must be called
     * when the cursor or its order changes, or positions keep returning cards from the earlier
     * rows.
     */
    private Map<Integer, Card> mIntegerCard = new HashMap<Integer, Card>();
    public boolean mIsAllSelect = true;
    /**
     * Number of selected rows, compared with getSize in isSelect to decide whether everything is
     * selected.
     */
    private int mCount = 0;
    private Context mContext;
    private boolean mIsSearch = false;
    private ImageLoaderOperationListener mImageLoaderOperationListener;
    /**
     * Heading text of the row last checked by isHaveTitle, written there as a side effect and read
     * by setViewData.
     */
    private String mKey = "";
    /**
     * 1 groups by name index, 3 by company index, and any other value by date; the -1 is replaced
     * in the constructor.
     */
    private int mSortType = -1;
    //默认全部可选
    private int mStatus = STATUS_SELECT;

    private boolean mIsShowTitle = true;
    /**
     * A row at this position always gets a heading whatever its key; -1 matches no position.
     */
    private int mDividerIndex = -1;

    /**
     * Held as Object because it may be either a RecyclerView.Adapter or a BaseAdapter;
     * notifyDataSetChanged checks which.
     */
    private Object mAdapter;

    /**
     * Chooses the full Cards.cursor2Card conversion over Card.displayCursor2Card when reading
     * rows.
     */
    private boolean mGetCardAllData;
    /**
     * Previous cursor, kept by setCursor so closeHistoryCursor can close it once the new one is in
     * use.
     */
    private Cursor mHistoryCursor;
    private Cursor mCursor;

    private JwSearchBar mJwSearchBar;
    private CardExportListView.OnSelectListener mOnSelectListener;

    public void setIsAllSelect(boolean allSelect) {
        mIsAllSelect = allSelect;
    }

    public AdapterController(Context context, ImageLoaderOperationListener imageLoaderOperationListener) {
        // Loads the saved sort type for the current user ID, defaulting to 1 (name index).
        mSortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        this.mContext = context;
        this.mImageLoaderOperationListener = imageLoaderOperationListener;
    }

    public void setImageLoaderOperationListener(ImageLoaderOperationListener imageLoaderOperationListener) {
        this.mImageLoaderOperationListener = imageLoaderOperationListener;
    }

    private String getFirstLetter(Card card) {
        if (card == null) {
            return "";
        }

        // A null card gives "" rather than the "#" fallback getFirst uses for empty indexes.
        return getFirst(card, getSortType());
    }

    public void setAdapter(Object adapter) {
        this.mAdapter = adapter;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setNewSortType(int sortType) {
        // Changes the sort type in memory only; setSortType below reloads it from preferences
        // instead.
        this.mSortType = sortType;
    }

    public int setSortType() {
        mSortType = PreferenceWrapper.get(UserSharePreferences.getId(), "MAIN_LIST_SORT_TYPE", 1);
        return mSortType;
    }

    public int getSortType() {
        return this.mSortType;
    }

    public void closeShowTitle() {
        this.mIsShowTitle = false;
    }

    public void showTitle() {
        this.mIsShowTitle = true;
    }

    public void setDividerIndex(int dividerIndex) {
        this.mDividerIndex = dividerIndex;
    }

    public void setGetCardAllData(boolean getCardAllData) {
        this.mGetCardAllData = getCardAllData;
    }

    public void setJwSearchBar(JwSearchBar jwSearchBar) {
        this.mJwSearchBar = jwSearchBar;
    }

    public void setSearch(boolean search) {
        this.mIsSearch = search;
    }

    public void setCursor(Cursor cursor) {
        // The old cursor is not closed here; callers close it through closeHistoryCursor after the
        // new data is shown.
        mHistoryCursor = mCursor;
        mCursor = cursor;
        SystemUtil.printlnInfo("设置的 = " + mCursor);
    }

    public void closeHistoryCursor() {
        // Skipped when the old cursor is the same object as the current one, so setting the same
        // cursor twice does not close live data.
        if (mHistoryCursor != null && !mHistoryCursor.isClosed() && mHistoryCursor != mCursor) {
            mHistoryCursor.close();
            SystemUtil.printlnInfo("关闭 = " + mHistoryCursor);
        }
    }

    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    public void selectAll(Map<String, Card> selectMap, int count) {
        // Copied, so later edits to the caller's map do not change the selection; the count comes
        // from the caller rather than the map size.
        mSelectMap = new HashMap<String, Card>(selectMap);
        mCount = count;
        notifyDataSetChanged();
    }

    public void setSelectCount(int count) {
        this.mCount = count;
    }

    public void selectNotAll() {
        // Clears only mSelectMap; mRemoveSelectMap and mIsAllSelect keep their values.
        mCount = 0;
        mSelectMap.clear();
        notifyDataSetChanged();
    }

    public Map<String, Card> getSelectMap() {
        return mSelectMap;
    }

    public void notifyDataSetChanged() {
        // With no adapter set, or an adapter of another type, nothing is refreshed.
        if (mAdapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) mAdapter).notifyDataSetChanged();
        } else if (mAdapter instanceof BaseAdapter) {
            ((BaseAdapter) mAdapter).notifyDataSetChanged();
        }
    }

    //当选择的个数等于Size时 返回为true
    private boolean isSelect() {
        // For example, 10 rows in the cursor and mCount 10 gives true; 9 gives false.
        if (mCount == getSize()) {
            return true;
        }

        return false;
    }

    public int getSelectCount() {
        return this.mCount;
    }

    public ViewHolder findObject(View itemView) {
        // The item view must be a LinearLayout; setViewData reads the holder back through
        // itemView.getTag(), so the caller must tag the view with this holder.
        ViewHolder holder = new ViewHolder();
        holder.holderLayout = (LinearLayout) itemView;
        holder.tag = (TextView) itemView.findViewById(R.id.itemTitle);
        holder.addCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        holder.userImage = (WebImageView) itemView.findViewById(R.id.user_image);
        holder.userImageMengceng = (ImageView) itemView.findViewById(R.id.user_image_mengceng);
        holder.userImageS = (YNImageView) itemView.findViewById(R.id.user_image_s);
        holder.userImageTv = (TextView) itemView.findViewById(R.id.user_image_tv);
        holder.userName = (TextView) itemView.findViewById(R.id.item_username);
        holder.userPosition = (TextView) itemView.findViewById(R.id.item_userposition);
        holder.userCompany = (TextView) itemView.findViewById(R.id.item_usercompany);
        holder.status = (ImageView) itemView.findViewById(R.id.user_new);
        holder.statusTV = (TextView) itemView.findViewById(R.id.item_statusTV);
        holder.mainitemRL = itemView.findViewById(R.id.mainitemRL);
        holder.layoutTitle = itemView.findViewById(R.id.title_layout);
        holder.layoutDetail = itemView.findViewById(R.id.item_detail_all);
        holder.line = itemView.findViewById(R.id.line);
        holder.hsanews = (ImageView) itemView.findViewById(R.id.hasnewimage);
        holder.layoutTop = (LinearLayout) itemView.findViewById(R.id.layout_top);
        return holder;
    }

    private HashMap<Integer, Card> mCacheMap =
            new HashMap<Integer, Card>();

    public boolean setViewData(View itemView, final int position, final Card data) {
        mCacheMap.put(position, data);
        boolean isHasTitle = false;

        final ViewHolder holder = (ViewHolder) itemView.getTag();
        // Hidden first because item views are reused, so a reused view would otherwise keep a
        // heading from the row it showed before.
        holder.layoutTitle.setVisibility(View.GONE);

        if (!mIsShowTitle) {
            isHasTitle = false;
        } else if (isHaveTitle(position - 1, data) || position == mDividerIndex) {
            // An empty key is shown as "#" and also stored back into mKey.
            holder.tag.setText(StringUtil.isEmpty(mKey) ? mKey = "#" : mKey);
            holder.layoutTitle.setVisibility(View.VISIBLE);
            isHasTitle = true;
        }
        CardHolderAdapter.setViewData(holder, data, null, mJwSearchBar == null ? "" : mJwSearchBar.getText(), mImageLoaderOperationListener);
        // The last row hides its divider line, as does any row whose next row starts a new
        // heading.
        if (position == getSize() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            // Compares this row's key with the next row's; getItem(position + 1) stays within the
            // cursor because the last row was handled above.
            if (isHaveTitle(position + 1, data)) {
                holder.line.setVisibility(View.GONE);
            }
        }

        // Shown in select mode but never hidden here, so other modes rely on the layout's own
        // visibility.
        if (mStatus == STATUS_SELECT) {
            holder.addCheckBox.setVisibility(View.VISIBLE);
        }
        if (mStatus == STATUS_SELECT) {
            // In all-select mode a row is ticked unless it is in mRemoveSelectMap; for example, a
            // card whose ID was unticked earlier shows unticked.
            if (mIsAllSelect) {
                if (mRemoveSelectMap.get(data.getCardID()) != null) {
                    holder.addCheckBox.setChecked(false);
                } else {
                    holder.addCheckBox.setChecked(true);
                }
            } else {
                SystemUtil.printlnInfoFormat("setViewData %s , cardId %s", mSelectMap.get(data.getCardID()), data.getCardID());
                if (mSelectMap.get(data.getCardID()) != null) {
                    holder.addCheckBox.setChecked(true);
                } else {
                    holder.addCheckBox.setChecked(false);
                }
            }
        }

        if (mStatus == STATUS_SELECT) {
            // A new listener replaces the previous one on every bind, capturing this row's card
            // and holder so a reused view toggles the right card.
            itemView.setOnClickListener(new View.OnClickListener() {
                Card c = data;
                ViewHolder h = holder;

                @Override
                public void onClick(View v) {
                    if (mIsAllSelect) {
                        // First click on a ticked row records it as removed and lowers mCount; the
                        // next click restores it and raises mCount.
                        if (mRemoveSelectMap.get(c.getCardID()) == null) {
                            h.addCheckBox.setChecked(false);
                            mRemoveSelectMap.put(c.getCardID(), c);
                            mCount--;
                        } else {
                            h.addCheckBox.setChecked(true);
                            mRemoveSelectMap.remove(c.getCardID());
                            mCount++;
                        }
                    } else {
                        // Opposite sense: a click adds the card to mSelectMap and raises mCount,
                        // and a second click removes it again.
                        if (mSelectMap.get(c.getCardID()) == null) {
                            h.addCheckBox.setChecked(true);
                            mSelectMap.put(c.getCardID(), c);
                            mCount++;
                        } else {
                            h.addCheckBox.setChecked(false);
                            mSelectMap.remove(c.getCardID());
                            mCount--;
                        }
                    }

                    // The listener is called after the maps and count are updated, so it sees the
                    // new selection.
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelect(c);
                    }
                }
            });
        }
        return isHasTitle;
    }

    public int getSize() {
        // With no cursor set the list is empty.
        if (mCursor == null) {
            return 0;
        }

        return mCursor.getCount();
    }

    public String getSelectId() {
        String cardId = "";
        // "@all" means every row with no group filter and no search text. mJwSearchBar must be set
        // before this runs. Otherwise the selected IDs are joined, e.g. {"a","b"} gives "a,b".
        if (StringUtil.isEmpty(GroupManageActivity.SELECT_GROUP_ID) && isSelect() && StringUtil.isEmpty(mJwSearchBar.getText())) {
            cardId = "@all";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // In all-select mode IDs come from walking every cursor row, skipping empty IDs and
            // removed cards; rows a, b, c with b removed give "a,c".
            if (mIsAllSelect) {
                for (int i = 0; i < getSize(); i++) {
                    Card card = getItem(i);
                    if (card != null && !StringUtil.isEmpty(card.getCardID()) && mRemoveSelectMap.get(card.getCardID()) == null) {
                        stringBuilder.append(card.getCardID()).append(",");
                    }
                }
            } else {
                // HashMap iteration, so the IDs come out in no fixed order.
                for (Map.Entry<String, Card> entry : mSelectMap.entrySet()) {
                    if (!StringUtil.isEmpty(entry.getKey())) {
                        stringBuilder.append(entry.getKey()).append(",");
                    }
                }
            }
            cardId = stringBuilder.toString();
            if (!StringUtil.isEmpty(cardId)) {
                // Drops the trailing comma left by the loops.
                cardId = cardId.substring(0, cardId.length() - 1);
            }
        }
        return cardId;
    }

    public List<String> getListSelectId() {
        // Reads only mSelectMap, not mRemoveSelectMap or the cursor rows.
        List<String> listCardId = new ArrayList<String>();
        for (Map.Entry<String, Card> entry : mSelectMap.entrySet()) {
            listCardId.add(entry.getKey());
        }
        return listCardId;
    }

    public List<Card> getListSelectCard() {
        List<Card> cardId = new ArrayList<Card>();
        for (Map.Entry<String, Card> entry : mSelectMap.entrySet()) {
            cardId.add(entry.getValue());
        }
        return cardId;
    }

    public void clearCacheCard() {
        if (mIntegerCard != null) {
            mIntegerCard.clear();
        }
    }

    public void clearAllSelectCard() {
        // Only mSelectMap and mCount are reset; mRemoveSelectMap keeps its entries.
        if (mSelectMap != null) {
            mSelectMap.clear();
        }
        mCount = 0;
    }

    public Card getItem(int position) {
        // A negative position returns a new placeholder card with "#" name and company indexes,
        // which getFirst then groups under "#".
        if (position < 0) {
            Card placeholder = new Card();
            placeholder.setNameindex("#");
            placeholder.companyIndex = "#";
            return placeholder;
        }

        Card card = null;
        // Search mode reads the cursor on every call with no caching, and any failure while
        // reading yields an empty Card instead of an exception.
        if (mIsSearch) {
            try {
                mCursor.moveToPosition(position);
                card = mGetCardAllData ? Cards.cursor2Card(mCursor) : Card.displayCursor2Card(mCursor);
            } catch (Exception e) {
                e.printStackTrace();
                card = new Card();
            }
        } else {
            // Outside search the cursor is moved only on a cache miss, and the converted card is
            // kept for later calls.
            card = mIntegerCard.get(position);
            if (card == null) {
                mCursor.moveToPosition(position);
                card = mGetCardAllData ? Cards.cursor2Card(mCursor) : Card.displayCursor2Card(mCursor);
                mIntegerCard.put(position, card);
            }
        }

        return card;
    }

    //判断这个card是否拥有 title
    private boolean isHaveTitle(int position, Card data) {
        // A heading is needed unless this row's key matches the one it is compared with.
        boolean flag = true;
        if (position < 0) {
            // No row to compare with, so only this row's key is recorded.
            mKey = getFirst(data, mSortType).toUpperCase();
        } else {
            Card card = getItem(position);
            String key, secondKey;
            // Sort type 2 keys are dates and are compared as they are, without upper-casing.
            if (mSortType == 2) {
                key = getFirst(data, mSortType);
                secondKey = getFirst(card, mSortType);
            } else {
                key = getFirst(data, mSortType).toUpperCase();
                secondKey = (getFirst(card, mSortType)).toUpperCase();
            }

            // This row's key is kept so setViewData can show it as the heading text.
            mKey = key;
            if (mKey.equals(secondKey)) {
                flag = false;
            }
        }
        return flag;
    }

    public String getFirst(Card card, int sortType) {
        if (card == null) {
            return "";
        }

        // Name and company sorting fall back to "#" when the index is empty.
        String key = "#";
        if (sortType == 3) {
            if (StringUtil.isEmpty(card.companyIndex)) {
            } else {
                key = filterString(card.companyIndex);
            }
        } else if (sortType == 1) {
            if (StringUtil.isEmpty(card.getNameindex())) {
            } else {
                key = filterString(card.getNameindex());
            }
        } else {
            // Every sort type other than 1 and 3 groups by the date from the card's timestamp.
            key = TimeUtil.getYMDTime(card.getTimestamp());
        }
        return key;
    }

    public String filterString(String firstLetter) {
        // Lower-cases the first character: "smith" gives "S" and "7up" gives "#"; callers pass
        // only non-empty strings.
        char a = firstLetter.substring(0, 1).toLowerCase().charAt(0);
        if (a < 'a' || a > 'z') {
            return "#";
        }
        return String.valueOf(a).toUpperCase();
    }

    public void setOnSelectListener(CardExportListView.OnSelectListener listener) {
        // Called from the row click handler after each toggle.
        this.mOnSelectListener = listener;
    }
}
