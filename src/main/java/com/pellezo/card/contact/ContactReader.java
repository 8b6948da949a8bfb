/*
 * Reads the device address book through the ContactsContract provider. readVersions maps each
 * non-deleted raw contact id to its version. readByContactIds and readAll query data rows of six
 * kinds (name, phone, organization, email, IM and postal address) and pass the cursor to
 * getContactsFromCursorAndClose, which folds the rows into one CachedContact per raw contact id.
 * Repeated values of a field are combined with the "@@@" separator. When the provider returns no
 * cursor, each method returns an empty map, not null.
 */
package com.pellezo.card.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.util.StringUtils;
import com.pellezo.mobile.parser.InternationalMobileParser;

import java.util.HashMap;

public class ContactReader {
    /**
     * 返回所有的versions，HashMap<RawContactId，Version>
     */
    public static HashMap<String, Integer> readVersions(Context context) {
        HashMap<String, Integer> result = new HashMap<>();
        final String[] projection = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.VERSION
        };
        // Rows whose DELETED flag is 1 are skipped, so raw contacts marked for deletion but not
        // yet removed are left out.
        final String where = ContactsContract.RawContacts.DELETED + "<>'1'";
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                projection,
                where,
                null,
                null);
        if (cursor != null) {
            int contactColumn = cursor.getColumnIndex(projection[0]);
            int versionColumn = cursor.getColumnIndex(projection[1]);
            while (cursor.moveToNext()) {
                // The id is read as a string, so the keys match the raw contact ids that
                // getContactsFromCursorAndClose uses.
                String id = cursor.getString(contactColumn);
                int version = cursor.getInt(versionColumn);
                result.put(id, version);
            }
            // A failure while closing is only printed, and the map collected so far is still
            // returned.
            try {
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public static HashMap<String, CachedContact> readByContactIds(Context context,
                                                                  String[] contactIds) {
        // The six MIME types are bound as selection arguments, while the ids are joined by
        // StringUtils.concatWith with "','" and wrapped in quotes directly inside the SQL IN list.
        final String where = ContactsContract.Data.MIMETYPE + " in(?,?,?,?,?,?) AND "
                + ContactsContract.Data.RAW_CONTACT_ID + " in ('" + StringUtils.concatWith("','", contactIds) + "')";
        final String[] mimeTypes = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        };
        // Sorting keeps each contact's rows together, but the folding step does not rely on that
        // order because it finds contacts by id.
        final String sortBy = ContactsContract.Data.RAW_CONTACT_ID + " ASC";
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                where,
                mimeTypes,
                sortBy);
        return getContactsFromCursorAndClose(cursor);
    }

    public static HashMap<String, CachedContact> readAll(Context context, String startContactId) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // The start id is bound as the seventh selection argument after the six MIME types, so the
        // placeholders fill in order: six for the IN list, then one for >=.
        final String where = ContactsContract.Data.MIMETYPE + " in(?,?,?,?,?,?) AND "
                + ContactsContract.Data.RAW_CONTACT_ID + ">=?";
        final String[] mimeTypes = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                startContactId,
        };
        final String sortBy = ContactsContract.Data.RAW_CONTACT_ID + " ASC";
        Cursor cursor = context.getContentResolver().query(uri, null, where, mimeTypes, sortBy);
        return getContactsFromCursorAndClose(cursor);
    }

    /**
     * Returns the contact for a raw contact id, creating and registering an empty one with that
     * context id the first time the id is seen. This lets rows of any kind arrive in any order.
     */
    private static final CachedContact getContactById(HashMap<String, CachedContact> contacts, String id) {
        if (!contacts.containsKey(id)) {
            CachedContact item = new CachedContact();
            item.setContextId(id);
            contacts.put(id, item);
        }

        return contacts.get(id);
    }

    private static HashMap<String, CachedContact> getContactsFromCursorAndClose(Cursor cursor) {
        HashMap<String, CachedContact> contacts = new HashMap<>();
        // A null or empty cursor skips the scan and leaves the map empty. The cursor is still
        // closed below when it is not null.
        if (cursor != null && cursor.getCount() > 0) {
            // The kind-specific column names are aliases of the provider's generic data columns,
            // so several resolve to the same index, and each row's MIME type decides which meaning
            // is read.
            int columnMineType = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            int columnContactId = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            // name
            int columnFirstName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            int columnMiddleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            int columnLastName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            int columnDisplayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // phones
            int columnNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int columnType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            // org
            int columnCompany = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
            int columnOrgTitle = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
            int columnOrgDepartment = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);

            // email
            int columnEmail = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            // im
            int columnIM = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
            // address
            int columnAddress = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);

            while (cursor.moveToNext()) {
                String id = cursor.getString(columnContactId);
                String mimeType = cursor.getString(columnMineType);
                // name
                if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    String firstName = cursor.getString(columnFirstName);
                    String middleName = cursor.getString(columnMiddleName);
                    String lastName = cursor.getString(columnLastName);
                    String displayName = cursor.getString(columnDisplayName);
                    CachedContact item = getContactById(contacts, id);
                    // A middle name containing Chinese is put in front of the given name and
                    // handled with it; otherwise it is kept as the English middle name.
                    if (StringUtils.containChinese(middleName)) {
                        firstName = StringUtils.concatWith("", middleName, firstName);
                    } else {
                        item.setMiddleNameEn(middleName);
                    }
                    // The family name goes to the Chinese or the English last-name field,
                    // depending on whether it contains Chinese.
                    if (StringUtils.containChinese(lastName)) {
                        item.setLastName(lastName);
                    } else {
                        item.setLastNameEn(lastName);
                    }
                    // The possibly merged given name is split the same way, except that a Chinese
                    // given name with no family name is stored as the last name. Given "John" and
                    // family "Smith" contain no Chinese, so they land in the English first and
                    // last name fields.
                    if (StringUtils.containChinese(firstName)) {
                        if (TextUtils.isEmpty(lastName)) {
                            item.setLastName(firstName);
                        } else {
                            item.setFirstName(firstName);
                        }
                    } else {
                        item.setFirstNameEn(firstName);
                    }
                    // With every name part empty the display name is cleared, so the provider's
                    // display name is kept only when the structured name has some part.
                    if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(lastName)) {
                        displayName = null;
                    }
                    item.setName(displayName);

                    // The sort key is built from the trimmed given and family names held in the
                    // local variables plus the English names already set on the item. The last two
                    // arguments are passed as null.
                    String sortKey = SearchIndex.obtainCardNameindex(StringUtils.trimNull(firstName), StringUtils.trimNull(lastName), StringUtils.trimNull(item.getFirstNameEn()), StringUtils.trimNull(item.getLastNameEn()), null, null);
                    item.setSortKey(sortKey);
                }
                // phone
                else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    CachedContact item = getContactById(contacts, id);
                    String number = cursor.getString(columnNumber);
                    int type = cursor.getInt(columnType);
                    // Only home and work fax types go to the fax field. The other listed types
                    // fall through to default, so every non-fax number is classified the same way.
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            item.setFax(StringUtils.concatWith("@@@", item.getFax(), number));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                        default:
                            // A number that InternationalMobileParser accepts is stored as mobile
                            // and any other as phone. Each number is combined with the field's
                            // existing value by concatWith using the "@@@" separator.
                            if (InternationalMobileParser.parser(number) != null) {
                                item.setMobile(StringUtils.concatWith("@@@", item.getMobile(), number));
                            } else {
                                item.setPhone(StringUtils.concatWith("@@@", item.getPhone(), number));
                            }
                            break;
                    }
                }
                // org
                else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    CachedContact item = getContactById(contacts, id);
                    String company = cursor.getString(columnCompany);
                    String title = cursor.getString(columnOrgTitle);
                    String department = cursor.getString(columnOrgDepartment);
                    // A contact with several organization rows gets company, title and department
                    // combined the same way, each field on its own.
                    item.setCompany(StringUtils.concatWith("@@@", item.getCompany(), company));
                    item.setTitle(StringUtils.concatWith("@@@", item.getTitle(), title));
                    item.setDepartment(StringUtils.concatWith("@@@", item.getDepartment(), department));
                }
                // email
                else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    CachedContact item = getContactById(contacts, id);
                    String email = cursor.getString(columnEmail);
                    item.setEmail(StringUtils.concatWith("@@@", item.getEmail(), email));
                }
                // im
                else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                    CachedContact item = getContactById(contacts, id);
                    // IM rows contribute only their Im.DATA value, not the protocol.
                    String im = cursor.getString(columnIM);
                    item.setIm(StringUtils.concatWith("@@@", item.getIm(), im));
                }
                // address
                else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    CachedContact item = getContactById(contacts, id);
                    // Addresses use the provider's formatted address, not separate street or city
                    // parts.
                    String address = cursor.getString(columnAddress);
                    item.setAddress(StringUtils.concatWith("@@@", item.getAddress(), address));
                }
            }
        }

        // The cursor is closed even when it held no rows. A failure while closing is printed, and
        // the map built so far is still returned.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return contacts;
    }
}
