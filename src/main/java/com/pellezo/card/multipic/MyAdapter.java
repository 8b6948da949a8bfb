package com.pellezo.card.multipic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures of one folder. The chosen paths are kept in the static mSelectedImage,
 * shared with MyAllPicAdapter, so a choice survives switching folders; PicChooseActivity clears it
 * when it closes.
 */
public class MyAdapter extends CommonAdapter<GalleryImage> {

	/**
	 * Full paths of the chosen pictures, in the order they were chosen.
	 */
	public static List<String> mSelectedImage = new ArrayList<String>();

	private String mDirPath;
	private boolean mSelectOnePhoto = false;
	private OnSelectPhotoListener mOnSelectPhotoListener;
	private PicChooseActivity mActivity;

	public MyAdapter(Context context, List<GalleryImage> mDatas, int itemLayoutId, String dirPath,
			PicChooseActivity activity) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mActivity = activity;
	}

	/**
	 * Rows are reused, so the check mark and the dimming are reset first and then set again from
	 * mSelectedImage.
	 */
	@Override
	public void convert(final ViewHolder helper, final GalleryImage item) {
		final String path = mDirPath + "/" + item.getFileName();
		helper.getView(R.id.id_item_select).setVisibility(mSelectOnePhoto ? View.GONE : View.VISIBLE);
		helper.setImageResource(R.id.id_item_select, R.drawable.app_checkbox_unchecked);
		helper.setImageByUrl(R.id.id_item_image, path);
		final ImageView imageView = helper.getView(R.id.id_item_image);
		final ImageView select = helper.getView(R.id.id_item_select);
		imageView.setColorFilter(null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(path)) {
					// A second tap takes the picture out again.
					mSelectedImage.remove(path);
					select.setImageResource(R.drawable.app_checkbox_unchecked);
					imageView.setColorFilter(null);
					if (mActivity != null) {
						mActivity.isAddImage(false);
					}
				} else {
					// The activity refuses more than its limit of pictures.
					if (mActivity != null && !mActivity.isAddImage(true)) {
						return;
					}
					mSelectedImage.add(path);
					select.setImageResource(R.drawable.app_checkbox_checked);
					imageView.setColorFilter(Color.parseColor("#77000000"));
					if (mSelectOnePhoto && mOnSelectPhotoListener != null) {
						mOnSelectPhotoListener.onSelectPhoto();
					}
				}
			}
		});
		if (mSelectedImage.contains(path)) {
			select.setImageResource(R.drawable.app_checkbox_checked);
			imageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

	/**
	 * true: a single tap chooses the picture and ends the choice (no check marks).
	 */
	public void setSelectOnePhoto(boolean selectOnePhoto) {
		mSelectOnePhoto = selectOnePhoto;
	}

	public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
		this.mOnSelectPhotoListener = onSelectPhotoListener;
	}

	public interface OnSelectPhotoListener {
		/**
		 * A picture was chosen in single-picture mode.
		 */
		void onSelectPhoto();
	}
}
