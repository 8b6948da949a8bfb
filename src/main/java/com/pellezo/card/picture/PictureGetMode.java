/*
 * Integer modes read from options[1] of startGetPic; PICTURE_CAMERA triggers a camera-availability
 * check before launching.
 */
package com.pellezo.card.picture;

public interface PictureGetMode {

	/** 错误 */
	public final int ERROR = -1;

	/** 拍照 */
	public final int PICTURE_CAMERA = 1000;

	/** 图片选取 */
	public final int PICTURE_GALLERY = 1001;

	/** 系统的裁剪 */
	public final int PICTURE_SYS_CROP = 1002;

	/** 自己旋转图片 */
	public final int PICTURE_API = 1005;

}
