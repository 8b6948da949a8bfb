/*
 * List adapter for a user's cards that hands count, items, cursor handling and row binding to an
 * AdapterController. At construction the controller is given this adapter and status 2. getView
 * caches each bound card by position in mCacheMap. A floating title controller reads that cache to
 * show the sort letter of the first visible row, and closes the title above the divider index.
 * Static helpers fill a row's name, position, company, badges and head image, colouring a search
 * match. A row whose card matches MainActivity.newCardId flashes once, then the new-card fields
 * are cleared.
 */
package com.pellezo.card.holder;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.controller.card.AdapterController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.widget.JwSearchBar;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.ListViewFloatTitleController;

import java.util.HashMap;
import java.util.Set;

public class CardHolderAdapter extends BaseAdapter {
    /**
     * Bulk selection flag; setBulkMode redraws the list only when it changes.
     */
    private boolean isBulkMode = false;
    private Context mContext;
    private AdapterController mAdapterController;
    private Set<String> checkedCardIds;
    /**
     * Position to card map filled as rows are bound. Entries are only added or overwritten, so
     * each position holds the last card bound there. The floating title reads it.
     */
    private HashMap<Integer, Card> mCacheMap = new HashMap<>();
    private JwSearchBar mEditText;
    /**
     * First position at or after the divider; -1 means no divider, and then every row shows its
     * title.
     */
    private int mDividerIndex = -1;
    /**
     * The single flicker animation, kept so a new flicker cannot start while one is running.
     */
    private ObjectAnimator objectAnimator;
    private String userid;


