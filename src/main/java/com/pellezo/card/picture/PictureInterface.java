/*
 * Intent extra keys and tag values shared between the picture activities and Picture;
 * DATA_OUT_TYPE holds DATA_OUT_FILE or DATA_OUT_URI, which decides whether DATA_OUT comes back as
 * a File.
 */
package com.pellezo.card.picture;

public interface PictureInterface {
	/** 是否自动旋转 */
	public static final String PARAM_AUTO_ROTATE = "auto_rotate";
	/** 数据交换文件 */
	public static final String DATA_OUT = "data_out";
	/** 数据交换文件类型 */
	public static final String DATA_OUT_TYPE = "data_out_type";
	/** 数据交换File类型 */
	public static final String DATA_OUT_FILE = "data_out_file";
	/** 数据交换Uri类型 */
	public static final String DATA_OUT_URI = "data_out_uri";
	/** 数据交换bitmap类型 */
	public static final String DATA_OUT_BITMAP = "data_out_bitmap";
	/** 操作 */
	public static final String DATA_OPTIONS = "data_options";
}
