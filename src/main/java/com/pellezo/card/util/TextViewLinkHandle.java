/*
 * Makes links in a TextView clickable and replaces each URL span with MyURLSpan. MyURLSpan opens
 * its link through an ACTION_VIEW intent and shows a toast when that fails.
 */
package com.pellezo.card.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.R;

public class TextViewLinkHandle {
	
	public TextViewLinkHandle(){}
	
	/**
	 * Replaces each URLSpan with a MyURLSpan over the same range so that failed opens show a toast.
	 * Text that is not Spannable, or that has no URL spans, is left unchanged, but the movement
	 * method is still set.
	 */
	public void setTextLink(Context context, TextView tv) {
		// Set before the checks, so a TextView that returns early still gets link movement.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();// 获取设置的文本
		
		if (text instanceof Spannable) {
			int end = text.length();
			
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			
			if (urls.length == 0) {
				return;
			}
			// Edits a copy while reading positions from the original sp. Removing a span from the
			// copy leaves its start and end still readable on sp.
			SpannableStringBuilder spannable = new SpannableStringBuilder(text);
			for (URLSpan urlSpan : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(context, urlSpan.getURL());
				spannable.removeSpan(urlSpan);
				spannable.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// Replacing the text applies the new spans; until then the TextView keeps the original
			// URLSpans.
			tv.setText(spannable);
		}
	}

	public class MyURLSpan extends ClickableSpan{
		private String mUrl;
		private Context context = null;
		public MyURLSpan(Context context, String url) {
			this.context = context;
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Any exception is caught, for example when no installed app handles the URI, so a
			// failed open shows a toast.
			try {
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception e) {
				// The message depends only on an "http" prefix: "mailto:a@b" or any other scheme
				// gets the email error text.
				if(mUrl.startsWith("http")){
					Toast.makeText(context, context.getResources().getString(R.string.open_browser_error), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.open_email_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
