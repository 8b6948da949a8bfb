/*
 * Backs a settings screen. It opens other screens, stores local switches through
 * PreferenceWrapper, and reads or writes per-user remote settings through HttpServiceHelper,
 * caching them under the user id. It also runs an update flow. updatePreferenceListener calls
 * requestCheckVersion on a worker thread and then posts message 0 to mHandler. The handler shows
 * an optional or forced update dialog, and that dialog starts DownLoadVersionTask. The task
 * streams the APK to external storage and posts NOTIFICATION_UPDATE progress messages. It keeps
 * the file only when its package name and signatures match the installed app. The update steps
 * share several fields and the "isdownloadingapk" preference flag, and mHandler exists only after
 * updateVersion has run.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellezo.card.activity.invitation.InvitationActivity;
import com.pellezo.card.activity.merge.CombineSameCardNewActivity;
import com.pellezo.card.activity.settings.SwitchButton;
import com.pellezo.card.activity.web.WebActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.ResponseDataBean;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.network.RegisterLogin;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.Setting;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Subclasses or the screen's preference layer call these public methods. The class itself only
 * wires the back key and passes clicks on to the base class.
 */
public class PreActivity extends BasePreferenceActivity implements View.OnClickListener{

    /**
     * Message code for mHandler. The download task sends it whenever mProgress changes, and the
     * handler redraws the progress notification.
     */
    public static final int NOTIFICATION_UPDATE = 120008;

	/**
	 * Read once when the activity object is constructed, so a later change to "userID" is not seen
	 * here. mExportcardsPreferenceListener reads the key again for that reason.
	 */
	public String mUserId = PreferenceWrapper.get("userID","0");
    /**
     * Values of the per-user "ishide" int. HIDE_STATUS_NOT_FOUND is only the default passed to the
     * read in showRemoteSettings.
     */
    public static final int HIDE_OPEN = 0;
    public static final int HIDE_CLOSED = 1;
    public static final int HIDE_STATUS_NOT_FOUND = -1;

	/**
	 * Empty means there is no update to offer. requestCheckVersion fills it from the server and
	 * clears it again when the installed version is not older.
	 */
	public String newversion = "";
	/**
	 * The handler shows a cancelable dialog for "0" and a non-cancelable "update now" dialog for
	 * "1". It shows no dialog for any other value.
	 */
	public String mVersionType = "0";
    public NotificationManager mNotificationManager;
    public RemoteViews mRemoteViews;
     
	Handler mHandler;
	/**
	 * Shared array that requestVersionInfo fills in place: [0] version number, [1] description
	 * (shown in the dialog), [2] download URL, [3] force-update flag. The same instance is
	 * returned on every call.
	 */
	String [] versionInfo = {"","","",""};

    /**
     * mVersionUrl is the URL DownLoadVersionTask opens. myTempFile is the downloaded APK, which
     * the handler passes to the install screen when progress reaches 100.
     */
    public String mVersionUrl;
    public File myTempFile;
	
	public Context mContext = this.getContext();
	
	/**
	 * 下载包进度
	 */
	public int mProgress = 0;

    //创建一个Notification
    public Notification notification = new Notification();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void mergeCard(){
		// 去合并
        CombineSameCardNewActivity.open(this);
	}
	
	public void share(){
		// 去分享 
        InvitationActivity.open(this);
	}
	
	public void question(){
		// 常见问题 
        WebActivity.openFile(this, "problem.html");
	}


	public void setMyAccount(){

	}

	/**
	 * Always returns false. The return value only tells the caller the preference change was not
	 * consumed.
	 */
	public boolean mExportcardsPreferenceListener() {
		// Reads the user id fresh instead of using the field, which was fixed when the activity
		// was constructed.
		String mUserId = PreferenceWrapper.get("userID", "0");
		// Export is offered only to a user with a non-"0" id who has at least one card counted by
		// returnCardExcepSecretaryCount.
		if (!mUserId.equals("0") && Cards.returnCardExcepSecretaryCount(
				getApplicationContext(), mUserId) > 0) {
			// 有名片可分享
			Intent it = new Intent(getApplicationContext(),
					ExportCardsFirstStepActivity.class);
			// The export screen replaces this one. finish() removes the settings screen from the
			// back stack before the behaviour action is recorded.
			startActivity(it);
			finish();
            // 埋点
            Behaviour.addAction("6007",getApplicationContext());
		} else {
			// 无名片可分享
			new JwAlertDialog.Builder(PreActivity.this)
					.setTitle(R.string.looknoticetitle)
					.setMessage(R.string.hasnocard)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}

		return false;
	}
	
