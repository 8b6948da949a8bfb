/*
 * Drives a pop-up list for choosing a photo folder: the constructor binds an adapter over the
 * caller's folder list, then wires the click handler that uses that adapter. A click reports the
 * folder to the registered OnImageDirSelected, marks it as the only selected folder, refreshes the
 * rows and then schedules the list's slide-out. Stretching and withdrawing set the list's
 * animation and pass the event on to an optional OperateFolderChooser.
 */
package com.pellezo.card.multipic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellezo.card.R;

import java.util.List;

public class ImageFolderChooser {

	private Context mContext;
	private ListView mLv;
	private List<ImageFolder> mFolders;
	private CommonAdapter<ImageFolder> mAdapter;

	private OnImageDirSelected mImageDirSelected;

	private OperateFolderChooser mOperateFolderChooser;

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructed the
	 * chooser, and message 0 withdraws the list on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				withdrawChooser();
				break;
			default:
				break;
			}
		};

	};

	public ImageFolderChooser(Context pContext, ListView pLv,
			List<ImageFolder> pFolders) {
		this.mContext = pContext;
		this.mLv = pLv;
		this.mFolders = pFolders;
		// initData must run first, because the click handler calls notifyDataSetChanged on the
		// adapter that initData creates.
		initData();
		initEvent();
	}

	public void initData() {
		mAdapter = new CommonAdapter<ImageFolder>(mContext, mFolders,
				R.layout.list_dir_item) {

			@Override
			public void convert(ViewHolder helper, ImageFolder item) {
				helper.setText(R.id.id_dir_item_name, item.getName());
				helper.setImageByUrl(R.id.id_dir_item_image,
						item.getFirstImagePath());
				helper.setText(R.id.id_dir_item_count, item.getCount()
						+ mContext.getString(R.string.zhang));
				// The check mark shows only for the folder whose selected flag the click handler
				// left set to true.
				helper.setVisibility(R.id.iv_choose, item.isSelected());
			}
		};
		mLv.setAdapter(mAdapter);

	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	public interface OnImageDirSelected {
		void selected(ImageFolder folder);
	}

	public void initEvent() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mFolders.get(position));

					mFolders.get(position).setSelected(true);
					// Leaves only the clicked index selected and clears every other folder, and
					// this happens only when a listener is registered.
					for (int i = 0; i < mFolders.size(); i++) {
						if (i == position) {
							mFolders.get(i).setSelected(true);
						} else {
							mFolders.get(i).setSelected(false);
						}
					}
					mAdapter.notifyDataSetChanged();
				}

				// Runs whether or not a listener is set; the worker thread only posts message 0
				// with a 100 ms delay, so withdrawChooser itself runs on the handler's thread.
				new Thread() {
					public void run() {
						mHandler.sendEmptyMessageDelayed(0, 100);
					};
				}.start();

			}
		});

	}

	public void setOperateFolderChooser(
			OperateFolderChooser pOperateFolderChooser) {
		this.mOperateFolderChooser = pOperateFolderChooser;
	}

	/**
	 * 拉伸弹出列表
	 */
	public void stretchChooser() {
		mLv.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in));
		if (mOperateFolderChooser != null) {
			mOperateFolderChooser.onStretchChooser();
		}
	}

	/**
	 * 收回弹出列表
	 */
	public void withdrawChooser() {
		mLv.setAnimation(AnimationUtils
				.loadAnimation(mContext, R.anim.slide_out));
		if (mOperateFolderChooser != null) {
			mOperateFolderChooser.onWithdrawChooser();
		}
	}

	/**
	 * 弹出式列表的弹进弹出
	 * 
	 */
	interface OperateFolderChooser {
		public void onStretchChooser();

		public void onWithdrawChooser();
	}

}
