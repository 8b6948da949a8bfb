/*
 * Abstract, paged list of recommended cards. onCreate calls the subclass's setContentView, builds
 * a load-more footer, binds BaseListAdapter to baseList and calls loadData. More pages load either
 * when scrolling stops at the end or when the footer text is tapped; both call
 * loadMore(mCurrentPage + 1), and the subclass must then call notifyLoadCompleted or
 * requestMoreFail to clear mLoading. A tapped row opens ChangeCardDetailActivity with the row
 * converted to a Card, and an OK result updates that row's request status. The exchange button
 * sends a swap request through HttpServiceHelper and redraws the row from the outcome.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommonListActivity extends BaseActivity implements OnScrollListener {
    /**
     * Index of the last visible data row, set in onScroll and compared with the adapter count when
     * scrolling stops.
     */
    private int mVisibleLastIndex;    
    /**
     * Position of the row last opened in the detail screen; onActivityResult updates this row.
     */
    protected int mItemPosition;
    
    protected ListView  mListView;
    /**
     * Blocks a second loadMore while one is running; set true before loadMore and cleared only in
     * notifyLoadCompleted or requestMoreFail.
     */
    protected boolean   mLoading;
    /**
     * Number of pages loaded so far; the footer stays while it is below mTotalPage, which the
     * subclass sets.
     */
    protected int       mCurrentPage = 0;
    protected int       mTotalPage;
    protected RelativeLayout mLoadMoreLayout;
    protected LinearLayout mLoadingPBar;
    protected TextView mLoadMoreText;
    /**
     * baseList is handed to the adapter, whose constructor stores the same object as itemList, so
     * adapter changes show in baseList. The totalList field is created in onCreate, but
     * notifyLoadCompleted uses its own parameter of that name.
     */
    protected List<RecommendCard> baseList;
    protected List<RecommendCard> itemList;
    protected List<RecommendCard> totalList;
    protected BaseListAdapter mAdapter;
    protected String mUserId;
    protected String mRefer;
    protected ImageLoader imageLoader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first and must assign mListView, which is used a few lines below.
        // super.onCreate runs last, so the base setup (Globalization, exit receiver) happens after
        // loadData.
        setContentView();
        mUserId = PreferenceWrapper.get("userID", "");
        imageLoader = ImageLoader.getInstance();
        mLoadMoreLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        mLoadMoreText = (TextView) mLoadMoreLayout.findViewById(R.id.load_more);
        mLoadMoreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoading = true;
                mLoadMoreText.setVisibility(View.GONE);
                mLoadingPBar.setVisibility(View.VISIBLE);
                loadMore(mCurrentPage + 1);
            }
        });
        mLoadingPBar = (LinearLayout) mLoadMoreLayout.findViewById(R.id.loading);
        mLoadMoreLayout.setVisibility(View.GONE);
        // Added as a non-selectable footer and kept hidden until notifyLoadCompleted finds more
        // pages.
        mListView.addFooterView(mLoadMoreLayout, null, false);
        mListView.setOnScrollListener(this);
        
        mCurrentPage = 0;
        baseList = new ArrayList<RecommendCard>();
        totalList = new ArrayList<RecommendCard>();
        // Runs before the adapter exists and before the first loadData call.
        afterCreat();
        mAdapter = new BaseListAdapter(this, baseList);
        mListView.setAdapter(mAdapter);
        loadData();
        super.onCreate(savedInstanceState);
    }
    
    protected abstract void loadMore(int page);
    protected abstract void loadData();
    protected abstract void afterCreat();
    protected abstract void setContentView();
    
    protected class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView tvTitle;
        TextView tvCompany;
        ProgressBar pb;
        Button btnAdd;
        RelativeLayout layoutInner;
    }
    
    protected void bindView(View convertView, ViewHolder holder) {
        holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
        holder.tvCompany = (TextView) convertView.findViewById(R.id.company);
        holder.pb = (ProgressBar) convertView.findViewById(R.id.progressbar);
        holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add_to_contact);
        holder.layoutInner = (RelativeLayout) convertView.findViewById(R.id.layout_inner);
    }

    protected void initCommonView(ViewHolder holder, RecommendCard data) {
        imageLoader.displayImage(data.getHeadUrl(), holder.avatarView, ImageLoadConfigFactory.AVATAR);
        holder.nameView.setText(data.getName());
        String com = "";
        String title = "";
        if (!TextUtils.isEmpty(data.getCompany())) {
            String[] companys = Tool.split("@@@", data.getCompany());
            com = companys.length > 0 ? companys[0] : "";
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            String[] titles = Tool.split("@@@", data.getTitle());
            title = titles.length > 0 ? titles[0] : "";
        }
        holder.tvTitle.setText(title);
        holder.tvCompany.setText(com);
        showSendedView(holder.btnAdd, (data.getReqStatus() != 0));
        if (data.isAdding()) {
            holder.pb.setVisibility(View.VISIBLE);
        } else {
            holder.pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer row also counts as visible. With 10 items, no header and the footer at
        // position 10, firstVisibleItem 5 and visibleItemCount 6 give 5 + 6 - 1 - 0 = 10, which
        // equals getCount and triggers a load.
        mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1 - mListView.getHeaderViewsCount() ;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // 当不滚动时
            if (mAdapter != null && !mLoading
                    && mVisibleLastIndex == mAdapter.getCount()) {
                mLoading = true;
                mLoadMoreText.setVisibility(View.GONE);
                mLoadingPBar.setVisibility(View.VISIBLE);

                view.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        DebugLog.loge("alex is testing", "load page: " + mCurrentPage);
                        loadMore(mCurrentPage + 1); 
                    }
                }, 100);
            } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && mCurrentPage >= mTotalPage) {

                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    View v = view.getChildAt(view.getChildCount() - 1);
                    if (v != null) {
                        // Child bottom is relative to the list, so adding the list's top puts it
                        // in the same coordinates as the list's bottom.
                        int y = v.getBottom() + view.getTop();
                        int yPos = view.getBottom();
                        if (yPos == y) {
                            Toast.makeText(this, R.string.no_load_more, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
    
        }
    }
    
    /**
     * isSort true replaces all rows with totalList; false appends list. Either way one more page
     * is counted. totalList must be non-null because its size is logged. With mTotalPage 3, the
     * second load leaves 2 and the footer is shown; the third leaves 3 and the footer is removed.
     */
    protected void notifyLoadCompleted(List<RecommendCard> list, List<RecommendCard> totalList, boolean isSort) {
        if (isSort) {
            mAdapter.refreshItems(totalList);
            mCurrentPage++;
        } else {
            mAdapter.addItems(list);
            mCurrentPage++;
        }
        
        DebugLog.logd("alex is testing", "current page:" + mCurrentPage);
        DebugLog.logd("alex is testing", "total page: " + mTotalPage);
        DebugLog.logd("alex is testing", "total size: " + totalList.size());
        if (mCurrentPage < mTotalPage) {
            // Removing first keeps the footer from being added twice and puts it back at the end
            // of the list.
            mListView.removeFooterView(mLoadMoreLayout);
            mListView.addFooterView(mLoadMoreLayout);
            mLoadMoreLayout.setVisibility(View.VISIBLE);
            mLoadMoreText.setVisibility(View.VISIBLE);
            mLoadingPBar.setVisibility(View.GONE);
        } else {
            mLoadMoreLayout.setVisibility(View.GONE);
            mListView.removeFooterView(mLoadMoreLayout);
        }
        mLoading = false;
    }
    
    protected class BaseListAdapter extends BaseAdapter {
        
        protected LayoutInflater mInflater;
        
        public BaseListAdapter(BaseCommonListActivity activity, List<RecommendCard> list) {
            mInflater = LayoutInflater.from(activity);
            // A null list is replaced by a new list that baseList does not share.
            itemList = list == null ? new ArrayList<RecommendCard>() : list;
        }
        
        public void addItems(List<RecommendCard> list) {
            if (list != null) {
                itemList.addAll(list);
                notifyDataSetChanged();
            }
        }
        
        /**
         * Replaces all rows; a null list leaves the rows unchanged.
         */
        public void refreshItems(List<RecommendCard> list) {
            if (list != null) {
                itemList.clear();
                itemList.addAll(list);
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when rows shift.
            return position;
        }
        
        /**
         * A recycled row keeps its ViewHolder in the tag. Both click listeners are set again on
         * every call because the recycled view may have shown another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RecommendCard card = (RecommendCard) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_recommend, null);
                holder = new ViewHolder();
                bindView(convertView, holder);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            initCommonView(holder, card);

            holder.btnAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddButtonClick(holder, card, position);
                }
            });

            holder.layoutInner.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Reads the card from baseList rather than the adapter, after range and null
                    // checks. mRefer must be set before a row is tapped, since equals is called on
                    // it; HasDisposeViewCtrl maps to HasDisposeDetailViewCtrl and any other value
                    // to SaveSuccessDetailViewCtrl.
                    if(!Tool.isFastDoubleClick()){
                        if (baseList != null && position < baseList.size() && position >= 0 && baseList.get(position) != null) {
                            RecommendCard card = baseList.get(position);
                            mItemPosition = position;
                            Card nCard = convertToCard(card);
                            ChangeCardDetailActivity.startThisActivity(BaseCommonListActivity.this, nCard, 0, mRefer.equals(Refer.HasDisposeViewCtrl) ? Refer.HasDisposeDetailViewCtrl : Refer.SaveSuccessDetailViewCtrl);
                        }
                    }
                }
            });
            
            return convertView;
        }
 
    }
    
    /**
     * With no connection it only shows a toast. Otherwise the card is marked adding and the button
     * swaps for the progress bar before the call. Success or status "121" goes to changeView; any
     * other failure, I/O, network or server error goes to unChangeView with a toast.
     */
    protected void makeRequest(final int position, final RecommendCard card, final ProgressBar pb, final View btn) {
        if (Tool.hasInternet(getApplicationContext())) {
            try {
                // show add progressbar
                card.setAdding(true);
                pb.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);

                HttpServiceHelper.doSwapCard(getApplicationContext(), mUserId, card.getUserId(), card.getCardId(), true, true, mRefer, "", null,
                        new HttpRequestCallBack(getApplicationContext(), false, false) {
                            @Override
                            public void onSuccessReceive(BaseResponse resultData) {
                                changeView(position, card);
                            }

                            @Override
                            public void onFailureReceive(BaseResponse resultData) {
                                // "121": the card has already been exchanged
                                if (resultData.getStatus().equals("121")) {
                                    changeView(position, card);
                                } else{
                                    unChangeView(card);
                                    Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onIoError(Exception error) {
                                unChangeView(card);
                                Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
                                super.onIoError(error);
                            }
                            
                            @Override
                            public void onNetWorkInvalid() {
                                unChangeView(card);
                                Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
                                super.onNetWorkInvalid();
                            }

                            @Override
                            public void onServerError(Exception e) {
                                unChangeView(card);
                                Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
                                super.onServerError(e);
                            }
                        });
            } catch (Exception e) {
                pb.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
        }
    }
    
    private Card convertToCard(RecommendCard oCard) {
        Card nCard = new Card();
        if (oCard != null) {

            nCard.setUserID(mUserId);
            nCard.setCardID(oCard.getCardId());
            nCard.setTargetId(oCard.getUserId());

            nCard.setCompany(oCard.getCompany());
            String[] emails = oCard.getEmail();
            if(emails != null && emails.length>0){
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < emails.length; i++) {
                    if(i!=emails.length-1){
                        sb.append(emails[i]).append("@@@");
                    }else{
                        sb.append(emails[i]);
                    }
                }
                nCard.setEmail(sb.toString());
            }

            String[] mobiles = oCard.getMobile();
            if (mobiles != null && mobiles.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mobiles.length; i++) {
                    if (i != mobiles.length - 1) {
                        sb.append(mobiles[i]).append("@@@");
                    } else {
                        sb.append(mobiles[i]);
                    }
                }
                nCard.setMobile(sb.toString());
            }

            nCard.setPosition(oCard.getTitle());
            nCard.setStore("false");
            nCard.setCardType("0");
            nCard.setName(oCard.getName());

            nCard.setIsupload("1");
            nCard.setIssuccess("1");

            nCard.setPhotoRemotePath(oCard.getHeadUrl());
            nCard.setReqStatus(String.valueOf(oCard.getReqStatus()));
        }
        return nCard;
    }
    
    /**
     * reqStatus 1 makes showSendedView draw the disabled exchanged button on the next redraw.
     */
    protected void changeView(int itemPosition, RecommendCard card) {
        ToastUtil.showMessage(getApplicationContext(), getString(R.string.toast_request_sent));
        card.setAdding(false);
        card.setReqStatus(1);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Only the adding flag changes; the card keeps its old reqStatus, so the redraw restores the
     * previous button.
     */
    protected void unChangeView(RecommendCard user) {
        user.setAdding(false);
        user.setReqStatus(user.getReqStatus());
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Converts the adapter position to a child index: position 7 with first visible 5 and no
     * headers gives child 2. Only an on-screen row (v not null) is updated, data included, and
     * statuses other than 0 and 1 are ignored.
     */
    protected void updateView(int position, int reqStatus) {
        int visiblePosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(position - visiblePosition + mListView.getHeaderViewsCount());
        if (v != null) {
            Button btn = (Button) v.findViewById(R.id.btn_add_to_contact);
            switch (reqStatus) {
            case 0:
                baseList.get(position).setReqStatus(0);
                showSendedView(btn, false);
                break;
            case 1:
                baseList.get(position).setReqStatus(1);
                showSendedView(btn, true);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * The button is always made visible; once a request exists it shows the exchanged text and
     * cannot be pressed.
     */
    private void showSendedView(Button btn, boolean isRequested) {
        if (isRequested) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.exchanged);
            btn.setEnabled(false);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.card_exchange);
            btn.setEnabled(true);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing or empty reqstatus extra counts as 0; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int reqStatus = 0;
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("reqstatus"))) {
            reqStatus = Integer.parseInt(data.getStringExtra("reqstatus"));
        }
        // This does not check requestCode, so any OK result updates the row at mItemPosition.
        switch (resultCode) {
        case RESULT_OK:
            if (baseList != null && !baseList.isEmpty()) {
                updateView(mItemPosition, reqStatus);
            }
            break;
        case RESULT_CANCELED:
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Trial mode goes to login, an incomplete own card opens the prompt dialog, and only a
     * complete card sends the request.
     */
    protected void onAddButtonClick(ViewHolder holder, RecommendCard data, int position) {
        if (Common.isTrailMode()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (Tool.isMycardComplete()) {
            makeRequest(position, data, holder.pb, holder.btnAdd);
        } else {
            Common.createGotoCompileDialog(this);
        }
    }
    
    /**
     * Puts the footer back into its tap-to-retry state and clears mLoading. The toast shows the
     * generic slow-network text, and only when resultMessage is non-empty.
     */
    protected void requestMoreFail(String resultMessage) {
        mLoadMoreLayout.setVisibility(View.VISIBLE);
        mLoadMoreText.setVisibility(View.VISIBLE);
        mLoadingPBar.setVisibility(View.GONE);
        mLoading = false;
        if (!TextUtils.isEmpty(resultMessage)) {
            Toast.makeText(getApplicationContext(), getString(R.string.network_is_slow), Toast.LENGTH_SHORT).show();
        }
    }
    
}
