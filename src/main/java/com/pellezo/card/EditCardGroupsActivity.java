/*
 * Lets the user pick which groups one card belongs to, and create new groups on the server from
 * the same screen. The card is loaded by the "cardID" extra. Two GroupActionProxy objects are
 * built from the "groupID" extra: a snapshot that never changes and a working copy that row clicks
 * edit. The list adapter compares the two to set each row's checkbox and adjusted count. Creating
 * a group runs NewGroupAsyncTask, then reloads the list. Confirm writes the working copy's ids and
 * names into the card and stores it, posts a GUI update event, starts MessageService and, when
 * asked for a result, hands back the new group id and name string.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.GroupEditDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.GroupActionProxy;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Lets the user choose the groups a card belongs to and create new groups.
 */
public class EditCardGroupsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GroupEditDialog.DialogClickListener {

    /**
     * Id used with showDialog and matched in onCreateDialog and onPrepareDialog; onActivityResult
     * also compares requestCode against it.
     */
    public static final int DIALOG_NEW_GROUP = 1;

    private List<Group> groupList;
    private GroupsAdapter groupAdapter;
    /**
     * Snapshot of the card's groups when the screen opened; only read afterwards, by getView, to
     * work out how counts change.
     */
    private GroupActionProxy mOriginalGroupProxy;
    /**
     * Working selection toggled by onItemClick; its toString() becomes the card's group id string
     * on confirm.
     */
    private GroupActionProxy currentGroupProxy;
    private String userID;
    private String cardID;
    private Card card;
    /**
     * Read from the "requestForResult" extra; when true, addToGroup sets result code 1001 with the
     * chosen groups.
     */
    private Boolean mbRequestForResult = false;
    /**
     * Shown while NewGroupAsyncTask runs and dismissed at the end of its onPostExecute.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_group);
        userID = PreferenceWrapper.get("userID", "0");

        // The launching intent must carry extras with "cardID" and "groupID"; "requestForResult"
        // is optional and defaults to false.
        Bundle bundle = getIntent().getExtras();
        cardID = bundle.getString("cardID");
        card = Cards.queryCardByCardid(this, userID, cardID);

        // Both proxies start from the same groupID extra, so they are equal until a row is toggled
        // and no count is adjusted before that.
        mOriginalGroupProxy = new GroupActionProxy(bundle.getString("groupID"),
                1);
        currentGroupProxy = new GroupActionProxy(
                bundle.getString("groupID"), 1);

        mbRequestForResult = bundle.getBoolean("requestForResult", false);
        groupList = Groups.returnAllGroupsWithCountExceptUnGroup(this, userID);
        groupAdapter = new GroupsAdapter(this);

        findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.addtogroup);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        ListView groupListView = (ListView) findViewById(R.id.group_LV);
        groupListView.setOnItemClickListener(this);
        groupListView.setAdapter(groupAdapter);
        // Works together with getView making each row checkbox non-focusable, so taps on a row
        // reach onItemClick instead of being taken by the checkbox.
        groupListView.setItemsCanFocus(true);
        groupListView.setClickable(true);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    /**
     * Handed to GroupEditDialog.setParams in onPrepareDialog; onClick creates a new empty Bundle
     * before each showDialog.
     */
    private Bundle mDialogParam;

