package com.pellezo.card.ocr;

import com.pellezo.card.entity.CardImage;
import com.pellezo.card.entity.OcrResult;

public class JwLocalOCR {


	static {
		// Every native method below needs this library. If "jwocr" cannot be loaded, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("jwocr");
	}



	
  /**
    * 产生对齐的视频帧
    * @param pTransform 旋转多少度，指定逆时针旋转
    * @param pThumb 图像压缩多少倍
    * @param pLeft 左边裁剪多少个最小单位
    * @param pTop 上边裁剪多少个最小单位
    * @param pRight 右边裁剪多少个最小单位
    * @param pBottom　下边裁剪多少个最小单位
    * @param pWidth　图像实际的宽度
    * @param pHeight 图像高度
    * @param pYuv　采集到的图像 不能为空
    * @param pReal 是否需要产生真图　true生成真图，false不生成真图
    * @return　产生的图像,如果为空就是没有生成图像
    * @throws JNIException 如果发现会抛出异常
    */
	public static native ProImage[] getImages(int pTransform,float pThumb,float pLeft,float pTop,float pRight,float pBottom,int pWidth,int pHeight,byte[] pYuv,boolean pReal) throws JNIException;	  
	
	 /**
	    * 获取对齐
	    * @param pCuttedOpPath 原始图片地址
	    * @param pOutFilePath 获取到对齐用的图片地址
	    * @return　对齐过程是否进行成功
	    */
		public native static boolean getJpgAlignment(String pCuttedOpPath,String pOutFilePath,float pLeft,float pTop,float pWidth,float pHeight,float pIfCheck);
		
		
		
	/**
	 * The frame is passed as raw YUV bytes, together with its width and height.
	 */
	public native static OcrResult[] processORC(int lang_id, int vwidth, int vheight, byte[] yuv, String osd_path, boolean cloud);

	public static native int startORC(String ocr_path);
	public static native void stopORC();
	public native static CardImage processImage(int w, int h, int[] pixels);
}
