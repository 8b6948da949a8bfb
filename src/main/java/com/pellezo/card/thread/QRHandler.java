/*
 * Decodes QR codes from camera frames on its own HandlerThread. setByte hands the frame and its
 * rectangle to the background handler, which converts the frame through ImageUtils, decodes it
 * and, on success, sends the Result to the handler passed to the constructor. Failed frames send
 * nothing.
 */
package com.pellezo.card.thread;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.pellezo.card.util.ImageUtils;
import com.pellezo.card.util.QRCodeDecoder;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class QRHandler{

	/**
	 * Divisor applied to the rectangle's width and height; with 1, the full size is used.
	 */
	private int mSizeNum = 1;

	private HandlerThread mHandlerThread = new HandlerThread("QRThread");

	private Handler mHandler;

	private Handler mUIHandler;

	public QRHandler(Handler handler) {
		// The thread is started before getLooper is used, so the background handler gets a live
		// Looper.
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper() , new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				SystemUtil.printlnInfo("kaisfewh");
				Object[] objects = (Object[]) msg.obj;
				qr((byte[]) objects[0] , (Rect) objects[1]);
				return true;
			}
		});
		mUIHandler = handler;
	}

	/**
	 * 将字节传过来
	 * @param data
	 * @param rect
	 */
	public void setByte(byte []data , Rect rect){
		SystemUtil.printlnInfo("kaish");
		Message message = mHandler.obtainMessage();
		message.obj = new Object[]{data , rect};
		mHandler.sendMessage(message);
	}

	/**
	 * 扫描二维码，成功时将 Result 发送给界面 Handler
	 * @param mDate
	 * @param mSize
	 */
	private void qr(byte[] mDate , Rect mSize){
		SystemUtil.printlnInfo("mData = ");
		if(mDate != null){
			BinaryBitmap bBitmap = ImageUtils.YUVLtoJPEG(mDate,mSize.width()/mSizeNum, mSize.height()/mSizeNum);
			SystemUtil.printlnInfo("开始");
			Result result = QRCodeDecoder.syncDecodeQRCodeResult(bBitmap);
			if(!StringUtil.isEmpty(result)){
				SystemUtil.printlnInfo("是被成功:"+ result.getText());
				// sendMessage targets mUIHandler, so the message arrives there with what 0 and obj
				// set to the Result.
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mUIHandler.sendMessage(msg);
			}
		}
	}
}
