/*
 * Merges several duplicate cards into one. data() reads the cards in SameCardDetailActivity.DATA
 * and builds ordered sets of distinct values per field, which an expandable list shows as groups
 * the user ticks. When the combine button is pressed, getCombineCardData copies the ticked entries
 * and the chosen name into the result fields, and createNewCard builds a Card from them.
 * startMergeCard passes that Card to MergeCardController off the UI thread and then refreshes
 * FindSameCardThread's duplicate state. Multi-value fields are joined with "@@@", and phone, email
 * and IM entries carry a "-tag" suffix that tellString later splits off.
 */
package com.pellezo.card.activity.merge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.adapter.CombineDetailAdapter;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.merge.MergeCardController;
import com.pellezo.card.dialog.LoadingDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChildHolder;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.ToastUtil;
import com.yn.framework.data.JSON;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The screen holds one merge session: the cards in checkData, the choices the adapter records, and
 * the result fields, which getCombineCardData rebuilds on each combine press.
 */
public class CombineDetailActivity extends BaseActivity {
    private TextView mRightText;
    private ExpandableListView mExpandableListView;
    /**
     * Maps each group title to its distinct entries. Insertion follows data()'s fixed order 0..15,
     * but groups with no values are left out, so adapter group positions can differ from those
     * indices.
     */
    private LinkedHashMap<String, LinkedHashSet<String>> maps = new LinkedHashMap<String, LinkedHashSet<String>>();
    private CombineDetailAdapter adapter;
    /**
     * The cards being merged, shared through SameCardDetailActivity's static list. The last card
     * in it supplies userId for the merged card.
     */
    private List<Card> checkData;

    /**
     * Result fields filled by getCombineCardData and read by createNewCard. Multi-value fields
     * hold their entries joined with "@@@".
     */
    private String userId = "";
    private String sourceCardIds = "";
    private String localCardIds = "";
    private String firstName = "";
    private String firstNameEn = "";
    private String lastName = "";
    private String lastNameEn = "";
    private String middleNameEn = "";
    private String mobile = "";
    private String phoneCompany = "";
    private String phoneOther = "";
    private String strPhoneNumber = "";
    private String phoneFax = "";
    private String address = "";
    private String company = "";
    private String department = "";
    private String industry = "";
    private String email = "";
    private String emailPrivate = "";
    private String emailWork = "";
    private String emailOther = "";
    private String picFront = "";
    private String picBehind = "";
    private String targetId = "";
    private String targetIds = "";
    private String cardId = "";
    private String cardType;
    private String companyCard;
    private String groupId;
    private String groupName;
    private String img;
    private String postalCode;
    private String relCompany;
    private String source;
    private String school;
    private String signature;
    private String desc;
    private String im;
    private String weixin;
    private String qq;
    private String weibo;
    private String iphone;
    private String website;
    private String title;
    private String birthday;

    /**
     * Selection map for the group last clicked, keyed by child position: 1 means chosen and 0
     * means not chosen.
     */
    private Map<Integer, Integer> hasSeleced;

