/*
 * Writes business-card data into the Android contacts provider and looks up existing contacts that
 * match a card. Card fields hold several values joined by "@@@". The insert paths split them and
 * add data rows under a raw contact that is created first, using single inserts, bulkInsert or
 * applyBatch. The lookup methods match phone numbers or emails, some also requiring the display
 * name to contain one of the card's name parts, and return a raw contact id or contact id, with 0,
 * -1 or "-1" when nothing matches. saveCardsToMobile ties these together per card: it finds or
 * creates the raw contact, merges missing rows into an existing one, and records the id on the
 * card and in the local Cards table.
 */
package com.pellezo.card;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.card.SaveContactController;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.UnsaveCardController;
import com.pellezo.card.interfaces.OnSaveContactListener;
import com.pellezo.card.model.card.ContactModel;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.exception.YNOtherException;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.imageLoader.BitmapCacheManager;
import com.yn.framework.imageLoader.NetworkPhotoTask;
import com.yn.framework.imageLoader.Util;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contact {
    /**
     * Prefix of the provider's phone-filter content URI. number2Contact and
     * findContactByNameAndNum append the number as given, without Uri encoding, and parse the
     * result.
     */
    private static final String CONTACT_QUERY_ADDRESS = "content://com.android.contacts/data/phones/filter/";
    /**
     * Column lists for _insertContact. insertItemToContact pairs position i of one of these arrays
     * with position i of the caller's String[] item. Each item must therefore list its values in
     * the same order and be at least as long as the array, or the copy loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] PROJECTION_PHONENUMBER_CONTACT = { Phone.NUMBER, Phone.TYPE, Phone.LABEL };
    private static final String[] PROJECTION_DISPLAYNAME_CONTACT = { StructuredName.DISPLAY_NAME };
    private static final String[] PROJECTION_EAMIL_CONTACT = { Email.DATA, Email.TYPE, Email.LABEL };
    private static final String[] PROJECTION_IM_CONTACT = { Im.DATA, Im.TYPE, Im.LABEL, Im.PROTOCOL };
    private static final String[] PROJECTION_ADDRESS_CONTACT = { StructuredPostal.STREET,
            StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY,
            StructuredPostal.TYPE, StructuredPostal.LABEL, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD };
    private static final String[] PROJECTION_ORGANIZATION_CONTACT = { Organization.COMPANY, Organization.TYPE,
            Organization.LABEL, Organization.TITLE };
    private static final String[] PROJECTION_NOTES_CONTACT = { Note.NOTE };
    private static final String[] PROJECTION_NICKNAMES_CONTACT = { Nickname.NAME, Nickname.TYPE, Nickname.LABEL };
    private static final String[] PROJECTION_WEBSITES_CONTACT = { Nickname.NAME, Nickname.TYPE, Nickname.LABEL };
    /**
     * Columns read by _getContacts from the aggregated contacts table. getColumnIndexs turns them
     * into cursor indexes in the same order, so the printing loop can pair each name with its
     * value.
     */
    public static final String[] PROJECTION_CONTACTS = { ContactsContract.Contacts._ID,
            ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.IN_VISIBLE_GROUP,
            ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.CUSTOM_RINGTONE };

    /**
     *
     * 描述： 新建一个联系人数据
     *
     * @param card
     */
    public static String newInsert(ContentResolver cr, Card card) {
        // Collects one ContentValues per data row and sends them all in a single bulkInsert at the
        // end. The raw contact itself is inserted first, on its own, because every row needs its
        // id. If the bulkInsert fails, the empty raw contact stays behind.
        List<ContentValues> values = new ArrayList<>();

        // Inserting empty values lets the provider create the raw contact with default account
        // fields. parseId reads the new id from the returned URI, e.g. a URI ending in
        // /raw_contacts/42 gives 42.
        Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, new ContentValues());
        long rawContactId = ContentUris.parseId(rawContactUri);
        // 姓名
        ContentValues value = new ContentValues();
        value.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        value.put(ContactsContract.Data.MIMETYPE,
                StructuredName.CONTENT_ITEM_TYPE);
        // 往data表里加入姓名数据
        value.put(StructuredName.DISPLAY_NAME, SaveContactController.getName(card)); //人名

        values.add(value);


        // Multi-value fields use "@@@" as separator. String.split drops trailing empty pieces but
        // keeps inner ones, e.g. "138@@@@@@139" splits to ["138", "", "139"], and the isEmpty
        // check skips the middle piece.
        String[] mobiles = card.mobile.split("@@@");
        for (int i = 0, j = mobiles.length; i < j; i++) {
            if(!TextUtils.isEmpty(mobiles[i])) {
                ContentValues mobileValues = new ContentValues();
                mobileValues.put("raw_contact_id", rawContactId);
                mobileValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // 往data表加入电话数据
                mobileValues.put(Phone.NUMBER, mobiles[i]);
                mobileValues.put(Phone.TYPE, Phone.TYPE_MOBILE);
                values.add(mobileValues);
            }
        }
        // Extension markers become commas, e.g. "0755-1234 ext.56" turns into "0755-1234 ,56". The
        // "ext\\." pattern must run before the bare "ext" one; in the other order "ext." would
        // become ",." and keep a stray dot.
        String[] phones = card.phoneCompany.replaceAll("ext\\.",",").replaceAll("ext",",").split("@@@");
        for (int i = 0, j = phones.length; i < j; i++) {
            if(!TextUtils.isEmpty(phones[i])) {
                ContentValues phoneValues = new ContentValues();
                phoneValues.put("raw_contact_id", rawContactId);
                phoneValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // 往data表加入电话数据
                phoneValues.put(Phone.NUMBER, phones[i]);
                phoneValues.put(Phone.TYPE, Phone.TYPE_HOME);
                values.add(phoneValues);
            }
        }

        String[] emials = card.email.split("@@@");
        for (int i = 0, j = emials.length; i < j; i++) {
            if(!TextUtils.isEmpty(emials[i])) {
                ContentValues emailValues = new ContentValues();
                emailValues.put("raw_contact_id", rawContactId);
                emailValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                // 往data表加入Email数据
                emailValues.put(Email.DATA, emials[i]);
                emailValues.put(Email.TYPE, Email.TYPE_WORK);
                values.add(emailValues);
            }
        }

        // Fax pieces are stored as phone rows of type TYPE_FAX_WORK, so they share the phone
        // mimetype with the mobile and landline rows and differ only in the type column.
        String[] fax = card.fax.split("@@@");
        for (int i = 0, j = fax.length; i < j; i++) {
            if(!TextUtils.isEmpty(fax[i])) {
                ContentValues faxValues = new ContentValues();
                faxValues.put("raw_contact_id", rawContactId);
                faxValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // 往data表加入电话数据
                faxValues.put(Phone.NUMBER, fax[i]);
                faxValues.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
                values.add(faxValues);
            }
        }

        // Companies and titles are paired by position, only up to the shorter list. A pair is
        // written only when both sides are non-empty, e.g. company "A@@@B" with position "CEO"
        // gives one organization row (A, CEO), and B is dropped.
        String[] companys = card.company.split("@@@");
        String[] titles = card.position.split("@@@");
        for (int i = 0, j = Math.min(companys.length, titles.length); i < j; i++) {
            if(!TextUtils.isEmpty(companys[i]) && !TextUtils.isEmpty(titles[i])) {
                ContentValues companysValues = new ContentValues();
                companysValues.put("raw_contact_id", rawContactId);
                companysValues.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                companysValues.put(Organization.COMPANY, companys[i]);
                companysValues.put(Organization.TITLE, titles[i]);
                values.add(companysValues);
            }
        }

        // The literal mimetype equals Im.CONTENT_ITEM_TYPE, and "data1" is the IM handle column.
        // No protocol or type is set on these rows.
        String[] ims = card.im.split("@@@");
        for (int i = 0, j = ims.length; i < j; i++) {
            if(!TextUtils.isEmpty(ims[i])) {
                ContentValues imValues = new ContentValues();
                imValues.put("raw_contact_id", rawContactId);
                imValues.put(Data.MIMETYPE, "vnd.android.cursor.item/im");
                imValues.put("data1", ims[i]);
                values.add(imValues);
            }
        }

        // Each address piece is written whole into data1, which for postal rows is the
        // formatted-address column; street, city and the other parts stay empty.
        String[] addresses = card.address.split("@@@");
        for (int i = 0, j = addresses.length; i < j; i++) {
            if(!TextUtils.isEmpty(addresses[i])) {
                ContentValues addressValues = new ContentValues();
                addressValues.put("raw_contact_id", rawContactId);
                addressValues.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                addressValues.put("data1", addresses[i]);
                values.add(addressValues);
            }
        }

        // Times only the bulkInsert, not the raw contact insert, and logs the elapsed milliseconds
        // under the "contact" tag.
        long t = System.currentTimeMillis();
        cr.bulkInsert(Data.CONTENT_URI, values.toArray(new ContentValues[values.size()]));

        DebugLog.logd("contact", "bulkInsert coast:" + (System.currentTimeMillis() - t));
        // The raw contact id is returned as a decimal string, the same form other methods here
        // keep in Card.contactRawId and later parse with Integer.parseInt.
        return String.valueOf(rawContactId);
    }

    /**
     *
     * 描述：将获取到的一个联系人显示到手机上
     *
     * @param accountName
     *            手机上有这个人号码的软件的名称
     *
     * @param accountType
     *            有这个人手机号的软件的描述(如果是手机联系人，这个为空就行)
     *
     * @param displayName
     *            此人的姓名
     *
     * @param phone,email,im,address,orgnization,notes,nickname,website
     *            此人的各种信息
     */
    public static String _insertContact(ContentResolver cr, String accountName, String accountType, String displayName,
            ArrayList<String[]> phone, ArrayList<String[]> email, ArrayList<String[]> im, ArrayList<String[]> address,
            ArrayList<String[]> organization, ArrayList<String[]> notes, ArrayList<String[]> nickname,
            ArrayList<String[]> website) throws RemoteException, OperationApplicationException {
        // Unlike newInsert, the data rows are gathered as ContentProviderOperations and applied in
        // one applyBatch after the raw contact has been created by a separate insert. A
        // RemoteException or OperationApplicationException from applyBatch reaches the caller
        // while the raw contact already exists.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // 添加联系人
        long rawContactId = insertRawContact(cr, accountName, accountType);
        // The id is passed as a string to every builder below and is also the return value.
        String rawId = Long.toString(rawContactId);
        // 姓名
        if (displayName != null)
            insertContactDisplayname(ops, StructuredName.CONTENT_ITEM_TYPE, rawId, displayName);
        // 如果此联系人中含有多个号码
        if (phone != null) {
            // Each list entry becomes one data row. Entries are String[] laid out in the order of
            // the matching PROJECTION_* array, e.g. a phone entry is {number, type, label}.
            for (int j = 0; j < phone.size(); j++) {
                String[] item = phone.get(j);
                insertItemToContact(ops, Phone.CONTENT_ITEM_TYPE, rawId, PROJECTION_PHONENUMBER_CONTACT, item);
            }
        }
        // A null list skips that data kind, and an empty list adds no operations; the same holds
        // for every list below.
        if (email != null) {
            for (int j = 0; j < email.size(); j++) {
                String[] item = email.get(j);
                insertItemToContact(ops, Email.CONTENT_ITEM_TYPE, rawId, PROJECTION_EAMIL_CONTACT, item);
            }
        }
        if (im != null) {
            for (int j = 0; j < im.size(); j++) {
                String[] item = im.get(j);
                insertItemToContact(ops, Im.CONTENT_ITEM_TYPE, rawId, PROJECTION_IM_CONTACT, item);
            }
        }
        if (address != null) {
            for (int j = 0; j < address.size(); j++) {
                String[] item = address.get(j);
                insertItemToContact(ops, StructuredPostal.CONTENT_ITEM_TYPE, rawId, PROJECTION_ADDRESS_CONTACT, item);
            }
        }
        if (organization != null) {
            for (int j = 0; j < organization.size(); j++) {
                String[] item = organization.get(j);
                insertItemToContact(ops, Organization.CONTENT_ITEM_TYPE, rawId, PROJECTION_ORGANIZATION_CONTACT, item);
            }
        }
        if (notes != null) {
            for (int j = 0; j < notes.size(); j++) {
                String[] item = notes.get(j);
                insertItemToContact(ops, Note.CONTENT_ITEM_TYPE, rawId, PROJECTION_NOTES_CONTACT, item);
            }
        }
        if (nickname != null) {
            for (int j = 0; j < nickname.size(); j++) {
                String[] item = nickname.get(j);
                insertItemToContact(ops, Nickname.CONTENT_ITEM_TYPE, rawId, PROJECTION_NICKNAMES_CONTACT, item);
            }
        }
        if (website != null) {
            for (int j = 0; j < website.size(); j++) {
                String[] item = website.get(j);
                insertItemToContact(ops, Website.CONTENT_ITEM_TYPE, rawId, PROJECTION_WEBSITES_CONTACT, item);
            }
        }

        // Logs each queued operation before the batch runs; this has no effect on what is written.
        for (ContentProviderOperation operation:ops) {
            DebugLog.logd("operation=" + operation.toString());
        }

        long t = System.currentTimeMillis();
        // applyBatch runs the operations in list order and returns one result per operation.
        // Inserts report the new row's uri, updates and deletes report a count.
        ContentProviderResult[] res = cr.applyBatch(ContactsContract.AUTHORITY, ops);
        DebugLog.logd("contact", "applyBatch cost:"+(System.currentTimeMillis()-t));

        DebugLog.logd("res.length=" + res.length);
        for (ContentProviderResult result : res) {
            DebugLog.logd("result=" + result.toString());
            if (null != result) {
                DebugLog.logd("count=" + result.count);
            }
            if (null != result.uri)
                DebugLog.logd("uri=" + result.uri.toString());
        }

        return rawId;
    }

    /**
     * Creates the raw contact under the given account and returns the id parsed from the inserted
     * URI. _insertContact passes this id to every data row it queues.
     */
    private static long insertRawContact(ContentResolver cr, String accountName, String accountType) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        values.put(RawContacts.ACCOUNT_TYPE, accountType);
        Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        return rawContactId;
    }

    /** 将姓名插入data表 **/
    private static void insertContactDisplayname(ArrayList<ContentProviderOperation> ops, String mimeType,
            String rawContactId, String displayName) throws RemoteException, OperationApplicationException {
        // Only adds an insert to ops; the name row reaches the provider when the caller applies
        // the batch. The raw contact id is supplied as a plain value, so the raw contact must
        // already exist.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                // 准备插入data表的MIMETYPE字段，说明这行插入的数据是联系人的姓名
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                // 联系人
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                // 联系姓名
                .withValue(StructuredName.DISPLAY_NAME, displayName).build());
    }

    private static void insertItemToContact(ArrayList<ContentProviderOperation> ops, String mimeType, String rawContactId,
            String[] PROJECTION_CONTACT, String[] item) throws RemoteException, OperationApplicationException {

        // Builds one data-row insert whose column names come from PROJECTION_CONTACT and whose
        // values come from item at the same index. Null entries in item become null columns.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        // withYieldAllowed lets the provider yield its transaction after this operation, so a long
        // batch does not hold the database for its whole run.
        builder.withYieldAllowed(true);
        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        builder.withValue(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < PROJECTION_CONTACT.length; i++) {
            builder.withValue(PROJECTION_CONTACT[i], item[i]);
        }
        ops.add(builder.build());
    }

    public static void _getContacts(ContentResolver cr) {
        Cursor cursorContact = null;
        try {
            // Reads only contacts in a visible group (IN_VISIBLE_GROUP=1) and prints each
            // projected column of each row. A failure, including a null cursor reaching
            // getColumnIndexs, is printed and ignored, and finally closes the cursor when one was
            // returned.
            cursorContact = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION_CONTACTS,
                    ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1", null, null);
            int indexs[] = getColumnIndexs(PROJECTION_CONTACTS, cursorContact);
            while (cursorContact.moveToNext()) {
                DebugLog.logd("------------------------------------");
                for (int i = 0; i < PROJECTION_CONTACTS.length; i++) {
                    String value = cursorContact.getString(indexs[i]);
                    SystemUtil.printlnInfo(PROJECTION_CONTACTS[i] + "=" + value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursorContact != null)
                cursorContact.close();
        }
    }

    /** According to raw contact Id to judge whether exists **/
    public static boolean queryContacts(ContentResolver cr, int rawContactId) {
        // Queries the single raw contact by id. The result is true only when the cursor has at
        // least one row; a null cursor or any exception leaves it false, and exceptions are only
        // logged.
        boolean bHasContact = false;
        try {
            Cursor cursorContact = cr.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null,
                    null, null, null);
            if (cursorContact != null) {
                if (cursorContact != null && cursorContact.getCount() > 0) {
                    bHasContact = true;
                } else {
                    bHasContact = false;
                }
                cursorContact.close();
            }
        } catch (Exception e) {
            DebugLog.logd(e.toString());
        }
        return bHasContact;
    }

    /**
     * Maps each projected column name to its cursor index in the same order. A name missing from
     * the cursor gives -1.
     */
    private static int[] getColumnIndexs(String[] projections, Cursor c) {
        int ret[] = new int[projections.length];
        for (int i = 0; i < projections.length; i++) {
            ret[i] = c.getColumnIndex(projections[i]);
        }
        return ret;
    }

    /* 添加新联系人,name=联系人名，phoneNum=联系人电话 */
    public static void insert(ContentResolver cr, String name, String phoneNum) {
        // Uses single inserts instead of a batch: first an empty raw contact to get its id, then
        // the name and mobile rows one by one. The same ContentValues object is reused, so the
        // clear() before each row keeps columns of the previous row out of the next insert.
        ContentValues values = new ContentValues();

        // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        // 这时后面插入data表的数据才知道插入到哪个联系人            
        Uri rawCotnactUri =cr.insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawCotnactUri);

        // An empty name or number skips that row, but the raw contact created above stays even
        // when both are skipped.
        if (!"".equals(name)) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name); // 往data表里加入姓名数据
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        }

        if (!"".equals(phoneNum)) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phoneNum); // 往data表加入电话数据
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /* 删除联系人 */
    public void delete(ContentResolver cr, int rawContactId) {
        // Deletes the raw contact by id through its item URI; the number of deleted rows is
        // discarded here, unlike mdelete.
        cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null, null);
    }

    /* 修改联系人 */
    public void update(ContentResolver cr) {
        // Sets number and type on the phone rows matched by the where clause below. The values and
        // the raw contact id in the arguments are fixed literals in this method.
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, "123");
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // 当查询多个条件联合时要修改的时候可执行如下语句:
        String where = "raw_contact_id=? AND " + Data.MIMETYPE + "=?";
        String[] whereParams = new String[] { "5", "vnd.android.cursor.item/phone_v2" };
        cr.update(ContactsContract.Data.CONTENT_URI, values, where, whereParams);
    }

    public static boolean updateContact(ContentResolver cr, Card card) {
        // Builds one batch that rewrites existing rows of card.contactRawId in place and applies
        // it at once. An update whose selection matches no row changes nothing and adds nothing,
        // so most kinds are only refreshed when the raw contact already has them. Work phones and
        // addresses are the exception: they are deleted and inserted anew. The result is false
        // only for RemoteException or OperationApplicationException.
        boolean ret = true;
        DebugLog.logd(card.toString());
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        String displayName = card.name;

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, StructuredName.CONTENT_ITEM_TYPE })
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .build());

        // Company and title are two separate updates on the same organization rows. Each "@@@" in
        // the stored value becomes a comma, e.g. "A@@@B" is written as "A,B".
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, Organization.CONTENT_ITEM_TYPE })
                .withValue(Organization.DATA, card.company.replaceAll("@@@", ","))
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, Organization.CONTENT_ITEM_TYPE })
                .withValue(Organization.TITLE, card.position.replaceAll("@@@", ","))
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME) })
                .withValue(Phone.DATA, card.phoneHome)
                .build());
        // Work phones are replaced: all TYPE_WORK phone rows of the raw contact are deleted, then
        // one row is inserted per piece of phoneCompany after the extension rewrite. The delete
        // must come before the inserts in the list, since applyBatch runs operations in order and
        // a later delete would remove the new rows.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK) })
                .build());
        String[] phones = card.phoneCompany.replaceAll("ext\\.",",").replaceAll("ext",",").split("@@@");
        for (int i = 0, j = phones.length; i < j; i++) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(Data.RAW_CONTACT_ID, card.contactRawId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.TYPE, Phone.TYPE_WORK)
                    .withValue(Phone.DATA, phones[i])
                    .build());
        }
        // Mobile, fax and email are written as single values without splitting, so a value holding
        // "@@@" is stored as it is.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE) })
                .withValue(Phone.DATA, card.mobile)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_FAX_WORK) })
                .withValue(Phone.DATA, card.fax)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, Email.CONTENT_ITEM_TYPE })
                .withValue(Email.DATA, card.email)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, Website.CONTENT_ITEM_TYPE })
                .withValue(Website.DATA, card.webSite)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, Im.CONTENT_ITEM_TYPE })
                .withValue(Im.DATA1, card.im)
                .build());

        String addrs = card.address;
        // Addresses get the same delete-then-insert treatment; the literal mimetype equals
        // StructuredPostal.CONTENT_ITEM_TYPE. Pieces go into the CITY column with TYPE_OTHER. A
        // null or empty address leaves the raw contact with no postal rows at all.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, "vnd.android.cursor.item/postal-address_v2" })
                .build());
        if (addrs != null && addrs.length() > 0) {
            String[] address = addrs.split("@@@");
            for (int i = 0, j = address.length; i < j; i++) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, card.contactRawId)
                        .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.CITY, address[i])
                        .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
                        .build());
            }
        }

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data1=?", new String[] { card.contactRawId, Event.CONTENT_ITEM_TYPE, String.valueOf(Event.DATA) })
                .withValue(Event.START_DATE, card.remark)
                .build());

        //冲洗联系人
        try
        {
            // Runs the whole batch in list order. Either caught exception is printed and turns the
            // result to false. Other exceptions are not caught here and reach the caller.
            ContentProviderResult[] res = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            for (ContentProviderOperation operation:ops) {
                DebugLog.logd("operation=" + operation.toString());
            }

            DebugLog.logd("res.length=" + res.length);
            for (ContentProviderResult result : res) {
                DebugLog.logd("result=" + result.toString());
                if (null != result) {
                    DebugLog.logd("count=" + result.count);
                }
                if (null != result.uri)
                    DebugLog.logd("uri=" + result.uri.toString());
            }
        }catch(RemoteException e) {
            ret = false;
            e.printStackTrace();
        }catch(OperationApplicationException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean updateContactEx(ContentResolver cr, Card card) {

        // Same batch-update approach as updateContact, but most rows are also matched by their
        // type column (data2), e.g. only the TYPE_WORK organization row. No rows are deleted or
        // inserted, so kinds or types the raw contact lacks stay missing after the batch.
        boolean ret = true;
        DebugLog.logd(card.toString());
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // The English name is appended after a comma when present, e.g. name "X" and enName "Y"
        // give "X,Y". Otherwise the display name is name alone.
        String displayName = card.name;
        if(!TextUtils.isEmpty(card.enName)){
            displayName = displayName + "," + card.enName;
        }

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=?", new String[] { card.contactRawId, StructuredName.CONTENT_ITEM_TYPE })
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Organization.CONTENT_ITEM_TYPE, String.valueOf(Organization.TYPE_WORK) })
                .withValue(Organization.DATA, card.company)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Organization.CONTENT_ITEM_TYPE, String.valueOf(Organization.TYPE_WORK) })
                .withValue(Organization.TITLE, card.position)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME) })
                .withValue(Phone.DATA, card.phoneHome)
                .build());
        // The work phone row is updated in place with the extension rewrite applied, but without
        // splitting on "@@@", so several numbers end up in one row.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK) })
                .withValue(Phone.DATA, card.phoneCompany.replaceAll("ext\\.",",").replaceAll("ext",","))
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE) })
                .withValue(Phone.DATA, card.mobile)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_FAX_HOME) })
                .withValue(Phone.DATA, card.fax)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Email.CONTENT_ITEM_TYPE, String.valueOf(Email.TYPE_WORK) })
                .withValue(Email.DATA, card.email)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Website.CONTENT_ITEM_TYPE, String.valueOf(Website.TYPE_WORK) })
                .withValue(Website.DATA, card.webSite)
                .build());

        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, Im.CONTENT_ITEM_TYPE, String.valueOf(Im.TYPE_WORK) })
                .withValue(Im.DATA1, card.im)
                .build());

        // The TYPE_HOME postal row gets the whole address in CITY, and REGION and COUNTRY are
        // cleared to null.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data2=?", new String[] { card.contactRawId, StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_HOME) })
                .withValue(StructuredPostal.CITY, card.address)
                .withValue(StructuredPostal.REGION, null)
                .withValue(StructuredPostal.COUNTRY, null)
                .build());
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("raw_contact_id=? AND mimetype=? AND data1=?", new String[] { card.contactRawId, Event.CONTENT_ITEM_TYPE, String.valueOf(Event.DATA) })
                .withValue(Event.START_DATE, card.remark)
                .build());

        //冲洗联系人
        try
        {
            // Applied and reported exactly as in updateContact: a RemoteException or
            // OperationApplicationException gives false, and other exceptions propagate.
            ContentProviderResult[] res = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            for (ContentProviderOperation operation:ops) {
                DebugLog.logd("operation=" + operation.toString());
            }

            DebugLog.logd("res.length=" + res.length);
            for (ContentProviderResult result : res) {
                DebugLog.logd("result=" + result.toString());
                if (null != result) {
                    DebugLog.logd("count=" + result.count);
                }
                if (null != result.uri)
                    DebugLog.logd("uri=" + result.uri.toString());
            }
        }catch(RemoteException e) {
            ret = false;
            e.printStackTrace();
        }catch(OperationApplicationException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    /* 查询联系人 */
    private void getContactByPhone(ContentResolver cr, String phone) {
        // Looks up phone rows whose data1 equals the number as typed, with no phone-number
        // normalisation, and logs how many matched. Nothing is returned.
        Cursor cursor = cr.query(Phone.CONTENT_URI, null, "data1 = ?", new String[] { String.valueOf(phone) }, null);
        if (cursor == null) {
            DebugLog.logd("getContactByPhone null");
        } else {
            DebugLog.logd("getContactByPhone getCount() = " + cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
            }
            cursor.close();
        }
    }

    /**
     * 删除联系人
     * @param cr
     * @param rawContactId
     * @return >=1正常，=0 删除失败
     */
    public static int mdelete(ContentResolver cr, int rawContactId) {
        // Returns the provider's delete count. The -1 start value is always overwritten by that
        // count.
        int ret = -1;
        ret = cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), null, null);

        return ret;

    }

    /**
     *
     * 描述：联系人phoneNumber转换为contactID
     *
     * @param resolver
     * @param phoneNumber
     * @return 如果返回0或小于0则此号码未保存为联系人
     */
    public static int number2Contact(ContentResolver resolver, String phoneNumber) {
        // A null number returns 0 at once. For a "@@@" list the method calls itself on each piece
        // and returns the first positive contact id, e.g. "111@@@222" returns the id for 222 when
        // 111 matches nothing. If no piece matches, the result is 0.
        int contactid = 0;
        if (phoneNumber == null) {
            return 0;
        }

        if (phoneNumber.contains("@@@")) {
            String[] phoneNumberArr = phoneNumber.split("@@@");
            for(int i=0;i<phoneNumberArr.length;i++) {
                contactid = number2Contact(resolver,phoneNumberArr[i]);
                if(contactid>0) {
                    return contactid;
                }
            }
            contactid = 0;

        }else{
            Cursor c = null;
            try {
                // The phone-filter URI matches by the provider's phone lookup rather than exact
                // text. The first row's contact_id, which is the aggregate contact and not the raw
                // contact, is returned. A null cursor, no rows or any exception give 0.
                Uri uri = Uri.parse(CONTACT_QUERY_ADDRESS + phoneNumber);
                c = resolver.query(uri, null, null, null, null);
                if (c == null) {
                    return 0;
                }
                if (c.moveToNext()) {
                    contactid = c.getInt(c.getColumnIndex("contact_id"));
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return contactid;
    }

    public static int newNumber2Contact(ContentResolver resolver, String phoneNumber){
        // Matches all pieces in one query. Each non-empty piece adds a "?" placeholder and a bound
        // argument after the mimetype argument, so "111@@@222" gives the selection "mimetype=? AND
        // data1 in (?,?)" with the phone mimetype, "111" and "222" as arguments. Binding keeps
        // number text out of the SQL string.
        int result = 0;
        if (!TextUtils.isEmpty(phoneNumber)) {
            String [] phones = phoneNumber.split("@@@");

            final String[] projection = {"contact_id"};

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(Phone.CONTENT_ITEM_TYPE);
            StringBuilder sb = new StringBuilder();
            for (String phone : phones) {
                if(!TextUtils.isEmpty(phone)) {
                    if (sb.length() > 0)
                        sb.append(",");
                    // 号码以参数绑定
                    sb.append("?");
                    selectionArgs.add(phone);
                }
            }
            String selection = "mimetype=? AND data1 in (" + sb.toString() + ")" ;

            Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (cursor != null) {
                // With no sort order, the first row is whichever the provider returns first. Its
                // contact_id string is parsed to int. The result stays 0 when nothing matches or
                // the input is empty.
                if (cursor.moveToFirst()) {
                    result = Integer.parseInt(cursor.getString(cursor.getColumnIndex("contact_id")));
                }
                cursor.close();
            }
        }
        return result;
    }

    /*
     * 按邮箱查询联系人，返回raw_contact_id，未找到返回-1
     */
    public static int findContact(ContentResolver resolver, String email) {
        // Same IN-list scheme as newNumber2Contact, but over email rows, and the result is the
        // first row's raw_contact_id. It is -1 when the input is empty, the cursor is null or
        // nothing matches.
        int result = -1;
        if (!TextUtils.isEmpty(email)) {
            String [] emails = email.split("@@@");
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(Email.CONTENT_ITEM_TYPE);
            StringBuilder sb = new StringBuilder();
            for (String m : emails) {
                if(!TextUtils.isEmpty(m)) {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append("?");
                    selectionArgs.add(m);
                }
            }
            String[] projection = { "raw_contact_id" };
            String selection = "mimetype=? AND data1 in (" + sb.toString() + ")";
            Cursor cursor = resolver.query(Email.CONTENT_URI, projection, selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = Integer.parseInt(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return result;
    }

    public static int newFindContectByNameAndNum(ContentResolver resolver, String phoneNumber, String enName, String cnName){
        // Each number is bound twice, with and without the +86 prefix. E.g. "13800000000" adds
        // "?,?" with arguments "13800000000" and "+8613800000000", while "+8613800000000" adds the
        // same two in reverse order. A row counts only when its display_name contains the
        // non-empty English or Chinese name. The first such contact_id is returned, else 0.
        if (!TextUtils.isEmpty(phoneNumber)) {
            String [] phones = phoneNumber.split("@@@");

            final String[] projection = {"contact_id", "display_name"};

            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(Phone.CONTENT_ITEM_TYPE);
            StringBuilder sb = new StringBuilder();
            for (String phone : phones) {
                if(!TextUtils.isEmpty(phone)) {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append("?");
                    selectionArgs.add(phone);
                    // 同时匹配带与不带+86的号码
                    sb.append(",?");
                    if (phone.startsWith("+86")) {
                        selectionArgs.add(phone.substring(3));
                    } else {
                        selectionArgs.add("+86" + phone);
                    }
                }
            }
            String selection = "mimetype=? AND data1 in (" + sb.toString() + ")" ;

            Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]), null);

            while (cursor.moveToNext()) {
                int contactId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("contact_id")));
                String display_name = cursor.getString(cursor.getColumnIndex("display_name"));
                if ((!TextUtils.isEmpty(enName) && display_name.contains(enName)) || (!TextUtils.isEmpty(cnName) && display_name.contains(cnName))) {
                    return contactId;
                }
            }
        }

        return 0;
    }

    /**
     * 描述：电话与名字都匹配接口
     * @return 联系人ID
     */
    public static int findContactByNameAndNum(ContentResolver resolver, String phoneNumber, String enName, String cnName) {
        // Empty input returns 0 at once. A "@@@" list recurses per piece and returns the first
        // positive id. A single number goes through the phone-filter URI, and only the first
        // matching row is checked against the names.
        if(TextUtils.isEmpty(phoneNumber)){
            return 0;
        }
        Cursor c = null;

        if (phoneNumber.contains("@@@")) {
            String[] phoneNumberArr = phoneNumber.split("@@@");
            for(int i=0;i<phoneNumberArr.length;i++) {
                int contactid = findContactByNameAndNum(resolver,phoneNumberArr[i],enName,cnName);
                if(contactid>0) {
                    return contactid;
                }
            }

        }else{
            try {
                int contactid = 0;
                String display_name = null;
                Uri uri = Uri.parse(CONTACT_QUERY_ADDRESS + phoneNumber);
                c = resolver.query(uri, null, null, null, null);
                if (c == null) {
                    return 0;
                }
                if (c.moveToNext()) {
                    display_name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contactid = c.getInt(c.getColumnIndex("contact_id"));
                } else {
                    return 0;
                }

                // The display name must contain a non-empty enName or cnName. A null display name
                // makes contains throw, and the catch below turns that into 0, as it does for any
                // other failure.
                if ((!TextUtils.isEmpty(enName)&& display_name.contains(enName)) || (!TextUtils.isEmpty(cnName)&&display_name.contains(cnName))) {
                    return contactid;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return 0;
    }

    /**
     * A null list returns at once without calling the listener. The SaveContactController lookup
     * is used only when the context is a YNCommonActivity; otherwise findContact(Card,
     * ContentResolver) below does the matching.
     */
    public static void saveCardsToMobile(Context context, List<Card> cards, Contact.SaveCardsToContactsListener listener) {
        if (null == cards)
            return;

        final Context contactContext = context;
        SaveContactController saveContactController = null;
        if(contactContext instanceof YNCommonActivity){
            saveContactController = new SaveContactController((YNCommonActivity)contactContext);
        }


        try {
            ContentResolver cr = contactContext.getContentResolver();

            // progress counts cards handled, failed ones included. finally reports it once per
            // card, so the listener sees 1, 2, 3 and so on.
            int progress = 0;
            String rawContactId;
            for (int i = 0, size = cards.size(); i < size; i++) {
                Card card = cards.get(i);
                progress++;
                try {
                    // For company-type cards, lastName holds the company while this card is saved.
                    // finally resets it to "", so the change does not outlive this step of the
                    // loop.
                    if(card.getCompanyType()) {
                        card.lastName = card.getCompany();
                    }
                    //如果名片本地存在联系人
                    if (!TextUtils.isEmpty(card.contactRawId) && Integer.parseInt(card.contactRawId) >= 0) {
                        updateContact(String.valueOf(card.contactRawId), card, cr);
                    } else {
                        //在所有联系人中查找
                        if(null == saveContactController){
                            // findContact returns "-1" when nothing matches. A negative result
                            // from either lookup leads to an insert instead of a merge.
                            rawContactId = findContact(card, cr);
                        }else{
                            rawContactId = saveContactController.findContactRawId(card);
                        }
                        DebugLog.logd("contact", "findContact rawCntactId:"+rawContactId+" , progress:"+(progress-1));

                        if (Integer.parseInt(rawContactId) >= 0) {
                            updateContact(String.valueOf(rawContactId), card, cr);
                        } else {
                            //加入联系人
                            rawContactId = String.valueOf(insertCardToContact(card, cr));
                            // insertCardToContact returns Integer.MIN_VALUE when the raw contact
                            // insert yields no URI. The whole method then returns: later cards are
                            // skipped and no update event is posted, though finally still reports
                            // progress for this card.
                            if(rawContactId.equals(String.valueOf(Integer.MIN_VALUE))){
                                return;
                            }
                            // Records in user preferences, under a key that includes the current
                            // user id, that a contact was created on the phone.
                            UserSharePreferences.set("saveToMobile" + UserSharePreferences.getId(), "1");
                        }
                        // The found or new id is written back to the card object and to the local
                        // Cards row matched by user id and card id. On the next save the card then
                        // takes the first branch.
                        ContentValues tempValues = new ContentValues();
                        card.contactRawId = rawContactId;
                        tempValues.put("contactRawId", card.contactRawId);

                        String userId = PreferenceWrapper.get("userID", "0");

                        Cards.update(context, tempValues, "userid=? AND cardid=?",
                                new String[] { userId, String.valueOf(card.cardID) });
                    }
                } catch (UpdateException ue) {
                    // updateContact throws UpdateException when the raw contact has no name row or
                    // any merge step fails. If PermissionsChecker.isCheckWritContact() is false,
                    // the listener gets OnInsertError and the method returns. Otherwise a new
                    // contact is inserted in place of the merge.
                    ue.printStackTrace();
                    if (!PermissionsChecker.isCheckWritContact()) {
                        if(null != listener)
                            listener.OnInsertError();
                        return;
                    }
                    try {
                        // The fallback insert stores its id the same way as the lookup path.
                        // Errors here are printed and the loop moves on to the next card.
                        rawContactId = String.valueOf(insertCardToContact(card, cr));

                        UserSharePreferences.set("saveToMobile" + UserSharePreferences.getId(), "1");

                        DebugLog.logd("contact", "insertContact rawCntactId:"+rawContactId+" , progress:"+(progress-1));
                        ContentValues tempValues = new ContentValues();
                        card.contactRawId = rawContactId;
                        tempValues.put("contactRawId", card.contactRawId);

                        String userId = PreferenceWrapper.get("userID", "0");

                        Cards.update(context, tempValues, "userid=? AND cardid=?",
                                new String[] { userId, String.valueOf(card.cardID) });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Other failures for this card are handed to YNOtherException.throwException.
                    // If that throws, the outer catch reports OnInsertError and rethrows the same
                    // way.
                    new YNOtherException(e).throwException();
                } finally {
                    if(card.getCompanyType()) {
                        card.lastName = "";
                    }
                    if(null != listener)
                        listener.OnProgressChanged(progress);
                }
            }

            // Runs after the last card and posts an EventBus event that asks MainActivity to
            // update its GUI.
            EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
        } catch (Exception e) {
            if(null != listener)
                listener.OnInsertError();

            new YNOtherException(e).throwException();
        }
    }

    /**
     * True when at least one data row carries the raw contact id, so a raw contact without data
     * rows counts as missing. A null cursor gives false.
     */
    public static boolean isContactExists(String rawContactId, ContentResolver resolver){
        boolean result = false;

        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[]{String.valueOf(rawContactId)}, null);
        if (null != c) {
            if(c.moveToNext()) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    public static String findContact(Card card, ContentResolver resolver){
        String rawContactId;

        // Searches in two passes and returns the first raw_contact_id that passes the name test,
        // or "-1". The first pass binds each non-empty mobile with and without +86, as
        // newFindContectByNameAndNum does. The second binds each non-empty email.
        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        String[] mobiles = card.mobile.split("@@@");
        for (int i = 0; i < mobiles.length; i++) {
            String mobile = mobiles[i];
            if(!TextUtils.isEmpty(mobile)) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("?");
                selectionArgs.add(mobile);
                // 同时匹配带与不带+86的号码
                sb.append(",?");
                if (mobile.startsWith("+86")) {
                    selectionArgs.add(mobile.substring(3));
                } else {
                    selectionArgs.add("+86" + mobile);
                }
            }
        }

        final String[] projection = {"raw_contact_id", "display_name"};
        // The mimetype is inlined as a literal equal to Phone.CONTENT_ITEM_TYPE, so the bound
        // arguments are only the numbers, matching the placeholders one to one.
        String selection = "mimetype='vnd.android.cursor.item/phone_v2' AND data1 in (" + sb.toString() + ")" ;
        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]), null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                rawContactId = cursor.getString(0);
                String displayName = cursor.getString(1);
                // Name test: the display name must be non-empty and contain firstName, enFirstName
                // or enMiddleName, or equal name exactly. E.g. firstName "M" matches the display
                // name "M N", and name "M N" matches only "M N".
                if ((!TextUtils.isEmpty(displayName) && (
                        (!TextUtils.isEmpty(card.firstName) && displayName.contains(card.firstName))
                        || (!TextUtils.isEmpty(card.enFirstName) && displayName.contains(card.enFirstName))
                        || (!TextUtils.isEmpty(card.enMiddleName) && displayName.contains(card.enMiddleName))
                        || (!TextUtils.isEmpty(card.name) && displayName.equals(card.name))))) {
                    return rawContactId;
                }

                if(!TextUtils.isEmpty(card.email)) {
                    Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1},
                            ContactsContract.Data.RAW_CONTACT_ID + "=? and mimetype=?",
                            new String[]{rawContactId, StructuredName.CONTENT_ITEM_TYPE}, null);

                    if (null != c) {
                        while (c.moveToNext()) {
                            String email = c.getString(0);
                            if(!TextUtils.isEmpty(card.email) && !TextUtils.isEmpty(email) &&card.email.contains(email)) {
                                return rawContactId;
                            }
                        }

                        c.close();
                    }
                }
            }

            // The cursor is closed and cleared before the variable is reused for the email pass.
            try {
                cursor.close();
                cursor = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        String[] emails = card.email.split("@@@");

        // The builder and argument list are reset so the email query starts with no placeholders
        // or numbers left over from the phone pass.
        sb.setLength(0);
        selectionArgs.clear();
        for (int i = 0; i < emails.length; i++) {
            String email = emails[i];
            if(!TextUtils.isEmpty(email)) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("?");
                selectionArgs.add(email);
            }
        }

        selection = "mimetype='vnd.android.cursor.item/email_v2' AND data1 in (" + sb.toString() + ")" ;
        // Email rows carry display_name through the data view, so the same projection and the same
        // name test apply to this pass.
        cursor = resolver.query(Email.CONTENT_URI, projection, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]), null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                rawContactId = cursor.getString(0);
                String displayName = cursor.getString(1);
                if ((!TextUtils.isEmpty(displayName) && (
                        (!TextUtils.isEmpty(card.firstName) && displayName.contains(card.firstName))
                                || (!TextUtils.isEmpty(card.enFirstName) && displayName.contains(card.enFirstName))
                                || (!TextUtils.isEmpty(card.enMiddleName) && displayName.contains(card.enMiddleName))
                                || (!TextUtils.isEmpty(card.name) && displayName.equals(card.name))))) {
                    return rawContactId;
                }
            }
            try {
                cursor.close();
                cursor = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Reached when neither pass finds a row that passes the name test.
        rawContactId = "-1";
        return rawContactId;
    }

    private static void updateContact(String rawContactId, Card card, ContentResolver resolver) throws UpdateException{
        // Merges a card into an existing raw contact. It checks that the raw contact has a name
        // row and overwrites that name. Then, for each kind, it queries for an identical row and
        // queues only the missing ones for one bulkInsert. Apart from the name, no existing row is
        // changed or removed. Any failure, a missing name row included, is rethrown as
        // UpdateException so saveCardsToMobile can fall back to inserting.
        try{
            ContentValues values = new ContentValues();
            values.clear();
            values.put(StructuredName.DISPLAY_NAME, SaveContactController.getName(card));

            final String[] project = {ContactsContract.Data.RAW_CONTACT_ID};
            // Only the existence of a name row is tested here. The cursor is closed before the
            // update runs.
            Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, project,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? and mimetype=?",
                    new String[]{rawContactId, StructuredName.CONTENT_ITEM_TYPE}, null);
            int effectRows = 0;
            if (null != c) {
                if(c.moveToFirst()) {
                    effectRows = 1;
                }

                c.close();
            }
            // With no name row the raw contact is treated as absent. The plain Exception thrown
            // here becomes UpdateException in the catch at the end.
            if(effectRows < 1){
                throw new Exception("update failure");
            }

            // The name is overwritten with the card's current name before any other rows are
            // merged, so a failure further down still leaves the new name in place.
            resolver.update(ContactsContract.Data.CONTENT_URI, values,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? and mimetype=?",
                    new String[]{rawContactId, StructuredName.CONTENT_ITEM_TYPE});

            List<ContentValues> valuesList = new ArrayList<>();

            // The values returned by getArrayString for mobile, phoneIphone, phoneHome and the
            // "other" value of the phoneOther JSON are added as TYPE_MOBILE rows. A value is
            // skipped if a phone row of this raw contact already has that exact data1, whatever
            // its type.
            String[] mobiles = ChooseContactWayActivity.getArrayString(-100, card.mobile, card.phoneIphone,
                    card.phoneHome, new JSON(card.phoneOther).getString("other"));
            // Each existence check is a separate query, so a card with n non-empty values costs n
            // queries before the single bulkInsert.
            for(int i = 0; i< mobiles.length; i++){
                String mobile = mobiles[i];
                if (!TextUtils.isEmpty(mobile)) {
                    final String[] projection = {"raw_contact_id"};
                    String selection = "raw_contact_id=? AND mimetype=? AND data1=?";
                    String[] selectionArgs = {rawContactId, Phone.CONTENT_ITEM_TYPE, mobile};
                    Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (null != cursor) {
                        if (!cursor.moveToNext()) {
                            ContentValues values1 = new ContentValues();
                            values1.put(Data.RAW_CONTACT_ID, rawContactId);
                            values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            values1.put(Phone.TYPE, Phone.TYPE_MOBILE);
                            values1.put(Phone.DATA, mobile);
                            valuesList.add(values1);
                        }

                        cursor.close();
                    }
                }
            }

            // A photo row is queued only when the card has a remote photo path and
            // BitmapCacheManager reports the file as present. No download happens here.
            if(!StringUtil.isEmpty(card.getPhotoRemotePath())){
                NetworkPhotoTask task = NetworkPhotoTask.build();
                task.url = card.getPhotoRemotePath();

                if (BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    values1.put(Photo.PHOTO, Util.getByteFromScreenMultiple(task, 4));
                    valuesList.add(values1);
                }
            }

            // Work numbers are checked against phone rows with the same number and TYPE_WORK. The
            // same number stored under another type does not match and is added again as a work
            // number.
            String[] phones = card.phoneCompany.replaceAll("ext\\.",",").replaceAll("ext",",").split("@@@");
            phones = Tool.deduplicateArray(phones);
            for (int i = 0, j = phones.length; i < j; i++) {
                if (!TextUtils.isEmpty(phones[i])) {
                    final String[] projection = {"raw_contact_id"};
                    String selection = "raw_contact_id=? AND mimetype=? AND data1=? AND data2=?";
                    String[] selectionArgs = {rawContactId, Phone.CONTENT_ITEM_TYPE, phones[i], String.valueOf(Phone.TYPE_WORK)};
                    Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (null != cursor) {
                        if (!cursor.moveToNext()) {
                            ContentValues values1 = new ContentValues();
                            values1.put(Data.RAW_CONTACT_ID, rawContactId);
                            values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            values1.put(Phone.DATA, phones[i]);
                            values1.put(Phone.TYPE, Phone.TYPE_WORK);
                            valuesList.add(values1);
                        }

                        cursor.close();
                    }

                }
            }

            // Emails from getArrayString over email, emailWork, emailPrivate and the "other" value
            // of emailOther are checked by exact data1 match and added without a type.
            String[] emails = ChooseContactWayActivity.getArrayString(-100, card.email, card.emailWork,
                    card.emailPrivate, new JSON(card.emailOther).getString("other"));
            for(int i = 0; i < emails.length; i++){
                String email = emails[i];
                if (!TextUtils.isEmpty(email)) {
                    final String[] projection = {"raw_contact_id"};
                    String selection = "raw_contact_id=? AND mimetype=? AND data1=?";
                    String[] selectionArgs = {rawContactId, Email.CONTENT_ITEM_TYPE, email};
                    Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (null != cursor) {
                        if (!cursor.moveToNext()) {
                            ContentValues values1 = new ContentValues();
                            values1.put(Data.RAW_CONTACT_ID, rawContactId);
                            values1.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                            values1.put(Email.DATA, email);
                            valuesList.add(values1);
                        }

                        cursor.close();
                    }

                }
            }

            String[] companys = card.company.split("@@@");
            companys = Tool.deduplicateArray(companys);
            String[] titles = card.position.split("@@@");
            titles = Tool.deduplicateArray(titles);

            // Companies and titles are padded to the longer list with "". E.g. companies ["A",
            // "B"] and titles ["CEO"] become the pairs (A, CEO) and (B, ""). A pair is added only
            // when no organization row has the same company (data1) and title (data4).
            int size = Math.max(companys.length, titles.length);
            if(companys.length < size){
                String[] temps = companys;
                companys = new String[size];
                for(int i = 0; i < size; i++){
                    if( i < temps.length){
                        companys[i] = temps[i];
                    }else{
                        companys[i] ="";
                    }
                }

            }else {
                if(titles.length < size){
                    String[] temps = titles;
                    titles = new String[size];
                    for(int i = 0; i < size; i++){
                        if( i < temps.length){
                            titles[i] = temps[i];
                        }else{
                            titles[i] ="";
                        }
                    }

                }
            }

            for (int i = 0; i < size; i++) {
                if (companys[i] == null || titles[i] == null)
                    continue;
                final String[] projection = {"raw_contact_id"};
                String selection = "raw_contact_id=? AND mimetype=? AND data1=? AND data4=?";
                String[] selectionArgs = {rawContactId, Organization.CONTENT_ITEM_TYPE, companys[i], titles[i]};
                Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
                if (null != cursor) {
                    if (!cursor.moveToNext()) {
                        ContentValues values1 = new ContentValues();
                        values1.put(Data.RAW_CONTACT_ID, rawContactId);
                        values1.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                        values1.put(Organization.COMPANY, companys[i]);
                        values1.put(Organization.TITLE, titles[i]);
                        valuesList.add(values1);
                    }

                    cursor.close();
                }
            }

            // Fax pieces are checked against phone rows with the same number and TYPE_FAX_WORK and
            // added with that type.
            String[] fax = card.fax.split("@@@");
            for (int i = 0, j = fax.length; i < j; i++) {
                if(!TextUtils.isEmpty(fax[i])) {
                    final String[] projection = {"raw_contact_id"};
                    String selection = "raw_contact_id=? AND mimetype=? AND data1=? AND data2=?";
                    String[] selectionArgs = {rawContactId, Phone.CONTENT_ITEM_TYPE, fax[i], String.valueOf(Phone.TYPE_FAX_WORK)};
                    Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (null != cursor) {
                        if (!cursor.moveToNext()) {
                            ContentValues values1 = new ContentValues();
                            values1.put(Data.RAW_CONTACT_ID, rawContactId);
                            values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            values1.put(Phone.DATA, fax[i]);
                            values1.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
                            valuesList.add(values1);
                        }

                        cursor.close();
                    }
                }
            }

            String[] ims = CardController.getAllIM(card);
            // index tracks the position in the array from CardController.getAllIM. Rows added for
            // the entry at position 1 get the QQ protocol, and each entry may itself hold several
            // "@@@" handles.
            int index = 0;
            for (String im : ims) {
                if(!TextUtils.isEmpty(im)) {
                    String[] temp = im.split("@@@");
                    for (int i = 0; i < temp.length; i++) {
                        final String[] projection = {"raw_contact_id"};
                        String selection = "raw_contact_id=? AND mimetype=? AND data1=?";
                        String[] selectionArgs = {rawContactId, Im.CONTENT_ITEM_TYPE, im};

                        if(index == 1)
                            selectionArgs[1] = "4";

                        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
                        if (null != cursor) {
                            if (!cursor.moveToNext()) {
                                ContentValues values1 = new ContentValues();
                                values1.put(Data.RAW_CONTACT_ID, rawContactId);
                                values1.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                                if(index == 1)
                                    values1.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
                                values1.put(Im.DATA1, temp[i]);
                                valuesList.add(values1);
                            }

                            cursor.close();
                        }
                    }
                }
                index++;
            }

            // Address pieces are compared and stored as whole strings in data1 of postal rows, the
            // same column the insert paths fill.
            String[] address = card.address.split("@@@");
            for (int i = 0, j = address.length; i < j; i++) {
                if(!TextUtils.isEmpty(address[i])) {
                    final String[] projection = {"raw_contact_id"};
                    String selection = "raw_contact_id=? AND mimetype=? AND data1=?";
                    String[] selectionArgs = {rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, address[i]};
                    Cursor cursor = resolver.query(StructuredPostal.CONTENT_URI, projection, selection, selectionArgs, null);
                    if (null != cursor) {
                        if (!cursor.moveToNext()) {
                            ContentValues values1 = new ContentValues();
                            values1.put(Data.RAW_CONTACT_ID, rawContactId);
                            values1.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                            values1.put(StructuredPostal.DATA, address[i]);
                            valuesList.add(values1);
                        }

                        cursor.close();
                    }

                }
            }

            // The website is treated as a single value with no "@@@" splitting.
            String website = card.webSite;
            if(!TextUtils.isEmpty(website)){
                final String[] projection = {"raw_contact_id"};
                String selection = "raw_contact_id=? AND mimetype=? AND data1=?";
                String[] selectionArgs = {rawContactId, Website.CONTENT_ITEM_TYPE, website};
                Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
                if (null != cursor) {
                    if (!cursor.moveToNext()) {
                        ContentValues values1 = new ContentValues();
                        values1.put(Data.RAW_CONTACT_ID, rawContactId);
                        values1.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                        values1.put(Website.DATA, website);
                        valuesList.add(values1);
                    }

                    cursor.close();
                }
            }

            // All queued rows go in one bulkInsert after every lookup has run. A failure here
            // leaves the contact renamed but with no new rows.
            ContentValues[] valuesArray = new ContentValues[valuesList.size()];
            valuesList.toArray(valuesArray);
            resolver.bulkInsert(ContactsContract.Data.CONTENT_URI, valuesArray);
        }catch (Exception ue){
            ue.printStackTrace();
            // UpdateException extends SQLiteException and is therefore unchecked. Wrapping every
            // failure in it lets saveCardsToMobile catch the merge case apart from other errors.
            throw new UpdateException();
        }
    }

    /**
     * 保存卡片到联系人
     * @param card
     * @param resolver
     * @return >=0,保存成功并返回原始联系人ID, =Integer.MIN_VALUE,插入失败
     */
    public static long insertCardToContact(Card card, ContentResolver resolver) throws Exception{
        // Builds the same kinds of rows as the private updateContact, but without existence
        // checks. The raw contact is inserted first, then every row goes in one bulkInsert. Only a
        // null URI from the raw contact insert is reported, as Integer.MIN_VALUE; other failures
        // propagate as exceptions.
        long rawContactId;

        List<ContentValues> valuesList = new ArrayList<>();
        ContentValues values = new ContentValues();
        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);

        if(rawContactUri == null){
            rawContactId = Integer.MIN_VALUE;
        }else {

            rawContactId = ContentUris.parseId(rawContactUri);

            // 姓名
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, SaveContactController.getName(card)); //人名
            // The ContentValues used for the empty raw contact insert is cleared and reused for
            // the name row, since it is not needed after that insert.
            valuesList.add(values);

            String[] mobiles = ChooseContactWayActivity.getArrayString(-100, card.mobile, card.phoneIphone,
                    card.phoneHome, new JSON(card.phoneOther).getString("other"));
            for (int i = 0; i < mobiles.length; i++) {
                String mobile = mobiles[i];
                if (!TextUtils.isEmpty(mobile)) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    // 往data表加入电话数据
                    values1.put(Phone.DATA, mobile);
                    values1.put(Phone.TYPE, Phone.TYPE_MOBILE);
                    valuesList.add(values1);
                }
            }

            if (!StringUtil.isEmpty(card.getPhotoRemotePath())) {
                NetworkPhotoTask task = NetworkPhotoTask.build();
                task.url = card.getPhotoRemotePath();

                if (BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    // "data15" is the column behind Photo.PHOTO, the constant the other paths use
                    // for the photo bytes.
                    values1.put("data15", Util.getByteFromScreenMultiple(task, 4));
                    valuesList.add(values1);
                }
            }

            String[] emails = ChooseContactWayActivity.getArrayString(-100, card.email, card.emailWork,
                    card.emailPrivate, new JSON(card.emailOther).getString("other"));
            for (int i = 0; i < emails.length; i++) {
                String email = emails[i];
                if (!TextUtils.isEmpty(email)) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    values1.put(Email.DATA, email);
                    valuesList.add(values1);
                }
            }

            String[] companys = card.company.split("@@@");
            companys = Tool.deduplicateArray(companys);
            String[] titles = card.position.split("@@@");
            titles = Tool.deduplicateArray(titles);

            // Same padding as in updateContact, e.g. companies ["A"] and titles ["CEO", "CTO"]
            // give (A, CEO) and ("", CTO). Here both pairs are inserted, because nothing is
            // checked against existing rows.
            int size = Math.max(companys.length, titles.length);
            if (companys.length < size) {
                String[] temps = companys;
                companys = new String[size];
                for (int i = 0; i < size; i++) {
                    if (i < temps.length) {
                        companys[i] = temps[i];
                    } else {
                        companys[i] = "";
                    }
                }

            } else {
                if (titles.length < size) {
                    String[] temps = titles;
                    titles = new String[size];
                    for (int i = 0; i < size; i++) {
                        if (i < temps.length) {
                            titles[i] = temps[i];
                        } else {
                            titles[i] = "";
                        }
                    }

                }
            }

            for (int i = 0; i < size; i++) {
                if (companys[i] == null || titles[i] == null)
                    continue;
                ContentValues values1 = new ContentValues();
                values1.put(Data.RAW_CONTACT_ID, rawContactId);
                values1.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                values1.put(Organization.COMPANY, companys[i]);
                values1.put(Organization.TITLE, titles[i]);
                valuesList.add(values1);
            }

            // Work numbers get the extension rewrite, are passed through Tool.deduplicateArray and
            // are stored as TYPE_WORK.
            String[] phones = card.phoneCompany.replaceAll("ext\\.", ",").replaceAll("ext", ",").split("@@@");
            phones = Tool.deduplicateArray(phones);
            for (int i = 0, j = phones.length; i < j; i++) {
                if(!TextUtils.isEmpty(phones[i])) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values1.put(Phone.DATA, phones[i]);
                    values1.put(Phone.TYPE, Phone.TYPE_WORK);
                    valuesList.add(values1);
                }
            }

            String[] fax = card.fax.split("@@@");
            fax = Tool.deduplicateArray(fax);
            for (int i = 0, j = fax.length; i < j; i++) {
                if(!TextUtils.isEmpty(fax[i])) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values1.put(Phone.DATA, fax[i]);
                    values1.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
                    valuesList.add(values1);
                }
            }

            // Entries of the CardController.getAllIM array are split on "@@@". Rows for the entry
            // at position 1 carry the QQ protocol, and pieces are inserted without an empty check.
            String[] ims = CardController.getAllIM(card);
            for (int i = 0; i < ims.length; i++) {
                if(!TextUtils.isEmpty(ims[i])) {
                    String[] temp = ims[i].split("@@@");
                    for (int j = 0; j < temp.length; j++) {
                        ContentValues values1 = new ContentValues();
                        values1.put(Data.RAW_CONTACT_ID, rawContactId);
                        values1.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                        if(i == 1){
                            values1.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
                        }
                        values1.put(Im.DATA1, temp[j]);
                        valuesList.add(values1);
                    }
                }
            }

            String[] addresses = card.address.split("@@@");
            addresses = Tool.deduplicateArray(addresses);
            for (int i = 0; i < addresses.length; i++) {
                if(!TextUtils.isEmpty(addresses[i])) {
                    ContentValues values1 = new ContentValues();
                    values1.put(Data.RAW_CONTACT_ID, rawContactId);
                    values1.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                    values1.put(StructuredPostal.DATA, addresses[i]);
                    valuesList.add(values1);
                }
            }

            String website = card.webSite;
            if(!TextUtils.isEmpty(website)){
                ContentValues values1 = new ContentValues();
                values1.put(Data.RAW_CONTACT_ID, rawContactId);
                values1.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                values1.put(Website.DATA, website);
                valuesList.add(values1);
            }

            // A single bulkInsert writes every queued row; the raw contact inserted above stays
            // even if this call fails.
            ContentValues[] valuesArray = new ContentValues[valuesList.size()];
            valuesList.toArray(valuesArray);
            resolver.bulkInsert(ContactsContract.Data.CONTENT_URI, valuesArray);

        }

        return rawContactId;
    }

    public static List<ContactModel> saveContactBatch(Map<String, Card> insertMap, ContentResolver resolver, OnSaveContactListener listener)
            throws RemoteException, OperationApplicationException
    {
        // Queues the inserts for every card in one operation list. Each data row refers to its raw
        // contact through withValueBackReference, i.e. the id produced by the raw contact insert
        // at rawContactInsertIndex in the same applyBatch call. A null map returns null.
        // Exceptions from applyBatch propagate, and cards in batches already applied stay saved.
        if (null == insertMap)
            return null;

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        List<ContactModel> updateContactModel = new ArrayList<>();

        // Created once with the application context and used after each card is queued, to remove
        // that card from the unsaved list.
        UnsaveCardController unsaveCardController = new UnsaveCardController(JwApplication.mContext);
        int progress = 0;
        for (Map.Entry<String, Card>  entry : insertMap.entrySet()) {

            // 每50条提交一次
            if(progress != 0 && progress % 50 == 0){
                // progress grows only in the listener branch below, so with a null listener it
                // stays 0 and all operations go to the final applyBatch. With a listener, the
                // first 50 cards are flushed when card 51 starts. The flush runs and clears ops
                // before this card's operations are added, so back-reference indexes stay inside
                // the batch being built.
                ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);

                SystemUtil.printlnInfo("插入联系人  progress:"+progress+"  成功:"+results.length);
                ops.clear();
            }

            Card card = entry.getValue();

            // Position of this card's raw contact insert in ops, taken after any flush. E.g. after
            // a flush the first card's raw contact is at 0; if it adds a name and two mobiles, the
            // next card's raw contact is at 4.
            int rawContactInsertIndex = ops.size();
            // Null account type and name create the raw contact without an account.
            ops.add(ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true)
                    .build());

            // Name built by SaveContactController.getName, the same helper newInsert,
            // insertCardToContact and the private updateContact use.
            String name = SaveContactController.getName(card);
            // 姓名
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            name)
                    .withYieldAllowed(true)
                    .build());

            // Mobile rows get TYPE_MOBILE and an empty LABEL.
            String[] mobiles = ChooseContactWayActivity.getArrayString(-100, card.mobile, card.phoneIphone,
                    card.phoneHome, new JSON(card.phoneOther).getString("other"));
            for(int i = 0; i< mobiles.length; i++){
                String mobile = mobiles[i];
                if (!TextUtils.isEmpty(mobile)) {
                    // 添加手机号
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.LABEL,"")
                            .withYieldAllowed(true)
                            .build());
                }
            }

            // The photo operation is queued only when the cached file for the remote path exists.
            // The bytes are read while the list is built, not when the batch runs.
            if(!StringUtil.isEmpty(card.getPhotoRemotePath())){
                NetworkPhotoTask task = NetworkPhotoTask.build();
                task.url = card.getPhotoRemotePath();

                if (BitmapCacheManager.BITMAP_CACHE_MANAGER.isFileExit(task)) {
                    // 添加头像
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    Util.getByteFromScreenMultiple(task, 4))
                            .withYieldAllowed(true)
                            .build());
                }
            }

            // Email rows are queued without a type, one per non-empty value.
            String[] emails = ChooseContactWayActivity.getArrayString(-100, card.email, card.emailWork,
                    card.emailPrivate, new JSON(card.emailOther).getString("other"));
            for(int i = 0; i < emails.length; i++){
                String email = emails[i];
                if (!TextUtils.isEmpty(email)) {
                    // 添加邮箱账号
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                    email)
                            .withYieldAllowed(true)
                            .build());
                }
            }

            String[] companys = card.company.split("@@@");
            companys = Tool.deduplicateArray(companys);
            String[] titles = card.position.split("@@@");
            titles = Tool.deduplicateArray(titles);
            // Companies and titles are padded to equal length as in insertCardToContact, and every
            // pair gets an organization insert.
            int size = Math.max(companys.length, titles.length);
            if (companys.length < size) {
                String[] temps = companys;
                companys = new String[size];
                for (int i = 0; i < size; i++) {
                    if (i < temps.length) {
                        companys[i] = temps[i];
                    } else {
                        companys[i] = "";
                    }
                }

            } else {
                if (titles.length < size) {
                    String[] temps = titles;
                    titles = new String[size];
                    for (int i = 0; i < size; i++) {
                        if (i < temps.length) {
                            titles[i] = temps[i];
                        } else {
                            titles[i] = "";
                        }
                    }

                }
            }
            for (int i = 0; i < size; i++) {
                if (companys[i] == null || titles[i] == null)
                    continue;
                // 添加公司
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        // 添加公司
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                companys[i])
                        // 添加职位
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TITLE,
                                titles[i])
                        .withYieldAllowed(true)
                        .build());
            }

            // Work numbers are rewritten for extensions, split, passed through
            // Tool.deduplicateArray and queued as TYPE_WORK rows.
            String[] phones = Tool.deduplicateArray(card.phoneCompany.replaceAll("ext\\.",",").replaceAll("ext",",").split("@@@"));
            for (int i = 0, j = phones.length; i < j; i++) {
                if(!TextUtils.isEmpty(phones[i])) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    phones[i])
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                            .withYieldAllowed(true)
                            .build());
                }
            }

            // Fax pieces are queued as TYPE_FAX_WORK phone rows linked by back reference.
            String[] fax = Tool.deduplicateArray(card.fax.split("@@@"));
            for (int i = 0; i < fax.length; i++) {
                if (!TextUtils.isEmpty(fax[i])) {
                    ContentValues faxValues = new ContentValues();
                    faxValues.put("raw_contact_id", rawContactInsertIndex);
                    faxValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    // 往data表加入电话数据
                    faxValues.put(Phone.NUMBER, fax[i]);
                    faxValues.put(Phone.TYPE, Phone.TYPE_FAX_WORK);

                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    fax[i])
                            .withValue(
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                            .withYieldAllowed(true)
                            .build());
                }
            }

            String[] ims = CardController.getAllIM(card);
            for (int i = 0; i < ims.length; i++) {
                if(!TextUtils.isEmpty(ims[i])) {
                    String[] temp = ims[i].split("@@@");
                    for (int j = 0; j < temp.length; j++) {
                        ContentValues imsValues = new ContentValues();
                        imsValues.put(
                                "raw_contact_id",
                                rawContactInsertIndex);
                        imsValues.put(
                                Data.MIMETYPE,
                                Im.CONTENT_ITEM_TYPE);
                        if (i == 1) {
                            imsValues.put(Im.PROTOCOL,Im.PROTOCOL_QQ);
                        }
                        imsValues.put("data1", temp[j]);
                        // Each IM piece becomes an insert that sets the handle in DATA1 and the IM
                        // mimetype, with the raw contact id supplied by back reference.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex)
                                // 添加网络联系方式(im)
                                .withValue(
                                        ContactsContract.Data.DATA1,
                                        temp[j])
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        Im.CONTENT_ITEM_TYPE)

                                .withYieldAllowed(true)
                                .build());
                    }
                }
            }

            String[] addresses = Tool.deduplicateArray(card.address.split("@@@"));
            for (int i = 0; i < addresses.length; i++) {
                if(!TextUtils.isEmpty(addresses[i])) {
                    // Addresses are written as FORMATTED_ADDRESS, the same data1 column the other
                    // paths fill through "data1" or StructuredPostal.DATA.
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                    addresses[i])
                            .withYieldAllowed(true)
                            .build());
                }
            }

            String website = card.webSite;
            if(!TextUtils.isEmpty(website)){
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                Website.CONTENT_ITEM_TYPE)
                        .withValue(
                                Website.DATA,
                                website)
                        .withYieldAllowed(true)
                        .build());
            }

            // The ContactModel pairs the card id with rawContactInsertIndex as a string, the
            // position of this card's raw contact insert in ops.
            updateContactModel.add(new ContactModel(card.cardID, rawContactInsertIndex+""));
            if(null != listener) {
                listener.onContactProgress(++progress);
            }
            // The card is dropped from the unsaved list as soon as its operations are queued,
            // before the batch holding them is applied.
            unsaveCardController.deleteUnsaveCardById(card.cardID);

        }


        // Applies the operations left after the last flush. For up to 50 cards, or with no
        // listener, this is the only applyBatch call.
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);

        return updateContactModel;
    }

    /**
     * Unchecked, since SQLiteException is a RuntimeException. The private updateContact throws it
     * so saveCardsToMobile can tell a failed merge from other errors and insert a new contact
     * instead.
     */
    static class UpdateException extends SQLiteException{

        private static final long serialVersionUID = 5912782690595887504L;

    }

    /**
     * Callbacks for saveCardsToMobile, which calls OnProgressChanged once per card. It calls
     * OnInsertError when write permission is missing after a failed merge or when the whole run
     * fails.
     */
    public static interface SaveCardsToContactsListener {
        public void OnProgressChanged(int progress);
        public void OnInsertFinished();
        public void OnInsertError();
        public void OnInsertCancel();
    }

    /**
     * Empty implementation, so a caller can subclass it and override only the callbacks it needs.
     */
    public static class OnSaveCardToContactsListenerImp implements SaveCardsToContactsListener{

        @Override
        public void OnProgressChanged(int progress) {

        }

        @Override
        public void OnInsertFinished() {

        }

        @Override
        public void OnInsertError() {

        }

        @Override
        public void OnInsertCancel() {

        }
    }
}
