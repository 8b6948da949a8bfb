package com.pellezo.card.util;

import android.text.TextUtils;
import android.util.Base64;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

	/** 6 to 16 characters, each a digit, an ASCII letter or ASCII punctuation. */
	private static final String PASSWORD_PATTERN = "^[\\d\\p{Punct}a-zA-Z]{6,16}$";

	/**
	 * "" for null, the text itself otherwise.
	 */
	public static String trimNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Joins the non-empty parts with the separator; null and empty parts are left out, so
	 * concatWith("@@@", null, "a") gives "a". No parts give "".
	 */
	public static String concatWith(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (String part : parts) {
				if (TextUtils.isEmpty(part)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * True when the text holds at least one CJK character.
	 */
	public static boolean containChinese(String text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (isChinese(text.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean isChinese(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	/**
	 * Card ids the server gave are all digits; ids made on the device (Tool.getUUID) are not.
	 */
	public static boolean isSyncCardId(String cardId) {
		return !TextUtils.isEmpty(cardId) && TextUtils.isDigitsOnly(cardId);
	}

	/**
	 * Checks a new password against the password rule and shows the rule as a toast when it
	 * fails.
	 */
	public static boolean checkPassword(String password) {
		if (password != null && password.matches(PASSWORD_PATTERN)) {
			return true;
		}
		ToastUtil.showMessage(JwApplication.getAppContext(),
				JwApplication.getAppContext().getString(R.string.passwordlengtherror_toast));
		return false;
	}

	/**
	 * An http(s) URL with spaces and non-ASCII characters percent-encoded as UTF-8, so that it
	 * can be opened as it is; "%" already in it is kept. Anything else, such as a local file
	 * path, is returned unchanged.
	 */
	public static String getUrlString(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
				int c = url.codePointAt(i);
				if (c > ' ' && c < 0x7f) {
					sb.append((char) c);
				} else {
					for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}

	/**
	 * The text's UTF-8 bytes, gzip compressed.
	 */
	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return bytes.toByteArray();
	}

	/**
	 * The object in Java serialization, as Base64 text that a preference can hold.
	 */
	public static String serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Reads back an object that serialize wrote.
	 */
	public static Object deSerialization(String text) throws IOException, ClassNotFoundException {
		byte[] data;
		try {
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
