/*
 * Loads the jw_ocr_imagee native library when the class loads. getCardImage is implemented
 * natively.
 */
package com.pellezo.card.ocr;

import com.pellezo.card.ocr.model.OcrImageModel;

public class OCRImageUtil {
	static {
		System.loadLibrary("jw_ocr_imagee");
	}
	
	public static native OcrImageModel getCardImage(byte[] buffer, int jpgWidth, int jpgHeight) throws Exception;
}
