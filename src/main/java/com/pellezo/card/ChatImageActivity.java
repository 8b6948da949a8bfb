/*
 * Shows one chat or news image full-screen in a gesture view, and lets the user forward it to a
 * contact or save it to the phone's gallery. The intent's "type" extra picks the source.
 * "receive", "claim" and "news" download through the gesture view under a progress dialog, while
 * "send" decodes a local file on a worker thread. A single Handler carries every result back to
 * the UI thread. Message 99 displays the decoded bitmap, and it is held back while the activity is
 * paused and replayed by onResume. A long press and the operate button open the same option list,
 * whose entries depend on trial mode.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pellezo.card.cache.DiskImageCache;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.tool.BitmapUtils;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.GestureWebImageView;

import java.io.File;

public class ChatImageActivity extends BaseActivity {
	private GestureWebImageView imageView;
	private Button btn_back;
	private ImageView btn_operate;
	private String messageType;
	private String path;
	private ProgressDialog dialog;
	private Handler handler;
	private ProgressBar mLoadBar;
	/**
	 * Source file for saveToPhone. Only saveToPhone assigns it, and only for "receive" and "send",
	 * so for "claim" and "news" it stays null and saving reports failure.
	 */
	private File fromFile;
	private File toFile;
	private ChatMessage chatMessage;
	/**
	 * Option labels for the operate dialog. Their positions are what the which switch in
	 * createDialogOperateImg relies on.
	 */
	private String[] items ;
	/**
	 * When the forwarding screen returns this result code, onActivityResult closes this activity
	 * as well.
	 */
	private int ResultCode = 10001;
	private Boolean mbCanTranspond = true;
	/**
	 * Set in onResume and cleared in onPause. The decoded result is shown only while this is true.
	 */
	private boolean mActShowing = false; //是否可显示
	/**
	 * Set by message 99 when it arrives while paused. onResume clears it and resends 99, so the
	 * bitmap is shown once the screen is visible again.
	 */
	private boolean mPendingShow = false;
	/**
	 * Written by the worker thread in loadBtimap and read on the UI thread by message 99. It stays
	 * null when path is null or decoding yields nothing.
	 */
	private Bitmap bmp = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		mActShowing = true;
		if (mPendingShow) {
			mPendingShow = false;
			handler.sendEmptyMessage(99);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mActShowing = false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatimage);
		Bundle bundle = getIntent().getExtras();
		messageType = bundle.getString("type");
		path = bundle.getString("path");
		
		mLoadBar = (ProgressBar) findViewById(R.id.chatimage_progress_bar);
		imageView = (GestureWebImageView) findViewById(R.id.picImageView);
		btn_back = (Button) findViewById(R.id.image_cancel);
		btn_operate = (ImageView) findViewById(R.id.image_operate);
		btn_back.setOnClickListener(this);
		btn_operate.setOnClickListener(this);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				createDialogOperateImg();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		// The operate button is shown only when a message extra is present, since forwarding
		// passes that message on. "claim" and "news" hide it again below.
		if(null != getIntent().getSerializableExtra("message")){
			chatMessage = (ChatMessage) getIntent().getSerializableExtra("message");
			btn_operate.setVisibility(View.VISIBLE);
		}
		// Trial mode drops the forward entry, so index 0 becomes save and index 1 cancel.
		// mbCanTranspond records which layout is in use.
		if(Common.isTrailMode()){
			items = new String[] { getString(R.string.savetomobile),getString(R.string.cancel)};
			mbCanTranspond = false;
		}else{
			items = new String[] { getString(R.string.transpond),getString(R.string.savetomobile),getString(R.string.cancel)};
			mbCanTranspond = true;
		}
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Codes 0 and 1 come from ImageLoadListener. A null download shows the load-failed
				// toast, and otherwise the dialog is just closed.
				case 0:
					Tool.dismissDialog(ChatImageActivity.this, dialog);
					ToastUtil.showMessage(ChatImageActivity.this, getString(R.string.loadfailed));
					break;
				case 1:
					Tool.dismissDialog(ChatImageActivity.this, dialog);
					break;
				case 99:
					if (!mActShowing) {
						mPendingShow = true;
						break;
					}
					mLoadBar.setVisibility(View.GONE);
					if (null != bmp) {
						imageView.setImageBitmapReset(bmp, true);
					} else {
						ToastUtil.showMessage(ChatImageActivity.this, getString(R.string.photoPickerNotFoundText));
					}
					break;
				default:
					break;
				}
			};
		};
		if ("receive".equals(messageType)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loaddataing));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			ImageLoadListener imageLoadListener=new ImageLoadListener();
			// Received images load the large version derived by Tool.getChatLargeImage. Claim
			// passes path unchanged, and news uses Tool.getNewsLargeImage.
			imageView.loadImageWithProgress(Tool.getChatLargeImage(path), imageLoadListener);

		} else if ("send".equals(messageType)) {
			// Local images use the inline progress bar instead of a dialog, and message 99 hides
			// it.
			mLoadBar.setVisibility(View.VISIBLE);
			loadBtimap();
		} else if ("claim".equals(messageType)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loaddataing));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			btn_operate.setVisibility(View.GONE);
			
			ImageLoadListener imageLoadListener=new ImageLoadListener();
			imageView.loadImageWithProgress(path, imageLoadListener);
		} else if ("news".equals(messageType)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loaddataing));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			btn_operate.setVisibility(View.GONE);
			
			ImageLoadListener imageLoadListener=new ImageLoadListener();
			imageView.loadImageWithProgress(Tool.getNewsLargeImage(path), imageLoadListener);
		}
	}
	
	/**
	 * Decodes path off the UI thread, passing 200 to BitmapUtils.getImage. A null path leaves bmp
	 * null, so message 99 shows the not-found toast. If the activity is paused when decoding ends,
	 * the bitmap is displayed on the next resume.
	 */
	public synchronized void loadBtimap() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(null != path)
					bmp = BitmapUtils.getImage(path,200);
				handler.sendEmptyMessage(99);
			}
		};
		new Thread(runnable).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_cancel:
			finish();
			break;
		case R.id.image_operate:
			createDialogOperateImg();
			break;
		}
	}
	private void createDialogOperateImg() {
		final JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select));
		builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With non-trial items {forward, save, cancel}, 0 forwards, 1 saves and 2
						// matches no case. With trial items {save, cancel}, 0 saves and 1 does
						// nothing.
						switch (which) {
						case 0:
							// 转发
							if(mbCanTranspond){
								Intent intent = new Intent(ChatImageActivity.this, TranspondToContactActivity.class);
								intent.putExtra("message", chatMessage);
								// Request code 0 is not checked; onActivityResult looks only at
								// the result code.
								startActivityForResult(intent, 0);
							}else{
								saveToPhone();
							}
							break;
						case 1:
							// 保存到手机
							if(mbCanTranspond)
								saveToPhone();
							break;
						}
					}
				}).create().show();
	}

	/**
	 * Decodes the file behind fromFile and inserts it into MediaStore. Success is reported only
	 * when insertImage returns a non-null URI, and the media scanner is then asked to scan the
	 * external storage root. Without mounted external storage, nothing is read.
	 */
	private void saveToPhone() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if ("receive".equals(messageType)) {
				// Received images are read from the disk-cache entry of the large image URL. If
				// that cached file does not exist, the save-failed toast is shown.
				fromFile = new File(DiskImageCache.getLocalPathFromUrl(Tool.getChatLargeImage(path)));
			} else if ("send".equals(messageType)) {
				fromFile = new File(path);
			}

			if (fromFile == null || !fromFile.exists()) {
				ToastUtil.showMessage(this, getString(R.string.savepicfail));
			} else {
				// A local bitmap, separate from the field shown on screen, decoded from the whole
				// file.
				Bitmap bmp = BitmapFactory.decodeFile(fromFile.getAbsolutePath());
				toFile = new File(Environment.getExternalStorageDirectory()
						.getPath()+ "DCIM/camera/pellezo_"+ Tool.nowTime() + ".jpg");
				try {
					ContentResolver cr = getContentResolver();
					// MediaStore chooses where the image is stored. The display name is "pellezo_"
					// plus Tool.nowTime() plus ".jpg".
					String url = MediaStore.Images.Media.insertImage(cr, bmp, "pellezo_" + Tool.nowTime()+ ".jpg", "");
					if (url == null) {
						ToastUtil.showMessage(this, getString(R.string.savepicfail));
					} else {
						ToastUtil.showSucceeImageToast(this, getString(R.string.savepicsuccess));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(this, getString(R.string.savepicfail));
				}
				// Runs whether or not the insert succeeded, and its exceptions are only logged.
				try{
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment
									.getExternalStorageDirectory())));
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}else{
			ToastUtil.showMessage(this, getString(R.string.nosdcard));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == ResultCode){
			finish();
		}
	}
	
	
	/**
	 * Turns the gesture view's download callback into handler messages, so the dialog is dismissed
	 * on the UI thread.
	 */
	class ImageLoadListener implements GestureWebImageView.OnImageDownloadListener {

		@Override
		public void onImageDownloadFinish(Bitmap bitmap) {
			if(bitmap != null){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}

		}
	}
	
	/**
	 * Inserts the image and triggers a scan like saveToPhone does, but tells the user nothing; any
	 * exception is only logged.
	 */
	public void insertImage(Bitmap bmp, String fileName) {

		try {
			MediaStore.Images.Media.insertImage(getContentResolver(), bmp, fileName, "");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
