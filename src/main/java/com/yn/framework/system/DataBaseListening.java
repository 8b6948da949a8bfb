/*
 * Wraps one ContentObserver that calls the current OnDataBaseChangeListener whenever the watched
 * URI reports a change. startListener installs a new listener and re-registers the observer on the
 * given URI, and startContactListener does the same for the contacts table. stopListener
 * unregisters the observer and clears the listener.
 */
package com.yn.framework.system;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

public class DataBaseListening{
	
	private OnDataBaseChangeListener mOnDataBaseChangeListener;
	
	/**
	 * new Handler() binds to the Looper of the constructing thread, so onChange runs on that
	 * thread, and the instance must be built on a thread that has a Looper.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()){
		
		@Override
		public void onChange( boolean selfChange ){
			super.onChange( selfChange );
			SystemUtil.printlnInfo( "数据库发送改变" );
			// The null check covers changes delivered after stopListener has cleared the listener.
			if( mOnDataBaseChangeListener != null ){
				mOnDataBaseChangeListener.change();
			}
		};
	};
	
	public void startContactListener(OnDataBaseChangeListener onDataBaseChangeListener){
		startListener( ContactsContract.Contacts.CONTENT_URI, onDataBaseChangeListener );
	}
	
	public void startListener(Uri uri, OnDataBaseChangeListener onDataBaseChangeListener){
		mOnDataBaseChangeListener = onDataBaseChangeListener;
		// With true, changes to descendant URIs also fire. Each call replaces the listener and
		// moves the observer to the given URI.
		ContextManager.getContext().getContentResolver().unregisterContentObserver( mObserver );
		ContextManager.getContext().getContentResolver().registerContentObserver( uri, true, mObserver );
	}
	
	public void stopListener(){
		// Unregisters the observer before clearing the listener, so no change reaches the old
		// listener afterwards.
		ContextManager.getContext().getContentResolver().unregisterContentObserver( mObserver );
		mOnDataBaseChangeListener = null;
	}
	
	public interface OnDataBaseChangeListener{
		public void change();
	}
}
