/*
 * Shows each group of duplicate cards as one row, holding a nested FullListView of all its cards
 * plus buttons to mark the group as not duplicate or to merge it by hand. The outer list is copied
 * at construction, but the inner lists are shared with the caller, so removing a card also changes
 * the caller's group. Tapping a nested card opens its detail for a result and records that card in
 * mLongClickIndex. Long-pressing records both the group and the card, then offers to drop the
 * card. Indexes here address the inner list directly, with no offset.
 */
package com.pellezo.card.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.merge.CombineDetailActivity;
import com.pellezo.card.activity.merge.SameCardDetailActivity;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.widget.FullListView;
import com.yn.framework.review.YNTextView;

import java.util.ArrayList;
import java.util.List;

public class CombineSameExpandAdapter extends BaseAdapter {

    private Activity mContext;
    private List<List<Card>> mCardList;
    private ListMenuFloatWindow mFloatWindow;
    /**
     * Index, in the nested list, of the card last tapped or long-pressed. It is used directly as
     * the inner-list index.
     */
    private int mLongClickIndex;
    /**
     * Group of the last long-press, read by the menu listener.
     */
    private int mLongClickPosition;

    public CombineSameExpandAdapter(Activity context, List<List<Card>> list) {
        mContext = context;
        // Shallow copy, so removing groups here does not touch the caller's outer list.
        mCardList = new ArrayList<List<Card>>(list);
    }

    @Override
    public int getCount() {
        return mCardList == null ? 0 : mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList == null ? null : mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_same_card_expand, null);
            holder.listview = (FullListView) convertView.findViewById(R.id.listview);
            holder.notPrompt = (YNTextView) convertView.findViewById(R.id.not_prompt);
            holder.shoudong = (Button) convertView.findViewById(R.id.shoudong_combine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new nested adapter is built on each bind, so a recycled row always shows the group at
        // its current position.
        SameCardDetailAdapter adapter = new SameCardDetailAdapter(mContext, mCardList.get(position));
        holder.listview.setAdapter(adapter);
        holder.notPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the group at once, without confirmation. It is then saved via
                // updateIsAdds and dropped from the cached duplicate sets, and the search
                // restarts.
                List<Card> remove = mCardList.remove(position);
                new Cards().updateIsAdds(remove);
                //将这组名片从缓存的重复名片集合中移除
                removeIgCard(remove);
                // The redraw rebinds every row, which refreshes the position captured by the
                // remaining listeners.
                notifyDataSetChanged();
                //重新进行查找
                FindSameCardThread.reFindCard();
            }
        });
        holder.shoudong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group is passed through SameCardDetailActivity.DATA rather than the intent.
                SameCardDetailActivity.DATA = mCardList.get(position);
                Intent intent = new Intent(mContext, CombineDetailActivity.class);
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });

        holder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Records the tapped card so that onQuitMerge can remove it later.
                mLongClickIndex = index;
                Intent intent = new Intent(mContext, CardDetailActivity.class);
                intent.putExtra("cardId", mCardList.get(position).get(index).getCardID());
                intent.putExtra("userId", mCardList.get(position).get(index).getUserID());
                intent.putExtra("fcount", mCardList.get(position).get(index).getfCardsCount());
                intent.putExtra("actType", mCardList.get(position).get(index).getCompanyType() ? "2" : "1");
                intent.putExtra("isNew", mCardList.get(position).get(index).getIsnew());
                intent.putExtra("from", "SameCardDetailActivity");
                intent.putExtra("position", position);
                // Quit is offered only for groups of more than two cards.
                intent.putExtra("showQuitBtn", (mCardList.get(position).size() > 2));
                mContext.startActivityForResult(intent, 0);
            }
        });
        holder.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                mLongClickIndex = index;
                mLongClickPosition = position;
                // Only groups of at least 3 cards can lose one and still hold a pair.
                if (mCardList.get(position).size() >= 3) {
                    // Created once; its listener reads mLongClickPosition and mLongClickIndex when
                    // the choice is made.
                    if(mFloatWindow == null) {
                        mFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
                            @Override
                            public void onItemClick(String str) {
                                switch (str) {
                                    case "不参与合并":
                                        // Uses the inner index as is, so long-pressing the third
                                        // nested card removes index 2.
                                        mCardList.get(mLongClickPosition).remove(mLongClickIndex);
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

    public void onQuitMerge(int pos) {
        // Takes the group from pos but the card index from the last tap or long-press. For
        // example, pos 0 after tapping index 2 removes the third card of the first group.
        mCardList.get(pos).remove(mLongClickIndex);
        notifyDataSetChanged();
    }

    class ViewHolder {
        FullListView listview;
        YNTextView notPrompt;
        Button shoudong;
    }

    /**
     * 由于部分名片的删除可能会导致本地部分缓存的名片无效，所以这儿将缓存的无效的名片进行清除
     * 
     * @param cardArray
     */
    private boolean removeIgCard(List<Card> cardArray) {
        boolean isEmpty = false;
        // Copied so the loop keeps its length even if the argument is a cached list being shrunk.
        cardArray = new ArrayList<Card>(cardArray);
        if (cardArray.size() == 0) {
            return true;
        }
        // Works the same way as in CombineExpandableAdatper. The first cached set holding the
        // first card's cardID loses every card of the group. If one card or none remains, the set
        // is dropped and true is returned. The method returns false if no set matches and true for
        // an empty group.
        Card targetCard = cardArray.get(0);
        List<List<Card>> card = FindSameCardThread.SAME_HASH_CARD_DEAL;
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
                        tempList.remove(cardArray.get(k));
                    }
                    // 说明相同的名片集合只有一张,则不需要合并的信息
                    if (tempList.size() <= 1) {
                        isEmpty = true;
                        FindSameCardThread.SAME_HASH_CARD_DEAL.remove(tempList);
                    }
                    return isEmpty;
                }
            }
        }
        return isEmpty;
    }
}