	/**
	 * An empty stored "username" sends the user to WeiboBindMobileActivity with the stored token
	 * and uid, whose keys carry the user id as a suffix. Otherwise MyAccountActivity opens.
	 * Returns false in both cases.
	 */
	public boolean myAccountPreferenceListener(){ 

		if(TextUtils.isEmpty(PreferenceWrapper.get("username", ""))){
			Intent it = new Intent();
			it.setClass(getApplicationContext(),WeiboBindMobileActivity.class);
			it.putExtra("token", PreferenceWrapper.get("weiboToken"+mUserId,""));
			it.putExtra("uid", PreferenceWrapper.get("weiboUid"+mUserId,""));
			it.putExtra("wbName", PreferenceWrapper.get("weiboName",""));
			startActivity(it);
		}else{
			Intent it = new Intent(getApplicationContext(),MyAccountActivity.class);
			startActivity(it);
		}
		
		return false;
	}

    /**
     * Thin pass-through. The type codes follow updateRemoteSetting's 1 to 5 mapping.
     */
    public void ordinaryPreferenceListener(int type, Boolean value, SwitchButton switchButton){
		updateRemoteSetting(type, value, switchButton);
	}
	
	/**
	 * Requires updateVersion to have run first, because the worker thread posts to mHandler in its
	 * finally block and mHandler is assigned only there.
	 */
	public void updatePreferenceListener(){

		// 做版本检测
		ToastUtil.cancelImageToast();
		ToastUtil.cancelToast();
		if(!Tool.hasInternet(getApplicationContext())){
        	ToastUtil.showImageToast(getApplicationContext(),
        			getString(R.string.network_isslow),
        			R.drawable.toast_fail, 0);
		}else{
			// Indeterminate progress dialog that stays up while the network check runs off the
			// main thread.
			final ProgressDialog dialog = ProgressDialog.show(PreActivity.this, "",getString(R.string.later) ,true);

			dialog.setProgressDrawable(getApplicationContext().getResources().getDrawable(R.drawable.progressbar_mini));

			// requestCheckVersion makes blocking network calls through RegisterLogin, so it runs
			// on its own thread and not on the UI thread.
			Thread t = new Thread(){
				public void run(){
					try {
						
						requestCheckVersion(mUserId);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{

						dialog.dismiss();
						// Runs whether or not the check threw. Message 0 makes the handler show
						// either "no update" or an update dialog, based on newversion and
						// mVersionType as set by the check. The 500 ms delay lets the progress
						// dialog close first.
						mHandler.sendEmptyMessageDelayed(0, 500);						
						
					}
				}
			};
			
			t.start();		
		}		
		
	}
	
	public void feedbackPreferenceListener(){
		
		Intent it = new Intent(getApplicationContext(),FeedBackActivity.class);
		startActivity(it);		
		
	}
	
	public void privacyPreferenceListener(){
		
		Intent it = new Intent(getApplicationContext(),PrivacyActivity.class);
		startActivity(it);
		
	}
	
	public void aboutPreferenceListener(){
		
		Intent it = new Intent(getApplicationContext(),AboutActivity.class);
		startActivity(it);
		
	}
	
	/**
	 * Stores "1" or "0" and commits right away, whatever the user does with the dialog. Turning
	 * the switch on also shows a notice whose button writes "1" again. Returns true so the new
	 * value is accepted.
	 */
	public boolean cameraCheckBoxPreferenceListener(Object newValue){
		
		if((Boolean) newValue){
			new JwAlertDialog.Builder(getApplicationContext())
			.setTitle(getString(R.string.prompt))
			.setMessage(getString(R.string.systemcameratip))
			.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {			 
					PreferenceWrapper.put("customer_camera","1");				
				}
			})
		    .show();
		}
		PreferenceWrapper.put("customer_camera", (Boolean) newValue ? "1" : "0");
		PreferenceWrapper.commit();
		