    public CardHolderAdapter(Context context, String userid, ListView listView) {
        mContext = context;
        this.mAdapterController = new AdapterController(context, mImageLoaderOperationListener);
        this.mAdapterController.setAdapter(this);
        mAdapterController.setStatus(2);
        // Casts the context to Activity to find the content view, so the adapter must be built
        // with an Activity.
        ListViewFloatTitleController listViewFloatTitleController = new ListViewFloatTitleController(listView, (ViewGroup) ((Activity) context).findViewById(R.id.content), R.layout.holder_item_header);
        listViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            // Found on the first setTitle call and reused afterwards, which assumes the same
            // header view group each time.
            TextView textView;

            @Override
            public boolean isResetTitle() {
                return true;
            }

            @Override
            public void setTitle(final int position, ViewGroup viewGroup) {
                // Only positions already bound in getView are cached; any other position leaves
                // the title as it was.
                Card card = mCacheMap.get(position);
                if (viewGroup == null || card == null) {
                    return;
                }
                if (textView == null) {
                    textView = (TextView) viewGroup.findViewById(R.id.itemTitle);
                }
                textView.setText(mAdapterController.getFirst(mCacheMap.get(position), mAdapterController.getSortType()));
                // Rows above the divider have no section title, so the floating title is closed
                // there.
                if (position < mDividerIndex) {
                    listViewFloatTitleController.closeTitleView();
                }
            }

            @Override
            public int getHead() {
                return 3;
            }

            @Override
            public boolean isShowTitle() {
                return true;
            }

            @Override
            public String getTitleString(int firstVisibleItem) {
                return mAdapterController.getFirst(mCacheMap.get(firstVisibleItem), mAdapterController.getSortType());
            }
        });
    }

    /**
     * Also passed to the controller, so the adapter and the controller split the list at the same
     * position.
     */
    public void setDividerIndex(int dividerIndex) {
        this.mDividerIndex = dividerIndex;
        mAdapterController.setDividerIndex(mDividerIndex);
    }

    /**
     * Returns the upper-cased first character of the name index, "#" when that index is empty, and
     * "" for a null card. For example, a name index of "zhang" gives "Z".
     */
    public static String getFirstLetter(Card card, int sortType) {
        String firstLetter = "";
        if (card == null) {
            return firstLetter;
        }
        if (StringUtil.isEmpty(card.getNameindex())) {
            firstLetter = "#";
        } else {
            firstLetter = card.getNameindex().substring(0, 1).toUpperCase();
        }
        return firstLetter;
    }

    public void setCursor(Cursor mCursor) {
        mAdapterController.setCursor(mCursor);
    }
    public void closeCursor() {
        if (mAdapterController != null) {
            mAdapterController.closeHistoryCursor();
        }
    }

    public void setSearch() {
        mAdapterController.setSearch(true);
    }

    public void setEditText(JwSearchBar editText) {
        mEditText = editText;
    }

    public AdapterController getAdapterController() {
        return mAdapterController;
    }

    @Override
    public int getCount() {
        return mAdapterController.getSize();
    }

    @Override
    public Card getItem(int logPosition) {
        return mAdapterController.getItem(logPosition);
    }

    @Override
    public long getItemId(int logPosition) {
        return 0;
    }

    @Override
    public View getView(final int logPosition, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // Inflate and build a holder only for a new row; recycled rows reuse the holder stored in
        // their tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.holder_item, null, false);
            holder = mAdapterController.findObject(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Card card = getItem(logPosition);
        // Cached before binding so the floating title can read this position's card.
        mCacheMap.put(logPosition, card);
        // The controller's title state must be set before setViewData binds the row. With divider
        // 4, position 2 calls closeShowTitle and position 5 calls showTitle. With no divider (-1),
        // every row shows its title.
        if (mDividerIndex != -1) {
            if (logPosition >= mDividerIndex) {
                mAdapterController.showTitle();
            } else {
                mAdapterController.closeShowTitle();
            }
        } else {
                mAdapterController.showTitle();
        }
        mAdapterController.setViewData(convertView, logPosition, card);
        // Only rows before the divider change their separator line. For divider 4, row 3 hides its
        // line and rows 0 to 2 show theirs.
        if (logPosition < mDividerIndex) {
            if (logPosition == mDividerIndex - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }

        // Matches the new card by either its server id or its local id; an empty newCardId flashes
        // nothing.
        if (!StringUtil.isEmpty(MainActivity.newCardId) && (TextUtils.equals(MainActivity.newCardId, card.getCardID()) || TextUtils.equals(MainActivity.newCardId, card.getLocalCardId()))) {
            setFlickerAnimation(holder.layoutTop);
        }
        return holder.holderLayout;
    }

    private void setFlickerAnimation(final View view) {
        // One flicker at a time: while one runs, later calls do nothing, even for a different
        // view.
        if (objectAnimator == null || !objectAnimator.isRunning()) {
            String colorString1 = "#ffffff";
            String colorString2 = "#666666";
            String colorString3 = "#ffffff";
            int color1 = Color.parseColor(colorString1);
            int color2 = Color.parseColor(colorString2);
            int color3 = Color.parseColor(colorString3);
            // Animates the background from white to grey and back over one second. ArgbEvaluator
            // blends each colour channel, where plain int steps would pass through unrelated
            // colours.
            objectAnimator = ObjectAnimator.ofInt(view,
                    "backgroundColor",
                    color1, color2, color3);
            objectAnimator.setDuration(1000);
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the flash the row gets its normal background back and the new-card
                    // fields are emptied, so rebinding the row won't flash it again.
                    view.setBackgroundResource(R.drawable.jw_click_color_white);
                    MainActivity.newCardId = "";
                    MainActivity.newCardDateLine = "";
                    MainActivity.newCardCompanyIndex = "";
                    MainActivity.newCardNameIndex = "";
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }


    public void setNewSortType(int sortType) {
        mAdapterController.setNewSortType(sortType);
    }

    public int setSortType() {
        return mAdapterController.setSortType();
    }

    /**
     * Looks up a row's head image views so setHeadView can fill them.
     */
    public static void initHeadView(final ViewHolder holder, View contentView) {
        holder.userImage = (WebImageView) contentView.findViewById(R.id.user_image);
        holder.userImageMengceng = (ImageView) contentView.findViewById(R.id.user_image_mengceng);
        holder.userImageS = (YNImageView) contentView.findViewById(R.id.user_image_s);
        holder.userImageTv = (TextView) contentView.findViewById(R.id.user_image_tv);
    }

    public static void setViewData(final ViewHolder holder, Card card, Bitmap mBitmap) {
        setViewData(holder, card, mBitmap, "");
    }

    public static void setViewData(final ViewHolder holder, final Card card, Bitmap mBitmap, String querString) {
        setViewData(holder, card, mBitmap, querString, null);
    }

    /**
     * Position and company are made visible first; setTextName then fills each with text or with
     * "".
     */
    public static void setViewData(final ViewHolder holder, final Card card,
                                   Bitmap mBitmap, String querString, ImageLoaderOperationListener imageLoaderOperationListener) {
        holder.userPosition.setVisibility(View.VISIBLE);
        holder.userCompany.setVisibility(View.VISIBLE);
        String name = CardTool.getPersonCardName(card);
        String position = CardTool.extractData(card.getPosition());
        String company = CardTool.extractData(card.getCompany());
        setTextName(holder.userName, name, querString);
        setTextName(holder.userPosition, position, querString);
        setTextName(holder.userCompany, company, querString);

        if (holder.hsanews != null) {
            if (("1").equals(card.getIsHasNews())) {
                holder.hsanews.setVisibility(View.VISIBLE);
            } else {
                holder.hsanews.setVisibility(View.GONE);
            }
        }
        setHeadView(card, holder, imageLoaderOperationListener);
        // This later check sets the badge whatever the news flag above decided. The local source
        // type wins over the server one when set. The badge shows only for source type "200" or
        // "0" with a target id other than "0".
        if (holder.hsanews != null) {
            String sourceType;
            if (StringUtil.isEmpty(card.getLocalSourceType())) {
                sourceType = card.getSourceType();
            } else {
                sourceType = card.getLocalSourceType();
            }
            if (("200").equals(sourceType) || ("0").equals(sourceType)) {
                if (!("0").equals(card.getTargetId())) {
                    holder.hsanews.setVisibility(View.VISIBLE);
                } else {
                    holder.hsanews.setVisibility(View.GONE);
                }
            } else {
                holder.hsanews.setVisibility(View.GONE);
            }
        }
        // A new card shows the new icon. Otherwise an updated card whose store value is "true"
        // shows the update icon. Otherwise there is no icon. getIsnew must not return null here.
        if (card.getIsnew().equals("1")) {
            holder.status.setImageResource(R.drawable.jw_newicon);
            holder.status.setVisibility(View.VISIBLE);
        } else if (card.isUpdate() && "true".equals(card.getStore())) {
            holder.status.setImageResource(R.drawable.item_update);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
    }

    public static void setHeadView(final Card card, final ViewHolder holder) {
        setHeadView(card, holder, null);
    }

    /**
     * Picks one of three head displays. With no real photo but a card image URL, it shows the card
     * front at 90x50 dp. With a real photo, it loads the photo into the main image and gives the
     * small view a rounded 55 dp copy that stays hidden. Otherwise it shows the first character of
     * the person's name as text.
     */
    public static void setHeadView(final Card card, final ViewHolder holder, ImageLoaderOperationListener imageLoaderOperationListener) {
        NetworkPhotoTask task;
        if (isHeadEmpty(card.getPhotoRemotePath()) && !StringUtil.isEmpty(card.getCardImageUrl())) {// 名片正面
            task = NetworkPhotoTask.build();
            task.height = SystemUtil.dipTOpx(50);
            task.width = SystemUtil.dipTOpx(90);
            task.url = card.getCardImageUrl();
            task.startDrawId = R.drawable.d_card;
            task.imageLoaderOperationListener = imageLoaderOperationListener;
            holder.userImage.setImageParams(task);
            holder.userImage.setVisibility(View.VISIBLE);
            if (holder.userImageMengceng != null) {
                holder.userImageMengceng.setVisibility(View.GONE);
            }
            holder.userImageS.setVisibility(View.GONE);
            holder.userImageTv.setVisibility(View.GONE);
        } else if (!StringUtil.isEmpty(card.getPhotoRemotePath()) && !card.getPhotoRemotePath().contains("industry_head/headpic/touxiang") && !card.getPhotoRemotePath().contains("industry_head%2Fheadpic")) {// 头像
            task = NetworkPhotoTask.build();
            task.startDrawId = R.drawable.d_card;
            task.url = card.getPhotoRemotePath();
            task.height = SystemUtil.dipTOpx(50);
            task.width = SystemUtil.dipTOpx(90);
            task.isGaussianBlur = false;
            task.imageLoaderOperationListener = imageLoaderOperationListener;
            holder.userImage.setImageParams(task);
            NetworkPhotoTask task1 = NetworkPhotoTask.build();
            task1.width = SystemUtil.dipTOpx(55);
            task1.height = SystemUtil.dipTOpx(55);
            task1.isSetRounded = true;
            task1.url = card.getPhotoRemotePath();
            task1.startDrawId = R.drawable.d_touxiang;
            task1.imageLoaderOperationListener = imageLoaderOperationListener;
            holder.userImageS.setImageParams(task1);
            holder.userImage.setVisibility(View.VISIBLE);
            holder.userImageS.setVisibility(View.GONE);
            holder.userImageTv.setVisibility(View.GONE);
            if (holder.userImageMengceng != null) {
                holder.userImageMengceng.setVisibility(View.GONE);
            }
        } else {
            holder.userImage.setVisibility(View.GONE);
            if (holder.userImageMengceng != null) {
                holder.userImageMengceng.setVisibility(View.GONE);
            }
            holder.userImageS.setVisibility(View.GONE);
            holder.userImageTv.setVisibility(View.VISIBLE);
            // An empty name gives empty text, avoiding substring on "".
            if (!CardTool.getPersonCardName(card).equals("")) {
                holder.userImageTv.setText(CardTool.getPersonCardName(card).substring(0, 1));
            } else {
                holder.userImageTv.setText("");
            }
        }
    }

    /**
     * Empty URLs and URLs containing either default head path, plain or with "/" encoded as %2F,
     * count as having no photo.
     */
    public static boolean isHeadEmpty(String url) {
        if (StringUtil.isEmpty(url) || url.contains("industry_head/headpic/touxiang") || url.contains("industry_head%2Fheadpic")) {
            return true;
        }
        return false;
    }

    /**
     * Colours only the first case-insensitive match of the query. For example, content "Acme Ltd"
     * with query "me" colours characters 2 to 4. With an empty query the content is set plain.
     * Empty content sets "" but leaves the visibility unchanged. querString must not be null,
     * since it is lower-cased first.
     */
    private static void setTextName(TextView text, String content, String querString) {
        if (!StringUtil.isEmpty(content)) {
            String low = content.toLowerCase();
            String lowSearchName = querString.toLowerCase();
            if (!StringUtil.isEmpty(querString) && low.indexOf(lowSearchName) >= 0) {
                int index = low.indexOf(lowSearchName);
                if (index >= 0) {
                    SpannableStringBuilder style = new SpannableStringBuilder(content);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(0xff3366cc);
                    style.setSpan(redSpan, index, index + querString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(style);
                }
            } else {
                text.setText(content);
            }
            text.setVisibility(View.VISIBLE);
        } else {
            text.setText("");
        }
    }

    private ImageLoaderOperationListener mImageLoaderOperationListener;

    /**
     * Passes the listener straight on to the controller.
     */
    void setImageLoaderOperationListener(ImageLoaderOperationListener mImageLoaderOperationListener) {
        mAdapterController.setImageLoaderOperationListener(mImageLoaderOperationListener);

    }

    public boolean isBulkMode() {
        return isBulkMode;
    }

    public void setBulkMode(boolean bulkMode) {
        // Redraws only when the mode actually changes, avoiding needless rebinding.
        if (isBulkMode != bulkMode) {
            isBulkMode = bulkMode;
            notifyDataSetChanged();
        }
    }

    public Set<String> getCheckedCardIds() {
        return checkedCardIds;
    }

    public void setCheckedCardIds(Set<String> checkedCardIds) {
        this.checkedCardIds = checkedCardIds;
    }

    public boolean hasProcessCard() {
        return false;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
