package com.pellezo.card.ocr;

import java.io.Serializable;

/**
 * A serializable record pairing a key and text content with image bytes, their size and a file
 * path. The five-argument constructor leaves bitmapPath null.
 */
public class OCR_Entity implements Serializable{
	public int key;
	public String content;
	public byte[] itemImg;
	public int width;
	public int height;
	public String bitmapPath;
	public OCR_Entity(){
		super();
	}
	
	
	public OCR_Entity(int key,String content,byte[] bitMap,int w,int h){
		this.key = key;
		this.content = content;
		this.itemImg = bitMap;
		this.width = w;
		this.height = h;
	}
}
