/*
 * Shows a full-screen system-alert window that holds a WebView loading the given URL, with a close
 * button and a spinner that hides when the page finishes or fails. The page gets a JavaScript
 * bridge named _javascript. Through it the page can start or stop shake detection, read login
 * state and the account name from PreferenceWrapper, and open LoginActivity. While detection is
 * running, each detected shake calls the page's startShaking() function. The window manager is
 * looked up on the first showFloat call and is shared with showConfirmDialog and removeView, so
 * showFloat must run before either of those.
 */
package com.pellezo.card.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.widget.ShakeDetector;

public class FloatView {
	Context mContext;
    /**
     * Null until showFloat fetches it; every later add or remove goes through this one instance.
     */
    WindowManager windowManager;
    private ProgressBar mPbRound;
    View contentView;
    
    private String url;
	
	public FloatView(Context context, String urlNew) {
		this.mContext = context;
		this.url = urlNew;
		// The detector is created here but starts only when the page calls startDetecting through
		// the bridge.
		this.mShakeDector = new ShakeDetector(context);
	}
	
	public void showFloat(){
		// Clears is_display_licai and commits it before any view is built, so the flag is already
		// false even if inflating or adding the window fails.
		PreferenceWrapper.put("is_display_licai", false);
		PreferenceWrapper.commit();
		
		contentView = LayoutInflater.from(mContext).inflate(R.layout.new_activity_layout, null);
	    contentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Detaches the overlay from the window manager that showFloat added it to.
				windowManager.removeView(contentView);
			}
	    });
	    mPbRound = (ProgressBar) contentView.findViewById(R.id.pbRound);
		mWebView = (WebView) contentView.findViewById(R.id.webView);
		
		WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        mWebView.setClickable(true);
        // Exposes _Javascript to page scripts under the name _javascript; its public methods are
        // the page's only path back into the app.
        mWebView.addJavascriptInterface(new _Javascript(), "_javascript");
        mWebView.setWebViewClient(new WebViewClient() {
        	@Override 
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
         		Uri uri = Uri.parse(url);  
    			//用系统自带的浏览器来运行这个网页  
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
    			try {
    				mContext.startActivity(intent);
    			} catch (ActivityNotFoundException e) {
    				e.printStackTrace();
    			}
    			return true;
        	}
        	
        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        		// Cancelling makes the WebView refuse to load any page whose certificate fails
        		// validation.
        		handler.cancel();
        	} 
        	
        	@Override 
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		// Hides the spinner on a load error as well, so it does not stay up over a failed
        		// page.
        		mPbRound.setVisibility(View.GONE);
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		mPbRound.setVisibility(View.GONE);
        	}
        });
        // TYPE_SYSTEM_ALERT draws above other apps and needs the system-alert-window permission.
        // MATCH_PARENT on both axes makes the overlay cover the screen, and TRANSLUCENT lets
        // transparent parts of the layout show through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		WindowManager.LayoutParams.MATCH_PARENT,
		WindowManager.LayoutParams.MATCH_PARENT,
		WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
		PixelFormat.TRANSLUCENT);
        
        if (windowManager == null) {
			windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		}
        // The view is attached before the load starts; an empty or null url leaves the page blank.
        windowManager.addView(contentView, lp);
        if(!TextUtils.isEmpty(url)){
        	mWebView.loadUrl(url);
        }
		
	}
	
	/**
	 * 显示确认回到我的摇钱树dialog
	 */
	private void showConfirmDialog() {
		// Builds a second full-screen overlay above the WebView overlay; its two buttons close
		// both windows together.
		final View confirmView = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
		Button mBtnYes = (Button) confirmView.findViewById(R.id.yes);
		Button mBtnNextTime = (Button) confirmView.findViewById(R.id.nexttime);
		confirmView.findViewById(R.id.bg).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A touch-down anywhere on the bg view closes only the confirm overlay;
					// returning false leaves the event unconsumed.
					windowManager.removeView(confirmView);
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		mBtnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores is_to_show_licai_yaoqianshu as false, passing the saved userID (or ""
				// when none is saved) as the first argument, then closes both overlays.
				PreferenceWrapper.put(PreferenceWrapper.get("userID", ""),"is_to_show_licai_yaoqianshu", false);
	   			PreferenceWrapper.commit();
	   			removeView(contentView, confirmView);
			}
		});
		
		mBtnNextTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeView(contentView, confirmView);
			}
		});
		

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(confirmView, lp);
	}
	
	/**
	 * 移除2个view
	 * @param view1
	 * @param view2
	 */
	private void removeView(View view1, View view2){
		// Both views must currently be attached to windowManager, because WindowManager.removeView
		// throws for a view it does not hold.
		windowManager.removeView(view1);
		windowManager.removeView(view2);
	}
	
	
	ShakeDetector mShakeDector;
	MyShakeListener mShakeListener = new MyShakeListener();
	WebView mWebView;
	public class _Javascript {
		public void startDetecting(){
			// The listener is registered before detection starts so that no early shake is lost;
			// stopDetecting undoes these steps in reverse order.
			mShakeDector.registerOnShakeListener(mShakeListener);
			mShakeDector.startDetect();
		}
		
		public void stopDetecting(){
			mShakeDector.stopDetect();
			mShakeDector.unRegisterOnShakeListener(mShakeListener);
		}
		
		public boolean isLogin() {
			// Reports logged in for every loginMode except "5", including the empty default when
			// nothing is saved.
			return !PreferenceWrapper.get("loginMode", "").equals("5");
		}
		
		/**
		 * 获得登录账号
		 * @return
		 */
		public String loginAccount(){
			return PreferenceWrapper.get("username", "");
		}
		
		public void toRegister() {
			JwApplication.getAppContext().startActivity(new Intent(JwApplication.getAppContext(), LoginActivity.class));
	   }
	}
	
	private class MyShakeListener implements ShakeDetector.OnShakeListener {

		@Override
		public void onShake() {
			// Runs the page's global startShaking(); the shake has no visible effect unless the
			// page defines that function.
			mWebView.loadUrl("javascript:startShaking()");
		}
	}
}
