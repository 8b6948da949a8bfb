package com.pellezo.card.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.contact.ContactList;
import com.pellezo.card.contact.ContactReader;
import com.pellezo.card.contact.DeDuplicateUtil;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.exception.JwHttpException;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.ContactMatchResponse;
import com.pellezo.card.http.model.ContactMatchedBean;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.UploadedContact;
import com.pellezo.card.tool.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 通讯录匹配：找出手机联系人里已注册的用户。
 * 先把手机通讯录同步进联系人缓存表（新增和改动的联系人读出、去重后存为"未匹配"，删掉的联系人移除），
 * 再把未匹配的联系人分批提交服务器匹配（PellezoCardApi.matchContacts），匹配到的用户存进匹配表并记在
 * 缓存表上，最后把还没有完整上传的联系人备份到服务器（PellezoCardApi.uploadContacts）。
 * startQueryUpdate 还把已提交过的联系人重新匹配，刷新匹配表（对方后来注册或换了名片）。
 * 进度和结果经 ContactsCallback 在主线程交给 MatchListener，完成时另发广播 ACTION_MATCH_FINISHED。
 */
public class MatchService extends IntentService {

    public static final String ACTION_MATCH_FINISHED = "com.pellezo.card.matchfinised";

    /**
     * 正在匹配
     */
    public static volatile boolean isMatching;

    private static volatile boolean sCanceled;

    private static final String ACTION_UPLOAD = "com.pellezo.card.service.MatchService.upload";
    private static final String ACTION_QUERY_UPDATE = "com.pellezo.card.service.MatchService.query_update";
    private static final String EXTRA_CALLBACK = "callback";
    private static final String EXTRA_AUTO = "auto";
    private static final int BATCH_SIZE = 100;

    /**
     * 匹配缓存表中联系人的状态（matched 列）
     */
    private static final int STATE_NOT_MATCHED_YET = -2;

    public interface MatchListener {
        /**
         * 已提交 uploaded 个联系人，共 max 个；response 是备份上传的应答（匹配阶段为 null）
         */
        void onUploadProgressChanged(int uploaded, int max, PellezoResponse response);

        /**
         * 通讯录已同步进缓存表
         */
        void onReadFinished();

        void onMatchFinished();

        /**
         * 服务器拒绝了请求（response 为 null 时是读不了通讯录）
         */
        void onRequestFailed(BaseResponse response);

        void onNetworkException();
    }

    /**
     * 把服务的进度带回主线程的 MatchListener；可放进 Intent。cancel() 后不再回调。
     */
    public static class ContactsCallback extends ResultReceiver {

        private static final int READ_FINISHED = 1;
        private static final int PROGRESS = 2;
        private static final int MATCH_FINISHED = 3;
        private static final int REQUEST_FAILED = 4;
        private static final int NETWORK_EXCEPTION = 5;

        private static final String KEY_UPLOADED = "uploaded";
        private static final String KEY_MAX = "max";
        private static final String KEY_RESPONSE = "response";

        private MatchListener mListener;
        private boolean mCanceled;

        public ContactsCallback() {
            super(new Handler(Looper.getMainLooper()));
        }

        public void setMatchListener(MatchListener listener) {
            mListener = listener;
        }

        public void cancel() {
            mCanceled = true;
            mListener = null;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            if (mCanceled || mListener == null) {
                return;
            }
            // 应答以原文传递，在这里还原
            String json = data == null ? null : data.getString(KEY_RESPONSE);
            switch (resultCode) {
                case READ_FINISHED:
                    mListener.onReadFinished();
                    break;
                case PROGRESS:
                    mListener.onUploadProgressChanged(data.getInt(KEY_UPLOADED), data.getInt(KEY_MAX),
                            json == null ? null : (PellezoResponse) parse(json, PellezoResponse.class));
                    break;
                case MATCH_FINISHED:
                    mListener.onMatchFinished();
                    break;
                case REQUEST_FAILED:
                    mListener.onRequestFailed(json == null ? null : parse(json, BaseResponse.class));
                    break;
                case NETWORK_EXCEPTION:
                    mListener.onNetworkException();
                    break;
                default:
                    break;
            }
        }

        private static BaseResponse parse(String json, Class<? extends BaseResponse> cls) {
            BaseResponse response = new Gson().fromJson(json, cls);
            response.setJson(json);
            return response;
        }
    }

    public MatchService() {
        super("MatchService");
    }

    /**
     * 同步通讯录并匹配新联系人。auto：不是用户点出来的（新用户引导里的导入），随备份上传告诉服务器。
     */
    public static void startUpload(Context context, ContactsCallback callback, boolean auto) {
        start(context, ACTION_UPLOAD, callback, auto);
    }

    /**
     * 同步通讯录并重新匹配全部联系人
     */
    public static void startQueryUpdate(Context context, ContactsCallback callback) {
        start(context, ACTION_QUERY_UPDATE, callback, false);
    }

