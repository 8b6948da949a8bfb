/*
 * Reads every row of the contacts Data table, sorted by raw contact id, and gathers each run of
 * rows with the same id into one map per contact. The mimetype of each row decides what it adds:
 * name parts, phone numbers, emails, events, IM accounts, a note, a nickname, organisation fields,
 * websites or a street address. Kinds that can repeat go into a sub-map keyed by a label, and push
 * and getString join values that share a label with "@@@". Phone numbers are rewritten into a
 * "+86" form and dropped if they fail the format check. Contacts left with no stored number are
 * removed before the list is returned.
 */
package com.yn.framework.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>类说明:获取通讯录信息
 */
public class ContactUtil{
	/**
	 * Source of the ContentResolver used by getContactInfo.
	 */
	private Context context;
	/**
	 * Result list, rebuilt on each getContactInfo call.
	 */
	private List<Map<String, Object>> contactData;
	/**
	 * Map of the contact being filled. Rows keep adding to it until the raw contact id changes.
	 */
	private Map<String, Object> jsonObject;
	private boolean mIsMobile = false;

	/**
	 * Falls back to the Context held by ContextManager.
	 */
	public ContactUtil(){
		this( ContextManager.getContext() );
	}

	public ContactUtil(Context context){
		this.context = context;
	}

