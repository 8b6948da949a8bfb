package com.pellezo.cardmj.weixin;

import android.graphics.Bitmap;
import android.util.Base64;

import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Links for sharing cards, and the share code ("scode") in them. A share code names the shared
 * card ids and the sharing user: "cardId1,cardId2,...;userId" in UTF-8, Base64 for URLs (no
 * padding, no line breaks), e.g. "123;456" for card 123 of user 456. The server reads the same
 * code to hand out the cards (scode for one card, scodebatch for several).
 */
public class WeixinUtil {
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
	private static final String SHARE_PATH = "newshare/wx?scode=";

	/**
	 * The save-card link of a card on the API host (https), as put in QR codes and share texts.
	 */
	public static String formUrl(String cardId, String userId) {
		return BuildConfig.getHost(0) + SHARE_PATH + encode(cardId, userId);
	}

	/**
	 * The same link on the mobile web host (plain http), for WeChat, QQ and text messages.
	 */
	public static String formUrlNoS(String cardId, String userId) {
		return BuildConfig.getHost(1) + SHARE_PATH + encode(cardId, userId);
	}

	/**
	 * The share code of several cards ("1,2,3") of the current user, for a "scodebatch" link.
	 */
	public static String toIdAndUserId(String ids) throws UnsupportedEncodingException {
		String payload = ids + ";" + UserSharePreferences.getId();
		return Base64.encodeToString(payload.getBytes("UTF-8"), FLAGS);
	}

	/**
	 * Reads a share code: the card id and the id of the user who shared it. The caller compares
	 * that user id with its own userId (a scan of one's own card). A code that cannot be read gives
	 * empty ids.
	 */
	public static WechatCardInfo isSameAccount(String scode, String userId) {
		WechatCardInfo info = new WechatCardInfo();
		if (scode == null) {
			return info;
		}
		try {
			String payload = new String(Base64.decode(scode.trim(), FLAGS), "UTF-8");
			int split = payload.lastIndexOf(';');
			if (split != -1) {
				info.cardId = payload.substring(0, split);
				info.userId = payload.substring(split + 1);
			}
		} catch (IllegalArgumentException e) {
			// not Base64: no ids
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		return info;
	}

	/**
	 * The bitmap as PNG bytes (a WeChat thumbnail); needRecycle frees the bitmap afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	private static String encode(String cardId, String userId) {
		try {
			return Base64.encodeToString((cardId + ";" + userId).getBytes("UTF-8"), FLAGS);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
