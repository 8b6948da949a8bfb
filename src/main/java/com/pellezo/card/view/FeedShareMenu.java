/*
 * Shows a bottom share dialog with three options over a blurred copy of the current screen.
 * showMenu builds the dialog. Its onCreate lays out the window, hooks the three option views, and
 * calls createBg. createBg screenshots the activity into a file, blurs the file in place, and
 * posts updateView. updateView sets the scaled file as the menu background. A tap on an option
 * reports its index to the listener and closes the dialog.
 */
package com.pellezo.card.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.DensityUtil;
import com.pellezo.card.util.Blur;
import com.pellezo.card.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FeedShareMenu {
	private static final String BLURRED_IMG_PATH = "/blurred_image.png";

	/**
	 * A listener that will be notified when an menu is selected.
	 */
	public interface ShareMenuItemClickListener {
		void onMenuItemClicked(int i);
	}

	Dialog mMenu;


	TextView mQRcode;
	TextView mWeixin;
	TextView mMessage;
	String mUserId;

	Animation animation;

	ShareMenuItemClickListener mShareMenuListener;

	private Activity mContext;

	LinearLayout menuContainer;
	
	/**
	 * Guards against opening a second dialog. Reset only by the dismiss listener.
	 */
	boolean isShowing = false;

	public FeedShareMenu(Activity context, String userId,
			ShareMenuItemClickListener mShareMenuListener) {
		this.mContext = context;
		this.mShareMenuListener = mShareMenuListener;
		this.mUserId = userId;
	}

	/**
	 * Notifies the public listener of the selected menu.
	 * @return true if a listener was notified, false otherwise.
	 */
	private boolean onMenuItemClicked(int position) {
		// Returns whether a listener received the index.
		if (mShareMenuListener != null) {
			mShareMenuListener.onMenuItemClicked(position);
			return true;
		}
		return false;
	}

	/**
	 * 分享二维码/id/微信...
	 */
	@SuppressLint("NewApi")
	public void showMenu(String userId, boolean isCreateBg) {
		// The userId and isCreateBg arguments are not read. The background is rebuilt on every
		// show.
		if(isShowing)
			return;
		isShowing = true;
		mMenu = new Dialog(mContext,R.style.Dialog_No_Board){
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.menu_root);
				Window dialogWindow = getWindow();  
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();    
                dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);   
		        // Full screen width, so the bottom-anchored dialog spans edge to edge.
		        lp.width = JwApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setAttributes(lp); 
				menuContainer = (LinearLayout) findViewById(R.id.share_root);
				menuContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the root dismisses the dialog. Returning false leaves the
						// event to child views, so option clicks still fire.
						if(mMenu.isShowing()){
							mMenu.dismiss();
						}
						return false;
					}
				});
				// Runs during onCreate, so the screenshot is taken before the dialog is visible.
				createBg();
				
				mQRcode = (TextView) findViewById(R.id.share_QR_code);
				// Indexes 0, 1 and 2 map to QR code, WeChat and message. The listener receives
				// these indexes.
				mQRcode.setOnClickListener(new ShareClickListener(0,this));
				mWeixin = (TextView) findViewById(R.id.share_weixin);
				mWeixin.setOnClickListener(new ShareClickListener(1,this));
				mMessage = (TextView) findViewById(R.id.share_message);
				mMessage.setOnClickListener(new ShareClickListener(2, this));
			}
		};
		mMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowing = false;
			}
		});
		if (mMenu != null && !mMenu.isShowing()) {
			mMenu.show();
			
			animation = AnimationUtils.loadAnimation(mContext,
					R.anim.share_show_in);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

			});

			// menuContainer is set in the dialog's onCreate, which show() runs, so it exists by
			// this line.
			menuContainer.startAnimation(animation);
			
		}
	}

	
	class ShareClickListener implements View.OnClickListener {

		Dialog dialog;
		int position;

		public ShareClickListener(int position, Dialog dialog) {
			super();
			this.position = position;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// With no listener, a click does nothing and the dialog stays open.
			if (mShareMenuListener != null) {
				onMenuItemClicked(position);
				dialog.dismiss();
			}
		}
	};

	private void updateView(LinearLayout layout, int widthPixels) {
		Bitmap bmpBlurred = BitmapFactory.decodeFile(mContext.getFilesDir()
				.getPath() + BLURRED_IMG_PATH);
		// Scales to the given width and keeps the aspect ratio. For example, 540x960 at width 1080
		// becomes 1080x1920.
		bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, widthPixels,
				(int) ((float) bmpBlurred.getHeight() * widthPixels / bmpBlurred
						.getWidth()), false);
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),
				bmpBlurred);
		layout.setBackgroundDrawable(bd);
	}

	public void createBg() {
		final int widthPixels = DensityUtil.getInstance(mContext).getScreenWidth();
		File blurredImage = new File(mContext.getFilesDir() + BLURRED_IMG_PATH);
		// Deletes any previous file so the new screenshot replaces it.
		if (blurredImage.exists()) {
			blurredImage.delete();
		}
		ImageUtils.shoot(mContext, blurredImage);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(blurredImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis != null) {
			Bitmap image = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Blur radius 25. The result overwrites the screenshot file, which updateView then
			// reads back.
			Bitmap newImg = Blur.fastblur(mContext, image, 25);
			ImageUtils.storeImage(newImg, blurredImage);
			// 完成后通知UI更新
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (menuContainer != null
							&& menuContainer.getVisibility() == View.VISIBLE)
						menuContainer.setVisibility(View.VISIBLE);
					// Runs on the UI thread through runOnUiThread, since it changes the menu's
					// background.
					updateView(menuContainer, widthPixels);
					mContext.setProgressBarIndeterminateVisibility(false);
				}
			});
		}
	}
}
