/*
 * Shows a page in a WebView under a title bar and a progress bar. onCreate reads mTitle, mUrl and
 * mTargetId right after super.onCreate, so mUrl must already be non-null at that point. It
 * normalises the URL, picks a title and clears news flags for the user's own card. It then
 * installs a client that intercepts every link: jwtp, jwmobile and jwapi links go to another
 * in-app browser, the mobile app or a download dialog, and everything else goes to an external
 * viewer. After each page load an injected script sends image clicks to JavascriptInterface, which
 * opens one large-image viewer at a time.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ProcessCard;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.util.List;

public class BaseWebViewActivity extends BaseActivity implements OnClickListener {
	static final String NEWS_URL_PREFIX = "jwtp";
	/**
	 * Bundle key that tells onPrepareDialog which message the download dialog shows.
	 */
	private static final String DIALOG_MESSAGE_TYPE_ = "dialog_msg_type";
	/**
	 * Managed dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_DOWNLOAD_PELLEZO_MOBILE = 11;
	private static final int MESSAGE_PROFILE = 1;
	private static final int MESSAGE_FOLLOW = 2;
	/**
	 * Request code for the image viewer; its result clears isViewLargeImage.
	 */
	private static final int REQUEST_VIEWING_LARGE_IMAGE = 1001;

	WebView mWebView;
	ProgressBar mProgress;
	String mTitle;
	String mTargetId;
	String mUrl;
	ViewGroup mRootView;
	/**
	 * Marked volatile because openImage runs on the WebView's JavaScript bridge thread, while the
	 * UI thread reads it in shouldOverrideUrlLoading and clears it in onActivityResult.
	 */
	volatile boolean isViewLargeImage = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_webview);

		// The top bar is hidden when no title was set beforehand. It stays hidden even if setTitle
		// later stores a page title.
		if (TextUtils.isEmpty(mTitle)) {
			findViewById(R.id.about_topRL).setVisibility(View.GONE);
		}

		// The URL is rewritten before anything else, e.g. "...?q=a+b" becomes
		// "...?q=a%20b&isjwinstall=false" when the mobile app is absent.
		mUrl = preprocessUrl(mUrl);
		Uri uri = Uri.parse(mUrl);

		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		} else if (mUrl.contains("news/detail") || mUrl.contains("news/newslist")) {
			String testTitle = uri.getQueryParameter("title");
			setTitle(testTitle);
			mUrl = mUrl.replace("jwhttp://", SysConstants.SERVER);
		} else if (mUrl.contains("news/topicnewslist")) {
			String testTopic = uri.getQueryParameter("userName");
			setTitle(testTopic);
			mUrl = mUrl.replace("jwhttp://", SysConstants.SERVER);
		}

		// processHasNewsCard is called even when the URL has no cid parameter.
		String cardid = uri.getQueryParameter("cid");
		ProcessCard.processHasNewsCard(cardid, 0, false);
		// Viewing the user's own card records the access time under the user's key and clears the
		// new-news flag both in memory and in the card table.
		if (!TextUtils.isEmpty(cardid) && cardid.equals(JwApplication.getMyCard().getCardid())) {
			String userId = PreferenceWrapper.get("userID", "0");
			PreferenceWrapper.put(userId, "last_atime", System.currentTimeMillis());
			PreferenceWrapper.commit();

			JwApplication.getMyCard().setIsHasNewNews(0);
			Cards.updateMyCardNews(getApplicationContext(), userId, 0);
		}
		if (!TextUtils.isEmpty(mTargetId)) {
			MessageActivity.updateNewsStatus(this, PreferenceWrapper.get("userID", "0"), mTargetId);
		}
		mRootView = (ViewGroup) findViewById(R.id.web_root);
		mProgress = (ProgressBar) findViewById(R.id.pb);
		mWebView = (WebView) findViewById(R.id.wv);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// The bridge name must match window.imagelistner in the script injected by
		// addImageClickListner.
		mWebView.addJavascriptInterface(new JavascriptInterface(), "imagelistner");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// JavaScript alerts are shown as a short toast instead of a dialog.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return true;
			}

			public void onProgressChanged(WebView view, int progress) {
				mProgress.setProgress(progress);
				if (progress >= 100) {
					mProgress.setVisibility(View.GONE);
				}
			}

			public void onReceivedTitle(WebView view, String title) {
				// The page title is used only while no title is stored. Once setTitle stores a
				// non-empty one, later page titles are ignored.
				if (TextUtils.isEmpty(mTitle)) {
					setTitle(title);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When Tool.isFastDoubleClick(800) reports a rapid repeat, the navigation is
				// dropped; returning true stops the WebView loading it as well.
				if (Tool.isFastDoubleClick(800)) {
					return true;
				}
				if (url.startsWith(NEWS_URL_PREFIX)) {
					// While the image viewer is open, news links are ignored.
					if (isViewLargeImage) {
						return true;
					}
					// When the com.pellezo.mobile package is installed, detail links launch their
					// openUrl query parameter as a VIEW intent. A missing parameter or an
					// unhandled intent throws, and the exception is caught and printed.
					if (url.contains("/news/detail")
							&& Tool.isAppInstalled(getApplicationContext(), "com.pellezo.mobile")) {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.setData(Uri.parse(uri.getQueryParameter("openUrl")));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String httpUrl = url.replace(NEWS_URL_PREFIX, "http");
						String webUrl = httpUrl;
						// userId and token are appended only for recognised server hosts. They are
						// joined with "&", e.g. "...?id=5" becomes "...?id=5&userId=42&token=t".
						if (isAppServerUrl(httpUrl)) {
							String userId = PreferenceWrapper.get("userID", "0");
							String token = PreferenceWrapper.get("token", "0");
							webUrl = String.format("%s&userId=%s&token=%s", httpUrl, userId, token);
						}
						WebBrowseActivity.start(BaseWebViewActivity.this, null, webUrl);
					}
				} else if (url.startsWith("jwmobile")) {
					// jwmobile links are passed on unchanged, and a failure to launch them is
					// ignored.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception ex) {
					}
				} else if (url.startsWith("jwapi")) {
					if (Tool.isAppInstalled(getApplicationContext(), "com.pellezo.mobile")) {
						try {
							String modifyUrl = url.replace("jwapi", "jwmobile").replace("?id=", "?targetId=").replace("//profile?", "//profile/open?").replace("//follow?", "//profile/open?");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.setData(Uri.parse(modifyUrl));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bundle bundle = new Bundle();
						// Without the app, a download dialog is shown whose message type depends
						// on whether the link contains //follow.
						bundle.putInt(DIALOG_MESSAGE_TYPE_, url.contains("//follow") ? MESSAGE_FOLLOW : MESSAGE_PROFILE);
						showDialog(DIALOG_DOWNLOAD_PELLEZO_MOBILE, bundle);
					}
				} else {
					// Any other scheme goes to an external handler; a missing handler is only
					// logged.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Every branch returns true, so the WebView itself never follows a clicked link.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The click hook is injected again after each finished page, because a new
				// document does not keep listeners from the previous one.
				addImageClickListner();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error view is shown over the page; the WebView itself is not hidden.
				findViewById(R.id.error_view).setVisibility(View.VISIBLE);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// Downloads are handed to any activity that can view the URL, with a toast when
				// none can.
				boolean scanAvailable = isIntentAvailable(BaseWebViewActivity.this, intent);
				if (scanAvailable) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.browserUnavailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Without a connection nothing is loaded, and the WebView stays blank.
		if (Tool.hasInternet(getApplicationContext())) {
			mWebView.loadUrl(mUrl);
		} else {
			Toast.makeText(getApplicationContext(), R.string.netslownotice, Toast.LENGTH_SHORT).show();
		}

		// A launch from a push, marked by the push extra, is reported through
		// NavigatTabActivity.statisticsPush together with the newstype extra.
		if (getIntent() != null && getIntent().getBooleanExtra("push", false)) {
			NavigatTabActivity.statisticsPush(this, PreferenceWrapper.get("userID", "0"), "300", "2", getIntent()
					.getStringExtra("newstype"));
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// The managed dialog is built once per id with an empty message; onPrepareDialog sets the
		// real message before each show. Confirm opens the download page in a browser.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DOWNLOAD_PELLEZO_MOBILE:
			JwAlertDialog.Builder dialogBuilder = new JwAlertDialog.Builder(this);
			dialogBuilder.setMessage("").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cardapp.example/download/direct"));
					startActivity(intent);
				}
			}).setNegativeButton(R.string.cancel, null);
			dialog = dialogBuilder.create();
			break;
		}
		return dialog;
	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Null args, or any type other than MESSAGE_FOLLOW, get the view-details message;
		// MESSAGE_FOLLOW gets the follow message.
		if (args != null && args.getInt(DIALOG_MESSAGE_TYPE_) == MESSAGE_FOLLOW) {
			((JwAlertDialog) dialog).setMessage("请下载名片王客户端来关注他吧!");
		} else {
			((JwAlertDialog) dialog).setMessage("请下载名片王客户端查看详情");
		}
	}

	/**
	 * Returns true when the URL's host matches, ignoring case, the host of SysConstants.SERVER or
	 * of any "@@"-separated entry in the framework BuildConfig.HOST. A URL without a host returns
	 * false.
	 */
	private static boolean isAppServerUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		if (host.equalsIgnoreCase(Uri.parse(String.valueOf(SysConstants.SERVER)).getHost())) {
			return true;
		}
		for (String entry : com.yn.framework.system.BuildConfig.HOST.split("@@")) {
			Uri server = Uri.parse(entry.contains("://") ? entry : "http://" + entry);
			if (host.equalsIgnoreCase(server.getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns each "+" into "%20", then appends isjwinstall=true or false with "&" unless the URL
	 * already contains that name.
	 */
	private String preprocessUrl(String url) {
		String preprocessedUrl = url.replaceAll("\\+", "%20");
		if (!preprocessedUrl.contains("isjwinstall")) {
			return String.format("%s&%s=%s", preprocessedUrl, "isjwinstall", Tool.isAppInstalled(
					getApplicationContext(), "com.pellezo.mobile"));
		} else {
			return preprocessedUrl;
		}
	}

	/**
	 * Empty or null titles are ignored, so the current title stays. A stored title also stops
	 * onReceivedTitle from replacing it.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
			mTitle = title;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause is looked up by reflection on com.pellezo.card.view.WebView and invoked on
		// mWebView. Any failure, such as a missing class or mWebView not being an instance of it,
		// is only logged.
		try {
			Class.forName("com.pellezo.card.view.WebView").getMethod("onPause", (Class[]) null)
					.invoke(mWebView, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Mirrors onPause, calling onResume by reflection and only logging any failure.
			Class.forName("com.pellezo.card.view.WebView").getMethod("onResume", (Class[]) null)
					.invoke(mWebView, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Adds a document click listener. A click on an IMG element whose class is exactly img-m stops
	 * propagation and passes the image's src to openImage.
	 */
	private void addImageClickListner() {
		mWebView.loadUrl("javascript:(" + "function(){"
				+ "function clickFunc(e){"
				+ "	if(e.target && e.target.nodeName.toUpperCase() == \"IMG\" && e.target.className == \"img-m\"){"
				+ "				e.stopPropagation();" + "		  	   window.imagelistner.openImage(e.target.src);"
				+ "		}" + "	}" + "	document.addEventListener(\"click\",clickFunc);" + "})()");

	}

	/**
	 * Exposed to page scripts as imagelistner; only methods annotated with JavascriptInterface are
	 * callable from JavaScript.
	 */
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			// The flag lets only one viewer open at a time. It stays set until onActivityResult
			// receives REQUEST_VIEWING_LARGE_IMAGE.
			if (isViewLargeImage) {
				return;
			}
			isViewLargeImage = true;
			Intent intent = new Intent(BaseWebViewActivity.this, ChatImageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("type", "news");
			intent.putExtra("path", img);
			startActivityForResult(intent, REQUEST_VIEWING_LARGE_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_VIEWING_LARGE_IMAGE:
			// Reopens image clicks and jwtp links once the viewer returns, whatever its result
			// code.
			isViewLargeImage = false;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in this order: load an asset URL to replace the current page, detach from
		// the root view, remove children, then destroy, all before super.onDestroy.
		mWebView.loadUrl("file:///android_asset/nonexistent.html");
		mRootView.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();
		DebugLog.loge("onDestroy()");
		super.onDestroy();
	}
}
