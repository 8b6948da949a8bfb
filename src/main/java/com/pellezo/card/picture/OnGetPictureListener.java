package com.pellezo.card.picture;

/**
 * A callback receiving a request code and a picture result object.
 */
public interface OnGetPictureListener {
	public void onGetPictureEnd(int requestCode, Object object);
}
