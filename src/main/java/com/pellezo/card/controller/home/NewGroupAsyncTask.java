/*
 * Adds a contact group on the server and, on success, stores it locally and reports it. Run it as
 * execute(userId, groupName). onPreExecute opens a progress dialog, and doInBackground creates a
 * CardService for a POST carrying those two values. onPostExecute dismisses the dialog, reads
 * status and group id from that service, inserts the new group locally, then toasts and notifies
 * the listener. The listener is read only in onPostExecute, so it must be set before the task
 * finishes.
 */
package com.pellezo.card.controller.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pellezo.card.R;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.tool.ToastUtil;

import java.util.HashMap;

public class NewGroupAsyncTask extends AsyncTask<String, Void, CardService> {

    private Context mContext;
    private ProgressDialog mProgreseDialog;
    /**
     * Saved in doInBackground so onPostExecute can build the local Group from the same values that
     * were sent.
     */
    private String mUserID;
    private String newGroupName;

    public interface OnAddGroupListener {
        void onSuccess(Group group);
    }
    
    private OnAddGroupListener mOnAddGroupListener;
    
    public NewGroupAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cancelable. Cancelling it only closes the dialog, since
        // no cancel listener stops the task.
        this.mProgreseDialog = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.adding), true, true);
    }

    @Override
    protected CardService doInBackground(String... params) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // params must hold at least two values, userId then groupName; fewer throws
        // ArrayIndexOutOfBoundsException.
        mUserID = params[0];
        newGroupName = params[1];
        hashMap.put("userId", params[0]);
        hashMap.put("groupName", params[1]);
        return new CardService(SysConstants.REQUEST_ADD_GROUP, hashMap,
                "POST", "JSON");
    }

    @Override
    public void onPostExecute(CardService result) {
        mProgreseDialog.dismiss();
        int statusCode = result.getStatusCode();
        // Success needs no error, HTTP 200 and a response status of "0". Any other combination
        // shows the failure toast and never calls the listener.
        if (result.getError() == null && statusCode == 200
                && "0".equals(result.getResponseStatus())) {
            String groupId = result.getGroupId();
            // A null or empty group id counts as failure even when the status is "0".
            if (groupId != null && groupId.length() > 0) {
                Group group = new Group();
                group.setGroupName(newGroupName);
                group.setGroupID(groupId);
                // The dateline is the current epoch time in milliseconds as a string. Every new
                // group gets type "0".
                group.setDateline(System.currentTimeMillis()+"");
                group.setUserID(mUserID);
                group.setType("0");

                // The local insert happens before the toast and the listener, so the listener
                // receives a group that is already stored.
                Groups.insertGroup(mContext, group, true);
                ToastUtil.showSucceeImageToast(mContext,
                        mContext.getString(R.string.addgroupsuccess));
                if (mOnAddGroupListener != null) {
                    mOnAddGroupListener.onSuccess(group);
                }
            } else {
                ToastUtil.showMessage(mContext,
                        mContext.getString(R.string.addgroupfail));
            }
        } else {
            ToastUtil.showMessage(mContext,
                    mContext.getString(R.string.addgroupfail));
        }
    }
    
    public void setOnAddGroupListener(OnAddGroupListener l){
        mOnAddGroupListener = l;
    }
}