    @Override
    public Dialog onCreateDialog(int id) {
        // Unknown ids return null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_NEW_GROUP:
                dialog = new GroupEditDialog(this);
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {
            case DIALOG_NEW_GROUP:
                final GroupEditDialog dlg = (GroupEditDialog) dialog;
                dlg.setParams(mDialogParam);
                dlg.setClickActionListener(this);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onConfirmClickListener(GroupEditDialog dlg, String groupname) {
        boolean result = false;

        if (null == groupname || groupname.length() == 0) {
            ToastUtil.showMessage(this, getString(R.string.groupisnull));
        } else {

            // String.matches needs the whole name to match the pattern; on a mismatch the dialog
            // is also reset.
            if (false == groupname.matches(Tool.ILLEGAL_INPUT_PATTER)) {
                ToastUtil.showMessage(EditCardGroupsActivity.this,
                        getString(R.string.str_group_name_illegal));
                dlg.reset();
            } else {
                // Any nonzero count for this name in the local store means the group exists, so no
                // request is sent.
                if (0 != Groups.returnGroupCountByName(this, userID, groupname)) {
                    ToastUtil.showMessage(this, getString(R.string.groupexisted));
                } else {
                    // Kept in a field because onPostExecute reads it to name the group it inserts
                    // locally.
                    newGroupName = groupname;
                    NewGroupAsyncTask newGroupTask = new NewGroupAsyncTask();
                    newGroupTask.execute(userID, newGroupName);
                    // Indeterminate and cancelable, so the user can close it while the request is
                    // still running.
                    progressDialog = ProgressDialog
                            .show(EditCardGroupsActivity.this, "",
                                    getString(R.string.adding), true, true);
                    result = true;
                }
            }
        }

        return result;
    }

    private void addToGroup(String groupID, String cardID) {

        String groupsName;
        groupsName = currentGroupProxy.getNamesByIds(groupList);
        // A literal "null" from getNamesByIds is replaced with the localized default group name.
        if ("null".equals(groupsName)) {
            groupsName = getString(R.string.groupname1);
        }
        String groupsId = currentGroupProxy.toString();

        card.setGroupID(groupsId);
        card.setGroupName(groupsName);

        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));

        Cards.updateCardByCardID(this, card);
        DebugLog.logd("GroupTest", "group sync: local relatedMG finished!");
        // Started after the card has been written by Cards.updateCardByCardID.
        startService(new Intent(this, MessageService.class));
        if (mbRequestForResult) {
            Intent intent = new Intent();
            intent.setClass(this, EditDetailActivity.class);
            intent.putExtra("groupName", groupsName);
            intent.putExtra("groupID", groupsId);
            // Only sets the result; the caller finishes the activity right after, and the caller
            // reads the "groupName" and "groupID" extras.
            setResult(1001, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads with Groups.returnGroupsWithCount, not the loader used in onCreate and
        // onPostExecute.
        switch (requestCode) {
            case DIALOG_NEW_GROUP:
                groupList = Groups.returnGroupsWithCount(this, userID);
                groupAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                // The dialog opens while the stored group count is at most 200, e.g. 200 groups
                // still allows it and 201 shows the maxgroup toast.
                if (Groups.returnGroupCount(this, userID) <= 200) {
                    mDialogParam = new Bundle();
                    this.showDialog(DIALOG_NEW_GROUP);
                } else {
                    ToastUtil.showMessage(this, getString(R.string.maxgroup));
                }
                break;
            case R.id.btnConfirm:
                // The result has to be set before finish(), so addToGroup runs first.
                addToGroup(currentGroupProxy.toString(), cardID);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ViewHolder holder;
        // Relies on getView having stored a ViewHolder as every row's tag.
        holder = (ViewHolder) view.getTag();
        Group group = (Group) parent.getAdapter().getItem(position);
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(false);
            currentGroupProxy.removeGroup(group.getGroupID());
        } else {
            holder.checkBox.setChecked(true);
            currentGroupProxy.addGroup(group.getGroupID());
        }
        groupAdapter.notifyDataSetChanged();
    }

    private Button btnConfirm;
    private String newGroupName;

    /**
     * Row views cached in the row's tag, so recycled rows and onItemClick reach them without
     * findViewById.
     */
    static class ViewHolder {
        public TextView groupName;
        public TextView groupCount;
        public CheckBox checkBox;
        public ImageView actionjia;
        public View dividerBottom;
        public View dividerTop;
    }

    /**
     * Reads the activity's groupList field directly, so the list is refreshed by replacing
     * groupList and calling notifyDataSetChanged.
     */
    public class GroupsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GroupsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows are not identified by group id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int iCount;
            ViewHolder holder;
            Group group = groupList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.grouplistviewitem, null);
                holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                holder.groupCount = (TextView) convertView.findViewById(R.id.groupNumber);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setFocusable(false);
                holder.actionjia = (ImageView) convertView.findViewById(R.id.actionjia);
                // In this screen every row shows the checkbox and hides the actionjia image.
                holder.actionjia.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupName.setText(group.getGroupName());
            iCount = group.getCount();

            // Show the count as it will be once the current selection is saved
            if (mOriginalGroupProxy.contains(group.getGroupID())
                    && !currentGroupProxy.contains(group.getGroupID())) {
                // Group was in the original set and is now unchecked, so one is taken off, e.g. 5
                // shows 4; a stored 0 stays at 0.
                iCount = Math.max(0, group.getCount() - 1);
            } else if (!mOriginalGroupProxy.contains(group.getGroupID())
                    && currentGroupProxy.contains(group.getGroupID())) {
                // Group is newly checked, so one is added, e.g. 5 shows 6; a negative stored count
                // is first clamped to 0 and shows 1.
                iCount = Math.max(0, group.getCount()) + 1;
            }
            holder.groupCount.setText(String.format("(%d)", iCount));

            // Set on every bind from currentGroupProxy so a recycled row never keeps another
            // group's check state.
            holder.checkBox.setChecked(currentGroupProxy.contains(group.getGroupID()));

            return convertView;
        }
    }

    /**
     * doInBackground builds a CardService POST/JSON request for REQUEST_ADD_GROUP off the UI
     * thread; onPostExecute reads its status and group id on the UI thread.
     */
    public class NewGroupAsyncTask extends AsyncTask<String, Void, CardService> {
        @Override
        protected CardService doInBackground(String... args) {
            CardService cardServiceNetInterface;
            HashMap<String, String> params = new HashMap<String, String>();
            // Argument order matches the execute call: user id first, then group name.
            params.put("userId", args[0]);
            params.put("groupName", args[1]);
            cardServiceNetInterface = new CardService(SysConstants.REQUEST_ADD_GROUP, params,
                    "POST", "JSON");
            return cardServiceNetInterface;
        }

        @Override
        public void onPostExecute(CardService result) {
            Group newgroup;
            int statusCode = result.getStatusCode();
            // Success needs no error, HTTP 200, response status "0" and a non-empty group id; any
            // other case shows the add-failed toast.
            if (result.getError() == null && statusCode == 200
                    && "0".equals(result.getResponseStatus())) {
                String groupID = result.getGroupId();
                if (groupID != null && groupID.length() > 0) {
                    newgroup = new Group();
                    newgroup.setGroupName(newGroupName);
                    newgroup.setGroupID(groupID);
                    // The dateline is the current epoch time in milliseconds, stored as a decimal
                    // string.
                    newgroup.setDateline(System.currentTimeMillis() + "");
                    newgroup.setUserID(userID);
                    // The new group is not added to currentGroupProxy, so after the reload it
                    // appears unchecked.
                    Groups.insertGroup(EditCardGroupsActivity.this, newgroup, true);
                    groupList = Groups
                            .returnAllGroupsWithCountExceptUnGroup(EditCardGroupsActivity.this, userID);
                    groupAdapter.notifyDataSetChanged();
                    ToastUtil.showSucceeImageToast(EditCardGroupsActivity.this,
                            getString(R.string.addgroupsuccess));
                } else {
                    ToastUtil.showMessage(EditCardGroupsActivity.this, getString(R.string.addgroupfail));
                }
            } else {
                ToastUtil.showMessage(EditCardGroupsActivity.this, getString(R.string.addgroupfail));
            }
            // Reached on success and on both failure paths, so the progress dialog is always
            // closed.
            Tool.dismissDialog(EditCardGroupsActivity.this, progressDialog);
        }
    }
}
