/*
 * Holds a single result string with a getter and a setter.
 */
package com.pellezo.card.tool;

public class RResult {

	String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
