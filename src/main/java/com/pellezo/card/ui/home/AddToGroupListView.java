/*
 * Shows cards in a RecyclerView so the user can choose which ones belong to a single group. Data,
 * selection and most row binding go through AdapterController. setGroupid must be called before
 * rows are bound, because it creates inGroupCards and outGroupCards, which setViewData reads;
 * without it, binding throws NullPointerException. Each bind caches the card by position in
 * mCacheMap, and the floating section header reads that cache. inGroupCards holds non-member cards
 * the user ticked, and outGroupCards holds member cards the user unticked, so callers read both
 * maps to apply the net change.
 */
package com.pellezo.card.ui.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.GroupActionProxy;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;
import com.yn.framework.view.YJNRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToGroupListView extends YJNRecyclerView<Card> {

    private AdapterController mAdapterController;
    /**
     * Position-to-card cache filled only in setViewData; a header lookup for a position not yet
     * bound gets null.
     */
    private HashMap<Integer, Card> mCacheMap = new HashMap<Integer, Card>();
    private ListViewFloatTitleController mListViewFloatTitleController;
    private String mGroupid = "";
    private HashMap<String, Card> inGroupCards;
    private HashMap<String, Card> outGroupCards;

    public AddToGroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mAdapterController = new AdapterController(context, this);
    }

    /**
     * Creating fresh maps here discards any pending ticks made for a previous group.
     */
    public void setGroupid(String groupid) {
        this.mGroupid = groupid;
        inGroupCards = new HashMap<String, Card>();
        outGroupCards = new HashMap<String, Card>();
    }

    public HashMap<String, Card> getInGroupCards() {
        return inGroupCards;
    }

    public HashMap<String, Card> getoutGroupCards() {
        return outGroupCards;
    }

    /**
     * Keeps the floating header in step with the data: it closes the header when the controller
     * reports no items, otherwise it shows the section text of the first visible card for the
     * current sort type.
     */
    public void refresh() {
        if (mListViewFloatTitleController != null) {
            if (getSize() == 0) {
                mListViewFloatTitleController.closeTitleView();
            } else {
                Card card = getItem(mListViewFloatTitleController.getFirstVisibleItem());
                mListViewFloatTitleController.setTitleText(mAdapterController.getFirst(card, mAdapterController.getSortType()));
            }
        }
    }

    /**
     * The context is cast to Activity, and its R.id.content1 view becomes the container for the
     * floating header, so this view must live in an Activity whose layout has that id.
     */
    public void setJwSearchBar(JwSearchBar jwSearchBar, final boolean showTitle) {
        mAdapterController.setJwSearchBar(jwSearchBar);
        ViewGroup contentViewGroup = (ViewGroup) ((Activity) getContext()).findViewById(R.id.content1);
        mListViewFloatTitleController = new ListViewFloatTitleController(this, contentViewGroup, R.layout.holder_item_header);
        mListViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            private TextView titleTextView;

            @Override
            public boolean isResetTitle() {
                return true;
            }

            @Override
            public void setTitle(int position, ViewGroup view) {
                // A position that has not been bound yet has no cached card and leaves the header
                // text unchanged.
                Card card = mCacheMap.get(position);
                if (view != null && card != null) {
                    // The title view is looked up once from the first header view passed in,
                    // registered with the controller and reused on later calls.
                    if (titleTextView == null) {
                        titleTextView = (TextView) view.findViewById(R.id.itemTitle);
                        mListViewFloatTitleController.setTitleView(titleTextView);
                    }
                    titleTextView.setText(mAdapterController.getFirst(mCacheMap.get(position), mAdapterController.getSortType()));
                }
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
                // This may pass a null card to getFirst for a position that has not been bound
                // yet.
                return mAdapterController.getFirst(mCacheMap.get(position), mAdapterController.getSortType());
            }
        });
    }

    public void closeShowTitle() {
        mAdapterController.closeShowTitle();
    }

    public void setStatus(int status) {
        mAdapterController.setStatus(status);
    }

    public void setSearch(boolean type) {
        mAdapterController.setSearch(type);
    }

    public void setCursor(final Cursor cursor) {
        mAdapterController.setCursor(cursor);
    }

    public AdapterController getAdapterController() {
        return mAdapterController;
    }

    public void selectNotAll() {
        mAdapterController.selectNotAll();
    }

    public void selectAll(Map<String, Card> maps, int count) {
        mAdapterController.selectAll(maps, count);
    }

    public int getSelectCount() {
        return mAdapterController.getSelectCount();
    }

    public List<String> getListSelectIds() {
        return mAdapterController.getListSelectId();
    }

    public List<Card> getListSelectCards() {
        return mAdapterController.getListSelectCard();
    }

    public String getSelectId() {
        return mAdapterController.getSelectId();
    }

    /**
     * Takes CardExportListView's listener type, not the OnSelectListener declared in this class.
     */
    public void setOnSelectListener(CardExportListView.OnSelectListener l) {
        mAdapterController.setOnSelectListener(l);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        mAdapterController.setAdapter(adapter);
    }

    @Override
    protected Object findView(View view) {
        return mAdapterController.findObject(view);
    }

    @Override
    public void setViewData(View view, final int position, final Card data) {
        super.setViewData(view, position, data);
        mAdapterController.setViewData(view, position, data);
        mCacheMap.put(position, data);
        final com.pellezo.card.entity.ViewHolder holder = (com.pellezo.card.entity.ViewHolder) view.getTag();

        // Sets the divider's left margin to 55 dp and keeps its other three margins.
        SystemUtil.setMargins(holder.line,  SystemUtil.dipTOpx(55.0F),
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).topMargin,
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).rightMargin,
                ((ViewGroup.MarginLayoutParams) holder.line.getLayoutParams()).bottomMargin);

        // The proxy built from the card's group ids answers whether the card is already in
        // mGroupid.
        final GroupActionProxy proxy = new GroupActionProxy(data.getGroupids(), 1);
        // 显示多选的初始化
        boolean isInGroup = inGroupCards.containsKey(data.getCardID()) || (proxy.contains(mGroupid) && !outGroupCards.containsKey(data.getCardID()));
        holder.addCheckBox.setChecked(isInGroup);

        // A row tap flips the box and records only the net change. For a member, unticking adds it
        // to outGroupCards and re-ticking removes it. For a non-member, ticking adds it to
        // inGroupCards and unticking removes it. Two taps therefore leave both maps as they were.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is re-read from the card at tap time instead of reusing the proxy
                // from binding.
                GroupActionProxy proxy1 = new GroupActionProxy(data.getGroupids(), 1);
                if (holder.addCheckBox.isChecked()) {
                    holder.addCheckBox.setChecked(false);
                    if (proxy1.contains(mGroupid)) {
                        outGroupCards.put(data.cardID, data);
                    } else {
                        inGroupCards.remove(data.cardID);
                    }
                } else {
                    holder.addCheckBox.setChecked(true);
                    if (proxy1.contains(mGroupid)) {
                        outGroupCards.remove(data.cardID);
                    } else {
                        inGroupCards.put(data.cardID, data);
                    }
                }
            }
        });

        // This replaces any listener previously set on a reused checkbox with one that does
        // nothing, so the maps change only through the row tap handler above.
        holder.addCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    /**
     * Items and the count come from the controller, not from the base list's own data.
     */
    @Override
    public Card getItem(int position) {
        return mAdapterController.getItem(position);
    }

    @Override
    public int getSize() {
        return mAdapterController.getSize();
    }

    public interface OnSelectListener {
        public void onSelect(Card card);
    }
}