		return true;
	}


	    /**
	     * Stores the notification switch as "1" or "0" and commits. Returns true so the change is
	     * applied.
	     */
	    public boolean msgCheckBoxPreferenceListener(Object newValue){

		    PreferenceWrapper.put("notification", (Boolean) newValue ? "1" : "0");
		    PreferenceWrapper.commit();

		return true;
	}

    /**
     * Must run before updatePreferenceListener or DownLoadVersionTask. It creates the notification
     * manager, the notification layout and mHandler that those steps use.
     */
    public void updateVersion(){
        mNotificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
        mRemoteViews = new RemoteViews( getPackageName(), R.layout.notification );
           
        // Created with the no-argument constructor, so messages run on the looper of the thread
        // that called updateVersion. The dialogs and toasts here expect that thread to be the main
        // thread.
        mHandler = new Handler(){    
             
            Dialog dialog;
             
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    // Posted by updatePreferenceListener once the version check has finished or
                    // failed.
                    case 0:
                        if(dialog 			!= null 
                        && dialog.isShowing()){                    
                            dialog.dismiss();
                        }

                    	// Cleared both when the server reports nothing and when the installed
                    	// version is already current. Either way the user just gets the "no
                    	// update" toast.
                    	if(TextUtils.isEmpty(newversion)){

                            ToastUtil.makeText(getApplicationContext(), getString(R.string.noupdateversion) , Toast.LENGTH_SHORT).show();

                    	}else{
                    		
                    		// Optional update. "Ignore" does nothing, and "update" clears the
                    		// stored "versionupdate" marker before starting the download.
                    		if(mVersionType.equals("0")){
                    			new JwAlertDialog.Builder(PreActivity.this)
                                .setTitle(getString(R.string.versionupdate))
                                .setMessage(getString(R.string.version)+newversion+"\r\n"+versionInfo[1])
                                .setCancelable(true)
                                .setNegativeButton(getString(R.string.button_ignore), new DialogInterface.OnClickListener() {     
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {     

                                      }
                                })	            
                                .setPositiveButton(getString(R.string.button_update), new DialogInterface.OnClickListener() {     
                                      @Override
                                      public void onClick(DialogInterface dialog, int whichButton) {     
                                    	  
                                    	  try {
                                    		  	PreferenceWrapper.put("versionupdate", "");
                                    		  	PreferenceWrapper.commit();
                                    		                                          		  
												// The flag checked after the network test is set in
												// onPreExecute and cleared in onPostExecute. While
												// it is set, a second tap only shows a "downloading"
												// toast and does not start a parallel download.
												if(!Tool.hasInternet(getApplicationContext())){
						                        	ToastUtil.showImageToast(getApplicationContext(),
						                        			getString(R.string.network_isslow),
						                        			R.drawable.toast_fail, 0);
                                            		
                                            	}else
                                            	if(PreferenceWrapper.get("isdownloadingapk","0").equals("1")){
                                            		
                                                    ToastUtil.makeText(getApplicationContext(), getString(R.string.downloading) , Toast.LENGTH_SHORT).show();
                                            		
                                            	}else{     
                                    	  
		                                          // The download reads mVersionUrl, which
		                                          // requestVersionInfo set during the check.
		                                          DownLoadVersionTask t = new DownLoadVersionTask(); 
		                                          t.execute();    
		                                          PreferenceWrapper.put("isFromCamera","");
		                                          PreferenceWrapper.commit();
                                            	}                                      	  
											} catch (Exception e) {
												e.printStackTrace();
											}                                     
                                      }		            	  
                                })
                                .show();      
                    		}else if(mVersionType.equals("1")){
                    			
                    			// Forced update. The dialog cannot be dismissed and has only the
                    			// update button. On success it also records "mIsUpdateVersion",
                    			// which this path does not commit itself.
                    			new JwAlertDialog.Builder(PreActivity.this)
                                .setTitle(getString(R.string.versionupdate))
                                .setMessage(getString(R.string.version)+newversion+"\r\n"+versionInfo[1])
                                .setCancelable(false)	            
                                .setPositiveButton(getString(R.string.updatenow), new DialogInterface.OnClickListener() {     
                                      @Override
                                      public void onClick(DialogInterface dialog, int whichButton) {     
                                    	  
	                                    	try {
	                                    		
												if(!Tool.hasInternet(getApplicationContext())){
						                        	ToastUtil.showImageToast(getApplicationContext(),
						                        			getString(R.string.network_isslow),
						                        			R.drawable.toast_fail, 0);
	                                        	}else
	                                        	if(PreferenceWrapper.get("isdownloadingapk","0").equals("1")){
	                                        		
	                                                ToastUtil.makeText(getApplicationContext(), getString(R.string.downloading) , Toast.LENGTH_SHORT).show();
	                                        		
	                                        	}else{     
	                                	  
	                                          DownLoadVersionTask t = new DownLoadVersionTask(); 
	                                          t.execute();     
	                                          PreferenceWrapper.put("mIsUpdateVersion","1");
	                                                                                                                                                                                                                                       
                                        		}
											} catch (Exception e) {
												e.printStackTrace();
											}      
                                      }		            	  
                                })
                                .show();                   			
                    		
                    			
                    		}
                    	
                    	}
                        break;
                        
                    // Sent first with mProgress 0, then about every two seconds, and finally with
                    // 100 when the stream ends.
                    case NOTIFICATION_UPDATE : 
                         
                        // mProgress is a percentage from 0 to 100, so the bar maximum is 100.
                        mRemoteViews.setProgressBar( R.id.progressBar , 100, mProgress, false );
                         
                        // 新建点击跳转
                        Intent intent = new Intent();
                        // Until the download finishes, tapping the notification fires an empty
                        // intent.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(
                                getApplicationContext(),0, intent , 0 );
                         
                        // At 100 the notification becomes auto-cancelling and its tap target opens
                        // NotificationOpenFileActivity with the APK path under "filepath". This
                        // assignment replaces any flags set earlier on the notification.
                        if( mProgress == 100 ) {   

                            ToastUtil.makeText(getApplicationContext(), getString(R.string.enddownload) , Toast.LENGTH_SHORT).show();
                            
                            notification.flags = Notification.FLAG_AUTO_CANCEL;                       
                            // 新建点击跳转--安装APK文件
                            Intent mIntent = new Intent( getApplicationContext(),
                                                 NotificationOpenFileActivity.class );
                            Bundle b = new Bundle();
                            // Relies on myTempFile, which doInBackground assigns before it can set
                            // mProgress to 100.
                            b.putString( "filepath", myTempFile.getAbsolutePath() );
                            mIntent.putExtras( b );
                            mPendingIntent = PendingIntent.getActivity( getApplicationContext(), 0 ,
                                    mIntent, 0 );    
                        }
                         
                        mRemoteViews.setTextViewText( R.id.tip, "" + mProgress + "%" );
                        notification.contentView = mRemoteViews;
                        notification.contentIntent = mPendingIntent;
                        // Always uses id 0, so each update replaces the same notification and does
                        // not add a new one.
                        mNotificationManager.notify( 0, notification );
                         
                        break;
                         
                }    
            }    
        };
    }

    public void updateCheckboxStuats(){
        Behaviour.addAction("6001",getApplicationContext());
    }
    
    /**
     * True only when "customer_camera" is stored as "1". A missing key reads as "0".
     */
    public boolean readCheckboxStuats(){
        boolean IsCheckBox =PreferenceWrapper.get("customer_camera","0").equals("1");


        return IsCheckBox;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps switch index to cached per-user value: 0 "ishide", 1 "isrecommendmycard", 2
     * "isnotifycardupdate", 3 "isnotifyshotcard". Any other index returns false. These indices are
     * one lower than the type codes updateRemoteSetting uses for the same keys.
     */
    public boolean showRemoteSettings(int type) {
        boolean ret = false;
        switch (type) {
            case 0:
                // The switch is on unless the stored value equals HIDE_OPEN. A missing key reads
                // as HIDE_STATUS_NOT_FOUND (-1), which counts as on. A stored 1 (HIDE_CLOSED) is
                // on, and 0 is off.
                ret = (PreferenceWrapper.get(mUserId, "ishide",  HIDE_STATUS_NOT_FOUND) != HIDE_OPEN)
                        ? true
                        : false;
                break;
            case 1:
                // The three boolean settings default to true when nothing is cached for the user.
                ret = PreferenceWrapper.get( mUserId, "isrecommendmycard", true);
                break;
            case 2:
                ret = PreferenceWrapper.get( mUserId, "isnotifycardupdate", true);
                break;
            case 3:
                ret = PreferenceWrapper.get(mUserId, "isnotifyshotcard", true);
                break;

        }
        return ret;
    }
    
    /**
     * Any exception is printed and dropped. In that case newversion and mVersionType keep their
     * earlier values, and the handler decides from those.
     */
    public void requestCheckVersion(String mUserId){
		
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userId",mUserId);
			
			RegisterLogin login = new RegisterLogin(SysConstants.REQUEST_VERSION,hashMap,"POST","JSON");				
			
			// A status other than "0" leaves newversion as it was before the call.
			if("0".equals(login.getResponseStatus())){
			
				newversion 				= login.getDataJSONObject().getString("newversion");
				
				if(!TextUtils.isEmpty(newversion)){

					// Dot-separated parts are compared as numbers where possible. The update
					// details are fetched only when the installed version name sorts before
					// newversion. For example, "2.9" against "2.10" gives a negative result.
					if(compareVersionNames(JwApplication.getSystemInfo().getVersion(), newversion) < 0 ){
						
						// Only here are the description, URL and type fetched and stored under
						// "version", "versiondesc" and "versionurl". If that request fails, the
						// returned array keeps its earlier contents, which start as empty strings,
						// so mVersionType becomes "" and the handler shows no dialog.
						String [] updateInfo = requestVersionInfo();
						PreferenceWrapper.put("version",updateInfo[0]);
						PreferenceWrapper.put("versiondesc",updateInfo[1]);
						PreferenceWrapper.put("versionurl",updateInfo[2]);
						mVersionType = updateInfo[3];
						PreferenceWrapper.commit();
					} else {
						// Installed version is equal or newer. Clearing the value makes the
						// handler report "no update".
						newversion = "";
					}
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
    /**
     * Missing trailing parts count as "0", so "1.2" equals "1.2.0". Long comparison yields -1, 0
     * or 1. A part that is not a plain long falls back to string order: "1.0-beta" against "1.0"
     * compares "0-beta" with "0" and returns a positive value.
     */
    static int compareVersionNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts are trimmed, so "1. 2" compares like "1.2".
            String p = i < x.length ? x[i].trim() : "0";
            String q = i < y.length ? y[i].trim() : "0";
            int c;
            try {
                // If either part fails to parse, the whole pair is compared as strings, even when
                // one side is numeric.
                c = Long.valueOf(Long.parseLong(p)).compareTo(Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 获取新版本信息
     */
    public String [] requestVersionInfo(){
            // Every exit returns the shared versionInfo array. Only a successful response with
            // status "0" changes its contents.
            try {
            			
		    	HashMap<String, String> versionMap = new HashMap<String, String>();
		    	versionMap.put("userId",mUserId);	    	
		    	
		        RegisterLogin	versionDescRequest = new RegisterLogin(SysConstants.REQUEST_VERSION_DESC,
		                                versionMap,"POST", "JSON");

		        
		        // On a request error or a non-"0" status, the array is returned unchanged and
		        // keeps what an earlier call or the initial empty strings put there.
		        if (versionDescRequest.getError() != null) {
		        	return versionInfo;
		        }
		        
		        if ("0".equals(versionDescRequest.getResponseStatus())) {
		
		        	
		        	versionInfo[0] = versionDescRequest.getVersionNum();
		        	versionInfo[1]	= versionDescRequest.getVersionDesc();
		        	versionInfo[2]	= versionDescRequest.getVersionUrl();
		        	// Also stored separately because DownLoadVersionTask reads the URL from this
		        	// field and not from the array.
		        	mVersionUrl	    = versionDescRequest.getVersionUrl();
		        	versionInfo[3]	= versionDescRequest.getVersionForceUpdate();		        	
		        	
		        	DebugLog.loge("update", "force update"+versionInfo[3]);				        	

		        } else {
		        	
		        	return versionInfo;
		        }
		    	
            } catch (Exception e) {
                e.printStackTrace();
            }

        return versionInfo;
    }
    
    
    /**
     * Returns the installed versionName, or "1.0" if the package manager cannot find this package.
     */
    public String getCurrentVersion(Context mContext){
    
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            
            return info.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
    
    }

    /**
     * Returns true only when the downloaded archive can be parsed, declares this app's own package
     * name, and has a signature array equal, element by element and in order, to the installed
     * app's. Anything else, including an unreadable file, gives false.
     */
    private boolean hasInstalledSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals also requires the same number of signatures, so an archive with an
            // extra or missing signer fails.
            return installed != null && Arrays.equals(installed, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    //下载任务
    public class DownLoadVersionTask extends AsyncTask<String, String, String>{
        
        
        /**
         * Runs on the UI thread before the download. It marks a download as running, resets
         * progress, and builds a fresh notification that the handler fills in on each
         * NOTIFICATION_UPDATE.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                PreferenceWrapper.put("isdownloadingapk","1");
                PreferenceWrapper.commit();
                mProgress = 0;
                        
                ToastUtil.makeText(mContext, getString(R.string.startdownload) , Toast.LENGTH_SHORT).show();
                
            	Context context = JwApplication.getAppContext();                
                Drawable drawable = context.getResources().getDrawable(R.drawable.jvicon);
                Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
                // Replaces the notification field, so the handler's later flag and content changes
                // go to this new instance.
                notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.jvicon)
                .setLargeIcon(bmp)
                .getNotification();
                
                mRemoteViews.setImageViewResource( R.id.image , android.R.drawable.stat_sys_download_done);
        }
        
        
        /**
         * Returns the message text that onPostExecute shows. Each path returns a string: no
         * external storage, a failed download, a failed signature check or success.
         */
        @Override
        protected String doInBackground(String... params) {
            
                InputStream is = null;
                FileOutputStream fos = null;                 
                    try {                                                                                                     
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            
                                    // A new directory name per download, made of "pellezo" plus
                                    // Tool.time()'s value, under the external storage root.
                                    String filedir = Environment.getExternalStorageDirectory() + File.separator + "pellezo"+ Tool.time();
                                    
                                    File tmpFile = new File(filedir);
                                    
                                    if(!tmpFile.exists()){
                                        tmpFile.mkdirs();
                                    }                   
                                            
                                    // 定时任务
                                    Long startTime = System.currentTimeMillis();
                                    // Progress is reported at most once every two seconds: the
                                    // first update after 2000 ms, then 4000, 6000 and so on. Each
                                    // loop pass can advance the threshold only one step.
                                    int nextTick = 1;
                                    
                                    // Checked because mHandler is assigned only in updateVersion.
                                    if(mHandler != null){
                                    	mHandler.sendEmptyMessage(NOTIFICATION_UPDATE);
                                    }

                                    // 创建URL
                                    URL myURL = new URL(mVersionUrl);
                                    URLConnection conn = myURL.openConnection();
                                    conn.connect();
                                
                                    // 文件长度
                                    int fileLength = conn.getContentLength();
                                    is = conn.getInputStream();
                                    
                                    if (is == null) {
                                            throw new RuntimeException("Stream is null");
                                    } 
                                
                                    myTempFile = new File(filedir+ File.separator + "pellezoCard.apk");
                                    fos = new FileOutputStream(myTempFile);
                                    // Each read moves at most 128 bytes, so the timing check above
                                    // runs often on a large file.
                                    byte buf[] = new byte[128];
                                    
                                    do {
                                        
                                            // 循环读取 
                                            Long currentTime = System.currentTimeMillis();
                                            if (currentTime-startTime >= nextTick*2000) {
                                                
                                                // Skipped when the server sends no length, since
                                                // getContentLength returns -1 then and progress
                                                // stays at 0 until the end. Example: 512000 of
                                                // 2048000 bytes gives 512000*100/2048000 = 25.
                                                if (fileLength > 0) mProgress = (int)((myTempFile.length() * 100)/fileLength);
                                                
                                                if(mHandler != null){
                                                    	mHandler.sendEmptyMessage(NOTIFICATION_UPDATE);
                                                    }
                                                        nextTick++;
                                            }
                                            
                                            int numread = is.read(buf);
                                            
                                            // read returns -1 at end of stream. A zero count is
                                            // also treated as the end, and progress jumps to 100.
                                            if (numread <= 0) {
                                                mProgress = 100;
                                                if(mHandler != null){
                                                	mHandler.sendEmptyMessage(NOTIFICATION_UPDATE);
                                                }
                                                        // 下载完成
                                                    break;
                                            }
                                                
                                            fos.write(buf, 0, numread); 
                                                
                                    } while (true);

                                    // Closed here so the archive is complete on disk before the
                                    // package manager parses it. The finally block closes it
                                    // again.
                                    fos.close();
                                    // A file that fails the check is deleted and reported as a
                                    // failed download. It is never opened.
                                    if (!hasInstalledSignature(myTempFile)) {
                                        myTempFile.delete();
                                        return getString(R.string.downloadfail);
                                    }

                                    // Reached only after the package name and signatures match the
                                    // installed app.
                                    Tool.openFile(PreActivity.this,myTempFile);
                                    
                                    return getString(R.string.enddownload);
                                            
                            } else {

                                    return getString(R.string.nosdcard);
                                            
                            }
                    } catch (Exception e) {
                            e.printStackTrace();
                            return getString(R.string.downloadfail);
                            
                    } finally {
                                    try {
                                            if (is != null) is.close();
                                            if (fos != null) {
                                            fos.flush();    
                                            fos.close();
                                            }
                                    }
                                    catch (Exception e) {
                                    }

                    }                    

        }
        

        @Override
        protected void onPostExecute(String result) {    
            super.onPostExecute(result);
            // Shows the message doInBackground returned.
            if( result != null ) {  
                ToastUtil.showMessage(getApplicationContext(), result);
            }

                // Clearing the flag lets the update dialogs start a download again.
                PreferenceWrapper.put("isdownloadingapk","0");
                PreferenceWrapper.commit();
            
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        // Back finishes the screen and reports the key as handled. Every other key returns false
        // without calling the superclass.
        switch (keyCode) {
           case KeyEvent.KEYCODE_BACK:
        	   finish();
        	   ret = true;
               break;

        }
		return ret;
    }
    
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	}

    /**
     * Reads a per-user boolean keyed by UserSharePreferences.getId(), defaulting to true. If the
     * read throws, true is written back through changeStatus and returned.
     */
    public static boolean searchStatus(String settingName) {
        Boolean ret = true;
        try {
            ret = PreferenceWrapper.get(UserSharePreferences.getId(), settingName, true);
        } catch (Exception e) {
            changeStatus(settingName, ret);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes one per-user boolean under the current UserSharePreferences id and commits at once.
     */
    public static void changeStatus(String settingName, Boolean settingStatus) {
        PreferenceWrapper.put(UserSharePreferences.getId(), settingName, (boolean)settingStatus);
        PreferenceWrapper.commit();
    }

    private void setRemoteSettingEnable(boolean enable, SwitchButton button) {
        button.setEnabled(enable);
    }

    /**
     * Type codes: 1 stores "ishide" as int 1 or 0, 2 to 4 store the boolean keys, and 5 goes to
     * Setting.setSaveContacts. The local cache changes only when the server reports success.
     */
    public void updateRemoteSetting(final int type, final boolean value,final SwitchButton switchButton) {
        switchButton.setEnabled(false);
        // Without a network this closes the progress dialog and shows a toast, but the request
        // below is still sent.
        if(!SystemUtil.isNetworkAvailable()){
        	closeProgressDialog();
            ToastUtil.showImageToast(getApplicationContext(),
            		getString(R.string.network_isslow),
            		R.drawable.toast_fail, 0);
        }
		HttpRequestCallBack receiver = new HttpRequestCallBack(this, false, false) {
			public void onSuccessReceive(BaseResponse resultData) {
				PellezoResponse response = (PellezoResponse) resultData;
				ResponseDataBean db = response.getData();
				boolean result = db.isResult();
				PreActivity.this.closeProgressDialog();
				// A false result writes nothing, so the cached value and what showRemoteSettings
				// later reports stay as they were.
				if (result) {
					switch (type) {
						case 1:
							// Stored as an int, not a boolean, to match the HIDE_ constants that
							// showRemoteSettings compares against.
							int _value = value ? 1 : 0;
					    	PreferenceWrapper.put(mUserId, "ishide", _value);
							break;
						case 2:
					    	PreferenceWrapper.put(mUserId, "isrecommendmycard", value);
							break;
						case 3:
					    	PreferenceWrapper.put(mUserId, "isnotifycardupdate", value);
							break;
						case 4:
					    	PreferenceWrapper.put(mUserId, "isnotifyshotcard", value);
							break;
						case 5:
							Setting.setSaveContacts(value);
							break;
					}
			    	PreferenceWrapper.commit();
				} else {
					
					ToastUtil.showMessage(PreActivity.this.mContext,
							response.getMessage(), 1000);
					PreActivity.this.closeProgressDialog();
				}
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				super.onFailureReceive(resultData);
				ToastUtil.showMessage(PreActivity.this.mContext,
						resultData.getMessage(), 1000);
			}

			@Override
			public void onIoError(Exception e) {
				PreActivity.this.closeProgressDialog();
				super.onIoError(e);
	            ToastUtil.showImageToast(getApplicationContext(),
	            		getString(R.string.network_isslow),
	            		R.drawable.toast_fail, 0);
			}
			
		};    
		
		HttpServiceHelper.updateRemoteSettings(mContext,mUserId, type, value, receiver);
        // Runs as soon as updateRemoteSettings returns, not from the callbacks.
        switchButton.setEnabled(true);
	}

	/**
	 * Fetches all remote settings, caches them for mUserId, then sets each switch from the cache.
	 * The list order must match showRemoteSettings' indices 0 to 3, and any later buttons are
	 * switched off.
	 */
	public void getRemoteSettings(ArrayList<SwitchButton> sbuttonList) {
        if(!SystemUtil.isNetworkAvailable()){
        	closeProgressDialog();
            ToastUtil.showImageToast(getApplicationContext(),
            		getString(R.string.network_isslow),
            		R.drawable.toast_fail, 0);
        }
        final ArrayList<SwitchButton> switchButtonList = sbuttonList;
        int size = switchButtonList.size();
        // Buttons stay disabled until a non-null success response arrives. The failure and I/O
        // callbacks do not enable them again.
        for (int idx = 0; idx < size; idx ++) {
            setRemoteSettingEnable(false, switchButtonList.get(idx));
        }
		HttpRequestCallBack receiver = new HttpRequestCallBack(this, false, false) {
			public void onSuccessReceive(BaseResponse resultData) {
                int size = switchButtonList.size();
				if (resultData != null) {
					PellezoResponse response = (PellezoResponse) resultData;
					ResponseDataBean db = response.getData();
					// A true location flag is stored as 1, so showRemoteSettings(0) returns true
					// because 1 differs from HIDE_OPEN.
					int _value = db.isBoolLbs() ? 1 : 0;
			    	PreferenceWrapper.put(mUserId, "ishide", _value);
			    	PreferenceWrapper.put(mUserId, "isrecommendmycard", db.isBoolResys());
			    	PreferenceWrapper.put(mUserId, "isnotifycardupdate", db.isBoolNotifyUpdate());
			    	PreferenceWrapper.put(mUserId, "isnotifyshotcard", db.isBoolNotifyCard());
                    Setting.setSaveContacts(db.isBoolSaveToContacts());
                    isSaveContacts(db.isBoolSaveToContacts());
			    	PreferenceWrapper.commit();
                    for (int idx = 0; idx < size; idx ++) {
                        // Reads back the values committed just above, so each switch shows the
                        // server's state.
                        switchButtonList.get(idx).setmSwitchOn(showRemoteSettings(idx));
                        setRemoteSettingEnable(true, switchButtonList.get(idx));
                    }
                    PreActivity.this.closeProgressDialog();
				}
			}

			@Override
			public void onFailureReceive(BaseResponse resultData) {
				super.onFailureReceive(resultData);
                PreActivity.this.closeProgressDialog();
				ToastUtil.showMessage(PreActivity.this.mContext,
						getString(R.string.msg_error_settings_get_failure),
                        1000);
			}

			@Override
			public void onIoError(Exception e) {
				PreActivity.this.closeProgressDialog();
				super.onIoError(e);
	            ToastUtil.showImageToast(getApplicationContext(),
	            		getString(R.string.network_isslow),
	            		R.drawable.toast_fail, 0);
			}
			
		};    
		
		HttpServiceHelper.getRemoteSettings(mContext,mUserId, receiver);
	}

    /**
     * Receives the fetched save-to-contacts flag after it is stored. Here it does nothing, and
     * since it is protected a subclass can override it.
     */
    protected void isSaveContacts(boolean isSaveContacts){

    }
}