    private static void start(Context context, String action, ContactsCallback callback, boolean auto) {
        sCanceled = false;
        Intent intent = new Intent(context, MatchService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_CALLBACK, callback);
        intent.putExtra(EXTRA_AUTO, auto);
        context.startService(intent);
    }

    /**
     * 停止：正在进行的匹配在当前这批之后结束，排队的不再执行
     */
    public static void cancelService(Context context) {
        sCanceled = true;
        context.stopService(new Intent(context, MatchService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || sCanceled) {
            return;
        }
        ResultReceiver callback = intent.getParcelableExtra(EXTRA_CALLBACK);
        String userId = PreferenceWrapper.get("userID", "0");
        boolean update = ACTION_QUERY_UPDATE.equals(intent.getAction());
        isMatching = true;
        try {
            syncPhoneBook(userId);
            send(callback, ContactsCallback.READ_FINISHED, null);

            Collection<String> ids = new HashSet<String>(CachedContactDao.queryNotMatchYetIds(this, userId));
            if (update) {
                ids.addAll(CachedContactDao.queryMatchedIds(this, userId));
                getContentResolver().delete(JwProvider.CONTACT_MATCH_URI, "userid=?",
                        new String[] { userId });
            }
            List<String> backup = CachedContactDao.queryUnFullUploadIds(this, userId);
            int[] progress = { 0, ids.size() + backup.size() };
            boolean init = !PreferenceWrapper.get(userId, "contact_uploaded", false);
            boolean trial = "5".equals(PreferenceWrapper.get("loginMode", "0"));
            if (match(userId, ids, init, trial, callback, progress)
                    && backup(userId, backup, intent.getBooleanExtra(EXTRA_AUTO, false), callback, progress)
                    && !sCanceled) {
                sendBroadcast(new Intent(ACTION_MATCH_FINISHED));
                send(callback, ContactsCallback.MATCH_FINISHED, null);
            }
        } catch (IOException | JwHttpException e) {
            DebugLog.logd("MatchService", "match contacts", e);
            send(callback, ContactsCallback.NETWORK_EXCEPTION, null);
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
            DebugLog.logd("MatchService", "read contacts", e);
            send(callback, ContactsCallback.REQUEST_FAILED, null);
        } finally {
            isMatching = false;
        }
    }

    /**
     * 通讯录的新增和改动（按 raw contact 的 version 比较）读进缓存表，标为未匹配；删掉的联系人从缓存表和
     * 匹配表移除。新联系人与已有的按手机号和邮箱去重，重复的标为重复，不提交。
     */
    private void syncPhoneBook(String userId) {
        HashMap<String, Integer> phoneVersions = ContactReader.readVersions(this);
        HashMap<String, Integer> cachedVersions = CachedContactDao.queryVersions(this, userId);

        List<String> deleted = new ArrayList<String>();
        for (String id : cachedVersions.keySet()) {
            if (!phoneVersions.containsKey(id)) {
                deleted.add(id);
            }
        }
        List<String> changed = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : phoneVersions.entrySet()) {
            if (!entry.getValue().equals(cachedVersions.get(entry.getKey()))) {
                changed.add(entry.getKey());
            }
        }
        if (!deleted.isEmpty()) {
            String[] ids = deleted.toArray(new String[deleted.size()]);
            CachedContactDao.bulkDelete(this, userId, ids);
            CachedContactDao.matchedContactDelete(this, userId, ids);
        }
        if (changed.isEmpty()) {
            return;
        }
        String[] ids = changed.toArray(new String[changed.size()]);
        HashMap<String, CachedContact> read = ContactReader.readByContactIds(this, ids);
        for (CachedContact contact : read.values()) {
            contact.setUserId(userId);
            contact.setVersion(phoneVersions.get(contact.getContextId()));
            contact.setIsMatched(STATE_NOT_MATCHED_YET);
        }
        CachedContactDao.bulkDelete(this, userId, ids);
        CachedContactDao.matchedContactDelete(this, userId, ids);
        HashMap<String, CachedContact> existing = CachedContactDao.queryAllCacheData(this,
                "userid=" + DatabaseUtils.sqlEscapeString(userId));
        List<CachedContact> repeated = DeDuplicateUtil.newDuplicateContactsBeforeUpload(existing, read)
                .getRepeatResult();
        CachedContactDao.bulkInsertUploaded(this, read.values());
        CachedContactDao.bulkMarkDepublicate(this, repeated);
    }

