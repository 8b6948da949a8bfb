/*
 * Shows the bundled privacy page from the app assets in a WebView and closes when the back view is
 * clicked. When launched with the extra "from" set to "terms", only the top title changes, and the
 * same page is still loaded.
 */
package com.pellezo.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class PrivacyActivity extends BaseActivity
{

    private String from;

    private TextView topTV;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        mWebView = (WebView) findViewById(R.id.webView);
        topTV = (TextView) findViewById(R.id.topAboutTV);

        from = getIntent().getStringExtra("from");
        // The isEmpty check also covers a missing extra, for which getStringExtra returns null.
        if (!TextUtils.isEmpty(from) && from.equals("terms"))
        {
            topTV.setText(R.string.termsofuse);
        }
        Resources mResourc = getResources();
        mResourc.getConfiguration();
        mWebView.loadUrl("file:///android_asset/privacy-new.html");
    }

    private WebView mWebView;

    private Handler mHandler = new Handler();

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.privacy_back)
        {
            finish();
        }
    }
}
