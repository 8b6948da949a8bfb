package com.pellezo.card.tool;

/**
 * Holds one string result, which stays null until setResult is called.
 */
public class RResult {

	String aRResult;

	public String getResult() {
		return aRResult;
	}

	public void setResult(String aResult) {
		aRResult = aResult;
	}

}
