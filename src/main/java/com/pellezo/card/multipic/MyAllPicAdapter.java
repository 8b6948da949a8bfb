/*
 * Binds image paths to grid cells whose selection state lives in the static
 * MyAdapter.mSelectedImage collection, so a click toggles a path into or out of that shared
 * collection. Adding a path depends on the result of the hosting PicChooseActivity's
 * isAddImage(true), and removing one is reported to it through isAddImage(false). In single-photo
 * mode the check box is hidden and the listener fires after each add.
 */
package com.pellezo.card.multipic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.pellezo.card.R;

import java.util.List;

public class MyAllPicAdapter extends CommonAdapter<String> {
	private String mDirPath;
	private boolean mSelectOnePhoto = false;
	private OnSelectPhotoListener mOnSelectPhotoListener;
	private PicChooseActivity mActivity;

	public MyAllPicAdapter(Context context, List<String> mDatas,
			int itemLayoutId, PicChooseActivity activity) {
		super(context, mDatas, itemLayoutId);
		mActivity = activity;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		if (mSelectOnePhoto) {
			helper.getView(R.id.id_item_select).setVisibility(View.GONE);
		} else {
			helper.getView(R.id.id_item_select).setVisibility(View.VISIBLE);
		}
		// Cells are reused, so the check box and tint are reset here and applied again at the end
		// only for paths already in the shared collection.
		helper.setImageResource(R.id.id_item_select,
				R.drawable.app_checkbox_unchecked);
		helper.setImageByUrl(R.id.id_item_image, item); // 准备显示的图片路径
		// 得到对应的imageview
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		mImageView.setColorFilter(null);
		// 给imageview设置监听器
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 如果已经包含了该张照片（点击已经选中的照片例如520,1253,1776中的1253）
				// 此时意味着要取消该照片
				if (MyAdapter.mSelectedImage.contains(item)) {
					MyAdapter.mSelectedImage.remove(item);// 从mSelectedImage中移除该保存的路径
					mSelect.setImageResource(R.drawable.app_checkbox_unchecked);
					mImageView.setColorFilter(null);
					if (mActivity != null) {
						mActivity.isAddImage(false);
					}
				} else {
					// showTrialLimitPrompt returns false, so control always reaches the activity
					// check.
					if (showTrialLimitPrompt()) {
						return;
					}
					// 如果Activity不为空，并且不允许添加图片，直接返回
					if (mActivity != null && !mActivity.isAddImage(true)) {
						return;
					}
					MyAdapter.mSelectedImage.add(item); // 添加照片对应的路径item到mSelected
					mSelect.setImageResource(R.drawable.app_checkbox_checked);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					// 只选择一张照片
					if (mSelectOnePhoto == true
							&& mOnSelectPhotoListener != null) {
						mOnSelectPhotoListener.onSelectPhoto();
					}
				}
			}
		});
		if (MyAdapter.mSelectedImage.contains(item)) {// contains方法会调用元素对应类(此处为String类)的equals方法
			mSelect.setImageResource(R.drawable.app_checkbox_checked);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

	private boolean showTrialLimitPrompt() {
		return false;
	}

	/**
	 * 选择一张相片
	 * 
	 * @param selectOnePhoto
	 */
	public void setSelectOnePhoto(boolean selectOnePhoto) {
		mSelectOnePhoto = selectOnePhoto;
	}

	public void setOnSelectPhotoListener(
			OnSelectPhotoListener onSelectPhotoListener) {
		this.mOnSelectPhotoListener = onSelectPhotoListener;
	}

	/**
	 * 选择相片监听器
	 * 
	 * 
	 */
	public static interface OnSelectPhotoListener {
		/**
		 * 选择了一张相片
		 */
		public void onSelectPhoto();
	}

}
