package com.pellezo.mobile.parser;

/**
 * A mobile number split into its country calling code and the national number, e.g. 86 and
 * 13812345678 for "+86 138 1234 5678".
 */
public class InternationalMobile {
	private final int mCountryCode;
	private final long mMobile;

	public InternationalMobile(int countryCode, long mobile) {
		mCountryCode = countryCode;
		mMobile = mobile;
	}

	public int getCountryCode() {
		return mCountryCode;
	}

	/**
	 * The national number, without the country code.
	 */
	public long getMobile() {
		return mMobile;
	}
}
