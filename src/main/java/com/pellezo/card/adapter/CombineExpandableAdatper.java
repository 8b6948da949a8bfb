/*
 * Backs an ExpandableListView of groups of duplicate cards. Each inner list of mList is one group:
 * its first card is drawn as the group row, and its other cards are drawn as child rows. Clicks
 * open a card detail or merge screen, and long-clicks offer to drop one card from a group. The
 * last child of each group carries buttons to merge by hand or to mark the group as not duplicate.
 * mGroupPosition and mLongClickIndex are shared by the row listeners, the float-window menu and
 * onQuitMerge, so a click must set them before those act. Scroll state is fed into an
 * ImageLoaderScrollerObservation, which this adapter reads back through getStatue.
 */
package com.pellezo.card.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.merge.CombineDetailActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.activity.merge.SameCardDetailActivity;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.WebImageView;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.remind.RemindAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分组的合并名片的adapter
 * 
 */
public class CombineExpandableAdatper extends BaseExpandableListAdapter implements ImageLoaderScrollerObservation.OnListViewProxy, ImageLoaderOperationListener {

    private Activity mContext;
    /**
     * Groups of duplicate cards. Index 0 of each inner list is the group row, and indexes 1 to n-1
     * are its children. The reference is held as given, so removals made here also change the
     * caller's list.
     */
    private List<List<Card>> mList;
    private ListMenuFloatWindow mFloatWindow;
    /**
     * Group of the last long-clicked row. The menu listener reads it when an item is chosen.
     */
    private int mGroupPosition;
    /**
     * Card last clicked or long-clicked, stored as a child position, with -1 meaning the group
     * row. Callers remove index mLongClickIndex + 1 from the inner list, so -1 removes card 0 and
     * child 2 removes card 3.
     */
    private int mLongClickIndex;
    private ImageLoaderScrollerObservation mImageLoaderScrollerObservation;
    private boolean mIsExpand;/*为true的时候为展开状态*/

