package com.pellezo.card.finals;

import android.os.Environment;

import java.io.File;

/**
 * 名片图片、头像、语音、缓存和识别库在外部存储上的目录。
 * 除 ARECORD_NAME 和 ARECORD_DB_DIR 外都是绝对路径；所有目录都以分隔符结尾，可以直接拼文件名。
 * ARECORD_DB_DIR 相对于外部存储根目录（DaoBase 把它接在 getExternalStorageDirectory() 之后）。
 */
public class PictureStorage {

	/** 应用在存储上的文件夹名 */
	public static final String ARECORD_NAME = "PellezoCard";

	/** 数据库测试模式下数据库文件所在的目录 */
	public static final String ARECORD_DB_DIR = File.separator + ARECORD_NAME + File.separator
			+ "db" + File.separator;

	/** 名片照片、头像和下载的文件 */
	public static final String ARECORD_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + ARECORD_NAME + File.separator;

	/** 图片缓存 */
	public static final String ARECORD_CACHE_DIR = ARECORD_DIR + "cache" + File.separator;

	/** 语音消息和祝福语音 */
	public static final String ARECORD_AUDIO_DIR = ARECORD_DIR + "audio" + File.separator;

	/** 下载的祝福页面 */
	public static final String HTML_CACHE_DIR = ARECORD_DIR + "html" + File.separator;

	/** 生成的二维码图片 */
	public static final String QRCODE_IMAGE_DIR = ARECORD_DIR + "qrcode" + File.separator;

	/** 本地识别的数据库 */
	public static final String OCR_DB_DIR = ARECORD_DIR + "ocrdb" + File.separator;

	/** 本地识别切出的各项图片 */
	public static final String OCR_ITEM_DIR = ARECORD_DIR + "ocritem" + File.separator;

	/** 本地识别的资源文件 */
	public static final String JWOCR_RES_DIR = ARECORD_DIR + "jwocr" + File.separator;
}