    /**
     * Makes the first combine press scroll the list and retrigger the click; later presses go
     * through the framework's normal check.
     */
    private boolean isScrollBottom = false;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the two-argument BaseActivity overload instead of super.onCreate(Bundle); the lint
        // suppression covers that.
        super.onCreate(savedInstanceState, R.layout.combine_detail);
        // Must be set before data(), which iterates checkData to build maps.
        checkData = SameCardDetailActivity.DATA;
        initView();
        data();
        // Created only after data() has filled maps, because the adapter takes its groups from
        // that map.
        adapter = new CombineDetailAdapter(CombineDetailActivity.this, maps);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setGroupIndicator(null);
        // Expands every group so that all choices are visible at once.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes group clicks, so the user cannot collapse a group.
                return true;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // adapter.isSelected is keyed by group position. A group that has never been
                // clicked has no map yet, so a new one is created below.
                hasSeleced = adapter.isSelected.get(groupPosition);
                if (hasSeleced == null) {
                    hasSeleced = new HashMap<Integer, Integer>();
                }
                String group = (String) adapter.getGroup(groupPosition);
                // The ChildHolder is the view tag the adapter sets on each child row.
                ChildHolder holder = (ChildHolder) v.getTag();
                // The front and back image groups are single-choice and tracked in
                // adapter.mImgSelected, not in isSelected.
                if (group.equals("名片正面图像") || group.equals("名片反面图像")) {
                    adapter.setCardImgSelect(groupPosition, childPosition);
                } else {
                    // Toggles the child: if its checkbox currently shows checked, it is stored as
                    // 0; otherwise it is stored as 1.
                    if (holder.checkbox.isChecked()) {
                        hasSeleced.put(childPosition, 0);
                    } else {
                        hasSeleced.put(childPosition, 1);
                    }
                    // 单选处理单选checkbox
                    if (group.equals("姓名")) {
                        // The name group is single-choice. Its index is what getCombineCardData
                        // reads from contentData.get(0).
                        adapter.mNameSelect = childPosition;
                    } else if (group.equals("电话") || group.equals("邮箱")) {// 对电话与邮箱进行处理
                        // If neither the phone group nor the email group has a chosen entry left,
                        // the child just cleared is set back to 1, so at least one contact entry
                        // stays chosen. For a group that already had a map, hasSelect sees this
                        // same map object, so the toggle is already visible to it.
                        if (!hasSelect("电话") && !hasSelect("邮箱")) {
                            hasSeleced.put(childPosition, 1);
                        }
                    } else if (group.equals("公司") || group.equals("职位")) {// 对公司和职位进行处理
                        // Same rule for company and title: clearing the last chosen entry across
                        // both groups is undone.
                        if (!hasSelect("公司") && !hasSelect("职位")) {
                            hasSeleced.put(childPosition, 1);
                        }
                    }
                    // 设置给adapter
                    adapter.isSelected.put(groupPosition, hasSeleced);
                }
                // Redraws the rows so the checkboxes show the stored selection.
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Returns true only if the titled group exists in maps and its isSelected map has at least one
     * child set to 1. The group position comes from adapter.titleData.indexOf, and a missing group
     * or a group never clicked gives false.
     */
    private boolean hasSelect(String test) {
        boolean isSatisfy = false;
        if (maps.containsKey(test)) {
            Map<Integer, Integer> checked = adapter.isSelected.get(adapter.titleData
                    .indexOf(test));
            if (checked != null) {
                for (Integer i : checked.keySet()) {
                    if (checked.get(i) == 1) {
                        isSatisfy = true;
                        break;
                    }
                }
            }
        }
        return isSatisfy;
    }

    @Override
    public void initView() {
        new LoadingDialog(this).setMessage("正在合并...");
        mExpandableListView = (ExpandableListView) findViewById(R.id.lv);
        mRightText = (TextView) findViewById(R.id.rightTextView);
        // Shows how many duplicate sets remain besides this one. For example, a count of 3 shows
        // the text with 2; a count of 1 gives lastNum 0 and an empty label.
        int lastNum = FindSameCardThread.getSameDealCount() - 1;
        mRightText.setText(lastNum < 1 ? "" : getString(R.string.jw_combine_last_num,
                FindSameCardThread.getSameDealCount() - 1));
        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        final YNTextView btnCombine = (YNTextView) findViewById(R.id.combine);
        btnCombine.setOnBackListener(new OnYNBackListener() {

            // On the first press only, the list is scrolled and the button's click is started
            // again 100 ms later, and b stays true. After that, the framework's default check
            // decides.
            @Override
            public boolean checkParams() {
                boolean b = true;
                if (!isScrollBottom) {
                    isScrollBottom = true;
                    mExpandableListView.setSelection(mExpandableListView.getBottom());
                    btnCombine.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (btnCombine != null) {
                                btnCombine.onStartClick();
                            } else {
                                finish();
                            }
                        }
                    }, 100);
                } else {
                    b = super.checkParams();
                }
                return b;
            }

