/*
 * Shows a web page in a WebView and lets the user share it through WeChat. onCreate reads the
 * address from the intent and normalizes it, and the title comes from its "title" query parameter.
 * A page whose address matches the two DIDISHARE markers is treated as the campaign page: it shows
 * its own title, sets the "in_didi_share_page" preference and shows the share button once loading
 * ends. The share button opens a popup whose two rows call shareToFriend or shareToCircle. A
 * receiver, registered in onCreate and unregistered in onDestroy, reports a "share_success"
 * broadcast to the server.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.cardmj.weixin.WeChat;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key that startThisActivity writes and onCreate reads.
	 */
	private static final String URL = "url";
	private TextView tvTitle;
	private ProgressBar mPb;
	private Button btnShare;
	private String mUrl;
	private PopupWindow mShareWindow;
	
	/**
	 * Campaign share link; the share methods append "fr" and "fid" query parameters to it.
	 */
	private final String DIDISHARE_URL_PREFIX = SysConstants.SERVER + "wxActDidi/page?";
	private final String DIDISHARE_SUBFIX = "wxActDidi";
	private final String DIDISHARE_REAL_URL = "http://t.cn/R7ywvhN";
	private String didiShare_url;
	private String mUserId;
	private final String SHARE_SUCCESS = "share_success";
	/**
	 * Becomes true only after the server call succeeds, so broadcasts that arrive before that each
	 * start another request.
	 */
	private boolean mHasNotified;
	private CallbackReceiver mReceiver;

	public static void startThisActivity(Activity starter, String url) {
		Intent intent = new Intent(starter, CommonWebViewActivity.class);
		intent.putExtra(URL, url);
		starter.startActivity(intent);
	}

	/**
	 * The user id is read when the activity object is built, with "" when no "userID" is stored.
	 */
	public CommonWebViewActivity() {
		super();
		mUserId = PreferenceWrapper.get("userID", "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.didi_hongbao);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SHARE_SUCCESS);
		mReceiver = new CallbackReceiver();
		// From API 33 on, the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(mReceiver, filter);
		}

		tvTitle = (TextView) findViewById(R.id.tv_title);
		mPb = (ProgressBar) findViewById(R.id.pb);
		btnShare = (Button) findViewById(R.id.btn_share);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btnShare.setOnClickListener(this);
		mUrl = getIntent().getStringExtra(URL);
		// With no "url" extra, a fixed default address is loaded.
		if (mUrl==null) {
			mUrl = "http://mobile.example";
		}
		
		if ( ( !mUrl.toLowerCase().startsWith("http://") ) && ( !mUrl.toLowerCase().startsWith("https://") ) ){
			if ( (!mUrl.toLowerCase().startsWith("www")) && (mUrl.endsWith(".com")) ){
				mUrl = "http://www." + mUrl;
			}else{
				mUrl = "http://" + mUrl;
			}
		}else{
			String preUrl = mUrl.substring(0, mUrl.indexOf("//"));
			String subUrl = mUrl.substring( mUrl.indexOf("//") + 2);
			if ( (!subUrl.toLowerCase().startsWith("www")) && (subUrl.endsWith(".com")) ){
				mUrl = preUrl.toLowerCase() + "//www." + subUrl;
			}else{
				mUrl = preUrl.toLowerCase() + "//" + subUrl;
			}
			
			if (mUrl.toLowerCase().contains("//www.")){
				subUrl = mUrl.substring( mUrl.toLowerCase().indexOf("//www.") + 6 );	
				mUrl = preUrl.toLowerCase() + "//www." + subUrl;
			}
		}
		
		Uri url = Uri.parse(mUrl);
		tvTitle.setText(url.getQueryParameter("title"));
		
		// The preference flag stays set until onDestroy removes it.
		if ( (mUrl.contains(DIDISHARE_SUBFIX)) || (mUrl.contains(DIDISHARE_REAL_URL)) ){
			tvTitle.setText(R.string.didi_hongbao);
			PreferenceWrapper.put("in_didi_share_page", true);
			PreferenceWrapper.commit();
		}

		WebView wv = (WebView) findViewById(R.id.wv);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mPb.setProgress(newProgress);
				// The share button's visibility is settled here and again in onPageFinished,
				// whichever callback comes first.
				if (newProgress >= 100) {
					mPb.setVisibility(View.GONE);
					
					if ( (mUrl.contains(DIDISHARE_SUBFIX)) || (mUrl.contains(DIDISHARE_REAL_URL)) ){
						btnShare.setVisibility(View.VISIBLE);
					}else{
						btnShare.setVisibility(View.INVISIBLE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView instead of being handed to
				// another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				if ( (mUrl.contains(DIDISHARE_SUBFIX)) || (mUrl.contains(DIDISHARE_REAL_URL)) ){
					btnShare.setVisibility(View.VISIBLE);
				}else{
					btnShare.setVisibility(View.INVISIBLE);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastUtil.showMessage(getApplicationContext(), description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in place; the link is passed to whatever app handles
				// ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			// A second tap while the popup is open does nothing, so popups never stack.
			if (mShareWindow != null && mShareWindow.isShowing()) {
				break;
			}
			
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.didi_share, null);
			
			RelativeLayout ivCircle = (RelativeLayout) view.findViewById(R.id.layout_circle);
			RelativeLayout ivWeixin = (RelativeLayout) view.findViewById(R.id.layout_weixin);
			
			// The two rows route back to onClick, where their ids select the share target.
			ivCircle.setOnClickListener(this);
			ivWeixin.setOnClickListener(this);

			mShareWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mShareWindow.setOutsideTouchable(true);
			mShareWindow.setTouchable(true);
			mShareWindow.setFocusable(true);
			mShareWindow.setBackgroundDrawable(getResources().getDrawable(R.color.share_alpha_bg));
			// Touches that the share rows do not take reach this listener and close the popup.
			// Returning false leaves the event unconsumed.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mShareWindow.isShowing()) {
						mShareWindow.dismiss();
					}
					return false;
				}
			});
			
			// Showing a popup on a finishing activity's window is skipped.
			if (!isFinishing()) {
				mShareWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
			}
			
		    break;
		case R.id.layout_weixin:
			shareToFriend();
			break;
		case R.id.layout_circle:
			shareToCircle();
			break;
		}
	}

	/**
	 * share to moments
	 */
	private void shareToCircle() {
		// Only reachable from the popup, so mShareWindow is set here. The campaign page shares the
		// campaign link tagged "fq" with the user id, and any other page shares mUrl as both link
		// and title. The popup closes only when sendWebPage reports success.
		if ( (mUrl.contains(DIDISHARE_SUBFIX)) || (mUrl.contains(DIDISHARE_REAL_URL)) ){
            didiShare_url = DIDISHARE_URL_PREFIX + "fr=fq" + "&fid=" + mUserId;
			boolean isSuccess = WeChat.getInstance().sendWebPage(didiShare_url, getResources().getString(R.string.didi_title_weixinshare), getResources().getString(R.string.didi_content_weixinshare), null, true);
			if (isSuccess) {
				mShareWindow.dismiss();
				Behaviour.addAction("", getApplicationContext());
			}
		}else{
			boolean isSuccess = WeChat.getInstance().sendWebPage(mUrl, mUrl, "", null, true);
			if (isSuccess) {
				mShareWindow.dismiss();
				Behaviour.addAction("", getApplicationContext());
			}
		}
	}

	/**
	 * share to friend
	 */
	private void shareToFriend() {
		// Same as shareToCircle, but with the tag "wx" and false as the last sendWebPage argument.
		if ( (mUrl.contains(DIDISHARE_SUBFIX)) || (mUrl.contains(DIDISHARE_REAL_URL)) ){
			didiShare_url = DIDISHARE_URL_PREFIX + "fr=wx" + "&fid=" + mUserId;
			boolean isSuccess = WeChat.getInstance().sendWebPage(didiShare_url, getResources().getString(R.string.didi_title_weixinshare), getResources().getString(R.string.didi_content_weixinshare), null, false);
			if (isSuccess) {
				mShareWindow.dismiss();
				Behaviour.addAction("", getApplicationContext());
			}
		}else{
			boolean isSuccess = WeChat.getInstance().sendWebPage(mUrl, mUrl, "", null, false);
			if (isSuccess) {
				mShareWindow.dismiss();
				Behaviour.addAction("", getApplicationContext());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, which used the same application context.
		// Removing the flag here ends the campaign-page state that onCreate set.
		getApplicationContext().unregisterReceiver(mReceiver);
		PreferenceWrapper.remove("in_didi_share_page");
		PreferenceWrapper.commit();
		super.onDestroy();
	}
	
	private class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no intent or action are ignored before the action is compared.
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// The server call uses the user id read at construction, and mHasNotified is set only
			// in its success callback.
			if (action.equals(SHARE_SUCCESS) && !mHasNotified) {
				HttpServiceHelper.endDiDiShare(getApplicationContext(), mUserId, 
						new HttpRequestCallBack(getApplicationContext(), false, false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						DebugLog.logd("CommonWebViewActivity", "endDiDiShare---notify server");
						mHasNotified = true;
					}
				});
			}
		}
	}
}
