/*
 * Only declares static native OCR methods implemented through JNI; calling one before its library
 * is loaded throws UnsatisfiedLinkError.
 */
package com.pellezo.card;

import com.pellezo.card.entity.CardImage;
import com.pellezo.card.entity.OcrResult;

public class LocalOCR {

	public static native int startOCR(String ocr_dir);
	public static native void stopOCR();
	public static native CardImage processImage(int width, int height, int[] edgeData);
	public static native OcrResult[] processORC(int width, int height, int Type, byte[] data, String filname);
	

}
