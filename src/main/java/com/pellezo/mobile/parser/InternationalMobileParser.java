package com.pellezo.mobile.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a mobile number as people write it in their contacts: with or without a country code
 * ("+86", "0086" or a bare "86" before 11 digits), with spaces, dashes, dots or brackets. A number
 * without a country code is a mainland China mobile (country code 86: 11 digits starting with 1);
 * with another country code ("+" or "00" first) the rest is taken as that country's mobile number.
 * Anything else, such as a landline "010-12345678", is not a mobile number.
 */
public class InternationalMobileParser {
	private static final int CHINA = 86;

	/**
	 * The two-digit country calling codes; of the others, 1 and 7 have one digit and the rest
	 * three (the ITU numbering plan).
	 */
	private static final Set<String> TWO_DIGIT_CODES = new HashSet<String>(Arrays.asList("20", "27",
			"30", "31", "32", "33", "34", "36", "39", "40", "41", "43", "44", "45", "46", "47", "48",
			"49", "51", "52", "53", "54", "55", "56", "57", "58", "60", "61", "62", "63", "64", "65",
			"66", "81", "82", "84", "86", "90", "91", "92", "93", "94", "95", "98"));

	/**
	 * The mobile number in text, or null when text is not one.
	 */
	public static InternationalMobile parser(String text) {
		if (text == null) {
			return null;
		}
		String number = text.trim().replaceAll("[\\s\\-.()]", "");
		boolean international = false;
		if (number.startsWith("+")) {
			number = number.substring(1);
			international = true;
		} else if (number.startsWith("00")) {
			number = number.substring(2);
			international = true;
		}
		if (number.length() == 0 || !number.matches("[0-9]+")) {
			return null;
		}
		if (!international) {
			// A bare 86 in front of an 11-digit number is the country code written without "+".
			if (number.length() == 13 && number.startsWith("86")) {
				number = number.substring(2);
			}
			return chinaMobile(number);
		}
		String code = countryCode(number);
		String national = number.substring(code.length());
		if (Integer.parseInt(code) == CHINA) {
			return chinaMobile(national);
		}
		// National numbers have at most 14 digits (E.164: 15 with the code).
		if (national.length() < 6 || national.length() > 14) {
			return null;
		}
		return new InternationalMobile(Integer.parseInt(code), Long.parseLong(national));
	}

	private static InternationalMobile chinaMobile(String number) {
		if (number.length() == 11 && number.startsWith("1")) {
			return new InternationalMobile(CHINA, Long.parseLong(number));
		}
		return null;
	}

	/**
	 * The country code at the start of digits (which follow a "+").
	 */
	private static String countryCode(String digits) {
		char first = digits.charAt(0);
		if (first == '1' || first == '7') {
			return digits.substring(0, 1);
		}
		if (digits.length() >= 2 && TWO_DIGIT_CODES.contains(digits.substring(0, 2))) {
			return digits.substring(0, 2);
		}
		return digits.substring(0, Math.min(3, digits.length()));
	}
}
