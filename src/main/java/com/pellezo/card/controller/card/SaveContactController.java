/*
 * Links cards stored in the local card table to entries in the device contacts provider and stores
 * each matched raw contact id back in that table. firstMatchCard loads every contact data row once
 * into two maps, matches each card against them with findContactRawId, and writes all results in
 * one batch through updateBatchCardRawContactId. checkCardIsHaveFromLocalByNameMobile does the
 * same for a single card by querying the provider directly. getSelectHashMap rebuilds the map of
 * cards not yet saved to contacts on a background task for the export list, and saveLocalContact
 * inserts selected cards into contacts and records their new raw ids.
 */
package com.pellezo.card.controller.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.pellezo.card.Contact;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.CardNewTable;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.interfaces.OnSaveContactListener;
import com.pellezo.card.model.card.ContactModel;
import com.pellezo.card.ui.home.CardExportListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.Arrays;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.system.TimeUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveContactController {

    private YNCommonActivity mActivity;

    /**
     * Card id to card for every card not yet saved to contacts; getSelectHashMap replaces it as a
     * whole, and getSelectMap hands out this same map.
     */
    private Map<String, Card> mAllSelectMap = new HashMap<>();

    private CardNewTable mCardNewTable = new CardNewTable();

    /**
     * Space-stripped contact name to a comma-joined list of raw contact ids with that name; filled
     * only by readLocalAllContact, so findContactRawId gives "-1" until firstMatchCard has run.
     */
    private Map<String, String> mContactIdNameMap;

    /**
     * Raw contact id to a ContactModel whose phone and email fields hold every value of that
     * contact joined by "@@@".
     */
    private Map<String, ContactModel> mContactModelMap;

    /**
     * Optional; when it is null, getSelectHashMap still rebuilds the map but skips all list
     * updates.
     */
    private CardExportListView mListView;

    public SaveContactController(YNCommonActivity activity) {
        mAllSelectMap = new HashMap<>();
        mActivity = activity;
        mContactIdNameMap = new HashMap<>();
        mContactModelMap = new HashMap<>();
    }

    public void setCardExportListView(CardExportListView listView) {
        mListView = listView;
    }

    /**
     * Returns a cursor at once for display while the selection map is rebuilt in the background;
     * the cursor and the map come from two separate queries.
     */
    public Cursor getNotSaveContactLocalCursor(final OnBackListener onBackListener) {
        Cursor cursor = mCardNewTable.getNotSaveContactLocalCursor();
        getSelectHashMap(onBackListener);
        return cursor;
    }

    /**
     * The background step reads all unsaved cards into a new map and returns a copy minus the keys
     * the adapter marked as removed; for example, 10 unsaved cards with 3 removed give the list 7
     * selected cards and a total of 10.
     */
    private void getSelectHashMap(final OnBackListener<String> onBackListener) {
        new YNAsyncTask<Void, Void, Map<String, Card>>() {
            @Override
            protected Map<String, Card> doInBackground(Void... params) {
                Cursor cursor = mCardNewTable.getNotSaveContactLocalCursor();
                Map<String, Card> allSelectMap = new HashMap<>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor.moveToPosition(i)) {
                        Card card = Cards.cursor2Card(cursor);
                        allSelectMap.put(card.getCardID(), card);
                    }
                }
                cursor.close();
                // The new map is swapped in whole rather than edited in place, so a caller holding
                // the old map from getSelectMap keeps its own contents.
                mAllSelectMap = allSelectMap;
                Map<String, Card> tempSelectMap = new HashMap<>(mAllSelectMap);
                if (mListView != null && mListView.getAdapterController() != null) {
                    Map<String, Card> removeSelectMap = mListView
                            .getAdapterController().mRemoveSelectMap;
                    for (String key : removeSelectMap.keySet()) {
                        tempSelectMap.remove(key);
                    }
                }
                return tempSelectMap;
            }

            @Override
            protected void onPostExecute(Map<String, Card> result) {
                super.onPostExecute(result);
                if (mListView != null) {
                    if (mListView.getAdapterController() != null) {
                        // The all-select flag is cleared before selectAll receives the possibly
                        // partial map and the full count.
                        mListView.getAdapterController().setIsAllSelect(false);
                    }
                    SystemUtil.printlnInfoFormat("map size = %s", "" + result.size());
                    mListView.selectAll(result, mAllSelectMap.size());
                }
                if (onBackListener != null) {
                    // Runs after the list has been updated, or straight away when there is no
                    // list; the listener always receives an empty string.
                    onBackListener.onBack("");
                }
            }
        }.executeOnExecutor();
    }

    public Map<String, Card> getSelectMap() {
        return mAllSelectMap;
    }

    /**
     * Matches only when forced, when the user has fewer than 5000 cards, or when the
     * "check_unsave_card_contact" preference is true, and reports whether it ran; it works on the
     * calling thread and reads the whole contacts data table.
     */
    public boolean firstMatchCard(boolean jumpCheckCardNum) {
        if (jumpCheckCardNum
                || Cards.returnCardCount(mActivity, UserSharePreferences.getId()) < 5000
                || PreferenceWrapper.get(PreferenceWrapper.getUserId(),
                "check_unsave_card_contact", false)) {
            // readLocalAllContact appends to existing entries, so without clearing, a second run
            // would repeat ids and phone numbers.
            mContactIdNameMap.clear();
            mContactModelMap.clear();
            Cursor cursor = mCardNewTable.returnAllCardCursor(mActivity);
            TimeUtil timeUtil = new TimeUtil();
            readLocalAllContact();
            timeUtil.println("readLocalAllContact");
            // Every card gets a row, unmatched ones with "-1", so ids left from an earlier run are
            // overwritten.
            List<ContactModel> updateRawContactIdList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Card card = Cards.cursor2Card(cursor);
                String rawContactId = findContactRawId(card);
                updateRawContactIdList.add(new ContactModel(card.cardID, rawContactId));
            }
            cursor.close();
            updateBatchCardRawContactId(updateRawContactIdList);
            return true;
        }
        return false;
    }

    public String findContactRawId(Card card) {
        // getName doubles apostrophes for SQL, so they are undone here before the lookup: "Ann
        // O'Neil" becomes "Ann O''Neil", then "Ann O'Neil", then "AnnO'Neil".
        String name = removeSpaceString(getName(card).replaceAll("''", "'"));
        String rawContactId = "-1";
        String rawContactIds = mContactIdNameMap.get(name);
        if (StringUtil.isEmpty(rawContactIds)) {
            rawContactId = "-1";
        } else {
            String mobile = getPhone(card);
            String email = getEmail(card);
            if (StringUtil.isEmpty(mobile) && StringUtil.isEmpty(email)) {
                // 没有联系方式 直接取第一个
                rawContactId = rawContactIds.split(",")[0];
            } else {
                String[] array = rawContactIds.split(",");
                for (String rawContactId2 : array) {
                    // Every id in the name map also has a model, because readLocalAllContact
                    // creates the model before it reads the row's mimetype.
                    ContactModel contact = mContactModelMap.get(rawContactId2);
                    // Phones are compared with PhoneNumberUtils.compare and emails by exact
                    // equality; the first contact that matches wins, and "-1" follows if none
                    // does.
                    if (isItemMatch(contact.getPhone(), mobile, 0)
                            || isItemMatch(contact.getEmail(), email, 1)) {
                        return rawContactId2;
                    }
                }
                rawContactId = "-1";
            }
        }
        return rawContactId;
    }

    /**
     * One ContentValues per model sets contactRawId, keyed by the current user id and the card id,
     * and all rows go to a single updateBatch call; a list that StringUtil.isEmpty reports as
     * empty writes nothing.
     */
    public void updateBatchCardRawContactId(List<ContactModel> models) {
        if (!StringUtil.isEmpty(models)) {
            String user_id = UserSharePreferences.getId();
            ContentValues[] valueArray = new ContentValues[models.size()];
            String[][] whereArgs = new String[models.size()][2];
            for (int i = 0; i < models.size(); i++) {
                ContentValues values = new ContentValues();
                ContactModel contact = models.get(i);
                values.put("contactRawId", contact.getRawContactId());
                whereArgs[i][0] = user_id;
                whereArgs[i][1] = contact.getCardId();
                valueArray[i] = values;
            }
            mCardNewTable.updateBatch(valueArray, new String[]{"userid",
                    "cardid"}, whereArgs);
        }
    }

    /**
     * 读取联系人库所有信息
     */
    private void readLocalAllContact() {
        Uri dataUri = ContactsContract.Data.CONTENT_URI;
        // All columns of every data row, ordered by raw contact id, so one pass fills both maps.
        Cursor dataCursor = mActivity.getContentResolver().query(dataUri, null, null, null,
                "raw_contact_id");
        if (dataCursor != null) {
            while (dataCursor.moveToNext()) {
                String rawContactId = "";
                try {
                    // A row whose raw id column cannot be read is skipped.
                    rawContactId = dataCursor.getString(
                            dataCursor.getColumnIndex("raw_contact_id"));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    continue;
                }
                ContactModel contactModel = mContactModelMap.get(rawContactId);
                if (contactModel == null) {
                    contactModel = new ContactModel();
                    mContactModelMap.put(rawContactId, contactModel);

                }
                /* 解析取出数据时,取出联系人数据类型,mimetype字段指的是联系人的数据类型 */
                String mimetype = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));
                // Only name, phone and email rows add data; any other row only makes sure a model
                // exists for its raw id.
                switch (mimetype) {
                    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                        String name = dataCursor.getString(
                                dataCursor.getColumnIndex("data1"));
                        String ids = mContactIdNameMap.get(removeSpaceString(name));
                        // Contacts whose names match once spaces are removed share one entry: "Li
                        // Lei" with ids 12 and then 40 gives "12,40".
                        mContactIdNameMap.put(removeSpaceString(name), StringUtil.isEmpty(ids) ? rawContactId : (ids + ',' + rawContactId));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        String number = dataCursor.getString(
                                dataCursor.getColumnIndex("data1"));
                        // Each number is added after "@@@", and isItemMatch later splits the value
                        // on that separator.
                        contactModel.setPhone(contactModel.getPhone() + "@@@" + number);
                        break;
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        String emailAddress = dataCursor.getString(
                                dataCursor.getColumnIndex("data1"));
                        contactModel.setEmail(contactModel.getEmail() + "@@@" + emailAddress);
                        break;
                }
            }
            dataCursor.close();
        }
    }

    /**
     * 校验名片 从通讯录去匹配
     */
    public boolean checkCardIsHaveFromLocalByNameMobile(Card card) {
        if (card != null) {
            String name = getName(card);
            // The name already has its apostrophes doubled by getName, so the quoted literal stays
            // valid SQL.
            String where = getSelectString("", ContactsContract.Data.DATA1,
                    "=", "'" + name + "'", ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            SystemUtil.printlnInfo(where);
            // Data rows whose space-stripped name equals the card's name; each one gives a
            // candidate raw contact id.
            Cursor cursor = getRawContactCursor(where);
            String mobile = getPhone(card);
            String email = getEmail(card);
            boolean noContactInfo = true;
            // A card with neither phone nor email accepts the first contact that has the same
            // name.
            if (!StringUtil.isEmpty(mobile) || !StringUtil.isEmpty(email)) {
                noContactInfo = false;
            }
            while (cursor.moveToNext()) {
                String rawId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                // check
                if (noContactInfo
                        || checkCardMobile(rawId, mobile)
                        || isHaveSameFiledByRowContactId(rawId, ContactsContract.CommonDataKinds.Phone.DATA1,
                        email, ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    // The cursor is closed before the early return; the match is then saved to the
                    // table and set on the card.
                    cursor.close();
                    List<ContactModel> models = new ArrayList<>();
                    models.add(new ContactModel(card.cardID, rawId));
                    updateBatchCardRawContactId(models);
                    card.contactRawId = rawId;
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * 校验名片手机
     */
    private boolean checkCardMobile(String rawId, String mobile) {
        // Reads every phone row of the raw contact and compares each number, with spaces removed,
        // against each of the card's numbers.
        String sel = String.format(
                "raw_contact_id = '%s' and %s = '%s'", rawId,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        Cursor cursor = getRawContactCursor(sel);
        // The "@@@"-joined card numbers are turned into a comma list with spaces removed before
        // Arrays.array converts them.
        List<String> array = (List) Arrays.array(mobile.replaceAll("@@@", ",").replaceAll(" ", ""));
        while (cursor.moveToNext()) {
            String phone = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            for (String arr : array) {
                if (PhoneNumberUtils.compare(removeSpaceString(phone), arr)) {
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    private boolean isHaveSameFiledByRowContactId(String id, String column, String value, String where, String mimeType) {
        if (!StringUtil.isEmpty(value)) {
            value = "('" + value.replaceAll("'", "''").replaceAll("@@@", "','") + "')";
            String selection = getSelectString(id, column, "in", value, where, mimeType);
            return !StringUtil.isEmpty(getRawContactId(selection));
        }
        return false;
    }

    private String getRawContactId(String where) {
        // An empty name turns off the name check in the overload below.
        return getRawContactId(where, "");
    }

    /**
     * Only the first matching row counts; when a name is given, the id is cleared unless that
     * row's data1 equals the name with spaces ignored.
     */
    private String getRawContactId(String where, String name) {
        String id = "";
        Cursor cursor = getRawContactCursor(where);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                String n = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                if (!StringUtil.isEmpty(name)) {
                    if (!n.replaceAll(" ", "").equals(name.replaceAll(" ", ""))) {
                        id = "";
                    }
                }
            }
            cursor.close();
        }
        return id;
    }

    /**
     * All values are already in the selection string, so the query passes no selection arguments
     * and no sort order.
     */
    private Cursor getRawContactCursor(String where) {
        Uri dataUri = ContactsContract.Data.CONTENT_URI;
        Cursor cursor = mActivity.getContentResolver().query(dataUri, new String[]{
                ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.DATA1}, where, null, null);
        return cursor;
    }

    /**
     * Compares the column with its spaces stripped by SQL REPLACE, optionally limited to one raw
     * id; for example ("", data1, "=", "'Ann Lee'", mimetype, T) gives "REPLACE(data1, ' ', '') =
     * 'AnnLee' and mimetype ='T'".
     */
    private String getSelectString(String rawId, String column, String condition,
                                   String value, String columnMim, String typeMim) {
        String result;
        if (StringUtil.isEmpty(rawId)) {
            result = String.format("REPLACE(%s, ' ', '') %s %s and %s ='%s'",
                    column, condition, removeSpaceString(value), columnMim, typeMim);
        } else {
            // 拼接where关键字
            result = String.format("%s ='%s' and REPLACE(%s, ' ', '') %s %s and %s ='%s'",
                    ContactsContract.Data.RAW_CONTACT_ID, rawId, column, condition,
                    removeSpaceString(value), columnMim, typeMim);
        }
        return result;
    }

    /**
     * 去空
     */
    private String removeSpaceString(String value) {
        return value.replaceAll(" ", "");
    }

    /**
     * @param data    数据库数据, 以@@@分隔
     * @param compare 需要比较的数据, 以@@@分隔
     * @param type    0 手机 1非手机
     */
    private boolean isItemMatch(String data, String compare, int type) {
        // If either side is empty the result is false; otherwise both sides are stripped of
        // spaces, split on "@@@", and every pair is compared.
        if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(compare)) {
            data = removeSpaceString(data);
            compare = removeSpaceString(compare);

            String[] linkArray = compare.split("@@@");
            String[] mobileArray = data.split("@@@");
            for (String arr : linkArray) {
                for (String mobile : mobileArray) {
                    if (type == 0) {
                        if (PhoneNumberUtils.compare(mobile, arr)) {
                            return true;
                        }
                    } else {
                        if (mobile.equals(arr)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取姓名
     */
    public static String getName(Card card) {
        // 姓名
        String name = "";
        // The Chinese name is preferred; the English name is used only when the Chinese one is
        // empty.
        if (StringUtil.isEmpty(card.getCHName())) {
            name = card.getENName();
        } else {
            name = card.getCHName();
        }
        // Apostrophes are doubled for SQL string literals, so callers that compare outside SQL
        // must undo it.
        name = name.replaceAll("'", "''");
        return name;
    }

    /**
     * 获取邮箱
     */
    private String getEmail(Card card) {
        // The JSON in emailOther gives one more address under its "other" key.
        return append(card.email, card.emailPrivate, new JSON(card.emailOther).getString("other"), card.emailWork);
    }

    /**
     * 获取手机 工作电话
     */
    private String getPhone(Card card) {
        return append(card.mobile, card.phoneCompany);
    }

    private String append(String... array) {
        String result = "";
        for (int i = 0; i < array.length; i++) {
            String value = array[i];
            if (!StringUtil.isEmpty(value)) {
                if (!StringUtil.isEmpty(result)) {
                    result += "@@@" + value;
                } else {
                    result = value;
                }
            }
        }
        // Merges doubled separators that appear when a value itself starts or ends with "@@@":
        // "a@@@" plus "b" gives "a@@@@@@b", then "a@@@b".
        result = result.replaceAll("@@@@@@", "@@@");
        return result;
    }

    public void removeSelect(final Map<String, Card> targetMap, final Map<String, Card> remove) {
        if (targetMap != null && remove != null) {
            // Equal sizes skip the removal entirely; otherwise each key in remove is taken out of
            // targetMap on a background task.
            if (targetMap.size() != remove.size()) {
                new YNAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        for (Map.Entry<String, Card> entry : remove.entrySet()) {
                            targetMap.remove(entry.getKey());
                        }
                        return null;
                    }
                }.executeOnExecutor();
            }
        }
    }

    /**
     * Inserts the cards into contacts on a background task, passes each progress value to imp on
     * the main thread, writes the returned raw ids to the table, and then reports that it has
     * finished.
     */
    public void saveLocalContact(Map<String, Card> map, final Contact.OnSaveCardToContactsListenerImp imp) {
        if (map != null) {
            new YNAsyncTask<Map<String, Card>, Integer, Void>() {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    imp.OnProgressChanged(values[0]);
                }

                @Override
                protected Void doInBackground(Map<String, Card>... params) {
                    Map<String, Card> map = params[0];
                    if (map != null) {
                        ContentResolver contentResolver = mActivity.getContentResolver();
                        List<ContactModel> updateContactModel = new ArrayList<>();
                        try {
                            updateContactModel = Contact.saveContactBatch(
                                    map, contentResolver, new OnSaveContactListener() {
                                        @Override
                                        public void onContactProgress(int current) {
                                            publishProgress(current);
                                        }
                                    });
                            // Reached only when saveContactBatch returns without throwing; after
                            // an exception no ids are written, but OnInsertFinished still runs.
                            updateBatchCardRawContactId(updateContactModel);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (imp != null) {
                        imp.OnInsertFinished();
                    }
                }
            }.executeOnExecutor(map);
        }
    }
}