            @Override
            public boolean onItemClick(View view, int resId, Object Param) {
                // The order matters: getCombineCardData fills the fields on the UI thread before
                // the background task reads them through createNewCard.
                getCombineCardData();
                startMergeCard();
                return true;
            }
        });

    }

    /**
     * Runs the merge in the background. Afterwards it updates FindSameCardThread, shows a toast,
     * may open OneMergeFinishActivity, posts an EventBus event and closes the screen.
     */
    private void startMergeCard() {
        new YNAsyncTask<Void, Void, Card>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Card doInBackground(Void... params) {
                // The Card is built from the fields here on the worker thread; mergeCardEnd gets
                // the comma-joined source, local and target ids built by getCombineCardData.
                Card newCard = createNewCard();
                new MergeCardController(CombineDetailActivity.this).mergeCardEnd(sourceCardIds,
                        newCard, localCardIds, targetIds);
                return newCard;
            }

            @Override
            protected void onPostExecute(Card result) {
                super.onPostExecute(result);
                // Only when the "index" extra is not -1 are the merged cards removed from the deal
                // set and the new card's phones registered.
                if (getIntentInt("index") != -1) {
                    FindSameCardThread.removeSameCard(checkData, true, FindSameCardThread.SAME_HASH_CARD_DEAL);
                    FindSameCardThread.addPhoneMap(result);
                }
                // After that, a new search for duplicates is started over the updated data.
                FindSameCardThread.reFindCard();
                FindSameCardThread.FIND_SAME_CARD_THREAD.startFind();
                ToastUtil.showSucceeImageToast(getContext(), "合并成功");
                // When the "last" extra is true and duplicate sets still remain,
                // OneMergeFinishActivity is opened with 1.
                if (getIntent().getBooleanExtra("last", false)) {
                    if (FindSameCardThread.getSameDealCount() > 0)
                        OneMergeFinishActivity.open(CombineDetailActivity.this, 1);
                }
                // Posts a new View instance as the event, so subscribers that take a View
                // parameter receive it.
                EventBus.getDefault().post(new View(CombineDetailActivity.this));
                finish();
            }
        }.executeOnExecutor();
    }

    /**
     * Copies the result fields into a fresh Card. It does no lookups of its own, so it reflects
     * only what the last getCombineCardData call set.
     */
    private Card createNewCard() {
        Card card = new Card();
        card.backPicUrl = picBehind;
        card.picUrl = picFront;
        card.userID = userId;
        card.address = address;
        card.company = company;
        card.dep = department;
        card.industry = industry;
        card.email = email;
        card.firstName = firstName;
        card.enFirstName = firstNameEn;
        card.lastName = lastName;
        card.enLastName = lastNameEn;
        card.enMiddleName = middleNameEn;
        card.mobile = mobile;
        card.phoneCompany = phoneCompany;
        card.fax = phoneFax;
        card.phoneHome = strPhoneNumber;
        card.targetId = targetId;
        card.cardType = cardType;
        card.remark = desc;
        card.groupID = groupId;
        card.groupName = groupName;
        card.im = im;
        card.photoRemotePath = img;
        card.relatedCompany = relCompany;
        card.school = school;
        card.signature = signature;
        card.position = title;
        card.webSite = website;
        card.sinaBlog = weibo;
        card.phoneIphone = iphone;
        card.phoneOther = phoneOther;
        card.emailWork = emailWork;
        card.emailPrivate = emailPrivate;
        card.emailOther = emailOther;
        card.weixin = weixin;
        card.qq = qq;
        card.birthday = birthday;
        return card;
    }

    /**
     * Rebuilds every result field from the current choices. The steps are: reset, walk checkData
     * for ids and name-based fields, pick the image URLs, then turn each group's ticked entries
     * into field values.
     */
    private void getCombineCardData() {
        sourceCardIds = "";
        targetId = "";
        company = "";
        mobile = "";
        phoneCompany = "";
        strPhoneNumber = "";
        phoneFax = "";
        address = "";
        company = "";
        department = "";
        industry = "";
        email = "";
        picFront = "";
        picBehind = "";
        cardType = "";
        companyCard = "";
        desc = "";
        groupId = "";
        groupName = "";
        im = "";
        img = "";
        postalCode = "";
        relCompany = "";
        source = "";
        school = "";
        signature = "";
        title = "";
        website = "";
        weibo = "";
        weixin = "";
        qq = "";
        emailWork = "";
        emailPrivate = "";
        emailOther = "";
        phoneOther = "";
        iphone = "";
        birthday = "";
        localCardIds = "";
        targetIds = "";
        // Group 0 is always the name group: data() adds a name for every card, even a blank one,
        // so that set is never empty when checkData has a card.
        String fullName = adapter.contentData.get(0).get(adapter.mNameSelect);
        String targetID = "";
        String card_ID = "";
        // Builds comma-joined id lists with no trailing comma on the last card. For example, card
        // ids a, b, c give "a,b,c". Cards with an empty local id are left out of localCardIds.
        for (int i = 0; i < checkData.size(); i++) {
            if (i != checkData.size() - 1) {
                sourceCardIds += checkData.get(i).cardID + ",";
                if (!StringUtil.isEmpty(checkData.get(i).getLocalCardId())) {
                    localCardIds = localCardIds + checkData.get(i).getLocalCardId() + ",";
                }
                targetIds = targetIds + checkData.get(i).getTargetId() + ",";
            } else {
                sourceCardIds += checkData.get(i).cardID;
                if (!StringUtil.isEmpty(checkData.get(i).getLocalCardId())) {
                    localCardIds = localCardIds + checkData.get(i).getLocalCardId();
                }
                targetIds = targetIds + checkData.get(i).getTargetId();
                // userId is taken from the last card in checkData.
                userId = checkData.get(i).userID;
            }

            String name = CardTool.getPersonCardName(checkData.get(i));

            // The card whose display name matches the chosen name supplies names, type, group and
            // photo. If several cards share that name, the last of them wins.
            if (fullName.equals(name)) {
                firstName = checkData.get(i).getFirstName();
                firstNameEn = checkData.get(i).getEnFirstName();
                lastName = checkData.get(i).getLastName();
                lastNameEn = checkData.get(i).getEnLastName();
                middleNameEn = checkData.get(i).getEnMiddleName();
                // A stored ("true") and synced card gives its targetId and cardId. Any targetId
                // other than "-1" then overrides that below.
                if ("true".equals(checkData.get(i).getStore())) {
                    if (checkData.get(i).isAsyData()) {
                        targetId = checkData.get(i).getTargetId();
                        cardId = checkData.get(i).getCardID();
                    }
                }
                if (!TextUtils.equals("-1", checkData.get(i).getTargetId())) {
                    targetId = checkData.get(i).getTargetId();
                }

                cardType = checkData.get(i).getCardType();
                companyCard = checkData.get(i).getCompanyType() + "";
                groupId = checkData.get(i).getGroupID();
                groupName = checkData.get(i).getGroupName();
                img = checkData.get(i).getPhotoRemotePath();
                postalCode = "";
                relCompany = checkData.get(i).getRelatedCompany();
                source = "singleshoot";
            }
            // Tracks the last stored and synced card over all cards. It serves as a fallback when
            // the name-matched card gave no targetId.
            if ("true".equals(checkData.get(i).getStore())) {
                if (checkData.get(i).isAsyData()) {
                    targetID = checkData.get(i).getTargetId();
                    card_ID = checkData.get(i).getCardID();
                }
            }
        }
        // Resolves the target. For example, if the name card is not stored and has targetId "-1",
        // targetId stays "" and the fallback "T2" from a stored, synced card is used. A non-empty
        // targetId from the name card is kept.
        if (StringUtil.isEmpty(targetId)) {
            targetId = targetID;
            cardId = card_ID;
        }
        if (!StringUtil.isEmpty(targetId)) {
            targetID = targetId;
        }
        targetId = targetID;
        // 处理名片图片
        for (Map.Entry<Integer, Integer> entry : adapter.mImgSelected.entrySet()) {
            String type = (String) adapter.getGroup(entry.getKey());
            if (type.equals("名片正面图像")) {
                picFront = adapter.contentData.get(entry.getKey()).get(entry.getValue());
            } else if (type.equals("名片反面图像")) {
                picBehind = adapter.contentData.get(entry.getKey()).get(entry.getValue());
            }
        }
        // 根据类型处理名片的信息
        for (Map.Entry<Integer, Map<Integer, Integer>> entry : adapter.isSelected.entrySet()) {
            String type = (String) adapter.getGroup(entry.getKey());
            Iterator<Map.Entry<Integer, Integer>> iterator = entry.getValue().entrySet()
                    .iterator();
            List<String> str = new ArrayList<String>();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> value = iterator.next();
                if (value.getValue() == 1) {
                    str.add(adapter.contentData.get(entry.getKey()).get(value.getKey()));
                }
            }
            // Each phone entry is sorted into one of six buckets by its "-tag". For example,
            // "138-手机" and "021-工作电话" give mobile "138" and phoneCompany "021". Several numbers in
            // one bucket stay joined with "@@@".
            if (type.equals("电话")) {
                String[] returnPhone = new String[]{"", "", "", "", "", ""};
                // 手机，工作电话，住宅电话，工作传真，iphone，其他电话
                for (String p : str) {
                    returnPhone[0] = tellString(returnPhone[0], "手机", p);
                    returnPhone[1] = tellString(returnPhone[1], "工作电话", p);
                    returnPhone[2] = tellString(returnPhone[2], "住宅电话", p);
                    returnPhone[3] = tellString(returnPhone[3], "工作传真", p);
                    returnPhone[4] = tellString(returnPhone[4], "iphone", p);
                    returnPhone[5] = tellString(returnPhone[5], "其他电话", p);
                }
                mobile = tellString2(returnPhone[0]);
                phoneCompany = tellString2(returnPhone[1]);
                strPhoneNumber = tellString2(returnPhone[2]);
                phoneFax = tellString2(returnPhone[3]);
                iphone = tellString2(returnPhone[4]);
                // Other phones are stored as a JSON object under the key "other", the same key
                // data() reads from card.phoneOther.
                phoneOther = (new JSON(new String[]{"other"}, new String[]{tellString2(returnPhone[5])}))
                        .toString();
            } else if (type.equals("公司")) {
                // These fields were reset to "" above, so getString only joins the ticked entries
                // with "@@@".
                company = getString(str, company);
            } else if (type.equals("地址")) {
                address = getString(str, address);
            } else if (type.equals("邮箱")) {
                // This local array hides the email field, so the fields are written through this.
                String[] email = new String[]{"", "", "", ""};
                for (String p : str) {
                    // 邮箱,私人邮箱,工作邮箱,其他邮箱
                    email[0] = tellString(email[0], "邮箱", p);
                    email[1] = tellString(email[1], "私人邮箱", p);
                    email[2] = tellString(email[2], "工作邮箱", p);
                    email[3] = tellString(email[3], "其他邮箱", p);
                }
                email[0] = tellString2(email[0]);
                email[1] = tellString2(email[1]);
                email[2] = tellString2(email[2]);
                this.email = email[0];
                this.emailPrivate = email[1];
                this.emailWork = email[2];
                // Other emails use the same {"other": ...} JSON form that data() reads from
                // card.emailOther.
                this.emailOther = (new JSON(new String[]{"other"}, new String[]{tellString2(email[3])}))
                        .toString();
            } else if (type.equals("行业")) {
                industry = getString(str, industry);
            } else if (type.equals("部门")) {
                department = getString(str, department);
            } else if (type.equals("职位")) {
                title = getString(str, title);
            } else if (type.equals("网站")) {
                website = getString(str, website);
            } else if (type.equals("备注")) {
                // Remarks are joined with no separator, each remark being one whole entry.
                for (String p : str) {
                    desc = desc + p;
                }
            } else if (type.equals("即时通讯")) {
                // Buckets the IM entries by tag into WeChat, QQ and IM, in the order the tags are
                // checked below.
                String[] tm = new String[]{"", "", ""};
                for (String p : str) {
                    tm[0] = tellString(tm[0], "微信", p);
                    tm[1] = tellString(tm[1], "QQ", p);
                    tm[2] = tellString(tm[2], "IM", p);
                }
                weixin = tellString2(tm[0]);
                qq = tellString2(tm[1]);
                im = tellString2(tm[2]);
            } else if (type.equals("生日")) {
                birthday = getString(str, birthday);
            } else if (type.equals("微博")) {
                weibo = getString(str, weibo);
            } else if (type.equals("学校")) {
                school = getString(str, school);
            }
        }

    }

    /**
     * Each entry is "value-tag", as built by setHashSet or data(), and is split at the last "-",
     * so a value that itself contains "-" stays whole: "010-1234-工作电话" gives tag "工作电话" and number
     * "010-1234". If the tag equals wantedTag, the number is appended to joined with a trailing
     * "@@@"; otherwise joined comes back unchanged.
     */
    private String tellString(String joined, String wantedTag, String entry) {
        String tel = "";
        // The entry must contain "-"; every tagged entry from data() and setHashSet has one.
        int index = entry.lastIndexOf("-");
        String type = entry.substring(index + 1, entry.length());
        String number = entry.substring(0, index);
        if (wantedTag.equals(type))
            tel = joined + number + "@@@";
        else
            tel = joined;
        return tel;
    }

    private String tellString2(String joined) {
        String tel = "";
        if (!StringUtil.isEmpty(joined))
            tel = joined.substring(0, joined.length() - 3);
        return tel;
    }

    private String getString(List<String> str, String param_str) {
        for (String p : str) {
            param_str += p + "@@@";
        }
        return StringUtil.isEmpty(param_str) ? "" : param_str.substring(0,
                param_str.length() - 3);
    }

    private void data() {
        for (int i = 0; i < 16; i++) {
            LinkedHashSet<String> linkedhashset = new LinkedHashSet<String>();
            for (Card card : checkData) {
                switch (i) {
                    case 0:
                        linkedhashset.add(CardTool.getPersonCardName(card));
                        break;
                    case 1:
                        if (!"".equals(card.mobile)) {
                            for (String p : card.mobile.split("@@@")) {
                                linkedhashset.add(p + "-手机");
                            }
                        }
                        if (!"".equals(card.phoneCompany)) {
                            for (String p : card.phoneCompany.split("@@@")) {
                                linkedhashset.add(p + "-工作电话");
                            }
                        }
                        if (!"".equals(card.phoneHome)) {
                            for (String p : card.phoneHome.split("@@@")) {
                                linkedhashset.add(p + "-住宅电话");
                            }
                        }
                        if (!"".equals(card.fax)) {
                            for (String p : card.fax.split("@@@")) {
                                linkedhashset.add(p + "-工作传真");
                            }
                        }
                        setHashSet(linkedhashset, card.getPhoneIphone(), "iphone");
                        // Other phones sit inside a JSON object under "other" and are split and
                        // tagged like the rest.
                        setHashSet(linkedhashset, new JSON(card.phoneOther)
                                .getString("other"), "其他电话");
                        break;
                    case 2:
                        if (!"".equals(card.company)) {
                            for (String p : card.company.split("@@@")) {
                                linkedhashset.add(p);
                            }
                        }
                        break;
                    case 3:
                        if (!"".equals(card.address)) {
                            for (String p : card.address.split("@@@")) {
                                linkedhashset.add(p);
                            }
                        }
                        break;
                    case 4:
                        setHashSet(linkedhashset, card.email, "邮箱");
                        setHashSet(linkedhashset, card.emailPrivate, "私人邮箱");
                        setHashSet(linkedhashset, card.emailWork, "工作邮箱");
                        setHashSet(linkedhashset, new JSON(card.emailOther)
                                .getString("other"), "其他邮箱");
                        break;
                    case 5:
                        if (!"".equals(card.industry)) {
                            for (String p : card.industry.split("@@@")) {
                                linkedhashset.add(p);
                            }
                        }
                        break;
                    case 6:
                        if (!"".equals(card.dep)) {
                            for (String p : card.dep.split("@@@")) {
                                linkedhashset.add(p);
                            }
                        }
                        break;
                    case 7:
                        if (!StringUtil.isEmpty(card.getPosition())) {
                            String[] professions = card.getPosition().split("@@@");
                            for (String profession : professions) {
                                linkedhashset.add(profession);
                            }
                        }
                        break;
                    case 8:
                        if (!StringUtil.isEmpty(card.getWebSite())) {
                            String[] webSites = card.getWebSite().split("@@@");
                            for (String webSite : webSites) {
                                linkedhashset.add(webSite);
                            }
                        }
                        break;
                    case 9:
                        // A remark is added whole and is not split on "@@@".
                        if (!StringUtil.isEmpty(card.getRemark())) {
                            linkedhashset.add(card.getRemark());
                        }
                        break;
                    case 10:
                        String[] allIM = CardController.getAllIM(card);
                        // 微信, QQ, IM
                        setHashSet(linkedhashset, allIM[0], "微信");
                        setHashSet(linkedhashset, allIM[1], "QQ");
                        setHashSet(linkedhashset, allIM[2], "IM");
                        break;
                    case 11:
                        // Birthday, weibo and school entries are split but get no tag, so their
                        // groups are joined back with getString.
                        setHashSet(linkedhashset, card.getBirthday());
                        break;
                    case 12:
                        setHashSet(linkedhashset, card.getSinaBlog());
                        break;
                    case 13:
                        setHashSet(linkedhashset, card.getSchool());
                        break;
                    case 14:
                        // An image URL is added as one entry; only a non-empty URL counts.
                        if (!StringUtil.isEmpty(card.picUrl)) {
                            linkedhashset.add(card.picUrl);
                        }
                        break;
                    case 15:
                        if (!StringUtil.isEmpty(card.backPicUrl)) {
                            linkedhashset.add(card.backPicUrl);
                        }
                        break;

                }
            }
            // A category that is empty across all cards gets no group, so later groups move up one
            // position in the adapter.
            if (linkedhashset.size() == 0) {
                continue;
            }

            // These titles must match the exact strings compared in onChildClick and
            // getCombineCardData, or the chosen entries are never read.
            switch (i) {
                case 0:
                    maps.put("姓名", linkedhashset);
                    break;
                case 1:
                    maps.put("电话", linkedhashset);
                    break;
                case 2:
                    maps.put("公司", linkedhashset);
                    break;
                case 3:
                    maps.put("地址", linkedhashset);
                    break;
                case 4:
                    maps.put("邮箱", linkedhashset);
                    break;
                case 5:
                    maps.put("行业", linkedhashset);
                    break;
                case 6:
                    maps.put("部门", linkedhashset);
                    break;
                case 7:
                    maps.put("职位", linkedhashset);
                    break;
                case 8:
                    maps.put("网站", linkedhashset);
                    break;
                case 9:
                    maps.put("备注", linkedhashset);
                    break;
                case 10:
                    maps.put("即时通讯", linkedhashset);
                    break;
                case 11:
                    maps.put("生日", linkedhashset);
                    break;
                case 12:
                    maps.put("微博", linkedhashset);
                    break;
                case 13:
                    maps.put("学校", linkedhashset);
                    break;
                case 14:
                    maps.put("名片正面图像", linkedhashset);
                    break;
                case 15:
                    maps.put("名片反面图像", linkedhashset);
                    break;

            }
        }
    }

    /**
     * Splits an untagged multi-value field on "@@@" into separate entries; an empty value adds
     * nothing.
     */
    public void setHashSet(LinkedHashSet<String> linkedhashset, String param) {
        if (!StringUtil.isEmpty(param)) {
            for (String p : param.split("@@@")) {
                linkedhashset.add(p);
            }
        }
    }

    /**
     * Same as the two-argument form, but appends "-" and the tag to each entry so tellString can
     * later sort it into a bucket.
     */
    public void setHashSet(LinkedHashSet<String> linkedhashset, String param, String tyep) {
        if (!StringUtil.isEmpty(param)) {
            for (String p : param.split("@@@")) {
                linkedhashset.add(p + "-" + tyep);
            }
        }
    }
}
