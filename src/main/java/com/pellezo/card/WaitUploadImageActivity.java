/*
 * Shows one locally stored card image that is waiting to be uploaded, with its path and id taken
 * from the intent. The user can delete it after a confirmation dialog, which removes the database
 * record and the file. While the screen is open its image id is kept in
 * SysConstants.waitUpImageId, and onDestroy resets that value to "-1".
 */
package com.pellezo.card;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.io.File;

/**本地图片界面*/
public class WaitUploadImageActivity extends BaseActivity{
	private Button deleteBtn;
	private String path="";
	private Tool mtool;
	private String imageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.waituploadimage);
		 
		 mtool = new Tool();
			// The extras bundle is read first; without one, the same keys are read through
			// getStringExtra.
			Bundle bundle = getIntent().getExtras();
			ImageView imageView = (ImageView) findViewById(R.id.waitImageView);
			TextView textView = (TextView) findViewById(R.id.waitimage_tv);
			deleteBtn = (Button)findViewById(R.id.waitdelete);
			if(bundle != null){
				path = bundle.getString("path");
				imageId=bundle.getString("imageId");
			}else{
				path = getIntent().getStringExtra("path");
				imageId=getIntent().getStringExtra("imageId");
			}
			
			// Set before the image is shown and cleared to "-1" in onDestroy, so the value tracks
			// this screen's lifetime.
			SysConstants.waitUpImageId=imageId;   //待上传图片id
			// Decoded at full size; if the file cannot be decoded the result is null and the view
			// stays empty.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(bmp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			textView.setText(getString(R.string.waitupstr));
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new JwAlertDialog.Builder(WaitUploadImageActivity.this).setMessage(getString(R.string.ifdeletecard)).setTitle(getString(R.string.suredeletecard)). 
					setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
						   // 关闭dialog 
						} 
						}).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() { 
						   public void onClick(DialogInterface dialog, int whichButton) { 
							   try{
								   	   // The record is deleted first and then the file; if either
								   	   // throws, the error is printed and the screen stays open.
								   	   Images.deleteImage(WaitUploadImageActivity.this,imageId);
								   		
								   	   File file = new File(path);
									   if (file.exists()) {
										   file.delete();
										   
									   }
								   	   finish();
								   }catch(Exception e){
									   e.printStackTrace();
								   }
						   } 
						}). 
						show();
				}
			});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		SysConstants.waitUpImageId="-1";
	}

	@Override
	public void onClick(View view){
		int id = view.getId();
		// Closes the screen when the view with id waitimage_cancel is clicked.
		if(id==R.id.waitimage_cancel){
			finish();
		}
	}
}
