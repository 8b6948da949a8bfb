package com.yn.framework.view;

import android.annotation.SuppressLint;
import android.util.JsonReader;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yn.framework.system.StringUtil;
import com.yn.framework.system.UrlUtil;

import java.io.StringReader;

/**
 * Sets up a WebView for in-app pages: JavaScript on, links opened in the same view, loading
 * progress on the progress bar (hidden when done), and the page's title, end and HTML told to
 * the listener.
 */
public class WebViewUtil {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private OnWebViewInfoListener mOnWebViewInfoListener;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewUtil(WebView webView, ProgressBar progressBar) {
        mWebView = webView;
        mProgressBar = progressBar;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mOnWebViewInfoListener != null) {
                    mOnWebViewInfoListener.pageFinish();
                    readHtml(view);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnWebViewInfoListener != null) {
                    mOnWebViewInfoListener.onTitleInfoString(title, view);
                }
            }
        });
    }

    /**
     * Loads the address; a web address gets the user's token and the app version added
     * (UrlUtil.getRedirectUrl), a local one (file:///...) is loaded as it is.
     */
    public void setUrlWitchHead(String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        mWebView.loadUrl(StringUtil.isURL(url) ? UrlUtil.getRedirectUrl(url) : url);
    }

    public void setOnWebViewInfoListener(OnWebViewInfoListener listener) {
        mOnWebViewInfoListener = listener;
    }

    /**
     * Reads the loaded page's HTML and hands it to the listener.
     */
    private void readHtml(WebView view) {
        view.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (mOnWebViewInfoListener == null || value == null || "null".equals(value)) {
                    return;
                }
                // The value comes as a JSON string literal.
                try {
                    JsonReader reader = new JsonReader(new StringReader(value));
                    reader.setLenient(true);
                    mOnWebViewInfoListener.htmlText(reader.nextString());
                    reader.close();
                } catch (Exception e) {
                    mOnWebViewInfoListener.htmlText(value);
                }
            }
        });
    }

    public interface OnWebViewInfoListener {
        void pageFinish();

        void htmlText(String html);

        void onTitleInfoString(String title, WebView view);
    }
}
