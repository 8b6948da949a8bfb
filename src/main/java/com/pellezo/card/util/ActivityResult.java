/*
 * Distinct integer codes, 18 through 25, that tag activity requests and returned results; a new
 * code must not reuse any of these values, or handlers could confuse two screens.
 */
package com.pellezo.card.util;

public class ActivityResult {
	
	public static final int ACTIVITY_DEIT_MY_CARD_SUCCESS = 18;
	//图片
	public static final int ACTIVITY_REQUEST_CODE_PICCK_IMAGE = 19;
	//扫描名片
	public static final int ACTIVITY_REQUEST_CODE_CAPTURE_CAMEIA = 20;
	
	//相册
	public static final int ACTIVITY_PHOTO_ALBUM_REQUEST = 21;
	//编辑名片返回
	public static final int ACTIVITY_EDIT_CARD_SUCCESS = 22;
	public static final int ACTIVITY_CARD_UPDATE = 23;
	public static final int ACTIVITY_ADD_NEW_GROUP = 24;
	//拍照截取名片
	public static final int ACTIVITY_CAMERA_PHOTO = 25;
}
