/*
 * Lists the stored user's cards that are waiting to be uploaded, each shown as a downsampled
 * thumbnail with a fixed status text. Tapping a row opens WaitUploadImageActivity with that card's
 * image id, small image path and time. A ContentObserver on the image URI reloads the list and
 * refreshes the adapter, and it is unregistered in onDestroy.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;

import java.util.List;

/**待上传列表**/
public class WaitingUploadActivity extends BaseActivity {
	private Context context;
	private Bitmap bmp;
	private ViewHolder holder;
	private ListView listView;
	private UpAdapter waitingAdapter;
	private List<Card> waitingUpLoadList;
	private Button backButton;
	private String userID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting);		

		// The user id defaults to "0" when none is stored.
		userID=PreferenceWrapper.get("userID", "0");
		backButton=(Button)findViewById(R.id.waiting_back);

		context = getApplicationContext();
		// Loaded once here; afterwards the list is replaced only by the content observer.
		waitingUpLoadList= Cards.returnWaitingCard(context,userID,true);   //获取待上传名片
		
		waitingAdapter = new UpAdapter(this);// 实例化
		
		listView = (ListView) findViewById(R.id.waiting_LV);
		listView.setAdapter(waitingAdapter);
		listView.setDivider(null);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				// The list has no header, so the clicked position is used directly as the index
				// into waitingUpLoadList.
				bundle.putString("imageId", waitingUpLoadList.get(arg2).imageID);
				bundle.putString("path", waitingUpLoadList.get(arg2).imageSmallPath);
				bundle.putString("time", waitingUpLoadList.get(arg2).dateLine);
				Intent intent = new Intent(WaitingUploadActivity.this,WaitUploadImageActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
		// Passing false means only changes reported for exactly this URI trigger a reload.
		getContentResolver().registerContentObserver(JwProvider.IMAGE_CONTENT_URI, false,mContentObserver);
	}

	
	/**
	 * The Handler is created on the main thread, so onChange runs there and can swap the list and
	 * notify the adapter safely.
	 */
	private ContentObserver mContentObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange) {
			if(waitingAdapter != null){
				waitingUpLoadList=Cards.returnWaitingCard(context,userID,true);
				waitingAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no reload reaches the adapter once the screen is
		// gone.
		if(mContentObserver != null){
			getContentResolver().unregisterContentObserver(mContentObserver);
			mContentObserver = null;
		}
		super.onDestroy();
		// Only the most recently decoded thumbnail is kept in bmp, and that one is recycled here.
		if( bmp != null )
		{
			bmp.recycle();
			bmp = null;
		}
		
	}

	
	public class UpAdapter extends BaseAdapter {

		private LayoutInflater mInflater; 
		public UpAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts the current list, so a list replaced by the observer shows up after
			// notifyDataSetChanged.
			return waitingUpLoadList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by index from waitingUpLoadList, so this method is not needed and
			// returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			if (convertView == null) {
				// The holder is an activity field that is set anew for each row, holding the views
				// kept in the row's tag.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.uploadinglistviewitem, null);
				
				holder.userPortrait = (ImageView) convertView.findViewById(R.id.uping_image);
				holder.statusTV = (TextView) convertView.findViewById(R.id.uping_status);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// BitmapFactory rounds the sample size down to a power of two, so 7 decodes at 1/4
			// scale; a 1600-pixel-wide image gives 400 pixels.
			opts.inSampleSize = 7; // 图片大小缩小为1/sampleSize
				
			String imgSmallPath =waitingUpLoadList.get(position).imageSmallPath;
			// The thumbnail is decoded from the file again on every getView call, including when a
			// row is redrawn.
			bmp = BitmapFactory.decodeFile(imgSmallPath, opts);
			holder.userPortrait.setImageBitmap(bmp); // 给Item布局的ImageView赋值
			holder.statusTV.setText(getString(R.string.waitinguploadtoserver));
			return convertView;
		}

	}

		

}
