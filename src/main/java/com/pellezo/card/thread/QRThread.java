/*
 * A HandlerThread that decodes QR codes from camera frames and always answers each non-null frame.
 * start creates a handler on the thread's own Looper, so setByte works only after start. The
 * caller's handler gets a message whose obj is the Result, or null when nothing was decoded.
 * statLocalPhotoQR decodes an image file in an async task and passes the text to a listener.
 */
package com.pellezo.card.thread;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.pellezo.card.interfaces.OnDataListener;
import com.pellezo.card.util.ImageUtils;
import com.pellezo.card.util.QRCodeDecoder;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

public class QRThread extends HandlerThread {
	
	private Handler mHandler;
	
	private Rect mSize;
	
	private byte[] mDate;
	
	private Handler mMyHandler;
	
	

	public QRThread(Handler handler) {
		super("QRThread");
		this.mHandler = handler;
	}

	
	@Override
	public synchronized void start() {
		super.start();
		// Created after super.start, because getLooper waits until the started thread has prepared
		// its Looper.
		mMyHandler = new Handler(getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] objects = (Object[]) msg.obj;
				
				seeQr((byte[]) objects[0] , (Rect) objects[1]);
			}
		};
	}
	
	public void  setByte(byte[] data , Rect size){
		mDate = data;
		mSize = size;
		Message msg = new Message();
		// The message carries the frame and rectangle in the order that handleMessage unpacks
		// them.
		msg.obj = new Object[]{mDate , mSize};
		mMyHandler.sendMessage(msg);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void setExit(){
		// Stops the looper; frames still queued are not decoded.
		quit();
	}

	/**
	 * 扫描二维码，结果（失败为 null）发送给调用方 Handler
	 * @param mDate
	 * @param mSize
	 */
	private void seeQr(byte[] mDate , Rect mSize) {
		if(mDate != null){
			BinaryBitmap bBitmap = ImageUtils.YUVLtoJPEG(mDate,mSize.width(), mSize.height());
			SystemUtil.printlnInfo("开始 w = "+mSize.width()  + "  h = " + mSize.height());
			Result result = QRCodeDecoder.syncDecodeQRCodeResult(bBitmap);
			// A null obj tells the caller that this frame had no readable code.
			Message msg = mHandler.obtainMessage();
			if(!StringUtil.isEmpty(result)){
				SystemUtil.printlnInfo("是被成功:"+ result.getText());
				msg.obj = result;
			} else {
				msg.obj = null;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	public static void statLocalPhotoQR(String filePath , final OnDataListener l){
		new YNAsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				return QRCodeDecoder.syncDecodeQRCode(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The listener is optional; without one, the decoded text is discarded.
				if(l!=null){
					l.onData(result);
				}
			}
			
		}.executeOnExecutor(filePath);
	}
	
	
}