	/** 获取所有手机联系人的信息 */
	public List<Map<String, Object>> getContactInfo() throws JSONException{
		contactData = new ArrayList<Map<String, Object>>();
		// Start value that differs from real row ids, so the first row always opens a new contact.
		int oldrid = -1;

		ContentResolver cr = context.getContentResolver();
		// 获取手机联系人
		Cursor cursor = cr.query( Data.CONTENT_URI, null, null, null, "raw_contact_id" );
		// A null cursor yields an empty list instead of an exception.
		if( cursor == null ){
			return new ArrayList<>();
		}
		// Counts name rows; it is used only in the log line after the loop.
		int count = 0;
		while( cursor.moveToNext() ){
			int rid = 0;
			try{
				rid = cursor.getInt( cursor.getColumnIndex( "raw_contact_id" ) );
			}catch( IllegalStateException e ){
				e.printStackTrace();
				continue;
			}
			// A new id starts a new map, which is added to the list at once and tagged with its id
			// under "contextId".
			if( oldrid != rid ){
				jsonObject = new HashMap<String, Object>();
				contactData.add( jsonObject );
				oldrid = rid;
				jsonObject.put( "contextId", rid );
			}
			String mimetype = cursor.getString( cursor.getColumnIndex( "mimetype" ) );
			// 根据返回的mimetype类型来判断属于具体的哪一种数据
			// 这里取出的是名字
			if( StructuredName.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				count++ ;
				String firstName = StringUtil.getString( cursor.getString( cursor.getColumnIndex( StructuredName.FAMILY_NAME ) ) );
				jsonObject.put( "firstName", firstName );

				String middleName = StringUtil.getString( cursor.getString( cursor.getColumnIndex( StructuredName.MIDDLE_NAME ) ) );
				jsonObject.put( "middleNameEn", middleName );

				String lastname = StringUtil.getString( cursor.getString( cursor.getColumnIndex( StructuredName.GIVEN_NAME ) ) );
				jsonObject.put( "lastName", lastname );
				// The display name joins the family, middle and given parts in that order with no
				// separator. FAMILY_NAME is kept as firstName and GIVEN_NAME as lastName.
				String name = firstName + middleName + lastname;
				jsonObject.put( "name", name );
			}else if( CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				// 如果是电话  
				int phoneType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.Phone.TYPE ) );
				String phoneNumber = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Phone.NUMBER ) );
				// Empty numbers are skipped before any name fallback or "mobile" sub-map is
				// created.
				if( StringUtil.isEmpty( phoneNumber ) ){
					continue;
				}
				// A leading "+86" is removed here, and "+86" is put back after
				// StringUtil.getFilterPhoneNum below, so numbers with and without the prefix are
				// handled alike.
				if( phoneNumber.indexOf( "+86" ) == 0 ){
					phoneNumber = phoneNumber.substring( 3, phoneNumber.length() );
				}
				// 没有名字时以号码作为名字
				Object name = jsonObject.get( "name" );
				// The raw number becomes the display name only if no name row has set one yet. A
				// name row that comes later for the same contact overwrites it.
				if( StringUtil.isEmpty( name ) ){
					jsonObject.put( "name", phoneNumber );
				}
				// The name fallback above runs before this format check, so a contact can keep a
				// number as its name even when that number is rejected.
				phoneNumber = "+86" + StringUtil.getFilterPhoneNum( phoneNumber );
				// 判断手机号码格式
				if( ! StringUtil.isPhoneNum86( phoneNumber ) ){
					continue;
				}
				Map<String, String> push;
				Object object = jsonObject.get( "mobile" );
				// The sub-map is created only for the first accepted number, so its presence later
				// means at least one number was stored.
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "mobile", push );
				}else{
					push = (Map<String, String>) object;
				}
				/**
				 * Contacts.Phones.TYPE_CUSTOM：自定义号码
				 * Contacts.Phones.TYPE_FAX_HOME：住宅传真号码
				 * Contacts.Phones.TYPE_FAX_WORK：单位传真号码
				 * Contacts.Phones.TYPE_HOME：住宅号码
				 * Contacts.Phones.TYPE_MOBILE：移动电话号码
				 * Contacts.Phones.TYPE_OTHER：其它
				 * Contacts.Phones.TYPE_PAGER：传呼机号码
				 * Contacts.Phones.TYPE_WORK：单位号码
				 */
				if( phoneType == CommonDataKinds.Phone.TYPE_MOBILE ){
					push( push, "住宅", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_HOME ){
					push( push, "住宅", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_WORK ){
					push( push, "公司", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_FAX_WORK ){
					push( push, "办公", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_FAX_HOME ){
					push( push, "办公", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_COMPANY_MAIN ){
					push( push, "办公", phoneNumber );
				}else if( phoneType == CommonDataKinds.Phone.TYPE_MAIN ){
					push( push, "办公", phoneNumber );
				}else{
					push( push, "住宅", phoneNumber );
				}
			}else if( CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				// 如果是Email地址
				// 这里取得的类型是部完整的如我们在电话上提取的
				int emailType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.Email.TYPE ) );
				// Email values are stored as read, with no emptiness or format check, under home,
				// work or other labels.
				String emailValue = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Email.DATA1 ) );
				
				Map<String, String> push;
				Object object = jsonObject.get( "email" );
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "email", push );
				}else{
					push = (Map<String, String>) object;
				}
				if( emailType == CommonDataKinds.Email.TYPE_HOME ){
					push( push, "住宅", emailValue );
				}else if( emailType == CommonDataKinds.Email.TYPE_WORK ){
					push( push, "工作", emailValue );
				}else{
					push( push, "其他", emailValue );
				}
			}else if( Event.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				Map<String, String> push;
				Object object = jsonObject.get( "anniversary" );
				String date = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Event.START_DATE ) );
				// The "anniversary" sub-map is created before the type check, so an event of
				// another type leaves an empty sub-map. Only birthday and anniversary dates are
				// stored.
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "anniversary", push );
				}else{
					push = (Map<String, String>) object;
				}
				int eventType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.Event.TYPE ) );
				if( eventType == CommonDataKinds.Event.TYPE_BIRTHDAY ){
					push( push, "生日", date );
				}else if( eventType == CommonDataKinds.Event.TYPE_ANNIVERSARY ){
					push( push, "农历生日", date );
				}
			}
			// From here the checks are separate ifs rather than else-ifs. Each compares the same
			// mimetype with a different constant, so at most one branch runs per row.
			if( Im.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				Map<String, String> push;
				Object object = jsonObject.get( "im" );
				String account = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Im.DATA1 ) );
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "im", push );
				}else{
					push = (Map<String, String>) object;
				}
				// Any protocol other than Google Talk, QQ, Skype or 2 falls to the last label.
				int protocol = cursor.getInt( cursor.getColumnIndex( Im.PROTOCOL ) );
				if( Im.PROTOCOL_GOOGLE_TALK == protocol ){
					push( push, "GoogleTalk", account );
				}else if( Im.PROTOCOL_QQ == protocol ){
					push( push, "QQ", account );
				}else if( Im.PROTOCOL_SKYPE == protocol ){
					push( push, "skype", account );
				}else if( 2 == protocol ){
					push( push, "陌陌", account );
				}else{
					push( push, "微信", account );
				}
			}
			// Note and nickname hold single values, so a later row of the same kind overwrites the
			// earlier one.
			if( Note.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				String note = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Note.NOTE ) );
				jsonObject.put( "remark", note );
			}
			if( Nickname.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				String nickname = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Nickname.NAME ) );
				jsonObject.put( "nickName", nickname );
			}
			if( Organization.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				int organizationType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.Organization.TYPE ) );
				// Only TYPE_CUSTOM organisation rows are stored; other organisation types add
				// nothing.
				if( organizationType == CommonDataKinds.Organization.TYPE_CUSTOM ){
					String company = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Organization.COMPANY ) );
					jsonObject.put( "company", StringUtil.getString( company ) );
					String title = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Organization.TITLE ) );
					jsonObject.put( "title", StringUtil.getString( title ) );
					String department = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Organization.DEPARTMENT ) );
					jsonObject.put( "department", StringUtil.getString( department ) );
				}
			}
			if( Website.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				Map<String, String> push;
				Object object = jsonObject.get( "website" );
				String webvalue = cursor.getString( cursor.getColumnIndex( CommonDataKinds.Website.DATA1 ) );
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "website", push );
				}else{
					push = (Map<String, String>) object;
				}

				int webType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.Website.TYPE ) );
				// Custom and home websites share one label. Unlisted types such as blog, work or
				// profile are not stored, although the "website" sub-map is still created.
				if( webType == CommonDataKinds.Website.TYPE_CUSTOM ){
					push( push, "论坛", webvalue );
				}else if( webType == CommonDataKinds.Website.TYPE_HOME ){
					push( push, "论坛", webvalue );
				}else if( webType == CommonDataKinds.Website.TYPE_HOMEPAGE ){
					push( push, "个人主页", webvalue );
				}else if( webType == CommonDataKinds.Website.TYPE_OTHER ){
					push( push, "技术博客", webvalue );
				}
			}
			if( CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals( mimetype ) ){
				int addressType = cursor.getInt( cursor.getColumnIndex( CommonDataKinds.StructuredPostal.TYPE ) );
				Map<String, String> push;
				Object object = jsonObject.get( "address" );
				// DATA4 is the street column of structured postal rows, so only the street is
				// kept. Work and home have their own labels, and every other type falls to a third
				// label.
				String address = cursor.getString( cursor.getColumnIndex( CommonDataKinds.StructuredPostal.DATA4 ) );
				if( object == null ){
					push = new HashMap<>();
					jsonObject.put( "address", push );
				}else{
					push = (Map<String, String>) object;
				}
				if( addressType == CommonDataKinds.StructuredPostal.TYPE_WORK ){
					push( push, "公司", address );
				}else if( addressType == CommonDataKinds.StructuredPostal.TYPE_HOME ){
					push( push, "住宅", address );
				}else{
					push( push, "私人密室", address );
				}
			}
			
		}

		SystemUtil.printlnInfo( "数据库:" + count );
		cursor.close();

		// 把没有电话号码的数据过滤掉
		for( int i = 0; i < contactData.size(); i++ ){
			Map<String, Object> value = contactData.get( i );
			Map<String, String> mobile = (Map<String, String>) value.get( "mobile" );
			if( mobile == null || mobile.size() == 0 ){
				contactData.remove( i );
				i-- ;
			}
		}
		return contactData;
	}

	private void push( Map<String, String> jsonObject, String key, String newvalue ){
		String value = this.getString( jsonObject, key, newvalue );
		jsonObject.put( key, value );
	}

	/**
	 * Returns the combined value without storing it. When StringUtil.isEmpty reports the old value
	 * empty, the new value replaces it outright.
	 */
	private String getString( Map<String, String> jsonObject, String key, String newvalue ){
		String oldvalue = jsonObject.get( key );
		if( ! StringUtil.isEmpty( oldvalue ) ){
			return oldvalue + "@@@" + newvalue;
		}else{
			return newvalue;
		}
	}
}
