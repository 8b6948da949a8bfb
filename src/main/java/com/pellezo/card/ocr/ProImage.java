package com.pellezo.card.ocr;

/**
 * Image bytes with a width and height, returned by native getImages and read by OCRUtil.
 */
public class ProImage {
	public byte[] img;
	public int width;
	public int height;
	public int sign;
}
