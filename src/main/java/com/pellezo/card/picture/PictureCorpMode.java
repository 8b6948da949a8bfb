package com.pellezo.card.picture;

/**
 * 裁剪的记录<br>
 * 原图不裁剪 ORIGINAL 原图进行裁剪 CORP
 */

public interface PictureCorpMode {

	/**
	 * Crop record: 1 keeps the original image, 2 crops it.
	 */
	public final int ORIGINAL = 1;
	public final int CORP = 2;

}
