/*
 * A Token made from a JSON string that is passed unchanged to Token's constructor.
 */
package com.weibo.net.scope;

public class RequestToken extends Token {

	public RequestToken(String json) {
		super(json);
	}

}
