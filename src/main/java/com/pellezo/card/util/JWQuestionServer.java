/*
 * Shows a fixed customer-service greeting with question links in a TextView and makes each link
 * open an in-app web page. setText acts only when the incoming text contains the greeting
 * sentence; it then shows the HTML constant in place of s and rebuilds the spans. It returns
 * whether it took over the text.
 */
package com.pellezo.card.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.activity.web.WebActivity;
import com.yn.framework.system.BuildConfig;
import com.yn.framework.system.StringUtil;

public class JWQuestionServer {
	/**
	 * Each anchor's href becomes the index query parameter of the question page opened on tap.
	 */
	public static String HTML= "您好，很高兴为您服务，您可以选择在线客服或者以下服务：<br><a href=\"\"><u>全部常见问题Q&A；</u></a><br><a href=\"7\"><font color=\"0xff3366cc\"><u>名片王可以存储多少张名片信息？</u></font></a><br><a href=\"11\"><font color=\"3366cc\"><u>为什么识别不成功？</u></font></a><br><a href=\"14\"><font color=\"3366cc\"><u>名片信息丢了能不能找名片王索取？</u></font></a><br><a href=\"12\"><font color=\"3366cc\"><u>如何将手机通讯录导入名片王？</u></font></a><br><a href=\"13\"><font color=\"3366cc\"><u>为什么将名片保存到手机通讯录失败？</u></font></a><br><a href=\"19\"><font color=\"3366cc\"><u>如何修改联系人名片资料？</u></font></a>";

	private static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Context mContext; 

		MyURLSpan(String url, Context context) {
			mUrl = url;
			mContext = context;
		}

		@Override
		public void onClick(View widget) {			
			// Uses host 0; for example, href "7" opens the page at that host with
			// "/qa/problemNewMJ.html?index=7".
			WebActivity.open(mContext, BuildConfig.getHost(0) + "/qa/problemNewMJ.html?index=" + mUrl); 
		}
	}

	public static boolean setText(TextView mTextView, String s, Context context) {
		boolean handled = false;
		if (mTextView != null && !StringUtil.isEmpty(s)) {
			if (s.contains("您好，很高兴为您服务，您可以选择在线客服或者以下服务：")) {
				Spanned sp = Html.fromHtml(HTML);
				mTextView.setText(sp);
				mTextView.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = mTextView.getText();
				// If the text is not Spannable, the default links stay in place, but the method
				// still reports the text as handled.
				if (text instanceof Spannable) {
					int end = text.length();
					// Spans are read from sp because the copied text keeps the same positions.
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					// Without this, the original URLSpans would stay and respond to taps as well.
					style.clearSpans();// should clear old spans

					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mTextView.setText(style);
				}
				handled = true;
			}
		}

		return handled;
	}
}
