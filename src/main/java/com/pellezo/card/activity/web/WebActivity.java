/*
 * Shows a web page in a WebView whose address comes from the "KEY_URL" intent extra. The static
 * open and openFile helpers build and start that intent. initView wraps the web view and progress
 * bar in a WebViewUtil, and setViewData uses that helper, so it must run after initView.
 * setViewData loads the address and copies each non-empty page title into the title bar.
 */
package com.pellezo.card.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pellezo.card.R;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.system.StringUtil;
import com.yn.framework.view.WebViewUtil;

/**
 * 浏览器
 */
public class WebActivity extends YNAutomaticActivity {

	public static final int URL = 0;
	public static final int FILE = 0;

	public WebView mYNWebView;
	public ProgressBar mProgressBar;
	public WebViewUtil mWebViewUtil;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_web, R.string.yn_load);
	}

	@Override
	protected void initView() {
		super.initView();

		mYNWebView = (WebView) this.findViewById(R.id.webView);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);

		// The helper is created here and used by setViewData, which would hit a null field if it
		// ran before this method.
		mWebViewUtil = new WebViewUtil(mYNWebView, mProgressBar);
	}
	
	@Override
	protected void setViewData() {
		super.setViewData();
		
		mWebViewUtil.setUrlWitchHead(getKeyString("KEY_URL"));
		mWebViewUtil.setOnWebViewInfoListener(new WebViewUtil.OnWebViewInfoListener() {
			@Override
			public void pageFinish() {
			}

			@Override
			public void htmlText(String html) {
			}
			
			@Override
			public void onTitleInfoString(String title, WebView view) {
				// Empty titles are skipped, so the bar keeps whatever title it already shows.
				if (!StringUtil.isEmpty(title)) {
					mBarView.setTitle(title);
				}
			}
		});
	}

	/**
	 * 打开网页
	 */
	public static void open(Context pContext, String pUrl) {
		Intent i = new Intent(pContext, WebActivity.class);
		i.putExtra("KEY_URL", pUrl);
		pContext.startActivity(i);
	}
	
	/**
	 * 打开本地文件
	 */
	public static void openFile(Context pContext, String pFileName) {
		Intent i = new Intent(pContext, WebActivity.class);
		i.putExtra("1", FILE);
		i.putExtra("KEY_URL", "file:///android_asset/"+ pFileName);
		pContext.startActivity(i);
	}

}
