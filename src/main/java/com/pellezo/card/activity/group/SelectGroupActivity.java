/*
 * Lets the user pick groups for one or more cards and then adds the cards to those groups.
 * Selection lives in mSelectMap, keyed by group ID with "1" for selected and "0" for not. The key
 * "1" is also the ID of the prepended "未分组" entry, which excludes every real group. initMap seeds
 * the selection from the groupId and groupName intent extras, and the controller's group list
 * reaches progress and handlerMessage. The confirm button runs a serial task that adds each card
 * with progress shown in a round dialog. Groups created in GroupEditDialog come back through
 * onSuccess.
 */
package com.pellezo.card.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.home.CardExportActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.GroupController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.home.NewGroupAsyncTask;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.ui.home.SelectGroupListView;
import com.pellezo.card.view.RoundProgressDialog;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;
import com.yn.framework.view.AdapterProxy;
import com.yn.framework.view.YJNRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择群组
 */
public class SelectGroupActivity extends BaseActivity implements YJNRecyclerView.OnItemClickListener, View.OnClickListener, NewGroupAsyncTask.OnAddGroupListener {

    /**
     * This is the dialog id shared by showDialog, onCreateDialog and onPrepareDialog for the
     * new-group editor.
     */
    public static final int DIALOG_NEW_GROUP = 1;
    /**
     * 群组控制器
     */
    private GroupController mGroupController;

    private SelectGroupListView groupListView;

    /**
     * Maps group ID to display name. It is recreated on each doBackground and filled by the
     * controller, handlerMessage and onSuccess, and on confirm it supplies the name for each
     * selected ID.
     */
    private Map<String, String> mSelectNameMap;
    /**
     * Maps group ID to Group object, filled by initGroupMap and onSuccess.
     */
    private Map<String, Group> mSelectGroup;
    /**
     * The list view gets this same map through setMap, so rows show edits to it after
     * notifyDataSetChanged.
     */
    private Map<String, String> mSelectMap;
    /**
     * This is built in onClick and read in onPrepareDialog when the new-group dialog opens.
     */
    private Bundle mDialogParam;

    private AdapterProxy myAdapter;
    private List<Group> groupList;

    private Groups mGroups;

    private Group currentGroup;

    /**
     * 加载滚动对话框
     */
    private RoundProgressDialog mRoundProgressDialog;

