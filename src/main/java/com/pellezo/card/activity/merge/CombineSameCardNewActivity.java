/*
 * Shows groups of duplicate cards from FindSameCardThread.SAME_HASH_CARD_DEAL and offers a
 * one-touch merge. dealResume runs OneMergeCardTask over those groups: a non-empty result becomes
 * mNameSameCardList and is listed with the merge button, and an empty result lists every group
 * without it. startOneMerge merges each group in the background, removes it from the static list,
 * the local list and the adapter, then may open OneMergeFinishActivity. That screen either
 * finishes this one too (request 100 with RESULT_OK) or posts an EventBus View event that makes
 * the next resume rebuild the list.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.adapter.CombineExpandableAdatper;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.thread.FindSameCardThread;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CombineSameCardNewActivity extends YNCommonActivity {

    private ExpandableListView mExpandListView;
    private LinearLayout noSameCard;
    private RelativeLayout haveSameCard;
    private Button mOneMergeCardView;
    private TextView mCombineText;
    /**
     * Groups returned by OneMergeCardTask; startOneMerge consumes them and onProgressUpdate
     * shrinks this list as each group is merged.
     */
    private List<List<Card>> mNameSameCardList;
    /**
     * Whichever list currently backs the adapter: mNameSameCardList or the full
     * SAME_HASH_CARD_DEAL.
     */
    private List<List<Card>> mShowSameCardList;
    private boolean mIsExpand;
    private MergeCardController mMergerCardController;
    private CombineExpandableAdatper mExpandableAdapter;
    /**
     * Set by onEventMainThread when the finish screen posts its event; read and cleared on the
     * next resume.
     */
    private boolean mRefreshList;
    /**
     * True while startOneMerge runs, so dealResume does not start a search over groups that are
     * being merged.
     */
    private boolean mIsRunMerge = false;


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The last argument sets the right bar button's text to jw_expand; onRightButtonClick and
        // setListViewAdapter read that text back to tell whether expansion is still being offered.
        super.onCreate(savedInstanceState, R.layout.card_same_new,
                R.string.combine_same_card, R.string.jw_expand);
        dealResume();
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroy; without it onEventMainThread would never receive
        // the refresh event.
        EventBus.getDefault().register(this);
        FindSameCardThread.getSameHashCard();
        mMergerCardController = new MergeCardController(this);
        // MAIN_ACTIVITY is a static that can be null, so the indicator is only updated when it is
        // set.
        if (MainActivity.MAIN_ACTIVITY != null) {
            MainActivity.MAIN_ACTIVITY.setClickFoundSameCardRedView(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SameCardDetailActivity.DATA = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        mExpandListView = (ExpandableListView) findViewById(R.id.expand_list);
        noSameCard = (LinearLayout) findViewById(R.id.no_same_card_content);
        haveSameCard = (RelativeLayout) findViewById(R.id.have_same_card_content);
        mOneMergeCardView = (Button) findViewById(R.id.combine_same_card_bt);
        mCombineText = (TextView) findViewById(R.id.combine_same_card_text);
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        // The adapter only exists after the first search task finishes, so clicks before that do
        // nothing.
        if (mExpandableAdapter == null) {
            return;
        }
        // The toggle state lives in the button label: jw_expand means the click expands all groups
        // and switches the label to "收起", and any other label collapses the groups and restores
        // jw_expand.
        if (TextUtils.equals(getString(R.string.jw_expand), mBarView.getRightTextView().getText().toString())) {
            mBarView.setRightTextView("收起");
            expandAll();
            mExpandableAdapter.setExpand(true);
        } else {
            mBarView.setRightTextView(getString(R.string.jw_expand));
            collapseAll();
            mExpandableAdapter.setExpand(false);
        }
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
            //没有找到重复卡片，显示无重复卡片版
            noSameCard.setVisibility(View.VISIBLE);
            haveSameCard.setVisibility(View.GONE);
        } else {
            //找到重复卡片，显示找到重复卡片版
            noSameCard.setVisibility(View.GONE);
            haveSameCard.setVisibility(View.VISIBLE);
        }
        mOneMergeCardView.setOnClickListener(this);
    }

    //展开所有组
    private void expandAll() {
        mIsExpand = true;
        // The group count comes from the adapter, so this must run after the adapter has received
        // the current list.
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            mExpandListView.expandGroup(i);
        }
    }

    //关闭所有的组
    private void collapseAll() {
        mIsExpand = false;
        for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
            mExpandListView.collapseGroup(i);
        }
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // Rebuilds only when the finish screen asked for it; the flag is cleared either way so a
        // later resume skips the work.
        if (mRefreshList) {
            dealResume();
        }
        mRefreshList = false;
    }

    private void dealResume() {
        if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
            //没有找到重复卡片，显示无重复卡片版
            noSameCard.setVisibility(View.VISIBLE);
            haveSameCard.setVisibility(View.GONE);
            // Blanking the right button hides the expand toggle when there is nothing to list.
            mBarView.setRightTextView("");
        } else {
            //找到重复卡片，显示找到重复卡片版
            if (!mIsRunMerge) {
                new FindSameCardThread.OneMergeCardTask() {
                    @Override
                    protected void onPostExecute(List<List<Card>> list) {
                        super.onPostExecute(list);
                        mNameSameCardList = list;
                        SystemUtil.printlnInfo("一键合并： " + String.valueOf(mNameSameCardList));
                        // For example, 3 returned groups enable the button with jw_one_merge_num
                        // formatted with 3. With 0 groups the button is disabled and the list
                        // falls back to every group in SAME_HASH_CARD_DEAL.
                        if (list.size() != 0) {
                            mOneMergeCardView.setEnabled(true);
                            mOneMergeCardView.setText(getString(R.string.jw_one_merge_num, mNameSameCardList.size()));
                            setListTitle(true);
                            setListViewAdapter(true, mNameSameCardList);
                        } else {
                            mOneMergeCardView.setEnabled(false);
                            setListTitle(false);
                            setListViewAdapter(false, FindSameCardThread.SAME_HASH_CARD_DEAL);
                        }
                    }
                }.executeOnExecutor(FindSameCardThread.SAME_HASH_CARD_DEAL);
            }
        }
    }

    //显示重复卡片数据到Adapter上
    private void setListViewAdapter(boolean issame, List<List<Card>> mySameCardList) {
        mShowSameCardList = mySameCardList;
        // Mergeable groups start collapsed while the bar still offers expansion; every other case,
        // including the fallback list, starts expanded.
        if (issame && TextUtils.equals(getString(R.string.jw_expand), mBarView.getRightTextView().getText().toString())) {
            mIsExpand = false;
        } else {
            mIsExpand = true;
        }
        findViewById(R.id.ll_merge_btn).setVisibility(issame ? View.VISIBLE : View.GONE);
        // The adapter is built once, and later calls push the new list into that same instance.
        if (mExpandableAdapter == null) {
            mExpandableAdapter = new CombineExpandableAdatper(this, mShowSameCardList, mExpandListView);
            mExpandListView.setAdapter(mExpandableAdapter);
        } else {
            mExpandableAdapter.notifyDataSetChanged(mShowSameCardList);
        }
        mExpandableAdapter.setExpand(mIsExpand);
        if (mIsExpand) {
            expandAll();
        } else {
            collapseAll();
        }
    }

    //设置列表标题
    private void setListTitle(boolean hasSameCard) {
        SpannableString sContent;
        if (hasSameCard) {
            sContent = new SpannableString(getString(R.string.jw_combine_all_same));
        } else {
            sContent = new SpannableString(getString(R.string.jw_combine_part_same));
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff9933"));
        // Colours characters from index 4 up to but not including 8 or 11, depending on which
        // string is shown. Both strings must be at least that long or setSpan throws.
        sContent.setSpan(colorSpan, 4, hasSameCard ? 8 : 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCombineText.setText(sContent);
        if (!hasSameCard) {
            mBarView.setRightTextView("");
        }
        mBarView.getRightView().setEnabled(hasSameCard);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.combine_same_card_bt:
                MobclickAgent.onEvent(CombineSameCardNewActivity.this, "ONE_TOUCH_MERGE");
                startOneMerge();
                break;
        }
    }

    //如果内容为空显示数据为空页面
    public void showEmptyDataView() {
        // When no rows are left, this opens the finish screen with a merged count of 0 and reruns
        // dealResume to switch panes.
        if (mExpandListView.getCount() == 0) {
            OneMergeFinishActivity.open(this, 0);
            dealResume();
        } else {
            mOneMergeCardView.setText(getString(R.string.jw_one_merge_num, mNameSameCardList.size()));
        }
    }

    //一键合并所有的名片
    public void startOneMerge() {
        // Set before the task starts so a resume during the merge will not start a new search.
        mIsRunMerge = true;
        new YNAsyncTask<Void, List<Card>, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Works on a copy because onProgressUpdate removes groups from mNameSameCardList
                // on the UI thread while this loop runs. The size is taken first, so merging 3
                // groups returns 3.
                List<List<Card>> allList = new ArrayList<List<Card>>(mNameSameCardList);
                int size = mNameSameCardList.size();
                while (allList.size() != 0) {
                    List<Card> group = allList.remove(0);
                    mMergerCardController.oneMergeCard(group);
                    // Each merged group is published so that its removal from the shared lists
                    // happens on the UI thread.
                    publishProgress(group);
                }
                return size;
            }

            @Override
            protected void onProgressUpdate(List<Card>... values) {
                super.onProgressUpdate(values);
                // The same group object is removed from the static list, the local list and the
                // adapter, keeping all three in step.
                FindSameCardThread.remove(values[0]);
                mNameSameCardList.remove(values[0]);
                mExpandableAdapter.remove(values[0]);
            }

            @Override
            protected void onPostExecute(Integer mergedCount) {
                super.onPostExecute(mergedCount);
                mOneMergeCardView.setEnabled(false);
                if (FindSameCardThread.SAME_HASH_CARD_DEAL == null || FindSameCardThread.SAME_HASH_CARD_DEAL.size() == 0) {
                    noSameCard.setVisibility(View.VISIBLE);
                    haveSameCard.setVisibility(View.GONE);
                }
                closeProgressDialog();
                // Rescans after the merge; getSameDealCount then decides between opening the
                // finish screen with the merged count and just blanking the toggle.
                FindSameCardThread.reFindCard();
                mIsRunMerge = false;
                if (FindSameCardThread.getSameDealCount() > 0) {
                    OneMergeFinishActivity.open(CombineSameCardNewActivity.this, mergedCount);
                } else {
                    mBarView.setRightTextView("");
                }
            }
        }.executeOnExecutor();
    }

    /**
     * EventBus delivers a posted View here on the main thread; OneMergeFinishActivity posts one
     * before closing.
     */
    public void onEventMainThread(View v) {
        mRefreshList = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 0, a "position" extra other than -1 is handed to the adapter's onQuitMerge.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int pos = data.getIntExtra("position", -1);
            if (pos != -1) {
                mExpandableAdapter.onQuitMerge(pos);
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void open(Context context) {
        open(context, false);
    }

    /**
     * Adds no extras, because the screen reads its data from FindSameCardThread's static state.
     */
    public static void open(Context context, boolean flag) {
        Intent intent = new Intent(context, CombineSameCardNewActivity.class);
        context.startActivity(intent);

    }
}