    /**
     * 构造初始化
     * 
     * @param context
     * @param list
     * @param mListView
     */
    public CombineExpandableAdatper(Activity context, List<List<Card>> list, ExpandableListView mListView) {
        mList = list;
        mContext = context;
        // The observation is given this adapter as its proxy; getStatue and notifyChangeSet below
        // implement that proxy.
        mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the scroll state is forwarded; position callbacks are ignored.
                mImageLoaderScrollerObservation.changeState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 数据刷新
     * 
     * @param list
     */
    public void notifyDataSetChanged(List<List<Card>> list) {
        // Replaces the held list reference rather than copying it, then redraws.
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 设置展开状态
     *
     * @param isExpand
     */
    public void setExpand(boolean isExpand){
        mIsExpand = isExpand;
        // Redraws so the group rows switch between the collapsed count text and the expanded
        // divider line.
        notifyChangeSet();
    }

    /**
     * 获取展开状态
     * @return
     */
    public boolean isExpand(){
        return mIsExpand;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The first card is shown by the group row, so it is not counted as a child; a group of 3
        // cards has 2 children.
        return mList.get(groupPosition).size() - 1;
    }

    @Override
    public List<Card> getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Shifts by one past the group card, so child 0 is card 1.
        return mList.get(groupPosition).get(childPosition + 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids shift when groups are removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final List<Card> data = mList.get(groupPosition);
        ViewHolder holder = null;
        // Group rows inflate the child layout too, but bind only the views used here.
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_combine_expand_child, null);
            holder = new ViewHolder();
            holder.backImageView = (WebImageView) convertView.findViewById(R.id.back);
            holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
            holder.headNameTextView = (TextView) convertView.findViewById(R.id.head_name);
            holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
            holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
            holder.allMobile = (TextView) convertView.findViewById(R.id.same_card_allMobile);
            holder.allEmail = (TextView) convertView.findViewById(R.id.same_card_allEmail);
            holder.line = convertView.findViewById(R.id.main_line);
            holder.myBackground = convertView.findViewById(R.id.group_divider);
            holder.holderLayout = (LinearLayout)convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Collapsed rows show the group size followed by the suffix text, so 4 cards gives "4张重复".
        // Expanded rows leave it blank.
        holder.num.setText(mIsExpand ? "" : String.valueOf(mList.get(groupPosition).size()) + "张重复");
        // Shows the divider above every group except the first.
        holder.myBackground.setVisibility(groupPosition != 0 ? View.VISIBLE : View.GONE);

        // The group row always represents card 0 of its group.
        final Card card = data.get(0);
        holder.name.setText(CardTool.getPersonCardName(card));
        holder.allMobile.setText(splitString(card.getMobile()));
        holder.allEmail.setText(splitString(card.getEmail()));
        // This adapter is passed in as the image-loading listener.
        SameCardAdapter.setDataView(holder, card, this);

        if (!mIsExpand){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }

        //给名片框设置点击事件
        holder.holderLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // -1 marks the group card, so a later onQuitMerge removes index 0.
                mLongClickIndex = -1;
                // When expanded, opens this card's detail for a result. When collapsed, hands the
                // whole group to SameCardDetailActivity through its static DATA field.
                if (mIsExpand){
                    Intent intent = new Intent(mContext, CardDetailActivity.class);
                    intent.putExtra("cardId", card.getCardID());
                    intent.putExtra("userId", card.getUserID());
                    intent.putExtra("fcount", card.getfCardsCount());
                    intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
                    intent.putExtra("isNew", card.getIsnew());
                    intent.putExtra("from", "SameCardDetailActivity");
                    intent.putExtra("position", groupPosition);
                    // The quit option is offered only when the group has more than two cards.
                    intent.putExtra("showQuitBtn", (mList.get(groupPosition).size() > 2));
                    mContext.startActivityForResult(intent, 0);
                }else{
                    SameCardDetailActivity.DATA = getGroup(groupPosition);
                    Intent intent = new Intent(mContext, SameCardDetailActivity.class);
                    intent.putExtra("item_num", groupPosition);
                    // True when this is the only group left.
                    intent.putExtra("last", (mList == null ? false : (mList.size() == 1)));
                    mContext.startActivity(intent);
                }
            }
        });
        holder.holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                mGroupPosition = groupPosition;
                mLongClickIndex = -1;
                // The menu is offered only when expanded and when the group has at least 3 cards,
                // so that removing one still leaves two.
                if (mList.get(mGroupPosition).size() >= 3 && mIsExpand){
                    // The window and its listener are created on the first long-click and then
                    // reused. The listener reads mGroupPosition and mLongClickIndex when the
                    // choice is made, so both are set before show.
                    if(mFloatWindow == null) {
                        mFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
                            @Override
                            public void onItemClick(String str) {
                                switch (str) {
                                    case "不参与合并":
                                        // With mLongClickIndex at -1, this removes card 0, the
                                        // card the group row shows.
                                        mList.get(mGroupPosition).remove(mLongClickIndex + 1);
                                        notifyDataSetChanged();
                                        break;
                                }
                            }
                        });
                    }
                    mFloatWindow.show(new String[] { "不参与合并" });
                }
                return true;
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final List<Card> data = mList.get(groupPosition);
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_combine_expand_child, null);
            holder = new ViewHolder();
            holder.backImageView = (WebImageView) convertView.findViewById(R.id.back);
            holder.fontImageView = (ImageViewNetwork) convertView.findViewById(R.id.img);
            holder.headNameTextView = (TextView) convertView.findViewById(R.id.head_name);
            holder.name = (TextView) convertView.findViewById(R.id.same_card_name);
            holder.num = (TextView) convertView.findViewById(R.id.same_card_num);
            holder.allMobile = (TextView) convertView.findViewById(R.id.same_card_allMobile);
            holder.allEmail = (TextView) convertView.findViewById(R.id.same_card_allEmail);
            holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.ll_operate);
            holder.holderLayout = (LinearLayout)convertView.findViewById(R.id.layout);
            holder.completeInfoBtn = (Button) convertView.findViewById(R.id.shoudong_combine);
            holder.revView = (Button) convertView.findViewById(R.id.not_prompt);
            holder.line = convertView.findViewById(R.id.main_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Child rows start at card 1.
        final Card card = data.get(childPosition + 1);
        holder.name.setText(CardTool.getPersonCardName(card));
        holder.allMobile.setText(splitString(card.getMobile()));
        holder.allEmail.setText(splitString(card.getEmail()));
        SameCardAdapter.setDataView(holder, card, this);
        // The operation bar with the merge and not-prompt buttons appears only under the last
        // child, so once per group.
        if (isLastChild) {
            holder.line.setVisibility(View.VISIBLE);
            holder.layoutTop.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            holder.layoutTop.setVisibility(View.GONE);
        }
        //给名片框设置点击事件
        holder.holderLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Records this child so that a later onQuitMerge removes card childPosition + 1.
                mLongClickIndex = childPosition;
                Intent intent = new Intent(mContext, CardDetailActivity.class);
                intent.putExtra("cardId", card.getCardID());
                intent.putExtra("userId", card.getUserID());
                intent.putExtra("fcount", card.getfCardsCount());
                intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
                intent.putExtra("isNew", card.getIsnew());
                intent.putExtra("from", "SameCardDetailActivity");
                intent.putExtra("position", groupPosition);
                intent.putExtra("showQuitBtn", (mList.get(groupPosition).size() > 2));
                mContext.startActivityForResult(intent, 0);
            }
        });
        holder.holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                mGroupPosition = groupPosition;
                mLongClickIndex = childPosition;
                // Uses the same 3-card threshold as the group row, but does not require the
                // expanded state.
                if (mList.get(groupPosition).size() >= 3){
                    if(mFloatWindow == null) {
                        mFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
                            @Override
                            public void onItemClick(String str) {
                                switch (str) {
                                    case "不参与合并":
                                        // For example, childPosition 1 removes card 2.
                                        mList.get(mGroupPosition).remove(mLongClickIndex + 1);
                                        // After the redraw, the host activity is asked to show its
                                        // empty view; this cast requires mContext to be a
                                        // CombineSameCardNewActivity.
                                        notifyDataSetChanged();
                                        ((CombineSameCardNewActivity) mContext).showEmptyDataView();
                                        break;
                                }
                            }
                        });
                    }
                    mFloatWindow.show(new String[] { "不参与合并" });

                }
                return true;
            }
        });
        //错误信息提交点击事件
        holder.revView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored so that the dialog callback removes the group this row belongs to.
                mGroupPosition = groupPosition;
                RemindAlertDialog dialog = new RemindAlertDialog(mContext, new String[] { "取消", "确认" }, "提示",
                        "该组名片将不再被认为是重复的名片", new RemindAlertDialog.OnClickListener() {

                    @Override
                    public void onRemindItemClick(int which, int type) {
                        // Only which == 2 acts; any other value leaves the list unchanged.
                        if (which == 2) {
                            // The removed group is saved through updateIsAdds and stripped from
                            // the cached duplicate sets. The list then redraws and the search
                            // restarts. The host must be a CombineSameCardNewActivity for the cast
                            // that follows.
                            List<Card> list = mList.remove(mGroupPosition);
                            new Cards().updateIsAdds(list);
                            //将这组名片从缓存的重复名片集合中移除
                            removeIgCard(list);
                            notifyDataSetChanged();
                            //重新进行查找
                            FindSameCardThread.reFindCard();
                            ((CombineSameCardNewActivity) mContext).showEmptyDataView();
                        }
                    }
                });
                dialog.show();

            }
        });

        holder.completeInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a manual-merge analytics event before opening the merge screen.
                MobclickAgent.onEvent(mContext, "MANUAL_MERGE");
                // The group is passed through the static DATA field, not through the intent.
                SameCardDetailActivity.DATA = mList.get(groupPosition);
                Intent intent = new Intent(mContext, CombineDetailActivity.class);
                // last is true when only one group remains.
                intent.putExtra("last", mList == null ? false : (mList.size() == 1) );
                intent.putExtra("index", groupPosition);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes the card picked by the last click in group pos. A click on a group row (-1) removes
     * card 0, and a click on child k removes card k + 1.
     */
    public void onQuitMerge(int pos) {
        mList.get(pos).remove(mLongClickIndex + 1);
        notifyDataSetChanged();
    }

    /**
     * 分割邮箱和号码成一行，多个手机，多个邮箱
     * 
     * @param str
     * @return
     */
    private String splitString(String str) {
        // String.split treats the marker as a regex and drops trailing empty parts, so "a@@@b@@@"
        // gives [a, b].
        String[] split = str.split("@@@");
        StringBuilder sb = new StringBuilder();
        // Joins the parts with ", " and adds no trailing separator, so "a@@@b" becomes "a, b". A
        // value without the marker comes back unchanged.
        for (int i = 0; i < split.length; i++) {
            if (i != split.length - 1) {
                sb.append(split[i]);
                sb.append(", ");
            } else {
                sb.append(split[i]);
            }
        }
        return sb.toString();
    }

    public void remove(List<Card> cardList) {
        // List.remove(Object) matches by List.equals, so it removes the first group holding the
        // same cards in the same order.
        mList.remove(cardList);
        notifyDataSetChanged();
    }

    @Override
    public int getStatue() {
        // Reports the scroll state last passed to changeState.
        return mImageLoaderScrollerObservation.getState();
    }

    @Override
    public void notifyChangeSet() {
        notifyDataSetChanged();
    }

    /**
     * 由于部分名片的删除可能会导致本地部分缓存的名片无效，所以这儿将缓存的无效的名片进行清除
     * 
     * @param cardArray
     */
    private boolean removeIgCard(List<Card> cardArray) {
        boolean isEmpty = false;
        // Copied so the loop below keeps its length even if the argument is one of the cached
        // lists being shrunk.
        cardArray = new ArrayList<Card>(cardArray);
        // An empty group counts as emptied.
        if (cardArray.size() == 0) {
            return true;
        }
        // The cached set is found by the first card's cardID alone.
        Card targetCard = cardArray.get(0);
        List<List<Card>> card = FindSameCardThread.SAME_HASH_CARD_DEAL;
        // Scans every cached set, skipping cards that have no cardID.
        for (int i = 0; i < card.size(); i++) {
            List<Card> tempList = card.get(i);
            for (int j = 0; j < tempList.size(); j++) {
                Card sourceCard = tempList.get(j);
                // 做好空校验
                if (sourceCard == null || sourceCard.cardID == null) {
                    continue;
                }
                // 找到对应的数据
                if (sourceCard.cardID.equals(targetCard.cardID)) {
                    for (int k = 0; k < cardArray.size(); k++) {
                        // Removes each card of the group from the matched set, using Card
                        // equality.
                        tempList.remove(cardArray.get(k));
                    }
                    // 说明相同的名片集合只有一张,则不需要合并的信息
                    if (tempList.size() <= 1) {
                        isEmpty = true;
                        FindSameCardThread.SAME_HASH_CARD_DEAL.remove(tempList);
                    }
                    // Only the first matching set is changed. Returning here also stops iteration
                    // over tempList after it was modified.
                    return isEmpty;
                }
            }
        }
        // Returns false when no set held the first card's cardID.
        return isEmpty;
    }
}