    private String mUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_group, R.string.jw_select_group, R.string.ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeRoundProgressDialog();
    }

    @Override
    protected void initData() {
        super.initData();
        // Falls back to "0" when no user ID is stored.
        mUserID = PreferenceWrapper.get("userID", "0");

        groupList = new ArrayList<>();
        mGroupController = new GroupController(this);
        mGroups = new Groups();
        // mSelectMap is created here and later handed to the list view in setViewData.
        initMap();
    }

    @Override
    protected void initView() {
        super.initView();
        groupListView = (SelectGroupListView) findViewById(R.id.group_LV);


        setOnClickListenerIds(R.id.addGroup);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Group lists reported by the controller are sent to progress.
        mGroupController.setOnGroupProgressListener(new GroupController.OnGroupProgressListener() {
            @Override
            public void onGroup(List<Group> groups) {
                SelectGroupActivity.this.progress(groups);
            }
        });
        groupListView.setMap(mSelectMap);
        groupListView.setAdapter(groupList);
        groupListView.setOnItemClickListener(this);
        // Kept so onItemClick can refresh the rows after changing the selection.
        myAdapter = groupListView.getAdapterProxy();
    }

    @Override
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);

        // The dialog is shown before the task starts, so every progress update has a dialog to
        // reach.
        showRoundProgressDialog();

        new YNAsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                CardController cardController = new CardController(SelectGroupActivity.this);
                //获取选中的群组信息
                List<String> groupId = new ArrayList<>();
                List<String> groupName = new ArrayList<>();

                // Only entries marked "1" with a non-empty key are taken. For example,
                // {"1":"0","g7":"1","g9":"0"} yields groupId [g7].
                for (Map.Entry<String, String> entry : mSelectMap.entrySet()) {
                    if ("1".equals(entry.getValue())) {
                        String key = entry.getKey();
                        if (!StringUtil.isEmpty(key)) {
                            groupId.add(key);
                            groupName.add(mSelectNameMap.get(key));
                        }
                    }
                }

                // The arrays copy the lists index by index for the array-based addGroup overload.
                String[] groupIdArray = new String[groupId.size()];
                String[] groupNameArray = new String[groupId.size()];
                int i;
                for (i = 0; i < groupId.size(); i++) {
                    groupIdArray[i] = groupId.get(i);
                    groupNameArray[i] = groupName.get(i);
                }

                // Cards from the intent win. If they are absent or empty, the selection of
                // CardExportActivity's static list view is used instead.
                List<Card> cards = (List<Card>) getIntent().getSerializableExtra("cards");
                if (cards == null || cards.size() == 0) {
                    cards = CardExportActivity.mListView.getListSelectCards();
                }
                if (cards != null) {
                    for (i = 0; i < cards.size(); i++) {
                        // With no groupId extra, as when open gets "0", the array overload is
                        // used; otherwise the list overload is. getGroupIds re-reads the intent on
                        // each pass.
                        if (getGroupIds() != null && getGroupIds().length == 0) {
                            cardController.addGroup(cards.get(i).getCardID(), groupIdArray, groupNameArray);
                        } else {
                            cardController.addGroup(groupId, groupName, cards.get(i).getCardID());
                        }

                        // Publishes the index of the card just handled, and onProgressUpdate puts
                        // it on the round dialog.
                        publishProgress(i);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                mRoundProgressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                closeRoundProgressDialog();
                // Result code 22 is the same number open uses as its request code.
                setResult(22);
                finish();
            }
        }.executeSerial();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.addGroup:
                // A new group is offered while the stored count for this user is at most 200, so a
                // count of exactly 200 still opens the dialog.
                if (Groups.returnGroupCount(this, mUserID) <= 200) {
                    mDialogParam = new Bundle();
                    mDialogParam.putInt("mode", 1);
                    showDialog(DIALOG_NEW_GROUP);
                } else {
                    ToastUtil.showMessage(this, getString(R.string.maxgroup));
                }

                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_NEW_GROUP:
                GroupEditDialog dlg = (GroupEditDialog) dialog;
                dlg.setParams(mDialogParam);
                // Registers this activity so the dialog's new group arrives in onSuccess.
                dlg.mOnAddGroupListener = this;
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id returns null.
        Dialog dlg = null;
        switch (id) {
            case DIALOG_NEW_GROUP:
                dlg = new GroupEditDialog(this);
                break;
        }
        return dlg;
    }


    @Override
    protected boolean isFinishActivityStopRun() {
        return true;
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    @Override
    protected Object doBackground(Object... params) {

        // A new map for each load drops names from any earlier load.
        mSelectNameMap = new HashMap<>();
        return mGroupController.getGroups(mSelectNameMap, 1);
    }

    @Override
    protected void progress(Object... params) {
        super.progress(params);

        // When the controller reports card counts as shown, the list is used as given. Otherwise
        // handlerMessage prepends the ungrouped entry and indexes the groups.
        if (mGroupController.getIsShowCardNum()) {
            groupList = (List<Group>) params[0];
            groupListView.setAdapter(groupList);
        } else {
            handlerMessage(params[0]);
        }
        closeProgressDialog();
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        groupList = (List<Group>) obj ;
        // The ungrouped entry uses ID "1", the key the selection logic treats specially, and its
        // count comes from getGroupNum.
        Group noGroup = new Group("1","", mUserID, "未分组",mGroups.getAllNotGroup(), "");
        noGroup.setCount(noGroup.getGroupNum());
        // This lets a confirm with the ungrouped entry selected find a name for key "1".
        mSelectNameMap.put("1","未分组");
        // Index 0 keeps it in the first row, and onSuccess inserts new groups right after it.
        groupList.add(0,noGroup);
        groupListView.setAdapter(groupList);
        initGroupMap();
    }

    /**
     * With no group IDs, "1" is preselected. Otherwise each ID is marked "1" only when the ID and
     * name counts match; for example, groupId "a,b" with groupName "A,B" gives {a:1,b:1}.
     */
    private void initMap(){
        mSelectMap = new HashMap<>();
        mSelectGroup = new HashMap<>();

        String[] ids = getGroupIds();
        String[] names =getGroupName();
        if(ids!=null&&ids.length==0){
            mSelectMap.put("1","1");
        }
        else if(ids.length==names.length){
            for (int i = 0; i < ids.length; i++) {
                mSelectMap.put(ids[i],"1");
            }
        }
    }

    private void initGroupMap(){
        if(groupList==null){
            return;
        }

        for (int i = 0; i < groupList.size(); i++) {
            mSelectGroup.put(groupList.get(i).getGroupID(),groupList.get(i));
        }
    }


    /**
     * Splits the groupName extra on commas and keeps empty pieces.
     */
    public String[] getGroupName() {

        String groupName = getIntentString("groupName");
        groupName = StringUtil.getStrings(groupName);
        String[] names = groupName.split(",");
        return names;
    }

    /**
     * Splits the groupId extra on commas and drops empty pieces, so the result may be empty but is
     * never null.
     */
    public String[] getGroupIds() {
        String groupId = getIntentString("groupId");
        groupId = StringUtil.getStrings(groupId);
        String[] groupIds = groupId.split(",");

        List<String> gpIds = new ArrayList<>();
        for (String gpId : groupIds) {
            if (!StringUtil.isEmpty(gpId)) {
                gpIds.add(gpId);
            }
        }
        groupIds = new String[gpIds.size()];
        gpIds.toArray(groupIds);
        return groupIds;
    }

    @Override
    public void onItemClick(int position) {

        currentGroup  = groupListView.getItem(position);
        String key = currentGroup.getGroupID();
        String id = mSelectMap.get(key);
        if(!StringUtil.isEmpty(id)&& "1".equals(id)){
            mSelectMap.put(key,"0");
            if(!isGroupSelect()){
                mSelectMap.put("1","1");
            }
        }
        else{
            mSelectMap.put(key,"1");
            if("1".equals(key)){
                selectNoGroup();
            }
            else{
                mSelectMap.put("1", "0");
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Only values of existing keys are replaced, which is not a structural change, so writing
     * while iterating keySet is allowed.
     */
    private void selectNoGroup(){
        Set<String> set = mSelectMap.keySet();
        for (String key : set){
            if(TextUtils.equals("1",key)){
                mSelectMap.put(key,"1");
                continue;
            }
            mSelectMap.put(key, "0");
        }
    }

    /**
     * Returns true when any key other than "1" has the value "1".
     */
    private boolean isGroupSelect(){
        Set<String> set = mSelectMap.keySet();
        for (String key : set){
            if("1".equals(key)){
                continue;
            }
            if("1".equals(mSelectMap.get(key))){
                return true;
            }
        }
        return false;
    }

    /**
     * 显示滚动进度对话框
     */
    private void showRoundProgressDialog() {
        // The dialog is reused across confirms, with its progress reset to 0.
        if (mRoundProgressDialog == null) {
            mRoundProgressDialog = new RoundProgressDialog(this);
        } else {
            mRoundProgressDialog.setProgress(0);
        }

        mRoundProgressDialog.show();
        List<Card> list = (List<Card>) getIntent().getSerializableExtra("cards");
        // The maximum follows the same rule as the task: the intent's card count, or else
        // CardExportActivity's selection count.
        mRoundProgressDialog.setMax(list != null && list.size() != 0 ? list.size() : CardExportActivity.mListView.getSelectCount());
    }

    /**
     * 隐藏滚动进度对话框
     */
    private void closeRoundProgressDialog() {
        // Dismissal is skipped when the dialog is not showing.
        if (this != null && mRoundProgressDialog != null && mRoundProgressDialog.isShowing()) {
            mRoundProgressDialog.dismiss();
        }
    }

    /**
     * A groupId of "0" leaves out both group extras, so getGroupIds returns an empty array and the
     * ungrouped entry starts selected.
     */
    public static void open(Activity context, String groupName, String groupId, List<Card> cards) {
        Intent intent = new Intent(context, SelectGroupActivity.class);
        if (!"0".equals(groupId)) {
            intent.putExtra("groupName", groupName);
            intent.putExtra("groupId", groupId);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("cards", (Serializable) cards);
        intent.putExtra("type", 1);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 22);
    }

    /**
     * Wraps a single card in a list for the list-based open.
     */
    public static void open(Activity context, String groupName, String groupId, Card card) {
        List<Card> cards = new ArrayList<>();
        cards.add(card);
        open(context, groupName, groupId, cards);
    }

    /**
     * The new group goes at index min(1, size), after the ungrouped entry, or at 0 when the list
     * is empty.
     */
    @Override
    public void onSuccess(Group group) {

        //将新建组插入在未分组之后
        groupList.add(Math.min(1, groupList.size()), group);
        //更新缓存数据库数据
        mGroups.changeGroup(groupList);
        //保存群组ID列表
        String ids = "";
        // Joins the non-empty group IDs with commas and trims the last comma. For example, IDs "1"
        // and "g7" give "1,g7", stored under "groupId" plus the user id.
        for (Group g : groupList) {
            if(!StringUtil.isEmpty(g.getGroupID()))
            ids = ids + g.getGroupID() + ",";
        }
        if(!StringUtil.isEmpty(ids))
        ids = ids.substring(0, ids.length() - 1);
        UserSharePreferences.set("groupId" + UserSharePreferences.getId(), ids);
        // mSelectNameMap stays null until doBackground has run. When it exists, the new group is
        // selected and the ungrouped entry is deselected.
        if (mSelectNameMap != null) {
            mSelectNameMap.put(group.getGroupID(), group.getGroupName());
            mSelectMap.put(group.getGroupID(),"1");
            mSelectMap.put("1","0");
        }

        mSelectGroup.put(group.getGroupID(),group);
        // Resetting the adapter shows the inserted group.
        groupListView.setAdapter(groupList);
    }

}
