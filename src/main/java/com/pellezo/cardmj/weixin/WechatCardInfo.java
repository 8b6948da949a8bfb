/*
 * Plain holder for a user id and card id, both empty by default.
 */
package com.pellezo.cardmj.weixin;

public class WechatCardInfo {
	public String userId = "";
	public String cardId = "";
}
