/*
 * Lets the user browse the device's images grouped by MediaStore bucket name, pick a single image
 * and return it to the caller. The activity has two modes, tracked by isAlbumMode. In album mode
 * it shows a list that setContent builds from several MediaStore queries. Tapping an album runs
 * refreshImageData and switches to a grid of that album's images, newest first. Tapping a grid
 * cell toggles a single selection held in targetPohto, and OK appends that selection to
 * alreadySelectedImages and returns it. A registered content observer posts NOTIFY_DATA_CHANGED to
 * mHandler, which rebuilds the albums and reopens the current album, found again by its
 * first-image path, or falls back to album mode.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.entity.LocalImageItem;
import com.pellezo.card.picture.PictureActivity;
import com.pellezo.card.tool.AsyncImageLoader;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ImageLoadedCallback;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.card.tool.Pinyin;
import com.pellezo.card.tool.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectImageActivity extends PictureActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {

	/**
	 * Returned under the "images" key when OK is pressed; images confirmed in the preview screen
	 * (onActivityResult) are also appended here.
	 */
	private ArrayList<LocalImageItem> alreadySelectedImages;// 已经选择的图片
	/**
	 * Holds the open album's own items list by reference, so sorting it and filling thumbPath
	 * change the album's list too.
	 */
	private ArrayList<LocalImageItem> imageUris;// 当前相册的图片
	/**
	 * iconPath of the open album; after a rebuild the album is found again by this path because
	 * its index may have moved.
	 */
	private String itemPath; // 当前相册的首图路径
	/**
	 * The single selected image in grid mode, or null when nothing is selected.
	 */
	private LocalImageItem targetPohto;// 当前选择的图片
	private ImageGridAdapter imageGridAdaoter;
	private GridView mainGrid;
	private ListView albumList;
	private ImageAlbumAdapter albumAdapter;
	private ArrayList<JingweidoImageAlbum> imageAlbums;
	private static final int NOTIFY_DATA_CHANGED = 0x101;
	private boolean isAlbumMode = true;// 相册模式，true--album模式，false--image模式
	/**
	 * The last clicked grid cell; its check mark is hidden when another cell becomes the
	 * selection.
	 */
	private View lastView;//当前Image模式下 之前选中的图片
	/**
	 * Index of the open album; kept as the default position when the handler cannot match
	 * itemPath.
	 */
	private int albumPosition;
	private TextView text;//文本
	private TextView title;//标题
	private Button okBtn;
	private ImageView noImage;//没有图片的图标
	private TextView noImageText;//没有图片的文字
	private ImageContentObserver imageContentObserver;//监听图片文件夹变化
	private static final int PHOTO_TAKE_PHOTO = 1102;//拍照
	private File mFile;//拍照的文件

	/** 异步加载图片 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader(
			SelectImageActivity.this);

	/**
	 * Receives NOTIFY_DATA_CHANGED from ImageContentObserver and rebuilds the data on this
	 * handler's thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA_CHANGED:
				if (isAlbumMode) {
					setContent();
				}else{
					// setContent leaves the album list showing, so the grid must be reopened and
					// made visible again below.
					setContent();
					boolean flag = false;
					int newPosition = albumPosition;
					if (imageAlbums != null && imageAlbums.size() > 0) {
						// The loop does not break, so if several albums share the path, the last
						// index wins.
						for (int i = 0; i < imageAlbums.size(); i++) {
							if (imageAlbums.get(i).iconPath.equals(itemPath)) {
								flag = true;
								newPosition = i;
							}
						}
					}
					if (flag) {
						// newPosition is the index of the open album in the rebuilt list.
						if (!refreshImageData(newPosition)) {
							// The album is now empty, so fall back to album mode.
							onBackPressed();
						} else {
							// Undoes the visibility that setContent set, showing the grid again.
							showNoImageIcon(false, false);
						}
					} else {
						// No album has the old first-image path any more, so the open album is
						// treated as gone.
						onBackPressed();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Single-column projection for thumbnail lookups, read back with getString(0).
	 */
	String[] thumbcolums = new String[] { MediaStore.Images.Media.DATA };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_image);

		// Must exist before any click or activity result appends to it.
		alreadySelectedImages = new ArrayList<LocalImageItem>();

		initView();
		// Runs after initView because it fills albumList and toggles the no-image views that
		// initView looks up.
		setContent();
		addListener();
	}

	@Override
	public void initView() {
		mainGrid = (GridView) findViewById(R.id.grid);
		albumList = (ListView) findViewById(R.id.list);
		// The activity starts in album mode, so only the list is shown.
		mainGrid.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.text);
		title = (TextView) findViewById(R.id.title_text);
		// The adapter constructor makes imageUris non-null, so getCount works before any album is
		// opened.
		imageGridAdaoter = new ImageGridAdapter();
		mainGrid.setAdapter(imageGridAdaoter);
		okBtn = (Button) findViewById(R.id.ok_btn);
		noImage = (ImageView) findViewById(R.id.no_image);
		noImageText = (TextView) findViewById(R.id.no_image_text);
		// Registered with notifyForDescendants true, so changes to any image URI trigger a
		// rebuild; it is unregistered in onDestroy.
		imageContentObserver = new ImageContentObserver(mHandler);
		getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				imageContentObserver);
	}

	private void addListener() {
		albumList.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		okBtn.setOnClickListener(this);
		mainGrid.setOnScrollListener(mainGridScrollListener);
	}

	private void setContent() {
		imageAlbums = new ArrayList<JingweidoImageAlbum>();
		// The "distinct " prefix in the projection is meant to return each bucket display name
		// once, giving one album per name.
		String[] columns = new String[] { "distinct "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JingweidoImageAlbum item = new JingweidoImageAlbum();
				String name = cursor.getString(0);
				item.name = name;
				item.name_pinyin = Pinyin.getInstance().getPinyin(name)
						.toUpperCase();
				imageAlbums.add(item);
			}
			cursor.close();
		}

		String[] tempcolumns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED };
		// One query per album, selected by display name, so images from different folders sharing
		// a display name land in the same album.
		for (JingweidoImageAlbum albumItem : imageAlbums) {
			Cursor itemcursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempcolumns,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
					new String[] { albumItem.name }, null);
			if (itemcursor != null) {
				int count = 0;
				albumItem.items = new ArrayList<LocalImageItem>();
				while (itemcursor.moveToNext()) {
					String itemUri = itemcursor.getString(0);
					LocalImageItem item = new LocalImageItem();
					item.isSelected = false;
					item.path = itemUri;
					item.imageId = itemcursor.getInt(1);
					item.lastModifyTime = itemcursor.getLong(2);
					// The first row returned becomes the album icon; an album with no rows keeps
					// iconImageid 0 and an empty iconPath.
					if (TextUtils.isEmpty(albumItem.iconPath)) {
						albumItem.iconPath = item.path;
						albumItem.iconImageid = item.imageId;
					}
					albumItem.items.add(item);
					count++;
				}
				// count always equals items.size().
				albumItem.count = count;
				itemcursor.close();
			}
		}

		//单独加载每个文件夹的首图缩略图
		for (JingweidoImageAlbum albumItem : imageAlbums) {
			// iconImageid 0 means no image was found, so there is no thumbnail to look up.
			if (albumItem.iconImageid != 0) {
				Cursor thumbCursor = getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbcolums,
						MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
						new String[] { "" + albumItem.iconImageid }, null);
				if (thumbCursor != null) {
					while (thumbCursor.moveToNext()) {
						// If several thumbnail rows match, the last one read wins.
						albumItem.thumbPath = thumbCursor.getString(0);
					}
					thumbCursor.close();
				}
			}
		}
		
		// Names whose pinyin is "#" sort after all others, and the rest sort by upper-cased
		// pinyin. For example "#", "B", "A" becomes "A", "B", "#". Any exception, such as a null
		// pinyin, leaves ret at 0, so the pair counts as equal.
		Collections.sort(imageAlbums, new Comparator<JingweidoImageAlbum>() {
			public int compare(JingweidoImageAlbum a, JingweidoImageAlbum b) {
				int ret = 0;
				try {
					if (a.name_pinyin.equals("#")
							&& !b.name_pinyin.equals("#")) {
						ret = 1;
					} else if (!a.name_pinyin.equals("#")
							&& b.name_pinyin.equals("#")) {
						ret = -1;
					} else {
						ret = a.name_pinyin.toUpperCase().compareTo(
								b.name_pinyin.toUpperCase());
					}
				} catch (Exception e) {
				}
				return ret;
			}
		});

		// A fresh adapter is set on each rebuild instead of notifying the old one.
		albumAdapter = new ImageAlbumAdapter();
		albumList.setAdapter(albumAdapter);
		if (imageAlbums.size() == 0) {
			showNoImageIcon(true,true);
		} else {
			showNoImageIcon(false,true);
		}
	}

	/**
	 * 是否有图片
	 * @param isNoImage
	 * @param isAlbum
	 */
	private void showNoImageIcon(boolean isNoImage, boolean isAlbum){
		// isNoImage hides both list and grid; otherwise isAlbum chooses which one is visible.
		if (isNoImage) {
			mainGrid.setVisibility(View.GONE);
			albumList.setVisibility(View.GONE);
			noImage.setVisibility(View.VISIBLE);
			noImageText.setVisibility(View.VISIBLE);
		} else {
			mainGrid.setVisibility(isAlbum ? View.GONE : View.VISIBLE);
			albumList.setVisibility(isAlbum ? View.VISIBLE : View.GONE);
			noImage.setVisibility(View.GONE);
			noImageText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 相册列表
	 */
	class ImageAlbumAdapter extends BaseAdapter {
		public ImageAlbumAdapter() {
			// Keeps getCount from failing if an adapter is built before setContent has run.
			if (imageAlbums == null) {
				imageAlbums = new ArrayList<JingweidoImageAlbum>();
			}
		};

		@Override
		public int getCount() {
			return imageAlbums.size();
		}

		@Override
		public Object getItem(int position) {

			return imageAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SelectImageActivity.this)
						.inflate(R.layout.item_image_album, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(imageAlbums.get(position).name);
			holder.count.setText("(" + imageAlbums.get(position).count + ")");
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
			TextView count;
		}
	}

	/**
	 * 单个相册的图片
	 */
	class ImageGridAdapter extends BaseAdapter {
		public ImageGridAdapter() {
			if (imageUris == null) {
				imageUris = new ArrayList<LocalImageItem>();
			}
		};

		@Override
		public int getCount() {
			return imageUris.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SelectImageActivity.this)
						.inflate(R.layout.item_select_image, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.isSelect = (ImageView) convertView
						.findViewById(R.id.image_selected);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.imageRoot = (RelativeLayout) convertView
						.findViewById(R.id.image_root);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Records whether the thumbnail file still exists; the flag is left unchanged when no
			// thumbPath is known.
			if (!TextUtils.isEmpty((imageUris.get(position).thumbPath))) {
				File imageFile = new File((imageUris.get(position).thumbPath));
				if (imageFile.exists()) {
					imageUris.get(position).isThumbPathValid = true;
				} else {
					imageUris.get(position).isThumbPathValid = false;
				}
			}
			
			if (!TextUtils.isEmpty(imageUris.get(position).path)){
				ImageLoader.getInstance().displayImage("file://"+imageUris.get(position).path,
						holder.image, ImageLoadConfigFactory.FEED_IMAGE);
			}

			// Recycled cells take their check mark from the item flag, so a scrolled-back cell
			// shows the right state.
			if (imageUris.get(position).isSelected) {
				holder.isSelect.setVisibility(View.VISIBLE);
			} else {
				holder.isSelect.setVisibility(View.GONE);
			}
			// The tag carries the item to onClick, which handles the R.id.image_root case.
			holder.imageRoot.setTag(imageUris.get(position));
			holder.imageRoot.setOnClickListener(SelectImageActivity.this);
			return convertView;
		}

		class ViewHolder {
			ImageView image, isSelect;
			RelativeLayout root;
			RelativeLayout imageRoot;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isAlbumMode = false;// 点击进入Image模式
		// Views switch only when the album has images; refreshImageData returns false for an empty
		// album.
		if (refreshImageData(position)) {
			okBtn.setVisibility(View.VISIBLE);// 显示完成按钮
			mainGrid.setVisibility(View.VISIBLE);
			albumList.setVisibility(View.GONE);
			title.setText(getString(R.string.the_image));
		}
	}
	
	/**
	 * 重新加载数据
	 * @param position
	 * @return
	 */
	private boolean refreshImageData(int position){
		boolean flag = false;
		imageUris = imageAlbums.get(position).items;
		if (imageUris != null && imageUris.size() != 0) {
			// Descending by lastModifyTime; for times 100 and 200, the item at 200 comes first.
			Collections.sort(imageUris, new Comparator<LocalImageItem>() {
				public int compare(LocalImageItem a, LocalImageItem b) {
					if (a.lastModifyTime == b.lastModifyTime) {
						return 0;
					}else {
						if (a.lastModifyTime < b.lastModifyTime) {
							return 1;
						}else{
							return -1;
						}
					}
				}
			});
			albumPosition = position;
			flag = true;
			itemPath = imageAlbums.get(position).iconPath;
			// 单独加载图片的标准缩略图
			if (TextUtils.isEmpty(imageUris.get(0).thumbPath)) {
				for (LocalImageItem item : imageUris) {
					if (item.imageId != 0) {
						Cursor thumbCursor = getContentResolver()
								.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
										thumbcolums,
										MediaStore.Images.Thumbnails.IMAGE_ID
												+ "=?",
										new String[] { "" + item.imageId },
										null);
						if (thumbCursor != null) {
							while (thumbCursor.moveToNext()) {
								item.thumbPath = thumbCursor.getString(0);
							}
							thumbCursor.close();
						}
					}
				}
			}

			// Forces the grid to rebind against the new imageUris content.
			imageGridAdaoter.notifyDataSetInvalidated();
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.ok_btn:
			// OK needs a selection; otherwise a toast is shown and the activity stays open.
			if (targetPohto == null) {
				ToastUtil.makeText(this, getString(R.string.nopicsselected), Toast.LENGTH_SHORT).show();
			}else {
				// Appended after any previewed images, so the result may hold more than one item.
				alreadySelectedImages.add(targetPohto);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("images", alreadySelectedImages);
				intent.putExtra("data", bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.image_root:
			LocalImageItem imageItem = (LocalImageItem) v.getTag();
			// Tapping the selected cell again clears the selection.
			if (imageItem.isSelected) {
				imageItem.isSelected = false;
				targetPohto = null;
				v.findViewById(R.id.image_selected).setVisibility(View.GONE);
			}else {
				imageItem.isSelected = true;
				// Only one image stays selected: the previous item loses its flag before the new
				// one is stored.
				if (targetPohto != null) {
					targetPohto.isSelected = false;
				}
				targetPohto = imageItem;
				v.findViewById(R.id.image_selected).setVisibility(View.VISIBLE);
				// Hides the mark on the previously clicked view; if that view was recycled off
				// screen, the cleared flag hides the mark when getView rebinds it.
				if (lastView != null && lastView != v) {
					lastView.findViewById(R.id.image_selected).setVisibility(View.GONE);
				}
			}
			// Updated on deselect too, so the next selection compares against this cell.
			lastView = v;
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// In grid mode, back returns to the album list and drops the selection instead of closing.
		if (isAlbumMode) {
			finish();
		} else {
			isAlbumMode = true;
			albumList.setVisibility(View.VISIBLE);
			mainGrid.setVisibility(View.GONE);
			title.setText(getString(R.string.the_album));
			okBtn.setVisibility(View.GONE);
			if (targetPohto != null) {
				targetPohto.isSelected = false;
				targetPohto = null;
			}
		}
	}

	/**
	 * 图库监听通知
	 *
	 */
	class ImageContentObserver extends ContentObserver {

		public ImageContentObserver(Handler handler) {
			// super(handler) makes onChange run on that handler's thread.
			super(handler);
			this.handler = handler;
		}

		private Handler handler;

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change posts its own message, so a burst of changes can cause several rebuilds;
			// onDestroy removes pending ones.
			handler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
		}
	}

	/**
	 * Album model built by setContent; iconImageid stays 0 and thumbPath stays null when the album
	 * has no images.
	 */
	class JingweidoImageAlbum {
		int iconImageid;
		String iconPath;
		String name;
		String name_pinyin;
		int count;
		ArrayList<LocalImageItem> items;
		String thumbPath;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops change notifications and drops queued rebuilds before the loader is shut down.
		getContentResolver().unregisterContentObserver(imageContentObserver);
		mHandler.removeMessages(NOTIFY_DATA_CHANGED);
		imageLoader.quit();
	}

	
	/**
	 * Starts capture only when a target file was obtained; the result comes back through
	 * onGetPictureEnd with PHOTO_TAKE_PHOTO.
	 */
	private void takePicture(Context cotext) {

		mFile = getPhotoFile(cotext);
		if(mFile != null){
		   startGetPic(mFile, false, PHOTO_TAKE_PHOTO, 1000, 2,800,600);
		}
	
	}
	
	@Override
	protected File getPhotoFile(Context ctx) {
		return PicUtil.getPhotoFile(ctx);
	}

	@Override
	public void onGetPictureEnd(final int requestCode, Object data) {
		// For a capture, data is the photo File; its path is sent to ImagePreview, and request
		// code 1105 is handled in onActivityResult.
		if (data != null) {
			switch (requestCode) {
			case PHOTO_TAKE_PHOTO:
				mFile = (File)data;
	            try {
	        		if (mFile != null) {
		         	   //生成预览页面
		         	   DebugLog.logd("mFile="+mFile.getAbsolutePath());
		         	   Intent intent = new Intent(SelectImageActivity.this, ImagePreview.class);
		         	   intent.putExtra("imageUri",mFile.getAbsolutePath());
		         	   intent.putExtra("from","ChatActivity");
		         	   startActivityForResult(intent, 1105);
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				default:break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1105:
        	// Handles only the preview result 1105; it returns early when the intent or its
        	// "filepath" extra is missing.
        	if(null == data){
        		DebugLog.logd("Common.PREVIEW_IMAGE data null");
        		return;
        	}
        	String filePath = data.getStringExtra("filepath");
   		    if(null == filePath){
	 			 DebugLog.logd("Common.PREVIEW_IMAGE filePath null");
	 			 return;
	 		}
	        mFile = new File(filePath);
            try {
        		if (mFile != null) {
        			
        			String path = mFile.getAbsolutePath();
        			// Only path is set on this item; it has no imageId or thumbnail.
        			LocalImageItem image = new LocalImageItem();
        			image.path = path;
        			alreadySelectedImages.add(image);
        			// Shows the count against a limit of 5; after one image it reads 已经选择了1张，还剩4张.
        			text.setText("已经选择了"
        					+ alreadySelectedImages.size() + "张，还剩"
        					+ (5 - alreadySelectedImages.size()) + "张");
        		}
            
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		  default:break;
		}
	}

	/**
	 * 滑动相关
	 */
	private AbsListView.OnScrollListener mainGridScrollListener = new AbsListView.OnScrollListener() {

		// Both scroll callbacks are empty, so scrolling triggers no extra work.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 单个图片加载回调
	 */
	private ImageLoadedCallback imageLoadedCallBack = new ImageLoadedCallback() {
		@Override
		public void imageLoaded(String path, Bitmap bitmap) {
			// Updates only an ImageView in the grid whose tag equals the loaded path, and only
			// when a bitmap arrived.
			ImageView imageView = (ImageView) mainGrid.findViewWithTag(path);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	/***
	 * 相册回调
	 */
	private ImageLoadedCallback albumImageLoadedCallBack = new ImageLoadedCallback() {
		@Override
		public void imageLoaded(String path, Bitmap bitmap) {
			// Same lookup as the grid callback, but within the album list.
			ImageView imageView = (ImageView) albumList.findViewWithTag(path);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

}
