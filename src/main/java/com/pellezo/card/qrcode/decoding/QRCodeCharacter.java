/*
 * Static checks that scan a string for specific character values; both throw NullPointerException
 * on a null string.
 */
package com.pellezo.card.qrcode.decoding;

public class QRCodeCharacter {
	/**
	 * True only if no char is U+FFFD or U+FFFF; an empty string gives true.
	 */
	public final static boolean isUnicodeCharacter(String chineseStr) {
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// 只有 0xFFFD 和 0xFFFF 不算有效字符
			if (!((charArray[i] >= (char) 0x0000 && charArray[i] < (char) 0xFFFD) || (charArray[i] > (char) 0xFFFD && charArray[i] < (char) 0xFFFF))) {
				return false;
			}
		}
		return true;
	}

	public final static boolean isSpecialCharacter(String str) {
		String ucode = "\u00ef\u00bf\u00bd";
		return str.contains(ucode);
	}
}
