/*
 * Shows the signed-in user's cards in two tabs, one for cards still being uploaded or recognised
 * and one for cards that failed, and keeps that list current. doBackground queries the tab's list
 * and both tab counts, and handlerMessage takes the returned list, swaps it into mCardList,
 * toggles between the list and the empty layout, and relabels the tabs. Tab clicks, the
 * "change_tab" event and any change on the image content URI all rerun that load. CardAdapter
 * picks each row's status text and top icon from the card's status fields and gives the row image
 * a NetworkPhotoTask. The activity serves as that task's listener and as the scroll observation's
 * proxy. On the fail tab, long-press deletes one card and the clear view deletes all of them, each
 * removing the database record and the local file and posting a main-screen update event.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellezo.card.activity.group.GroupManageActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.imageLoader.ImageLoaderOperationListener;
import com.yn.framework.imageLoader.ImageLoaderScrollerObservation;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNImageView;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Implements the scroll proxy and image-loader listener so the scroll observation can read the
 * scroll state through getStatue and ask for a redraw through notifyChangeSet.
 */
public class DealDisposeActivity extends BaseActivity implements View.OnClickListener,
        ImageLoaderScrollerObservation.OnListViewProxy, ImageLoaderOperationListener {
    private RadioButton rbDealing;
    private RadioButton rbFail;
    private ListView mListView;
    private View mTopRightView;

    private LinearLayout mNoCardLayout;
    /**
     * Rows of the current tab, replaced whole by each load; the adapter and both click listeners
     * index into it by list position.
     */
    private List<Card> mCardList;
    private CardAdapter mCardAdapter;
    private String mUserId;
    /**
     * Both counts are computed on every load whatever the selected tab, so each tab label always
     * shows its own total.
     */
    private int mDealingCount;
    private int mFailCount;
    /**
     * Chooses the query in doBackground, the status rules in getView and what a click or
     * long-press does; setViewData sets it to true, so the in-progress tab is the default.
     */
    private boolean isDealTabSelected;
    private ImageLoaderScrollerObservation mImageLoaderScrollerObservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.deal_layout);
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {
        List<Card> cardlist;
        // Resets the shared static counter before the queries below run.
        Card.faileNumber = 0;
        if (isDealTabSelected) {
            cardlist = Images.returnCardingAndUpingCards(getApplicationContext(), this.mUserId);
        } else {
            cardlist = Images.returnDealFailCard(getApplicationContext(), this.mUserId);
        }

        // For example, 2 uploading cards and 3 being recognised put 5 in the in-progress tab
        // label.
        mDealingCount = Images.returnUpingCardCount(this, this.mUserId)
                            + Images.returnCardingCount(this, this.mUserId);

        mFailCount = Images.returnDealFailCardCount(this, this.mUserId);

        return cardlist;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);

        // The cast holds because doBackground returns a List<Card> on both branches.
        this.mCardList = (List<Card>)obj;

        // Created once on the first result and then reused; it reads mCardList from the outer
        // instance, so after the field swap notifyDataSetChanged is enough to redraw.
        if (mCardAdapter == null) {
            mCardAdapter = new CardAdapter(this);
            mListView.setAdapter(mCardAdapter);
        }

        // A null or empty result hides the list and shows the no-card layout instead.
        if (mCardAdapter == null || mCardList == null || mCardList.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mNoCardLayout.setVisibility(View.VISIBLE);
            mCardAdapter.notifyDataSetChanged();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoCardLayout.setVisibility(View.GONE);
            mCardAdapter.notifyDataSetChanged();
        }
        rbFail.setText(this.getString(R.string.dealingfail, mFailCount));
        rbDealing.setText(this.getString(R.string.indealing, mDealingCount));
    }

    @Override
    protected void initData() {
        super.initData();
        // Must exist before setViewData hands it to setOnScrollListener and before getStatue reads
        // its state.
        this.mImageLoaderScrollerObservation = new ImageLoaderScrollerObservation(this);
    }

    @Override
    protected void initView() {
        super.initView();
        rbDealing = (RadioButton)findViewById(R.id.tab_dealing);
        rbFail = (RadioButton)findViewById(R.id.tab_fail);
        rbDealing.setOnClickListener(this);
        rbFail.setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.lv);
        mNoCardLayout = (LinearLayout)findViewById(R.id.layoutnocard);
        // Falls back to "0" when no user id is stored; every query and card lookup uses this
        // value.
        mUserId = PreferenceWrapper.get("userID", "0");
        mTopRightView = findViewById(R.id.clear);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        this.isDealTabSelected = true;
        this.getContentResolver()
                .registerContentObserver(JwProvider.IMAGE_CONTENT_URI, false, mContentObserver);
        // Registration lets onEventMainThread receive posted strings; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mTopRightView.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // In-progress rows open the recognition view with the small image path, date line
                // and card id.
                if (isDealTabSelected) {
                    DistingImageActivity
                            .startThisActivity(DealDisposeActivity.this,
                                    mCardList.get(position).imageSmallPath, mCardList
                                            .get(position).getDateLine(), mCardList.get(position)
                                            .getCardID());
                } else {
                    Intent intent = null;
                    Card mycard = mCardList.get(position);
                    Bundle bundle = new Bundle();
                    // Upload status "2" is tested before success flag "2", so a card matching both
                    // opens FailCheckImageActivity; a card matching neither leaves intent null and
                    // nothing opens.
                    if (mycard.getIsupload().equals("2")) {
                        bundle.putString("imageID", mycard.getImageID());
                        bundle.putString("path", mycard.imageSmallPath);
                        bundle.putString("cardID", mycard.cardID);
                        bundle.putString("cardType", mCardList.get(position).getCardType());
                        bundle.putString("time", mycard.getDateLine());
                        intent = new Intent(DealDisposeActivity.this, FailCheckImageActivity.class);
                    } else if (mycard.getIssuccess().equals("2")) {
                        bundle.putString("cardType", mycard.getCardType());
                        bundle.putString("imageID", mycard.getImageID());
                        bundle.putString("errormsg", mycard.remark);
                        bundle.putString("path", mycard.imageSmallPath);
                        bundle.putString("time", mycard.getDateLine());
                        // Shared static selection read by other screens; onDestroy resets it to an
                        // empty string.
                        GroupManageActivity.SELECT_GROUP_ID = mycard.getGroupID();
                        intent = new Intent(DealDisposeActivity.this, CheckImageActivity.class);
                    }
                    if (intent != null) {
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
                    long arg3) {
                // Only the fail tab offers deletion, but returning true in both tabs consumes the
                // long-press so no item click follows it.
                if (!isDealTabSelected) {
                    new JwAlertDialog.Builder(DealDisposeActivity.this).setTitle(
                            DealDisposeActivity.this.getString(R.string.affirmdelete)).setNegativeButton(
                            DealDisposeActivity.this.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton(DealDisposeActivity.this.getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // position is captured as final when the dialog opens, so
                                        // it indexes whatever list is current when the user
                                        // confirms.
                                        removeFailCard(mCardList.get(position));
                                        EventBus.getDefault().post(
                                                new MainActivity.MainUpdateEvent(
                                                        MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                    } catch (Exception e) {
                                        // Catching here keeps a failed delete or post from
                                        // escaping the dialog callback.
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }
                return true;
            }
        });
        mListView.setOnScrollListener(this.mImageLoaderScrollerObservation);
    }

    @Override
    protected void onRemindBoxRightButtonClick(int id) {
        super.onRemindBoxRightButtonClick(id);
        // Reached from the confirmation box that the clear view opens.
        this.clearAll();
    }

    private void clearAll() {
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... v) {
                // Runs on the worker thread and posts one update event per card, so clearing 3
                // cards posts 3 events.
                for (Card card : mCardList) {
                    removeFailCard(card);
                    EventBus.getDefault().post(
                            new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                closeProgressDialog();
                ToastUtil.showNormalMessage("清除成功");
            }
        }.executeOnExecutor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.clear:
                // Only asks for confirmation; the deletion itself starts in
                // onRemindBoxRightButtonClick.
                showRemindBox(new String[] {"取消", "删除"}, "是否全部清除", "提示");
                break;
            case R.id.tab_dealing:
                isDealTabSelected = true;
                // The clear-all control is shown only on the fail tab.
                mTopRightView.setVisibility(View.GONE);
                startThreadRun();
                break;
            case R.id.tab_fail:
                isDealTabSelected = false;
                mTopRightView.setVisibility(View.VISIBLE);
                // Reloads so the list and both counts match the newly selected tab.
                startThreadRun();
                break;
            default:
                break;
        }
    }

    /**
     * The Handler binds to the thread that builds the activity, so onChange and the reload it
     * starts begin on the main thread.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startThreadRun();
        }
    };

    public class CardAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CardAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mCardList.size();
        }

        @Override
        public Card getItem(int position) {
            return mCardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the listeners rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            View view;
            // Reuses a recycled row's ViewHolder from its tag, so inflation and view lookups
            // happen only for new rows.
            if (convertView == null) {
                viewholder = new ViewHolder();
                view = mInflater.inflate(R.layout.cardinglistviewitem, null);
                viewholder.userPortrait = (ImageView)view.findViewById(R.id.carding_image);
                viewholder.statusTV = (TextView)view.findViewById(R.id.carding_status);
                view.setTag(viewholder);
            } else {
                view = convertView;
                viewholder = (ViewHolder)view.getTag();
            }
            Card curcard = this.getItem(position);
            if (isDealTabSelected) {
                // A card record whose middle result is "1" takes priority over the image's upload
                // status "0" or "4"; any other state falls through to the default recognising
                // label.
                Card itemcard = Cards.queryCardByImageid(DealDisposeActivity.this, mUserId,
                        curcard.getImageID());
                if (itemcard != null && itemcard.getMiddleResult().equals("1")) {
                    viewholder.statusTV.setText(DealDisposeActivity.this
                            .getString(R.string.cardingmiddletime));
                    setDrawableTop(viewholder.statusTV, R.drawable.shibiezhong);
                } else if (curcard.getIsupload().equals("0")) {
                    viewholder.statusTV.setText(DealDisposeActivity.this
                            .getString(R.string.uploadingtoserver));
                    setDrawableTop(viewholder.statusTV, R.drawable.shangchuanzhong);
                } else if (curcard.getIsupload().equals("4")) {
                    viewholder.statusTV.setText(DealDisposeActivity.this
                            .getString(R.string.waitinguploadtoserver));
                    setDrawableTop(viewholder.statusTV, R.drawable.shangchuanzhong);
                } else {
                    viewholder.statusTV.setText(R.string.cardingtime);
                    setDrawableTop(viewholder.statusTV, R.drawable.shibiezhong);
                }
            } else {
                // Upload status "2" wins first; otherwise success flag "2" is split by whether the
                // remark contains the not-normal-card text, and an empty remark gets the not-clear
                // label.
                if (curcard.getIsupload().equals("2")) {
                    viewholder.statusTV.setText(R.string.uploadfailedtext);
                    setDrawableTop(viewholder.statusTV, R.drawable.shanchuanshibai);
                } else if (curcard.getIssuccess().equals("2")) {
                    if (!TextUtils.isEmpty(curcard.remark)) {
                        if (curcard.remark.contains(DealDisposeActivity.this
                                .getString(R.string.not_normal_card))) {
                            viewholder.statusTV.setText(R.string.maybe_not_card);
                            setDrawableTop(viewholder.statusTV, R.drawable.bushimingpian);
                        } else {
                            viewholder.statusTV.setText(R.string.card_not_clear);
                            setDrawableTop(viewholder.statusTV, R.drawable.mingpianbuqing);
                        }
                    } else {
                        viewholder.statusTV.setText(R.string.card_not_clear);
                        setDrawableTop(viewholder.statusTV, R.drawable.mingpianbuqing);
                    }
                }
            }
            // Requests the small image at 240 by 168; setting this activity as listener lets the
            // loader consult getStatue and call notifyChangeSet.
            NetworkPhotoTask imageLoader = NetworkPhotoTask
                    .build(mCardList.get(position).imageSmallPath, 240, 168);
            imageLoader.imageLoaderOperationListener = DealDisposeActivity.this;
            ((YNImageView)viewholder.userPortrait).setImageParams(imageLoader);
            return view;
        }
    }

    /**
     * Called on the main thread from the long-press dialog and on a worker thread from clearAll.
     */
    private void removeFailCard(Card mycard) {
        // Delete the image record and its local file
        Images.deleteImage(this, mycard.getImageID());
        // The file is deleted only if it exists, so a card whose image is already gone still has
        // its record removed.
        File file = new File(mycard.getImageSmallPath());
        if (file.exists()) {
            file.delete();
        }
        DebugLog.logd("removeFailCard", "card image id:" + mycard.getImageID());
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering makes a second call skip the unregister.
        if (this.mContentObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.mContentObserver);
            this.mContentObserver = null;
        }
        // Clears the group selection that the fail-tab click stores before opening
        // CheckImageActivity.
        GroupManageActivity.SELECT_GROUP_ID = "";
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setDrawableTop(TextView tv, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
        // drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Switches to the fail tab when a "change_tab" event is posted.
     *
     * @param str event name
     */
    public void onEventMainThread(String str) {
        if (str.equals("change_tab")) {
            // Sets both checked states explicitly, then performClick runs onClick with the fail
            // tab id, which switches the flag, shows the clear view and reloads.
            rbFail.setChecked(true);
            rbDealing.setChecked(false);
            rbFail.performClick();
        }
    }

    @Override
    public void notifyChangeSet() {
        // The loader may call back before the first result has created the adapter.
        if (mCardAdapter != null) {
            mCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getStatue() {
        // Gives the image loader the list's current scroll state as tracked by the scroll
        // listener.
        return this.mImageLoaderScrollerObservation.getState();
    }
}
