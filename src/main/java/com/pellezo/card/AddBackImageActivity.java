package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.app.CloudMessage;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.MessageSender;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.camera.CameraActivity;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

import java.io.File;

/**
 * Captures the back side of an existing card. It needs a "cardid" extra; without it the activity
 * closes at once.
 */
public class AddBackImageActivity extends PictureActivity {
	
	private static final int START_CAMERA = 1001;
	private static final int RETURN_SUCESS = 3;
	private File imageFile;
	private String cardId=null;
	private String imagePath=null;
	private Image image;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardId=getIntent().getStringExtra("cardid");
		// Optional. When present, the back image is named after this path instead of after the
		// captured file.
		imagePath=getIntent().getStringExtra("image_path");
		if(cardId==null){//必须有个cardid
			finish();
			return;
		}
		startCamera();
	}
	
	@Override
	public void onGetPictureEnd(int requestCode, Object data) {
		DebugLog.logd("Picture", "ImageActivity  onGetPictureEnd requestCode= "+requestCode+"data="+data);
		if(data == null) {
			finish();
		} else {
			switch (requestCode) {
			case START_CAMERA:
				try {
					imageFile = (File) data;
					// String.replace changes every ".jpg" in the path, e.g. "/d/abc.jpg" ->
					// "/d/abc_back.jpg".
					if(!TextUtils.isEmpty(imagePath)){
						imagePath=imagePath.replace(".jpg", "_back.jpg");
					}else{
						imagePath=imageFile.getAbsolutePath().replace(".jpg", "_back.jpg");
					}
					// The file is renamed before the record is inserted, so the stored path points
					// at the final file name.
					Tool.renameFile(imageFile.getAbsolutePath(), imagePath);
					createInsert(imagePath);
					setResult(RETURN_SUCESS);
					// Only the last setResult counts, so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					// If the path was empty, no Image is created and the message carries an empty
					// image ID.
					MessageSender.send(getApplicationContext(), new CloudMessage(
							cardId, image != null ? image.getImageID() : "",
							"1", 0));
					finish();
				} catch (Exception e) {
					try {
						e.printStackTrace();
						finish();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void startCamera(){
		imageFile = Common.getPhotoFile(this);
		if (imageFile == null) {
			// 拍名片失败了
			finish();
		} else {
			// "1" selects startGetPic. Any other value uses CameraActivity, whose result comes
			// back through onActivityResult.
			if (PreferenceWrapper.get("customer_camera", "0").equals("1")) {// 自定义拍名片
				startGetPic(imageFile, START_CAMERA, 1000, 2, 1024, 1024);
			} else {
				// 开启拍名片界面
				Intent intent = new Intent(AddBackImageActivity.this,
						CameraActivity.class);
				intent.putExtra("from", "mycrad");
				startActivityForResult(intent, START_CAMERA);
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void createInsert(String path){
		if(!TextUtils.isEmpty(path)){
			image = new Image();
			image.setImageID(Tool.getUUID());// 唯一图片ID
			image.setUserID(PreferenceWrapper.get("userID", "0"));// 用户ID
			image.setImagePath(path);// 图片路径
			image.setImageSmallPath(path);// 包含缩略图和大图
			image.setDateline(Tool.nowTime());// 更新时间
			image.setImageType("1");// 图片类型
			if(cardId!=null){
				image.setCardID(cardId);
			}
			// The upload state is set from connectivity at insert time.
			if (!Tool.hasInternet(this)) {
				image.setIsupload("4");
			} else {
				image.setIsupload("0");
			}
			Images.insertImages(this, image);
			// 上传名片
			startService(new Intent(this, MessageService.class));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case START_CAMERA:
			try {
				if (resultCode == RESULT_OK) {
					// CameraActivity returns the file Uri in "data_out". Missing data or a missing
					// Uri throws, and the catch closes the activity.
					Uri outPutUri = (Uri) data
							.getParcelableExtra("data_out");
					File imgFile = new File(outPutUri.getPath());
					onGetPictureEnd(START_CAMERA, imgFile);
				} else {
					onGetPictureEnd(START_CAMERA, null);
				}
			} catch (Exception e) {
				finish();
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Records an upload success or failure time for one image ID. The status codes currently
	 * trigger no extra handling.
	 */
	private static class MyReceiver extends HttpRequestCallBack<BaseResponse> {
		private String imageId;

		public MyReceiver(Context mContext, String imageId) {
			super(mContext, false, false);
			this.imageId = imageId;
		}

		public void onSuccessReceive(BaseResponse resultData) {
			Images.updateSucessBackImage(
					JwApplication.getAppContext(), imageId, Tool.nowTime());

		}

		public void onFailureReceive(BaseResponse resultData) {
			super.onFailureReceive(resultData);
			String status = resultData.getStatus();
			Images.upLoadFailImage(
					JwApplication.getAppContext(), imageId, Tool.nowTime());
			if (status.equals("100")) {
			} else if (status.equals("101")) {
			} else {
			}

		}

	}

}
