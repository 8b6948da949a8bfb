package com.pellezo.card.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Chinese characters to pinyin (pinyin4j), for the sort keys and the search index. Syllables are
 * lowercase without tones, ü written as v, and a character with several readings takes its first
 * one. Syllables are separated by single spaces, e.g. "张三" gives "zhang san".
 */
public class Pinyin {

	private static Pinyin sInstance;

	/**
	 * Surnames read otherwise than their characters' first reading, and the compound surnames.
	 */
	private static final String[][] SURNAMES = {
			{ "单", "shan" }, { "曾", "zeng" }, { "解", "xie" }, { "仇", "qiu" }, { "区", "ou" },
			{ "查", "zha" }, { "朴", "piao" }, { "盖", "ge" }, { "覃", "qin" }, { "乐", "yue" },
			{ "缪", "miao" }, { "秘", "bi" }, { "繁", "po" }, { "种", "chong" }, { "员", "yun" },
			{ "召", "shao" }, { "黑", "he" }, { "牟", "mu" }, { "句", "gou" }, { "柏", "bai" },
			{ "能", "nai" }, { "重", "chong" }, { "长", "chang" }, { "那", "na" }, { "折", "she" },
			{ "祭", "zhai" }, { "瞿", "qu" }, { "蔚", "wei" }, { "莘", "shen" }, { "粘", "nian" },
			{ "欧阳", "ou yang" }, { "司马", "si ma" }, { "上官", "shang guan" }, { "诸葛", "zhu ge" },
			{ "东方", "dong fang" }, { "皇甫", "huang fu" }, { "尉迟", "yu chi" }, { "万俟", "mo qi" },
			{ "长孙", "zhang sun" }, { "令狐", "ling hu" }, { "慕容", "mu rong" }, { "司徒", "si tu" },
			{ "夏侯", "xia hou" }, { "公孙", "gong sun" }, { "宇文", "yu wen" }, { "澹台", "tan tai" },
			{ "单于", "chan yu" }, { "端木", "duan mu" }, { "南宫", "nan gong" }, { "独孤", "du gu" },
			{ "轩辕", "xuan yuan" }, { "呼延", "hu yan" }, { "淳于", "chun yu" }, { "西门", "xi men" },
			{ "钟离", "zhong li" }, { "赫连", "he lian" } };

	private final Map<String, String> mSurnames = new HashMap<String, String>();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private Pinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (String[] surname : SURNAMES) {
			mSurnames.put(surname[0], surname[1]);
		}
	}

	public static synchronized Pinyin getInstance() {
		if (sInstance == null) {
			sInstance = new Pinyin();
		}
		return sInstance;
	}

	/**
	 * The first reading of a Chinese character, or null for any other character.
	 */
	private String syllable(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * Words of pinyin: each Chinese character becomes a syllable, each run of letters and digits
	 * stays one word as written, and everything else only separates words. "北京abc-1" gives
	 * "bei jing abc 1". Null or empty gives "".
	 */
	public String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		boolean inWord = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = syllable(c);
			if (py != null) {
				appendWord(sb, py);
				inWord = false;
			} else if (Character.isLetterOrDigit(c)) {
				if (!inWord && sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(c);
				inWord = true;
			} else {
				inWord = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Like getPinyin, but every other character is kept as it is, so "(北京)" gives "(bei jing)".
	 * The result is trimmed; null or empty gives "".
	 */
	public String getPinyinNotStrick(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		boolean afterSyllable = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = syllable(c);
			if (py != null) {
				appendWord(sb, py);
				afterSyllable = true;
			} else {
				if (afterSyllable && Character.isLetterOrDigit(c)) {
					sb.append(' ');
				}
				sb.append(c);
				afterSyllable = false;
			}
		}
		return sb.toString().trim();
	}

	/**
	 * getPinyinNotStrick trimmed and lowercased, the form stored as a card's companyindex.
	 */
	public String getPinyinNotStrickToLowerCase(String text) {
		return getPinyinNotStrick(text).trim().toLowerCase();
	}

	/**
	 * The surname reading of a whole surname, e.g. "单" gives "shan" and "欧阳" gives "ou yang".
	 * Null when the text is not one of the surnames with their own reading.
	 */
	public String getBjxPinyin(String surname) {
		return surname == null ? null : mSurnames.get(surname.trim());
	}

	/**
	 * The first letter of each space-separated word, e.g. "zhang san" gives "zs".
	 */
	public String getPinyinHeadFromPinyin(String pinyin) {
		StringBuilder sb = new StringBuilder();
		if (pinyin != null) {
			for (String word : pinyin.trim().split("\\s+")) {
				if (word.length() > 0) {
					sb.append(word.charAt(0));
				}
			}
		}
		return sb.toString();
	}

	private static void appendWord(StringBuilder sb, String word) {
		if (sb.length() > 0 && Character.isLetterOrDigit(sb.charAt(sb.length() - 1))) {
			sb.append(' ');
		}
		sb.append(word);
	}
}
