/*
 * Shows a recommendation web page in a WebView, with a progress dialog until the page finishes and
 * a window progress bar driven by the page's load progress. The WebView is set up only when the
 * device is online. isLoadWebview records that, and the back button, the hardware back key and
 * onDestroy check it or the view before touching the WebView. Inside the page, back steps through
 * web history before the screen closes. Downloads are handed to whichever app can view the URL.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.util.List;

public class ProgramRecommendActivity extends BaseActivity implements
        android.view.View.OnClickListener
{
    /**
     * Two fixed page addresses; onCreate picks one based on the from_id string resource.
     */
    private static final String URLPATH = "http://cdn.example/recommend/recommend_android.html?name=card";

    private static final String QIHUURLPATH = "http://cdn.example/recommend/recommend_android.html?name=card&channel=360";

    private ProgressDialog dialog;

    private WebView mWebview;

    private Button backBt;

    /**
     * True only when onCreate found a network connection and configured mWebview; otherwise
     * mWebview stays null.
     */
    private boolean isLoadWebview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.programrecommend);
        backBt = (Button) findViewById(R.id.bt_program_recommend_back);
        backBt.setOnClickListener(this);

        if (Tool.hasInternet(this))
        {
            isLoadWebview = true;
            mWebview = (WebView) findViewById(R.id.webview);
            WebSettings webSetting = mWebview.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setSupportZoom(false);
            // The dialog is indeterminate and cancelable, so the user can dismiss it before the
            // page finishes; onPageFinished dismisses it through Tool.
            dialog = ProgressDialog.show(this, "",
                    getString(R.string.dataing), true, true);
            mWebview.setWebViewClient(new ProgramRecommendWebViewClient());
            mWebview.setWebChromeClient(new WebChromeClient()
            {
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // WebView reports progress from 0 to 100, while the window progress bar takes
                    // 0 to 10000, so 45 percent becomes 4500.
                    ProgramRecommendActivity.this
                            .setProgress(newProgress * 100);
                }

            });
            // Hand downloads over to an external viewer such as the browser
            mWebview.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength)
                {
                    try
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Checking first avoids starting an intent that no app can handle, and the
                        // catch covers a start that still fails.
                        boolean isHasIntent = isIntentAvailable(ProgramRecommendActivity.this, intent);
                        if(isHasIntent)
                        {
                            startActivity(intent);
                        }
                        else
                        {
                            ToastUtil.makeText(ProgramRecommendActivity.this,
                                    getString(R.string.browserUnavailable),
                                    2).show();
                        }

                    }
                    catch (Exception e)
                    {
                        ToastUtil.makeText(ProgramRecommendActivity.this,
                                getString(R.string.browserUnavailable),
                                2).show();
                    }
                }
            });

            // Builds carrying this from_id value load the alternate page address; all others load
            // the default one.
            if (getString(R.string.from_id).equals("100028"))
            {
                mWebview.loadUrl(QIHUURLPATH);
            }
            else
            {
                mWebview.loadUrl(URLPATH);
            }
        }
        else
        {
            // Offline, only a failure toast is shown, and the WebView is left unconfigured and
            // unloaded.
            ToastUtil.showImageToast(getApplicationContext(),
                    getString(R.string.network_isslow), R.drawable.toast_fail,
                    2);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private class ProgramRecommendWebViewClient extends WebViewClient
    {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Closes the loading dialog once the page finishes.
            Tool.dismissDialog(ProgramRecommendActivity.this, dialog);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            // Shows a load-failure toast before the default handling.
            ToastUtil.makeText(ProgramRecommendActivity.this,
                    getString(R.string.load_lose), 2).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // isLoadWebview is tested before mWebview, so the null view is never dereferenced offline.
        // When there is no history, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLoadWebview
                && mWebview.canGoBack())
        {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isIntentAvailable(Context context, Intent intent)
    {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which is what startActivity resolves against. An empty list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.bt_program_recommend_back:
                // Mirrors onKeyDown: web history first, then closing the screen, with a direct
                // finish when no WebView was loaded.
                if (isLoadWebview)
                {
                    if (mWebview.canGoBack())
                    {
                        mWebview.goBack();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // mWebview is null when the device was offline in onCreate, so only a created view is
        // destroyed.
        if(mWebview!=null)
            mWebview.destroy();
        System.gc();
    }

}
