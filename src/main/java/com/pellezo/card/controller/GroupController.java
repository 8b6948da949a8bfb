/*
 * Loads the current user's groups through the Groups DAO and can hand them to one registered
 * listener. getGroups does the work synchronously, and getGroupsAsync runs it on a YNAsyncTask and
 * passes the list to the listener in onPostExecute. The user id is read once in the constructor,
 * so a controller built before a login or an account switch keeps the old id. getGroups can also
 * fill a caller's id-to-name map. createGroup only builds a Group value and writes nothing to
 * storage.
 */
package com.pellezo.card.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Groups;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.List;
import java.util.Map;

public class GroupController {

    private Context mContext;

    private String mUserID;//用户ID
    /**
     * Created on the first sendGroupProgress call and bound to the main looper, so the listener is
     * called on the main thread.
     */
    private Handler mHandler;

    /**
     * Shared by both delivery paths; while it is null, any loaded list is simply dropped.
     */
    private OnGroupProgressListener mOnGroupProgressListener;

    private boolean mIsShowCardNum = false;

    public GroupController(Context mContext) {
        this.mContext = mContext;

        mUserID = UserSharePreferences.getId();
    }

    public interface OnGroupProgressListener {
        void onGroup(List<Group> list);
    }

    /**
     * Returns this so the call can be chained after the constructor; set it before the async load
     * finishes or the result is lost.
     */
    public GroupController setOnGroupProgressListener(OnGroupProgressListener onGroupProgressListener) {
        mOnGroupProgressListener = onGroupProgressListener;
        return this;
    }

    public void getGroupsAsync() {
        new YNAsyncTask<Void, Void, List<Group>>() {

            @Override
            protected List<Group> doInBackground(Void... params) {
                // A null map with type -1 asks for card counts and leaves nothing to fill.
                return getGroups(null, -1);
            }

            @Override
            protected void onPostExecute(List<Group> list) {
                super.onPostExecute(list);

                if (mOnGroupProgressListener != null) {
                    mOnGroupProgressListener.onGroup(list);
                }
            }
        }.executeOnExecutor();
    }

    /**
     * Wraps the list in a Message for the main-thread handler, which unpacks msg.obj in
     * handleMessage.
     */
    private void sendGroupProgress(List<Group> list) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (mOnGroupProgressListener != null) mOnGroupProgressListener.onGroup((List<Group>) msg.obj);
                }
            };
        }

        Message message = Message.obtain();
        message.obj = list;
        mHandler.sendMessage(message);
    }

    /**
     * 获取分组及名片数量
     *
     * @param mSelectNameMap 保存分组名的键值对
     * @param type -1 或 2 时统计名片数量，1 时填充 mSelectNameMap
     * @return List<Group>
     */
    public List<Group> getGroups(Map<String, String> mSelectNameMap, int type) {
        // Counts are loaded only for -1 or 2; for example, type 1 skips counts but fills the map,
        // and any other value does neither.
        boolean withCount = (type == -1 || type == 2);

        TimeUtil timeUtil = new TimeUtil();

        List<Group> mListGroup = Groups.returnAllGroupsWithCountExceptUnGroup(mContext, mUserID, withCount);

        // Keys are group ids, so a duplicate id keeps the name of the later group.
        if (type == 1 && mSelectNameMap != null) {
            for (int i = 0; i < mListGroup.size(); i++) {
                mSelectNameMap.put(mListGroup.get(i).getGroupID(), mListGroup.get(i).getGroupName());
            }
        }

        timeUtil.println("group");
        return mListGroup;
    }

    public Group createGroup(int count, String groupName, String id) {
        Group group = new Group();
        group.setCount(count);
        group.setGroupName(groupName);
        // A negative count marks the group with "-" in its shown number, so createGroup(-1, ...)
        // gives "-" and createGroup(0, ...) gives an empty string.
        if (count >= 0) {
            group.setShowGroupNum("");
        } else {
            group.setShowGroupNum("-");
        }

        group.setGroupID(id);
        return group;
    }

    /** 是否在分组页面显示名片数字 */
    public boolean getIsShowCardNum() {
        return mIsShowCardNum;
    }
}