    /**
     * 分批提交这些联系人匹配；匹配到的用户存进匹配表并记到缓存表，其余标为未匹配到，服务器已完整保存的
     * 联系人标为已上传。服务器拒绝时返回 false。
     */
    private boolean match(String userId, Collection<String> ids, boolean init, boolean trial,
            ResultReceiver callback, int[] progress) throws IOException, JwHttpException {
        if (ids.isEmpty()) {
            return true;
        }
        List<CachedContact> contacts = new ArrayList<CachedContact>(CachedContactDao
                .queryCachedContactByIds(this, userId, ids.toArray(new String[ids.size()])).values());
        for (int from = 0; from < contacts.size() && !sCanceled; from += BATCH_SIZE) {
            List<CachedContact> batch = contacts.subList(from, Math.min(from + BATCH_SIZE, contacts.size()));
            List<UploadedContact> uploaded = new ArrayList<UploadedContact>(batch.size());
            for (CachedContact contact : batch) {
                UploadedContact item = new UploadedContact(contact);
                item.setUserId(userId);
                uploaded.add(item);
            }
            ContactMatchResponse response = PellezoCardApi.matchContacts(userId, init, trial,
                    new Gson().toJson(uploaded).getBytes("UTF-8"));
            if (!"0".equals(response.getStatus())) {
                send(callback, ContactsCallback.REQUEST_FAILED, response.getJson());
                return false;
            }
            saveMatches(userId, batch, response);
            progress[0] += batch.size();
            sendProgress(callback, progress, null);
        }
        return true;
    }

    private void saveMatches(String userId, List<CachedContact> batch, ContactMatchResponse response) {
        Collection<ContactMatchedBean> users = response.getData().values();
        HashSet<String> matchedIds = new HashSet<String>();
        List<CachedContact> matched = new ArrayList<CachedContact>();
        for (ContactMatchedBean user : users) {
            if (user.getContextIds() == null) {
                continue;
            }
            for (String contextId : user.getContextIds()) {
                CachedContact contact = new CachedContact();
                contact.setUserId(userId);
                contact.setContextId(contextId);
                contact.setHeadPic(user.getHeadPic());
                contact.setCardName(user.getName());
                contact.setCardUserId(user.getCardOwnerId());
                contact.setCardCompany(user.getCompany());
                contact.setCardTitle(user.getTitle());
                contact.setRequested(user.getReqStatus());
                contact.setIsMatched(1);
                matched.add(contact);
                matchedIds.add(contextId);
            }
        }
        List<CachedContact> unmatched = new ArrayList<CachedContact>();
        for (CachedContact contact : batch) {
            if (!matchedIds.contains(contact.getContextId())) {
                unmatched.add(contact);
            }
        }
        CachedContactDao.bulkInsertMatchedResult(this, users);
        CachedContactDao.bulkUpdateMatchData(this, matched);
        CachedContactDao.bulkMarkUnMatched(this, unmatched);
        if (response.getContextIds().length > 0) {
            CachedContactDao.bulkMarkFullUploaded(this, userId, response.getContextIds());
        }
    }

    /**
     * 把还没有完整上传的联系人备份到服务器：另一个线程从缓存表读出联系人放进 ContactList，这里成批取出
     * 上传。服务器拒绝时返回 false。
     */
    private boolean backup(final String userId, List<String> ids, boolean auto, ResultReceiver callback,
            int[] progress) throws IOException, JwHttpException {
        if (ids.isEmpty()) {
            return true;
        }
        final ContactList queue = new ContactList(userId);
        final String[] idArray = ids.toArray(new String[ids.size()]);
        new Thread("MatchServiceReader") {
            @Override
            public void run() {
                try {
                    for (CachedContact contact : CachedContactDao.queryCachedContactByIds(
                            MatchService.this, userId, idArray).values()) {
                        queue.addContact(new UploadedContact(contact));
                    }
                } finally {
                    queue.finishAdd();
                }
            }
        }.start();
        try {
            List<UploadedContact> batch;
            while (!sCanceled && (batch = queue.takeMin(BATCH_SIZE)) != null) {
                if (batch.isEmpty()) {
                    continue;
                }
                PellezoResponse response = PellezoCardApi.uploadContacts(userId,
                        new Gson().toJson(batch).getBytes("UTF-8"), auto);
                if (!"0".equals(response.getStatus())) {
                    send(callback, ContactsCallback.REQUEST_FAILED, response.getJson());
                    return false;
                }
                String[] uploadedIds = new String[batch.size()];
                for (int i = 0; i < uploadedIds.length; i++) {
                    uploadedIds[i] = batch.get(i).getContextId();
                }
                CachedContactDao.bulkMarkFullUploaded(this, userId, uploadedIds);
                progress[0] += batch.size();
                sendProgress(callback, progress, response.getJson());
            }
        } finally {
            // 把队列取完，读线程才不会卡在满的队列上
            while (queue.takeMin(BATCH_SIZE) != null) {
                continue;
            }
        }
        return true;
    }

    private static void sendProgress(ResultReceiver callback, int[] progress, String responseJson) {
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt(ContactsCallback.KEY_UPLOADED, progress[0]);
            data.putInt(ContactsCallback.KEY_MAX, progress[1]);
            data.putString(ContactsCallback.KEY_RESPONSE, responseJson);
            callback.send(ContactsCallback.PROGRESS, data);
        }
    }

    private static void send(ResultReceiver callback, int code, String responseJson) {
        if (callback != null) {
            Bundle data = new Bundle();
            data.putString(ContactsCallback.KEY_RESPONSE, responseJson);
            callback.send(code, data);
        }
    }
}
