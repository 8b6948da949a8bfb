/*
 * Renders a card list whose data already contains header entries. A card whose name equals
 * "title_@@@_tile" is drawn as a section title showing its name index, and every other card as a
 * detail row. Separators are hidden on headers, on the last row and on a row followed by a header.
 * Both kinds of row go through CardHolderAdapter.setViewData with the bitmap held in mBitmap.
 */
package com.pellezo.card.ui.newcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.tool.BitmapUtils;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.review.YNImageView;
import com.yn.framework.view.YJNListView;

public class NewCardListView extends YJNListView<Card> {
    /**
     * Set from BitmapUtils.getAlphaBitmap() by the one-argument constructor and passed to
     * CardHolderAdapter on every bind; the XML constructors do not assign it.
     */
    Bitmap mBitmap ;
    public NewCardListView(Context context) {
        super(context);
        mBitmap = BitmapUtils.getAlphaBitmap();
    }
    public NewCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewCardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View createView(int position, Card data) {
        // Builds the row view and keeps the holder as its tag for setViewData.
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
        // The marker name turns this entry into a header row. Calling equals on the literal also
        // handles a null name.
        if ("title_@@@_tile".equals(data.name)){
            holder.layoutDetail.setVisibility(View.GONE);
            holder.layoutTitle.setVisibility(View.VISIBLE);

            holder.tag.setText(data.getNameindex());
            holder.line.setVisibility(View.GONE);
        }else{
            holder.layoutDetail.setVisibility(View.VISIBLE);
            holder.layoutTitle.setVisibility(View.GONE);
            // For [header A, card1, card2, header B, card3], card1 shows its line, card2 hides it
            // because a header follows, and card3 hides it as the last row. The last-row check
            // comes first, so position + 1 is always a valid index.
            if(position == getSize() -1){
                holder.line.setVisibility(View.GONE);
            }else if("title_@@@_tile".equals(getItem(position +1).name)){
                holder.line.setVisibility(View.GONE);
            }else{
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        /**公用**/
        CardHolderAdapter.setViewData(holder,data,mBitmap);
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
