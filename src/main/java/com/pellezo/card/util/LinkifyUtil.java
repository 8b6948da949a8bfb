package com.pellezo.card.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes links in chat text clickable. Text already covered by a link keeps that link, so the
 * app's own links (applyDidiLink) win over the plain ones (applyLink) laid on afterwards.
 */
public class LinkifyUtil {

	/** A phone number needs at least this many digits to become a link. */
	private static final int MIN_PHONE_DIGITS = 7;

	public interface OnMySpanClick {
		public void onClick(View v, String url);
	}

	/**
	 * Web addresses in the text are handed to the listener when tapped, instead of being opened
	 * by the system.
	 */
	public static void applyDidiLink(TextView view, final OnMySpanClick listener) {
		Spannable text = spannable(view);
		if (text == null) {
			return;
		}
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			if (isLinked(text, m.start(), m.end()) || afterAt(text, m.start())) {
				continue;
			}
			final String url = m.group();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					listener.onClick(widget, url);
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		show(view, text);
	}

	/**
	 * Web addresses, e-mail addresses and phone numbers that carry no link yet open in the app
	 * that handles them; a failed open shows a toast.
	 */
	public static void applyLink(TextView view) {
		Spannable text = spannable(view);
		if (text == null) {
			return;
		}
		addLinks(view, text, Patterns.WEB_URL, "http://");
		addLinks(view, text, Patterns.EMAIL_ADDRESS, "mailto:");
		addLinks(view, text, Patterns.PHONE, "tel:");
		show(view, text);
	}

	private static void addLinks(TextView view, Spannable text, Pattern pattern, String scheme) {
		TextViewLinkHandle handle = new TextViewLinkHandle();
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			String found = m.group();
			if (isLinked(text, m.start(), m.end()) || (pattern == Patterns.WEB_URL && afterAt(text, m.start()))) {
				continue;
			}
			String url;
			if ("tel:".equals(scheme)) {
				String digits = found.replaceAll("[^0-9+]", "");
				if (digits.replace("+", "").length() < MIN_PHONE_DIGITS) {
					continue;
				}
				url = scheme + digits;
			} else if (found.toLowerCase().startsWith(scheme) || found.contains("://")) {
				url = found;
			} else {
				url = scheme + found;
			}
			text.setSpan(handle.new MyURLSpan(view.getContext(), url), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * A web address right after '@' is the domain of an e-mail address.
	 */
	private static boolean afterAt(Spannable text, int start) {
		return start > 0 && text.charAt(start - 1) == '@';
	}

	private static boolean isLinked(Spannable text, int start, int end) {
		return text.getSpans(start, end, ClickableSpan.class).length > 0;
	}

	private static Spannable spannable(TextView view) {
		CharSequence text = view.getText();
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		return text instanceof Spannable ? (Spannable) text : new SpannableString(text);
	}

	private static void show(TextView view, Spannable text) {
		if (text != view.getText()) {
			view.setText(text);
		}
		if (text.getSpans(0, text.length(), ClickableSpan.class).length > 0) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
