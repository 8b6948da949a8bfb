/*
 * Shows the user's card groups in one of several modes chosen by the intent's "type" extra: 1 lets
 * the user tick several groups for one card and saves them through CardController, 2 picks a
 * single group and hands it back through the static SELECT_GROUP_ID and SELECT_GROUP_NAME before
 * finishing, and other values manage groups (view, rename, delete, create, and in -1 drag-sort).
 * GroupController loads the groups in doBackground, and its progress listener feeds progress(),
 * which either shows the list as-is or passes it to handlerMessage to insert a header row before
 * each run of one type. Click and long-press handlers set currentGroup, and the float menu, the
 * edit dialog and the delete thread all act on it afterwards. Group order is kept as comma-joined
 * ids in UserSharePreferences under "groupId" plus the user id.
 */
package com.pellezo.card.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.GroupDetailActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.newcard.GroupCardActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.GroupController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.controller.home.NewGroupAsyncTask;
import com.pellezo.card.controller.newcard.NewCardController;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.task.HttpTask;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.home.GroupManagerListView;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;
import com.yn.framework.view.AdapterProxy;
import com.yn.framework.view.YJNRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***功能：分组管理页面*/

public class GroupManageActivity extends BaseActivity implements YJNRecyclerView.OnItemClickListener, View.OnClickListener, YJNRecyclerView.OnItemLongClickListener,
        NewGroupAsyncTask.OnAddGroupListener, GroupEditDialog.OnEditGroupErrorListener {
    /**
     * Action of the broadcast sent after a successful rename; the four extras below carry the old
     * and new id and name.
     */
    public static final String BROADCAST_GROUP_CHNAGE = "BROADCAST_GROUP_CHNAGE";
    public static final String INTENT_KEY_GROUP_ID = "INTENT_KEY_GROUP_ID";
    public static final String INTENT_KEY_GROUP_NAME = "INTENT_KEY_GROUP_NAME";
    public static final String INTENT_KEY_NEW_GROUP_ID = "INTENT_KEY_NEW_GROUP_ID";
    public static final String INTENT_KEY_NEW_GROUP_NAME = "INTENT_KEY_NEW_GROUP_NAME";
    //------------dialog start------------
    // 编辑分组
    public static final int DIALOG_EDIT_GROUP = 2;
    /**
     * onCreateDialog builds a ProgressDialog with the "later" message for this id.
     */
    public static final int DIALOG_LOADING = 3;
    // 新建分组
    public static final int DIALOG_NEW_GROUP = 1;
    //------------dialog end------------
    private static final int DELETE_COMPLETE = 0;
    /**
     * Static so it outlives the activity: setGroupId and the type 2 not-grouped click write it
     * before finish, a rename remaps it, deleting the selected group clears it and initGroup
     * resets it. Picking "all cards" also stores an empty id.
     */
    public static String SELECT_GROUP_ID = "";
    public static String SELECT_GROUP_NAME = "";
    private Context context = this;
    private GroupManagerListView groupListView; //ListView
    private AdapterProxy myAdapter;
    private View mHeaderView;
    private View mAddGroupLayout;
    private View mNewGroupLayout;
    private View mUnGroupLayout;
    private LinearLayout mNormalGroupLayout;
    private TextView mNewGroupText;
    private TextView mUnGroupText;
    private ProgressDialog mDialog;
    /**
     * Backing list of the adapter; progress and handlerMessage replace it with a new list, so each
     * reload calls setAdapter again. It can hold header Groups whose id is empty.
     */
    private List<Group> groupList;
    private GroupController mGroupController;
    /**
     * Passed to GroupEditDialog in onPrepareDialog, so it must be set before showDialog; "mode" 1
     * opens the dialog for a new group and 2 for a rename.
     */
    private Bundle mDialogParam;
    /**
     * Last group clicked or long-pressed; menu actions, rename and delete all read it.
     */
    private Group currentGroup;
    private String mUserID;
    private ListMenuFloatWindow mListMenuFloatWindow;
    /**
     * Group opened through the view action; a result code of 24 in onActivityResult updates its
     * counts.
     */
    private Group mGroup;
    private View mNotGroupView, mNewCardView;
    private Groups mGroups;
    private boolean mFirst = true;
    private TextView mNotGroupTextView;
    /**
     * Type 1 only: group id mapped to "1" when ticked and "0" when not; the list view receives it
     * through setMap to draw the ticks.
     */
    private Map<String, String> mSelectMap;
    /**
     * Handed to getGroups in doBackground and read in onRightButtonClick to look up the name of
     * each ticked id.
     */
    private Map<String, String> mSelectNameMap;
    /**
     * Name kept from a duplicate-name error so the new-group dialog can reopen with it filled in.
     */
    private String mTempGroupName;
    /**
     * Written by dealOtherGroupNum's background step before its post step shows them.
     */
    private int newGroupCount = -10;
    private int allGroupCount = -10;
    private int allNotGroupCount = -10;
    /**
     * Set by dealNotGroupAndNewGroup; used for the header texts and passed as the count to
     * GroupCardActivity.open. mNotGroupCount is written on a worker thread.
     */
    private int mNewCount = 0;
    private int mNotGroupCount = 0;
    /**
     * Created without a Looper, so it is bound to the thread that builds the activity; the delete
     * thread sends DELETE_COMPLETE here so the list changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes the deleted group (found through currentGroup) from the list, refreshes,
                // syncs the delete by the "_id" the thread put in the message, then reloads and
                // recounts.
                case DELETE_COMPLETE:
                    // 界面刷新，提交Post
                    EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                    groupList.remove(currentGroup);
                    // When only header rows with empty ids remain, the footer is removed as well.
                    if (!hasRealGroup()) {
                        groupListView.removeFooterView();
                    }
                    myAdapter.notifyDataSetChanged();
                    Tool.dismissDialog(GroupManageActivity.this, mDialog);
                    Bundle bundle = msg.getData();
                    MessageService.syncDeleteGroup(context, mUserID, bundle.getString("_id"));
                    startThreadRun();
                    dealNotGroupAndNewGroup();//刷新未分组的名片数量
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The type picks the title and right button: type 1 gets an ok button, type 2 none, and
        // every other type a sort button.
        if (getType() == 1) {
            super.onCreate(savedInstanceState, R.layout.group, R.string.group_manager, R.string.ok);
        } else if (getType() == 2) {
            super.onCreate(savedInstanceState, R.layout.group, R.string.group);
        } else {
            super.onCreate(savedInstanceState, R.layout.group, R.string.group_manager, R.string.jw_sort);
        }
        // Must run before setMap below so the list gets the preselected ids.
        initMap();
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        mUserID = PreferenceWrapper.get("userID", "0");
        mNormalGroupLayout = (LinearLayout) findViewById(R.id.normal_group);

        // An empty list is set first so the adapter proxy exists before the header is added and
        // before any data arrives.
        groupList = new ArrayList<Group>();
        groupListView = (GroupManagerListView) findViewById(R.id.group_LV);
        groupListView.setType(getType());
        groupListView.setMap(mSelectMap);
        groupListView.setAdapter(groupList);
        groupListView.setOnItemLongListener(this);
        // Only management types get the header, which is why click positions there are shifted by
        // one.
        addHeader();
        myAdapter = groupListView.getAdapterProxy();
        groupListView.setOnItemClickListener(this);
        // Actions are keyed by the label text, so each case must match a string passed to
        // mListMenuFloatWindow.show.
        mListMenuFloatWindow = new ListMenuFloatWindow(this, new ListMenuFloatWindow.OnItemListener() {
            @Override
            public void onItemClick(String s) {
                switch (s) {
                    case "查看分组":
                        mGroup = currentGroup;
                        handleCheckGroupAction(currentGroup.getGroupID(), currentGroup.getGroupName());
                        Behaviour.addAction("6002", GroupManageActivity.this);
                        break;
                    case "重命名":
                        mDialogParam = new Bundle();
                        mDialogParam.putInt("mode", 2);
                        mDialogParam.putString("groupName", currentGroup.getGroupName());
                        showDialog(DIALOG_EDIT_GROUP);
                        break;
                    case "删除":
                        // Deleting needs network; without it a toast is shown and neither
                        // selection nor list changes.
                        if (!SystemUtil.isNetworkAvailable()) {
                            Tool.dismissDialog(GroupManageActivity.this, mDialog);
                            ToastUtil.showNormalMessage(R.string.networkUnavailable);
                            return;
                        }
                        // Clears the static selection when it names the group being deleted.
                        if (SELECT_GROUP_ID != null && SELECT_GROUP_ID.equals(currentGroup.getGroupID())) {
                            SELECT_GROUP_ID = "";
                            SELECT_GROUP_NAME = "";
                        }
                        handleDeleteGroupAction(currentGroup.getGroupID(), currentGroup.getGroupName());
                        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_REFRESH_TOP_GROUP));
                        Behaviour.addAction("6003", GroupManageActivity.this);
                        break;
                }
            }
        });

        findViewById(R.id.newAdd).setOnClickListener(this);
        findViewById(R.id.addGroup).setOnClickListener(this);
        // Drag sorting exists only in type -1.
        if (getType() == -1) {
            groupListView.setDrag(new YJNRecyclerView.OnDragListener() {
                @Override
                public boolean isDrag(int fromPosition, int toPosition) {
                    // A move is allowed only when the target is within the list and both rows are
                    // real groups (non-empty id) of the same type, so header rows stay fixed and
                    // groups cannot cross sections.
                    return toPosition <= groupListView.getSize()
                            && !StringUtil.isEmpty(groupListView.getItem(fromPosition).getGroupID())
                            && !StringUtil.isEmpty(groupListView.getItem(toPosition).getGroupID())
                            && TextUtils.equals(groupListView.getItem(fromPosition).getType(), groupListView.getItem(toPosition).getType());
                }

                @Override
                public void startDrag() {

                }

                @Override
                public void endDrag() {

                }
            });
        }
        // mNotGroupView is assigned in initView and must be set by this point.
        mNotGroupView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Created here because doBackground and setViewData both use it.
        mGroupController = new GroupController(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mGroups = new Groups();
        mNotGroupView = findViewById(R.id.notGroup);
        mNotGroupTextView = (TextView) findViewById(R.id.notGroupTextView);
        // Type 2 only picks a group, so the add button is hidden.
        if (getType() == 2) {
            findViewById(R.id.addGroup).setVisibility(View.GONE);
        }

        // Types other than 1 and 2 show the not-grouped and new-card rows of the layout.
        if (getType() != 1 && getType() != 2) {
            mNotGroupView.setVisibility(View.VISIBLE);
            findViewById(R.id.newAdd).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Lists pushed by the controller take the same path as a finished load.
        mGroupController.setOnGroupProgressListener(new GroupController.OnGroupProgressListener() {
            @Override
            public void onGroup(List<Group> groups) {
                progress(groups);
            }
        });
    }

    @Override
    protected boolean isFinishActivityStopRun() {
        return true;
    }

    @Override
    protected boolean isDoBackgroundRun() {
        return true;
    }

    // 后台执行，返回分组列表
    @Override
    protected Object doBackground(Object... objects) {
        // Type 1 gets a fresh name map on every load.
        if (getType() == 1) {
            mSelectNameMap = new HashMap<String, String>();
        }
        return mGroupController.getGroups(mSelectNameMap, getType());
    }

    // 接收分组列表,进行排序，显示
    @Override
    protected void progress(Object... values) {
        super.progress(values);
        // When the controller says card numbers are shown, the list is used as given, with no type
        // headers; otherwise handlerMessage builds the sections.
        if (mGroupController.getIsShowCardNum()) {
            groupList = ((List<Group>) values[0]);
            groupListView.setIsShowCardNum(mGroupController.getIsShowCardNum());
            groupListView.setAdapter(groupList);
        } else {
            handlerMessage(values[0]);
        }
        closeProgressDialog();
    }

    @Override
    protected void handlerMessage(Object t) {
        super.handlerMessage(t);
        // Inserts a header Group, with only its type set, before each run of equal types. Example:
        // types [A, A, B] become [header A, g1, g2, header B, g3]; [A, B, A] gets three headers,
        // as only adjacent runs are merged.
        List<Group> list = (List<Group>) t;
        String type = "";
        groupList = new ArrayList<Group>();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.equals(type, list.get(i).getType())) {
                Group group = new Group();
                group.setType(list.get(i).getType());
                groupList.add(group);
                type = list.get(i).getType();
            }
            groupList.add(list.get(i));
        }
        // Adds a footer in management types when the list is not empty.
        addFooter();
        if (getType() == 2) {
            //更新新增名片和未分组名片数量
            dealOtherGroupNum();
        }
        // In type -1 an empty list hides the sort button, since there is nothing to order.
        if (getType() == -1 && groupList.size() == 0) {
            mBarView.getRightView().setVisibility(View.INVISIBLE);
        } else {
            mBarView.getRightView().setVisibility(View.VISIBLE);
        }
        groupListView.setAdapter(groupList);
        groupListView.setIsShowCardNum(true);
    }

    /**
     * Only types other than 1 and 2 get the header. Its rows share ids with the layout's rows, so
     * onClick serves both. Texts start from the last counts, which are 0 until
     * dealNotGroupAndNewGroup reports, and the layout's own group row is hidden.
     */
    private void addHeader() {
        if (!(getType() == 1 || getType() == 2)) {
            mHeaderView = getLayoutInflater().inflate(R.layout.header_groupmanage, null);
            mAddGroupLayout = mHeaderView.findViewById(R.id.addGroup);
            mNewGroupLayout = mHeaderView.findViewById(R.id.newAdd);
            mUnGroupLayout = mHeaderView.findViewById(R.id.notGroup);
            mNewGroupText = (TextView) mHeaderView.findViewById(R.id.newCardText);
            mUnGroupText = (TextView) mHeaderView.findViewById(R.id.notGroupTextView);
            mAddGroupLayout.setOnClickListener(this);
            mUnGroupLayout.setOnClickListener(this);
            mNewGroupLayout.setOnClickListener(this);
            if (mNewCount >= 0) {
                mNewGroupText.setText(getString(R.string.jw_new_add_card, mNewCount));
            }
            if (mNotGroupCount >= 0) {
                mUnGroupText.setText(getString(R.string.jw_not_group_card, mNotGroupCount));
            }
            groupListView.addHeaderView(mHeaderView);
            mNormalGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Header rows have an empty id, so this is true only when at least one real group remains.
     */
    private boolean hasRealGroup() {
        for (Group g : groupList) {
            if (!StringUtil.isEmpty(g.getGroupID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same type rule as addHeader, and only when the list has rows.
     */
    private void addFooter() {
        if (!(getType() == 1 || getType() == 2) && groupList.size() != 0) {
            groupListView.addFooterView(getLayoutInflater().inflate(R.layout.footer_groupmanage, null));
        }
    }

    /**
     * Counts new and not-grouped cards in the background and writes them into the header texts;
     * the null check covers types where addHeader inflated no header.
     */
    private void dealOtherGroupNum() {
        new YNAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                newGroupCount = NewCardController.getNewCardNum();
                allGroupCount = new Cards().getAllCardSize();
                allNotGroupCount = mGroups.getAllNotGroup();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mNewGroupText != null && mUnGroupText != null) {
                    mNewGroupText.setText(getString(R.string.jw_new_add_card, newGroupCount + ""));
                    mUnGroupText.setText(getString(R.string.jw_not_group_card, allNotGroupCount + ""));
                }
            }
        }.executeOnExecutor();
    }


    /**
     * Reloads the groups when the base class takes this path instead of its usual resume run.
     */
    protected void notRunStartResume() {
        super.notRunStartResume();
        startThreadRun();
    }

    /**
     * Type 1 ticks the groups the card already has. Example: groupId "a,b" with groupName "x,y"
     * gives {a:1, b:1}. getGroupIds drops empty entries and getGroupName does not, so "a,,b" with
     * "x,,y" gives 2 ids against 3 names and nothing is ticked.
     */
    private void initMap() {
        if (getType() == 1) {
            mSelectMap = new HashMap<String, String>();
            String[] ids = getGroupIds();
            String[] names = getGroupName();
            if (ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    mSelectMap.put(ids[i], "1");
                }
            }
        }
    }

    /**
     * While sorting, the left button leaves sort mode without saving: the header and footer come
     * back and the groups are reloaded, while the right button would have saved the order.
     */
    @Override
    public void onLeftButtonClick(View v) {
        if (groupListView.getIsDrag()) {
            groupListView.setIsDrag(false);
            mBarView.setRightTextView(getString(R.string.jw_sort));
            mHeaderView.setVisibility(View.VISIBLE);
            addHeader();
            addFooter();
            startThreadRun();
        } else {
            super.onLeftButtonClick(v);
        }
    }

    /**
     * Three cases: type -1 not sorting enters sort mode and removes the header and footer, which
     * isDrag relies on; type -1 sorting saves the order; any other type confirms the ticks, using
     * mSelectMap, which only initMap creates for type 1.
     */
    public void onRightButtonClick(View v) {
        super.onRightButtonClick(v);
        if (getType() == -1 && !groupListView.getIsDrag()) {
            groupListView.setIsDrag(true);
            mBarView.setRightTextView(getString(R.string.sure));
            groupListView.removeHeaderView();
            groupListView.removeFooterView();
            mHeaderView.setVisibility(View.GONE);
        } else if (getType() == -1 && groupListView.getIsDrag()) {
            groupListView.setIsDrag(false);
            mBarView.setRightTextView(getString(R.string.jw_sort));
            mHeaderView.setVisibility(View.VISIBLE);
            // Stores the new order, then keeps it as joined ids. Example: [header, "7", "9"]
            // builds "7,9," and the trailing comma is cut to give "7,9".
            mGroups.changeGroup(groupList);
            String ids = "";
            for (Group group : groupList) {
                if (!StringUtil.isEmpty(group.getGroupID())) {
                    ids += group.getGroupID() + ",";
                }
            }
            if (!StringUtil.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
            UserSharePreferences.set("groupId" + UserSharePreferences.getId(), ids);
            addHeader();
            addFooter();
        } else {
            //获取选中的groupid和groupname
            List<String> groupId = new ArrayList<String>();
            List<String> groupName = new ArrayList<String>();
            for (Map.Entry<String, String> entry : mSelectMap.entrySet()) {
                if ("1".equals(entry.getValue())) {
                    String key = entry.getKey();
                    if (!StringUtil.isEmpty(key)) {
                        groupId.add(key);
                        groupName.add(mSelectNameMap.get(key));
                    }
                }
            }
            // The id and name lists are parallel, built in one pass. Result 22 matches the request
            // code used by both open methods.
            new CardController(this).addGroup(groupId, groupName, getCardId());
            ToastUtil.showNormalMessage("添加成功");
            setResult(22);
            finish();
        }
    }

    /**
     * Counts and groups are refreshed on each resume, so changes made in screens opened from here
     * show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        dealNotGroupAndNewGroup();
        startThreadRun();
    }

    /***功能：处理新增名片和未分组*/
    private void dealNotGroupAndNewGroup() {
        if (getType() == -1) {
            mNotGroupTextView.setText(getString(R.string.jw_not_group_card, 0));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String notGroupText = getString(R.string.jw_not_group_card, mGroups.getAllNotGroup());
                    mNotGroupCount = mGroups.getAllNotGroup();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mUnGroupText != null) {
                                mUnGroupText.setText(notGroupText);
                            }
                        }
                    });
                }
            }).start();
            // The new-card count comes back through a callback and updates both the layout text
            // and the header text.
            NewCardController controller = new NewCardController(this);
            controller.getNewCount(new NewCardController.OnNewCardListener() {
                @Override
                public void onNew(int num) {
                    mNewCount = num;
                    ((TextView) findViewById(R.id.newCardText)).setText(getString(R.string.jw_new_add_card, num));
                    if (mNewGroupText != null) {
                        mNewGroupText.setText(getString(R.string.jw_new_add_card, num));
                    }
                }
            });
        }
    }

    //辨别dialog id
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both group dialogs share one GroupEditDialog class; since Android calls onCreateDialog
        // once per id and onPrepareDialog on every show, per-use settings go in onPrepareDialog.
        Dialog dlg = null;

        switch (id) {
            case DIALOG_NEW_GROUP:
            case DIALOG_EDIT_GROUP:
                dlg = new GroupEditDialog(this);
                break;
            case DIALOG_LOADING:
                dlg = new ProgressDialog(this);
                ((ProgressDialog) dlg).setMessage(getString(R.string.later));
                break;
            default:
                dlg = null;
                break;
        }

        return dlg;
    }

    /**
     * Outside sort mode the header shifts positions by one; in sort mode it was removed. Only real
     * groups whose type is not "1" qualify, though in sort mode any real group does: outside sort
     * mode they get the rename/delete menu, and in sort mode the long press turns dragging on; any
     * other row turns it off.
     */
    @Override
    public void onItemLongClick(int position) {
        if (!groupListView.getIsDrag())
            position = position - 1;
        if (!StringUtil.isEmpty(groupListView.getItem(position).getGroupID()) && (!TextUtils.equals("1", groupListView.getItem(position).getType()) || groupListView.getIsDrag())) {
            currentGroup = groupListView.getItem(position);
            if (getType() == -1 && !groupListView.getIsDrag()) {
                groupListView.setEnableDrag(false);
                mListMenuFloatWindow.show("重命名", "删除");
            } else if (getType() == -1 && groupListView.getIsDrag()) {
                groupListView.setEnableDrag(true);
            }
        } else {
            groupListView.setEnableDrag(false);
        }
    }

    @Override
    public void onItemClick(int index) {
        // Drag mode is detected from the right button's label ("sure"), so clicks are ignored
        // while sorting. In management modes index minus one skips the header view.
        if (!getString(R.string.sure).equals(mBarView.getRightTextView().getText().toString())) {
            // Types 1 and 2 have no header, so their index is used as is.
            int position = (getType() == 1 || getType() == 2) ? index : index - 1;
            if (!StringUtil.isEmpty(groupListView.getItem(position).getGroupID())) {
                currentGroup = groupListView.getItem(position);
                // Toggles the tick: a missing or "0" value becomes "1", and "1" becomes "0".
                if (getType() == 1) {
                    String key = currentGroup.getGroupID();
                    String id = mSelectMap.get(key);
                    if (!StringUtil.isEmpty(id) && "1".equals(id)) {
                        mSelectMap.put(key, "0");
                    } else {
                        mSelectMap.put(key, "1");
                    }
                    myAdapter.notifyDataSetChanged();
                } else if (getType() == 2) {
                    // Ids are matched as strings: "-100" opens this activity again without a type
                    // extra, "-101" opens the new-card list unless its count is 0, "-102" selects
                    // all cards with an empty id, "-103" selects not-grouped with id "1", and any
                    // other id selects that group.
                    switch (currentGroup.getGroupID()) {
                        case "-100":
                            Intent intent = new Intent(this, GroupManageActivity.class);
                            startActivity(intent);
                            break;
                        case "-101":
                            if (currentGroup.getCount() == 0) {
                                ToastUtil.showNormalMessage("暂无新增名片");
                            } else {
                                GroupCardActivity.open(this, "-101", "新增名片", currentGroup.getCount() + "");
                            }
                            break;
                        case "-102":
                            setGroupId("", "全部名片", currentGroup.getCount());
                            break;
                        case "-103":
                            setGroupId("1", "未分组", currentGroup.getCount());
                            break;
                        default:
                            setGroupId(currentGroup.getGroupID(), currentGroup.getGroupName(), currentGroup.getCount());
                            break;
                    }
                } else {
                    // Management types open the card list of the tapped group.
                    GroupCardActivity.open(this, currentGroup.getGroupID(), currentGroup.getGroupName(), currentGroup.getCount() + "");
                }
            }
        }
    }

    /**
     * An empty group shows a toast and keeps the screen open; otherwise the choice is stored
     * statically and the activity finishes.
     */
    private void setGroupId(String groupId, String gropuName, int count) {
        if (count == 0) {
            ToastUtil.showNormalMessage("当前分组没有名片");
        } else {
            SELECT_GROUP_ID = groupId;
            SELECT_GROUP_NAME = gropuName;
            finish();
        }
    }

    /**
     * The new-group dialog reports through listener fields; the rename dialog gets a click
     * listener whose return value tells whether a rename request was sent.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_NEW_GROUP:
                GroupEditDialog dlg = (GroupEditDialog) dialog;
                dlg.setParams(mDialogParam);
                dlg.mOnAddGroupListener = this;
                dlg.mOnEditGroupErrorListener = this;
                break;
            case DIALOG_EDIT_GROUP:
                GroupEditDialog dlg1 = (GroupEditDialog) dialog;
                dlg1.setParams(mDialogParam);

                dlg1.setClickActionListener(new GroupEditDialog.DialogClickListener() {
                    @Override
                    public boolean onConfirmClickListener(GroupEditDialog dlg, String groupname) {
                        boolean successed = false;

                        // Checks in order: empty name, a name that does not fully match
                        // Tool.ILLEGAL_INPUT_PATTER (only this case resets the dialog), a name
                        // already stored for this user, no network, and only then the request.
                        if (groupname == null || groupname.length() == 0) {
                            com.pellezo.card.tool.ToastUtil.showMessage(GroupManageActivity.this, getString(R.string.groupisnull));
                        } else if (!groupname.matches(Tool.ILLEGAL_INPUT_PATTER)) {
                            com.pellezo.card.tool.ToastUtil.showMessage(GroupManageActivity.this, getString(R.string.str_group_name_illegal));//分组名包含非法字符串
                            dlg.reset();
                        } else if (Groups.returnGroupCountByName(GroupManageActivity.this, mUserID, groupname) != 0) {
                            com.pellezo.card.tool.ToastUtil.showMessage(GroupManageActivity.this, getString(R.string.groupexisted));
                        } else {
                            if (!Tool.hasInternet(GroupManageActivity.this)) {
                                com.pellezo.card.tool.ToastUtil.showImageToast(getApplicationContext(), getString(R.string.near_slow_network), R.drawable.toast_fail, 0);
                            } else {
                                handleEditGroupAction(groupname);
                                successed = true;
                            }
                        }

                        return successed;
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * Opens GroupDetailActivity with the id and name under "groupId" and "groupName".
     */
    private void handleCheckGroupAction(String param_group_id, String group_name) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", param_group_id);
        bundle.putString("groupName", group_name);
        GroupDetailActivity.start(this, bundle);
    }

    private void handleEditGroupAction(final String newName) {
        // The group, its old id and name are captured before the request because currentGroup may
        // be overwritten before the response arrives.
        final Group group = currentGroup;
        final String oldGroupId = currentGroup.getGroupID();
        final String oldName = currentGroup.getGroupName();
        // The server is sent the old id and both names.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", mUserID);
        params.put("groupId", oldGroupId);
        params.put("oldName", oldName);
        params.put("newName", newName);
        HttpTask editTask = new HttpTask(this, true) {
            @Override
            public void handleOkStatusResult(CardService serService) {
                // A rename gives the group a new id, so every place that holds the old id is
                // updated from here.
                final String newGroupId = serService.getNewGroupId();
                String ids = UserSharePreferences.get("groupId" + UserSharePreferences.getId());
                // The stored order string is patched by replacing the entry equal to the old id
                // with the new one.
                String[] parts = ids.split(",", -1);
                // Example: "3,7,9" renaming 7 to 12 becomes "3,12,9"; the -1 limit keeps empty
                // entries so the joined string keeps its shape.
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].equals(oldGroupId)) {
                        parts[i] = newGroupId;
                    }
                }
                UserSharePreferences.set("groupId" + UserSharePreferences.getId(), TextUtils.join(",", parts));
                // The object changed here is the one in groupList, so notifying the adapter
                // redraws the row.
                group.setGroupID(newGroupId);
                group.setGroupName(newName);
                addFooter();
                myAdapter.notifyDataSetChanged();
                // The database update runs in the background; the broadcast and the static
                // selection remap wait until it has finished.
                new YNAsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        Groups.updateGroupIdAndName(context, mUserID, oldGroupId, oldName, newGroupId, newName, System.currentTimeMillis());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        MessageService.open(GroupManageActivity.this);
                        // 发送广播,通知组id修改了

                        Intent intent = new Intent(BROADCAST_GROUP_CHNAGE);
                        intent.putExtra(INTENT_KEY_GROUP_ID, oldGroupId);
                        intent.putExtra(INTENT_KEY_GROUP_NAME, oldName);
                        intent.putExtra(INTENT_KEY_NEW_GROUP_ID, newGroupId);
                        intent.putExtra(INTENT_KEY_NEW_GROUP_NAME, newName);
                        sendBroadcast(intent);
                        if (SELECT_GROUP_ID.equals(oldGroupId)) {
                            SELECT_GROUP_ID = newGroupId;
                            SELECT_GROUP_NAME = newName;
                        }
                    }
                }.executeOnExecutor();
            }

            @Override
            public void handleBadStatusResult(CardService baseResult) {
                com.pellezo.card.tool.ToastUtil.showMessage(GroupManageActivity.this, getString(R.string.addgroupfail));
            }
        };
        // Posts the params as JSON to the modify-group endpoint; the result lands in one of the
        // two handlers above.
        editTask.customExecute(SysConstants.REQUEST_MODIFY_GROUP, "POST", params, "JSON");
    }

    /**
     * Shows a cancelable progress dialog, deletes the group and updates its cards on a plain
     * thread, then hands the id to mHandler under "_id" so the list changes run back on the main
     * thread.
     */
    private void handleDeleteGroupAction(final String id, final String name) {
        mDialog = ProgressDialog.show(context, "", getString(R.string.rev_handle), true, true);

        new Thread() {
            public void run() {
                Groups.deleteGroupAndUpdateCards(context, mUserID, id, name);

                Message msg = mHandler.obtainMessage();
                msg.what = DELETE_COMPLETE;
                Bundle b = new Bundle();
                b.putString("_id", id);
                msg.setData(b);

                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void handleSaveBulkGroupAction() {

    }

    /**
     * A newly created group goes first, the order is stored in the same comma format as sorting
     * uses, and the reload rebuilds the sections.
     */
    @Override
    public void onSuccess(Group group) {
        groupList.add(0, group);
        mGroups.changeGroup(groupList);
        String ids = "";
        for (Group g : groupList) {
            if (!StringUtil.isEmpty(g.getGroupID())) {
                ids += g.getGroupID() + ",";
            }
        }
        if (!StringUtil.isEmpty(ids))
            ids = ids.substring(0, ids.length() - 1);
        UserSharePreferences.set("groupId" + UserSharePreferences.getId(), ids);
        startThreadRun();
    }

    /**
     * Back finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    /**
     * Serves both the header's rows and the layout's rows, as they share view ids.
     */
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnConfirm: // 多选分组
                handleSaveBulkGroupAction();
                break;
            case R.id.addGroup:// 新建分组:
                // A new group is allowed while the stored count is at most 200; at 200 the dialog
                // still opens.
                if (Groups.returnGroupCount(context, mUserID) <= 200) {
                    mDialogParam = new Bundle();
                    mDialogParam.putInt("mode", 1);
                    showDialog(DIALOG_NEW_GROUP);
                } else {
                    com.pellezo.card.tool.ToastUtil.showMessage(this, getString(R.string.maxgroup));
                }
                Behaviour.addAction("6004", this);
                break;
            case R.id.notGroup:
                // Type 2 selects not-grouped directly with id "1", without the empty-count check
                // used by setGroupId.
                if (getType() == 2) {
                    SELECT_GROUP_NAME = "未分组";
                    SELECT_GROUP_ID = "1";
                    finish();
                } else {
                    GroupCardActivity.open(this, "1", "未分组", mNotGroupCount + "");
                    Behaviour.addAction("6002", this);
                }
                break;
            case R.id.newAdd:
                GroupCardActivity.open(this, "-101", "新增名片", mNewCount + "");
                break;
        }
    }

    /**
     * Request 1 reloads the groups with a progress dialog; result 24 copies "new_add_num" (0 when
     * missing) into the viewed group's counts and resets the adapter.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                showProgressDialog();
                startThreadRun();
                break;
            default:

                break;
        }

        switch (resultCode) {
            case 24:
                if (mGroup != null) {
                    if (data != null) {
                        mGroup.setCount(data.getIntExtra("new_add_num", 0));
                        mGroup.setGroupNum(data.getIntExtra("new_add_num", 0));
                    }
                    groupListView.setAdapter(groupList);
                }
                break;
        }


    }

    /***功能：获取名片选择的分组名*/
    public String[] getGroupName() {
        // Empty entries are kept, unlike getGroupIds, so the two arrays can differ in length.
        return StringUtil.getStrings(getIntentString("groupName")).split(",");
    }

    /***功能：获取名片选择的分组id*/
    public String[] getGroupIds() {
        // Drops empty entries; ",a,,b" gives [a, b].
        String[] gpIds = StringUtil.getStrings(getIntentString("groupId")).split(",");
        List<String> ids = new ArrayList<String>();

        for (String gp_id : gpIds)
            if (!StringUtil.isEmpty(gp_id))
                ids.add(gp_id);

        gpIds = new String[ids.size()];
        ids.toArray(gpIds);
        return gpIds;
    }

    /**
     * Clears the static selection that type 2 leaves behind.
     */
    public static void initGroup() {
        SELECT_GROUP_ID = "";
        SELECT_GROUP_NAME = "";
    }

    @Override
    public void onEditGroupError(int type, String groupName) {
        // Only error type 1002 is handled: the name is kept and a one-button remind box is shown.
        if (type == 1002) {
            mTempGroupName = groupName;
            showRemindBox(new String[]{"确定"}, "分组已存在", "");
        }
    }

    @Override
    public void onRemindItemClick(int index, int from) {
        // Any button of the remind box reopens the new-group dialog filled with the kept name.
        mDialogParam = new Bundle();
        mDialogParam.putInt("mode", 1);
        mDialogParam.putString("groupName", mTempGroupName);
        showDialog(DIALOG_NEW_GROUP);
    }

    public int getType() {
        // Every mode switch in this class reads this extra on each call.
        return getIntentInt("type");
    }

    /***功能：获取名片的id*/
    public String getCardId() {
        return getIntentString("cardId");
    }

    /**
     * Opens type 1 for one card; group id "1" or "0" passes no group, so initMap ticks nothing.
     * Request code 22 matches setResult(22).
     */
    public static void open(Activity context, String name, String groupId, String cardId) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        // “未分组”时不传组名称和组Id
        if (!"1".equals(groupId) && !"0".equals(groupId)) {
            intent.putExtra("groupName", name);// 组名称
            intent.putExtra("groupId", groupId);// 组Id
        }
        //传的是名片id
        intent.putExtra("cardId", cardId);// cardId
        intent.putExtra("type", 1);
        context.startActivityForResult(intent, 22);
    }

    public static void open(Activity activity, int type) {
        // Opens the screen in any type; the caller picks the mode.
        Intent intent = new Intent(activity, GroupManageActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 22);
    }
}
