package com.pellezo.card.multipic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.tool.AsyncImageLoader;
import com.pellezo.card.tool.ImageLoadedCallback;

/**
 * The views of one row, kept as the row's tag and looked up once each.
 */
public class ViewHolder {
	/**
	 * Decodes the thumbnails one after another off the main thread; made on the main thread by the
	 * first row, so the pictures arrive there.
	 */
	private static AsyncImageLoader sImageLoader;

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView, or a new row of layoutId when there is none to reuse.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setVisibility(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Shows a thumbnail of the picture file at path. The row may be reused before the picture is
	 * decoded, so it is set only while the view still waits for this path.
	 */
	public ViewHolder setImageByUrl(int viewId, final String path) {
		final ImageView view = getView(viewId);
		view.setTag(path);
		view.setImageDrawable(new ColorDrawable(0xffdddddd));
		if (sImageLoader == null) {
			sImageLoader = new AsyncImageLoader(mConvertView.getContext().getApplicationContext());
		}
		sImageLoader.loadBitmap(path, new ImageLoadedCallback() {
			@Override
			public void imageLoaded(String imagePath, Bitmap bitmap) {
				if (bitmap != null && path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		return this;
	}
}
