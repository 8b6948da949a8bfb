/*
 * Uploads a card's image on a background thread and reports the outcome on the main thread through
 * OnUpLoadImageListener. The path-based overloads build a minimal Card with the id, image path,
 * card type and current user id, then pass it to the Card overload. That overload compresses the
 * image file and calls the upload. The listener receives the card on success, and null on failure
 * or when the card or its path is empty.
 */
package com.pellezo.card.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.entity.Card;
import com.pellezo.card.network.NetMethods;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.file.FileUtil;
import com.yn.framework.system.StringUtil;

public class UploadImage {

	private OnUpLoadImageListener mOnUpLoadImageListener;
	private Card mCard;

	
	public void update(final Context context, Card card,
			final String imagePath ) {
		update(context, card, imagePath, true);
	}
	
	/**
	 * With a null card nothing is started and the listener is never called.
	 */
	public void update(final Context context, Card card,
			final String imagePath,final boolean isCompression) {
		
		if (card != null) {
			Card imageCard = new Card();
			imageCard.cardID = card.cardID;
			imageCard.imagePath = imagePath;
			imageCard.cardType = card.getCardType();
			imageCard.setUserID(UserSharePreferences.getId());
			update(context, imageCard ,isCompression);
		}
	}

	
	public void update(Context context,Card card) {
		update(context, card, true);
	}
	
	
	public void update(final Context context, final Card card,final boolean isCompression) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing card or image path skips compression and upload and reports null.
				if(card == null || StringUtil.isEmpty(card.imagePath)){
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (mOnUpLoadImageListener != null) {
								mOnUpLoadImageListener.onUpLoadImage(null);
							}
						}
					});
				}else{
					// Compression happens on this worker thread before the upload reads the file.
					FileUtil.compressionImage(context, card.imagePath, isCompression);
					if (NetMethods.getInstance(context).uploadLocalOcrPhoto(card, true)) {
						// mCard holds the card when the upload succeeds and null otherwise; the
						// listener receives whatever mCard holds.
						mCard = card;
					} else {
						mCard = null;
					}
					
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (mOnUpLoadImageListener != null) {
								mOnUpLoadImageListener.onUpLoadImage(mCard);
							}
						}
					});
				}
			}
		}).start();
	}

	public void setOnUpLoadImageListener(
			OnUpLoadImageListener onUpLoadImageListener) {
		// The field is read when the posted runnable runs, so a listener set after update starts
		// but before delivery still receives the result.
		mOnUpLoadImageListener = onUpLoadImageListener;
	}

	public interface OnUpLoadImageListener {
		public void onUpLoadImage(Card card);
	}
	
	

}
