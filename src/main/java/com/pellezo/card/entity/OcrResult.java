/*
 * Serializable value object for one edited OCR item, holding an integer key with its text, four
 * coordinate ints, width, height and oration, two byte arrays and a bitmap path, all as public
 * fields that any code can read or set.
 */
package com.pellezo.card.entity;

import java.io.Serializable;

public class OcrResult implements Serializable {
	
	/**
	 * 编辑标示
	 */
	public int key;
	/**
	 * 编辑的内容
	 */
	public String content;
	
	public int x0;
	
	public int y0;
	
	public int x1;
	
	public  int y1;
	
	public int width;
	
	public int height;
	
	public int oration;
	
	public byte[] bitMap;
	
	public byte[] itemImg;
	
	public String bitmapPath;

	public OcrResult() {
		super();
	}

	public OcrResult(int key, String content, byte[] bitMap, String bitmapPath) {
		super();
		this.key = key;
		this.content = content;
		this.bitMap = bitMap;
		this.bitmapPath = bitmapPath;
		this.oration = oration;
		this.width = width;
		this.height = height;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

}
