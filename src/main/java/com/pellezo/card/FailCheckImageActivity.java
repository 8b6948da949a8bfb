/*
 * Shows one card image that failed checking, using the intent extras for the file path, image id,
 * card id, upload time and card type. The user can upload the image again, delete it, or leave.
 * Uploading again broadcasts "android.intent.action.upload" and marks the image through
 * Images.updateFailImage. Deleting removes the database record and the .jpg file along with any
 * .webp and .zip files next to it. After either action a MainUpdateEvent is posted so the main
 * screen refreshes. Cancel and the back key post the string "change_tab" on EventBus before
 * closing.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FailCheckImageActivity extends BaseActivity {
	
	private ImageView imageView;
	private Bitmap bitmap;
	private Bitmap bmp;
	private String path,imageID,cardID,cardType;
	private String userID;
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.failcheckimage);
		
		//获取账号
		userID = PreferenceWrapper.get("userID", "0");
		
		imageView = (ImageView) findViewById(R.id.f_checkImageView);
		TextView textView = (TextView) findViewById(R.id.fail_tv);
		
		// The starting intent must carry extras; without them getExtras returns null and the next
		// line throws.
		Bundle bundle = getIntent().getExtras();
		String time = bundle.getString("time");
		path = bundle.getString("path");
		imageID = bundle.getString("imageID");
		DebugLog.logd("imageID="+imageID);
		cardID = bundle.getString("cardID");
		
		textView.setText(getString(R.string.uploadtime)+  Tool.TimeStampDate(time,false));
		
		// The full file is decoded; for an unreadable path decodeFile returns null and the view is
		// left empty.
		bmp = BitmapFactory.decodeFile(path);  
		imageView.setImageBitmap(bmp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cardType = bundle.getString("cardType");
		// Card type "1" hides the re-upload button; a null or any other type shows it.
		if(cardType!=null&&cardType.equals("1")){
			findViewById(R.id.f_checkimage_re).setVisibility(View.GONE);
		}else{
			findViewById(R.id.f_checkimage_re).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Dispatches on the clicked view's id; each branch tests the id on its own and acts only after
	 * the user confirms in a dialog.
	 */
	public void onClick(View v){
		if(v.getId() == R.id.f_checkimage_re){
				new JwAlertDialog.Builder(this)
				.setMessage(getString(R.string.ifreupload))
				.setTitle(getString(R.string.uploadcard))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						})
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							
							try{
							// The upload broadcast goes out before the image is marked; any
							// exception is printed and the screen stays open without posting the
							// refresh event.
							Intent i = new Intent();
							i.setAction("android.intent.action.upload");
							sendBroadcast(i);
							Images.updateFailImage(context, imageID);							
							EventBus.getDefault().post(new MainActivity.MainUpdateEvent(
									MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
							
							finish();
							}catch(Exception e){
								e.printStackTrace();
							}
							}
						}).show();
			
		}
		
		if(v.getId() == R.id.f_checkimage_delete){
			new JwAlertDialog.Builder(this)
					.setMessage(getString(R.string.ifdeletecard))
					.setTitle(getString(R.string.affirmdelete))
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							})
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									try{
										/**删除image数据库*/
					Images.deleteImage(context, imageID);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
				        }	
												
						// The sibling names come from replacing ".jpg": /x/a.jpg gives /x/a.webp
						// and /x/a.zip. If the path has no ".jpg", both names equal the original
						// path, which is already gone, so the checks find nothing to delete.
						String pathReplaceWEBP = path.replace(".jpg", ".webp");
						File fileWEBP = new File(pathReplaceWEBP);
				        if(fileWEBP.exists()){
				        	fileWEBP.delete();
				        }
				        
				        String pathReplaceZIP = path.replace(".jpg", ".zip");
						File fileZIP = new File(pathReplaceZIP);
				        if(fileZIP.exists()){
				        	fileZIP.delete();
				        }		
				        
					    EventBus.getDefault().post(new MainActivity.MainUpdateEvent(
								MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
						finish();
						
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}).show();
			
		}
		
		if(v.getId() == R.id.f_checkimage_cancel){
			EventBus.getDefault().post("change_tab");
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the export screen, every back event closes the screen, with no repeat check.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			EventBus.getDefault().post("change_tab");
			finish();
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory of the decoded bitmaps now rather than waiting for
		// garbage collection.
		if (bitmap != null) {  
	        bitmap.recycle();  
	        bitmap = null;  
	    }  
		if (bmp != null) {  
			bmp.recycle();  
			bmp = null;  
		}  
	}

}
