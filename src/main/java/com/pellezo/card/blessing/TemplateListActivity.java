/*
 * Shows the current user's blessing templates in a grid and opens the tapped one in
 * CheckBlessListActivity. All the code shares the static mTemplateList. onStart fills it from the
 * database, or else from MainActivity.mBlessList, or else from six built-in entries with asset
 * images, and the adapter reads that list directly. A receiver registered in onCreate and
 * unregistered in onDestroy stores small-picture paths as downloads finish and refreshes the grid.
 * Opening a template needs a complete own card; otherwise a dialog sends the user to the card
 * screen that matches its upload state.
 */
package com.pellezo.card.blessing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.AddContactDialogActivity;
import com.pellezo.card.BaseActivity;
import com.pellezo.card.ChatActivity;
import com.pellezo.card.CheckBlessListActivity;
import com.pellezo.card.CheckImageActivity;
import com.pellezo.card.FailCheckImageActivity;
import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.MainActivity;
import com.pellezo.card.MycardEditDetailActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ProgressDialog waitDialog;
	private String mFrom = "";
	public static String SMALL_PIC_DOWNLOAD_FINISH = "pic_finish";
	/**
	 * Static and shared with the adapter and the receiver; a grid position is an index into this
	 * list, and that same index is passed on to CheckBlessListActivity.
	 */
	public static List<Bless> mTemplateList;
	GridView templateGrid;
	private Context mContext;
	private int times = 0;
	private String userID;
	TemplatesAdapter adapter;
	LayoutInflater inflater;
	Dialog mDlg;
	/**
	 * Holds only the most recently decoded thumbnail; each getView call replaces it, and onDestroy
	 * recycles whichever bitmap is left.
	 */
	private Bitmap mBmp;
	/**
	 * Matches the broadcast's pic_id against template ids and stores pic_path on the first match
	 * only, then refreshes the grid. It builds the adapter here if onStart had nothing to show.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String _id = intent.getStringExtra("pic_id");
			String path = intent.getStringExtra("pic_path");
			// Broadcasts that arrive before onStart has built the list are dropped.
			if (mTemplateList == null)
				return;
			if (SMALL_PIC_DOWNLOAD_FINISH.equals(action)
					&& !TextUtils.isEmpty(_id) && !TextUtils.isEmpty(path)) {
				for (int i = 0; i < mTemplateList.size(); i++) {
					if (_id.equals(mTemplateList.get(i).id)) {
						mTemplateList.get(i).smallPicLocalName = path;
						break;
					}
				}
				if (adapter == null) {
					adapter = new TemplatesAdapter();
					templateGrid.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter = new TemplatesAdapter();
			templateGrid.setAdapter(adapter);
			Tool.dismissDialog(TemplateListActivity.this,waitDialog);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.template_list_layout);
		mContext = getApplicationContext();
		findViewById(R.id.btn_back).setOnClickListener(this);

		templateGrid = (GridView) findViewById(R.id.template_grid);
		templateGrid.setOnItemClickListener(this);
		userID = PreferenceWrapper.get("userID", "0");
		mFrom = getIntent().getStringExtra("from");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SMALL_PIC_DOWNLOAD_FINISH);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-queried on every onStart, so templates whose pictures arrived while another screen
		// was on top appear when the user returns.
		mTemplateList = Blesses.queryBlessLocalPicExist(mContext, userID);

		if (mTemplateList != null && mTemplateList.size() > 0) {
			if (adapter == null) {
				adapter = new TemplatesAdapter();
				templateGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			if (MainActivity.mBlessList != null && MainActivity.mBlessList.size() > 0) {
				mTemplateList = new ArrayList<Bless>();
				for (int i = 0; i < MainActivity.mBlessList.size(); i++) {
					Bless b = MainActivity.mBlessList.get(i);
					// Keeps the six built-in ids even without a downloaded picture, because
					// getView can load them from assets. Any other template is kept only once
					// smallPicLocalName is set.
					if ("19".equals(b.id)
							|| "20".equals(b.id)
							|| "21".equals(b.id)
							|| "22".equals(b.id)
							|| "25".equals(b.id) || "26".equals(b.id) || !TextUtils.isEmpty(b.smallPicLocalName)) {
						mTemplateList.add(getBlessInList(MainActivity.mBlessList.get(i)));
					}
				}
			}else{
				mTemplateList = initLocalPic();
				// When the built-in list is used, the per-user keys userID+"_bless_ts" and
				// userID+"_bless_reqtime" are reset to "0" and 0L.
				PreferenceWrapper.put(userID+"_bless_ts", "0");
				PreferenceWrapper.put(userID+"_bless_reqtime", 0L);
				PreferenceWrapper.commit();
			}
			// If every source is empty, no adapter is set and the grid stays blank until a
			// download broadcast arrives.
			if(mTemplateList != null && mTemplateList.size() > 0){
				if (adapter == null) {
					adapter = new TemplatesAdapter();
					templateGrid.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void waitForDB() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mTemplateList = Blesses.queryBlessLocalPicExist(mContext, userID);
		times++;
		if (mTemplateList == null || mTemplateList.size() < 6) {
			if (times < 3) {
				waitForDB();
			} else {
				times = 0;
				mTemplateList = initLocalPic();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			handler.sendMessage(msg);
		}

	}

	/**
	 * Builds exactly six entries in a fixed order (ids 19, 20, 21, 22, 25, 26), each marked read
	 * and pointing at "<id>.jpg" under the asset path.
	 */
	private List<Bless> initLocalPic() {
		List<Bless> list = new ArrayList<Bless>();
		for (int i = 0; i < 6; i++) {
			Bless b = new Bless();
			b.userId = userID;
			if (i == 0) {
				b.id = "19";
				b.name = getString(R.string.zhongqiu_change);
			} else if (i == 1) {
				b.id = "20";
				b.name = getString(R.string.zhongqiu_tuye);
			} else if (i == 2) {
				b.id = "21";
				b.name = getString(R.string.zhongqiu_chuangwai);
			} else if (i == 3) {
				b.id = "22";
				b.name = getString(R.string.zhongqiu_yijia);
			} else if (i == 4) {
				b.id = "25";
				b.name = getString(R.string.guoqing_reqiqiu);
			} else if (i == 5) {
				b.id = "26";
				b.name = getString(R.string.guoqing_yulu);
			}
			b.categoryId = "0";
			// getView recognises this prefix by reading characters 1 to 13; for
			// "/android_asset/19.jpg" that gives "android_asset".
			b.smallPicLocalName = "/android_asset/" + b.id + ".jpg";
			b.isread = "1";
			list.add(b);
		}
		return list;
	}

	/**
	 * Cancel only closes the dialog. Complete info calls jumpToEditMyCard, and that screen's
	 * result on request code 1 dismisses this dialog in onActivityResult.
	 */
	private void showDialog() {
		mDlg = new JwAlertDialog.Builder(this)
				.setTitle(R.string.tip_warm_prompt)
				.setMessage(
						getString(R.string.bless_info_notcomplete,
								Common.unCompleteFields(this)))
				.setNegativeButton(R.string.cancel,
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.complete_info,
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jumpToEditMyCard();
							}
						}).create();
		mDlg.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Runs before finish so the contact tip screen can start on top of the previous
			// screen.
			setResultOfShowTip();
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResultOfShowTip();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mReceiver);
		if(mBmp != null && !mBmp.isRecycled()){
			mBmp.recycle();
		}
	}

	/**
	 * Launches the contact tip only when this screen was opened with action_from_choose_send and
	 * the tip was not shown before. Contacts must not have been used for adding, contacts must be
	 * uploaded, and the application must hold a tip.
	 */
	private void setResultOfShowTip() {
		if ("action_from_choose_send".equals(getIntent().getAction())
				&& !PreferenceWrapper.get(userID,
						"showed_tip_lead_user_add_contacts", false)
				&& !PreferenceWrapper.get(userID,
						"add_from_contact_used", false)
				&& PreferenceWrapper.get(userID, "contact_uploaded", false)
				&& ((JwApplication) getApplication()).tipFindCardUserFromContacts != null) {
			Intent intent = new Intent(this, AddContactDialogActivity.class);
			intent.setAction("action_from_choose_send");
			intent.putExtra("tip",
					((JwApplication) getApplication()).tipFindCardUserFromContacts);
			startActivity(intent);
			((JwApplication) getApplication()).tipFindCardUserFromContacts = null;
			PreferenceWrapper.put(userID,
					"showed_tip_lead_user_add_contacts", true);
			PreferenceWrapper.commit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An incomplete own card blocks every template and shows the prompt dialog instead.
		if (!Tool.isMycardComplete()) {
			showDialog();
			return;
		}
		Bless bless = mTemplateList.get(position);
		// An entry without a local small picture is still downloading, so only a toast is shown.
		if(bless != null && TextUtils.isEmpty(bless.smallPicLocalName)){
			ToastUtil.showMessage(mContext, getString(R.string.bless_is_loading));
			return;
		}
		// Marks the template as read in three places: this list, MainActivity.blessHashMap when it
		// holds the id, and the database. For userID 5 and id 19 the filter is "userid = 5 and id
		// = 19".
		if(bless != null && "0".equals(bless.isread)){
			bless.isread = "1";
			if(MainActivity.blessHashMap.get(bless.id) != null){
				MainActivity.blessHashMap.get(bless.id).isread = "1";
			}
			ContentValues cv = new ContentValues();
			String where = "userid = " + userID + " and id = " + bless.id;
			cv.put("isread", "1");
			Blesses.updateBless(mContext, cv, where, null);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("from", mFrom);
		Intent intent = new Intent(this, CheckBlessListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Result 1104 is passed on to this screen's caller with the chosen bless, then this
			// screen closes as well.
			if (resultCode == 1104) {
				Bless bless = (Bless) data.getSerializableExtra("bless");
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("bless", bless);
				setResult(1104, intent);
				finish();
			}
			break;

		// Request code 1 belongs to the card screens started from jumpToEditMyCard.
		case 1:
			if (mDlg != null)
				mDlg.dismiss();
			break;
		}
	}

	/**
	 * Loads the own card from the image records if any exist, otherwise from the card records,
	 * otherwise clears it. It then picks the next screen from isupload and issuccess.
	 */
	private void jumpToEditMyCard() {
		String mUserId = PreferenceWrapper.get("userID", "0");
		Card card = JwApplication.getMyCard();

		int imageCount = Images.returnMyCardCount(this, card.userID);
		if (imageCount > 0) {
			Images.queryMycard(this, card);
		} else if (Cards.returnMyCardCount(this, mUserId) > 0) {
			Cards.queryMycard(this, card);
		} else {
			card.allClean();
		}

		// Stores the card's remote photo path in preferences only when the photo has not been
		// changed.
		if (!card.isPhoto_Changed()) {
			PreferenceWrapper.put("photoRemotePath",
					card.photoRemotePath);
			PreferenceWrapper.commit();
		}
		// With no stored card of either kind, the user starts by entering contact details.
		if (Cards.returnMyCardCount(this, mUserId) == 0 && imageCount == 0) {
			Intent intent = new Intent(this, MyContactDetailActivityNew.class);
			startActivityForResult(intent, 1);
		} else if (!card.isupload.equals("0") && !card.isupload.equals("4")) {
			// 如果名片已有图片，跳转到修改名片。如果无图片，跳转到拍名片失败状态
			if (card.isupload.equals("1") && card.issuccess.equals("0")) {
				// isupload "1" with issuccess "0" only shows a toast, and no screen opens.
				ToastUtil.makeText(this, getString(R.string.mycardcarding),
						Toast.LENGTH_SHORT).show();

			} else if (card.isupload.equals("2") && card.issuccess.equals("0")) {
				// isupload "2" with issuccess "0" opens the failed-image screen with the card's
				// image id, small path and time.
				Intent intent = new Intent(this, FailCheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", card.imageID);
				bundle.putString("path", card.imageSmallPath);
				bundle.putString("cardID", card.cardID);
				bundle.putString("cardType", "1");
				bundle.putString("time", card.getDateLine());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else if (card.isupload.equals("1") && card.issuccess.equals("2")) {
				// 跳转到CheckImageActivity也失败界面
				Intent intent = new Intent(this, CheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", card.getImageID());
				bundle.putString("time", card.getDateLine());
				bundle.putString("path", card.imageSmallPath);
				bundle.putString("errormsg", card.remark);
				bundle.putString("cardID", card.cardID);
				bundle.putString("cardType", "1");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else if (card.isupload.equals("1") && card.issuccess.equals("1")) {
				// isupload "1" with issuccess "1" opens the card editor with focus requested.
				Intent intent = new Intent(this, MycardEditDetailActivity.class);
				intent.putExtra("needSetFoucs", true);
				startActivityForResult(intent, 1);

			}
		} else {
			// Reached when isupload is "0" or "4".
			ToastUtil.makeText(this, getString(R.string.mycarduploading),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies a fixed set of display and path fields; userId and categoryId are not copied. A null
	 * input yields an empty Bless, not null.
	 */
	private Bless getBlessInList(Bless bless) {
		Bless b = new Bless();
		if(bless != null){
			b.id = bless.id;
			b.content = bless.content;
			b.html = bless.html;
			b.htmlLocalName = bless.htmlLocalName;
			b.isLoading = bless.isLoading;
			b.middlePicLocalName = bless.middlePicLocalName;
			b.name = bless.name;
			b.middlePicName = bless.middlePicName;
			b.urlRoot = bless.urlRoot;
			b.picLocalName = bless.picLocalName;
			b.picName = bless.picName;
			b.smallPicLocalName = bless.smallPicLocalName;
			b.smallPicName = bless.smallPicName;
			b.type = bless.type;
			b.isread = bless.isread;
		}
		return b;
	}

	class TemplatesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives an empty grid and does not throw.
			return mTemplateList != null ? mTemplateList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; onItemClick reads mTemplateList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates only when no recycled row is given; recycled rows reuse the ViewHolder
				// stored in the tag.
				convertView = inflater.inflate(R.layout.template_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.picView = (WebImageView) convertView
						.findViewById(R.id.image);
				holder.newView = (ImageView) convertView.findViewById(R.id.iv_new_template);
				holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Bless bless = mTemplateList.get(position);
			if (bless != null) {
				holder.nameView.setText(bless.name);
				// The new badge uses INVISIBLE rather than GONE, so the row keeps the same layout
				// either way.
				if("0".equals(bless.isread)){
					holder.newView.setVisibility(View.VISIBLE);
				}else{
					holder.newView.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(bless.smallPicLocalName)) {
					holder.progressbar.setVisibility(View.GONE);
					try {
						// Asset entries are opened by template id, not by the stored path; any
						// other path is decoded as a file.
						if("android_asset".equals(bless.smallPicLocalName.substring(1, 14))){
							InputStream is = getAssets().open(bless.id + ".jpg");
							mBmp = BitmapFactory.decodeStream(is);
							is.close();
						}else{
							mBmp = BitmapFactory.decodeFile(bless.smallPicLocalName);
						}
						if(mBmp != null){
							holder.picView.setImageBitmap(mBmp);
						}else{
							// If decoding gives no bitmap, the picture is fetched from urlRoot
							// plus smallPicName.
							holder.picView.loadImage(
									bless.urlRoot + bless.smallPicName,
									ImageLoadConfigFactory.FEED_IMAGE);
						}
					} catch (IOException e) {
						// A failed asset open uses the same remote fallback.
						holder.picView.loadImage(
								bless.urlRoot + bless.smallPicName,
								ImageLoadConfigFactory.FEED_IMAGE);
						e.printStackTrace();
					}
				} else {
					// With no local picture yet, the row shows a spinner and a default image until
					// the receiver supplies the path.
					holder.progressbar.setVisibility(View.VISIBLE);
					holder.picView.setImageResource(R.drawable.blessitemdefault);
				}
			}

			return convertView;
		}
	}

	static class ViewHolder {
		public WebImageView picView;
		public TextView nameView;
		public ProgressBar progressbar;
		public ImageView newView;
	}
}
