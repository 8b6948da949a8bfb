/*
 * Shows a card's photos in a swipeable pager with a dot indicator. In edit mode it also lets the
 * user re-shoot, rotate, delete or add the missing front or back image. Each entry in the "urls"
 * extra is a JSON string with "type" (1 front, 2 back) and "url", or a bare URL. New images come
 * back from ImageActivity through onNewIntent. On finish in edit mode, any change in photo count,
 * orientation or image triggers update(). update() reloads the card, saves the new front and back
 * URLs when they differ, and starts the opening class with a "change" extra before finishing.
 */
package com.pellezo.card.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.ImageActivity;
import com.pellezo.card.R;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.ui.util.PhotoFragment;
import com.pellezo.card.ui.util.PhotoViewPager;
import com.pellezo.card.ui.util.PhotoViewPager.Photo;
import com.pellezo.card.ui.util.PointLayout;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeePhotoActivity extends YNCommonActivity implements ViewPager.OnPageChangeListener {
	/**
	 * getKeyType() is compared with this value to turn on the edit buttons and the save-on-finish
	 * path.
	 */
	public static int TYPE_RE_PHOTO = 1;
	/**
	 * Request code used when this screen is started for a result.
	 */
	public static final int JW_SEE_PHOTOT = 4097;

	private PhotoViewPager mPhotoViewPager;
	private PointLayout mPointLayout;
	private View mRePhotoView;
	private View mDeleteView;
	private View mRoteView;
	/**
	 * Current pager position, kept in step by onPageSelected. Re-photo, rotate, delete and image
	 * replacement all act on it.
	 */
	private int mSelectIndex = 0;

	private View mAddCardView;
	private TextView mAddCardTextView;
	/** 是否为添加名片 */
	private boolean mIsAddCardImage = false;

	/** 不包含名片的图片类型 */
	private int mNotHaveCardType = -1;

	/**
	 * Set by re-photo, delete and add; update() only uses it to decide whether to show a progress
	 * dialog.
	 */
	private boolean mIsUpdate = false;
	private View mLeftView;

	/**
	 * Photo count after setViewData. finish() compares it with the pager size to detect an added
	 * or deleted photo.
	 */
	private int mStartCount = -1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_see_photo);
	}

	@Override
	protected void initView() {
		super.initView();
		mPhotoViewPager = (PhotoViewPager) findViewById(R.id.viewPager);
		mPointLayout = (PointLayout) findViewById(R.id.point);
		mRePhotoView = findViewById(R.id.re_photo);
		mDeleteView = findViewById(R.id.delete);
		mRoteView = findViewById(R.id.rotation);
		mAddCardView = findViewById(R.id.add_card);
		mAddCardTextView = (TextView) findViewById(R.id.add_text);
		mLeftView = findViewById(R.id.leftImageView);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching a touch is swallowed, and the event is reported
		// as consumed.
		boolean result = true;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void setViewData() {
		super.setViewData();
		ArrayList<String> list = getUrls();
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (String json : list) {
			Photo photo = new Photo();
			JSON tempJson = new JSON(json);
			photo.type = tempJson.getInt("type");
			photo.url = tempJson.getString("url");
			// Stays true for every photo unless the caller passed selectIndex -1.
			photo.isDeleteApi = getIntentInt("selectIndex") != -1;

			// When nothing is read under "url", the whole raw string is used as the URL.
			if (StringUtil.isEmpty(photo.url)) {
				photo.url = json;
			}
			photos.add(photo);
		}
		mStartCount = photos.size();
		// With one photo, record which side is missing: a back image (type 2) means the front (1)
		// is missing, anything else means the back (2). With several photos, the add button is
		// hidden.
		if (photos.size() == 1) {
			if (photos.get(0).type == 2) {
				mNotHaveCardType = 1;
			} else {
				mNotHaveCardType = 2;
			}
		} else {
			mAddCardView.setVisibility(View.GONE);
		}
		setAddCardImageButtonText();
		mPhotoViewPager.setPhotos(photos);
		mPhotoViewPager.setCardId(getId());
		mPhotoViewPager.setCurrentItem(getSelectIndex(), false);
		mPointLayout.setSize(photos.size());
		mPointLayout.select(getSelectIndex());
		mSelectIndex = getSelectIndex();
		mPhotoViewPager.addOnPageChangeListener(this);

		if (getKeyType() == TYPE_RE_PHOTO) {
			mRePhotoView.setVisibility(View.VISIBLE);
			mRoteView.setVisibility(View.VISIBLE);
			mDeleteView.setVisibility(View.VISIBLE);
		} else {
			mRePhotoView.setVisibility(View.GONE);
			mDeleteView.setVisibility(View.GONE);
			mRoteView.setVisibility(View.GONE);
			mAddCardView.setVisibility(View.GONE);
		}
		setOnClickListenerViews(mPhotoViewPager, mRePhotoView, mDeleteView, mRoteView, mAddCardView, mLeftView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (mRePhotoView == v) {
			mIsUpdate = true;
			// The replacement image comes back through onNewIntent and goes into the fragment at
			// mSelectIndex.
			PhotoFragment photo = mPhotoViewPager.getPhotoFragment(mSelectIndex);
			if (photo != null) {
				ImageActivity.open(this);
			}
		} else if (mDeleteView == v) {
			mIsUpdate = true;
			// Only asks for confirmation; the removal happens in onRemindBoxRightButtonClick.
			showRemindBox(new int[] { R.string.cancel, R.string.ok }, R.string.jw_is_delete, R.string.jw_remind);
		} else if (mRoteView == v) {
			PhotoFragment photo = mPhotoViewPager.getPhotoFragment(mSelectIndex);
			if (photo != null)
				photo.setOrientation();
		} else if (mAddCardView == v) {
			mIsAddCardImage = true;
			mIsUpdate = true;
			ImageActivity.open(this);
		} else if (mLeftView == v) {
			finish();
		} else if (mPhotoViewPager == v) {
			finish();
		}
	}

	@Override
	protected void onRemindBoxRightButtonClick(int type) {
		super.onRemindBoxRightButtonClick(type);
		// Removes the current photo and rebuilds the pager and dots. The deleted photo's type
		// becomes the missing side, so the add button offers that side. Deleting the last photo
		// finishes the screen.
		PhotoFragment photo = mPhotoViewPager.getPhotoFragment(mSelectIndex);
		if (photo != null) {
			List<Photo> photos = mPhotoViewPager.getPhotos();
			if (!StringUtil.isEmpty(photos)) {
				photos.remove(photo.getPhoto());
				mPhotoViewPager.setPhotos(photos);
				mPointLayout.setSize(photos.size());
			}
			mNotHaveCardType = photo.getPhoto().type;
			setAddCardImageButtonText();
			mAddCardView.setVisibility(View.VISIBLE);
			if (photos.size() == 0) {
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		if (data != null) {
			// A plain re-photo replaces the image on the current page. After the add button, the
			// image is inserted as a new photo.
			if (!mIsAddCardImage) {
				PhotoFragment photo = mPhotoViewPager.getPhotoFragment(mSelectIndex);
				if (photo != null) {
					photo.changeImage(data.getStringExtra("url"));
				} else {
					finish();
				}
			} else {
				List<Photo> photos = mPhotoViewPager.getPhotos();
				// Inserting at type - 1 keeps the front at index 0 and the back at 1. For example,
				// with only a front shown, mNotHaveCardType is 2, so the back goes to index 1 and
				// the pager moves there.
				photos.add(mNotHaveCardType - 1, new Photo(data.getStringExtra("url"), mNotHaveCardType, true));
				mPhotoViewPager.setPhotos(photos);
				mPointLayout.setSize(photos.size());
				mAddCardView.setVisibility(View.GONE);
				mPhotoViewPager.setCurrentItem(mNotHaveCardType - 1);
			}
		}
		// Reset so that the next returned image is treated as a replacement unless add is pressed
		// again.
		mIsAddCardImage = false;
	}

	/**
	 * 设置添加名片按钮上的文字
	 */
	private void setAddCardImageButtonText() {
		if (mNotHaveCardType == 2) {
			mAddCardTextView.setText("添加背面");
		} else {
			mAddCardTextView.setText("添加正面");
		}
	}

	private ArrayList<String> getUrls() {
		return getIntent().getStringArrayListExtra("urls");
	}

	@Override
	public void finish() {
		if (getKeyType() == TYPE_RE_PHOTO) {
			boolean isChanged = false;
			// Counted as changed when the pager has no pages or its size differs from mStartCount.
			// Each fragment then commits its rotation and ORs in its own image change.
			if (mPhotoViewPager.getChildCount() == 0 || mStartCount != mPhotoViewPager.size()) {
				isChanged = true;
			}
			for (int i = 0; i < mPhotoViewPager.getChildCount(); i++) {
				PhotoFragment photo = mPhotoViewPager.getPhotoFragment(i);
				// If any fragment is missing, the screen closes without saving.
				if (photo == null) {
					super.finish();
					return;
				}
				photo.updateOrientation();
				isChanged |= photo.isChangeImage();
			}
			if (isChanged) {
				update();
				// update() calls super.finish() itself once the card is saved, so return here to
				// avoid finishing twice.
				return;
			}

		}
		super.finish();
	}

	private void update() {
		new YNAsyncTask<Void, Void, Card>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (mIsUpdate)
					showProgressDialog();
			}

			@Override
			protected Card doInBackground(Void... params) {
				// Loads the stored card for the current user and this screen's card id, off the
				// main thread.
				return Cards.returnCardByCardId(SeePhotoActivity.this, UserSharePreferences.getId(), getKeyIdString());
			}

			@Override
			protected void onPostExecute(Card card) {
				super.onPostExecute(card);
				Map<String, String> fontJson = new HashMap<String, String>();

				// Collects each changed URL keyed by its fragment type ("1" front, "2" back).
				// Fragments without a changed URL are left out. The map is turned into JSON and
				// read back by those keys.
				for (int i = 0; i < mPhotoViewPager.size(); i++) {
					PhotoFragment pf = mPhotoViewPager.getPhotoFragment(i);
					if (pf != null && !StringUtil.isEmpty(pf.getChangeUrl())) {
						fontJson.put(pf.getType(), pf.getChangeUrl());
					}
				}

				String str = new org.json.JSONObject(fontJson).toString();
				JSON json = new JSON(str);
				String fontUrl = json.getString("1");
				String backUrl = json.getString("2");
				// The card is written through CardController only when the front or back URL
				// differs from the stored one.
				if (!fontUrl.equals(card.picUrl) || !backUrl.equals(card.backPicUrl)) {
					card.picUrl = fontUrl;
					card.backPicUrl = backUrl;
					new CardController(SeePhotoActivity.this).updateCard(card);
				}
				// Returns to the activity recorded in the "class" extra with the change JSON.
				// super.finish() skips this class's finish() so update is not run again.
				Intent intent = new Intent(SeePhotoActivity.this, SystemUtil.getNameClass(getFromClassName()));
				intent.putExtra("change", str);
				startActivity(intent);
				closeProgressDialog();
				SeePhotoActivity.super.finish();
			}
		}.executeOnExecutor();
	}

	public int getSelectIndex() {
		// A selectIndex of -1 maps to page 0. setViewData still reads the raw -1 to set
		// isDeleteApi.
		return getIntentInt("selectIndex") == -1 ? 0 : getIntentInt("selectIndex");
	}

	public String getId() {
		return getIntentString("id");
	}

	public String getFromClassName() {
		return getIntentString("class");
	}

	public static void open(Activity context, ArrayList<String> urls, int type, int selectIndex, String id) {
		Intent intent = new Intent(context, SeePhotoActivity.class);
		intent.putExtra("1", type);
		intent.putExtra("id", id);
		intent.putExtra("selectIndex", selectIndex);
		// The caller's class name is stored so update() can start it again after saving.
		intent.putExtra("class", context.getClass().getName());
		intent.putStringArrayListExtra("urls", urls);
		context.startActivityForResult(intent, JW_SEE_PHOTOT);
	}

	public static void open(Activity con, String... url) {
		// View-only mode: type -1, no card id, first page.
		open(con, -1, "", 0, url);
	}

	public static void openEditImage(Activity con, Card card, int selectIndex) {
		// Each side that has a URL becomes a {"type","url"} JSON string. An empty side stays ""
		// and is dropped by the overload below. For example, a card with only a back URL opens
		// with one type-2 photo, so the button reads "添加正面".
		String fontJson = "";
		String backJson = "";
		if (!StringUtil.isEmpty(card.picUrl)) {
			Map<String, String> fontMap = new HashMap<String, String>();
			fontMap.put("type", "1");
			fontMap.put("url", card.picUrl);
			fontJson = new org.json.JSONObject(fontMap).toString();
		}
		if (!StringUtil.isEmpty(card.backPicUrl)) {
			Map<String, String> backMap = new HashMap<String, String>();
			backMap.put("type", "2");
			backMap.put("url", card.backPicUrl);
			backJson = new org.json.JSONObject(backMap).toString();
		}
		open(con, TYPE_RE_PHOTO, card.cardID, selectIndex, fontJson, backJson);
	}

	public static void open(Activity con, int type, String id, int selectIndex, String... url) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String s : url) {
			if (!StringUtil.isEmpty(s)) {
				urls.add(s);
			}
		}
		SeePhotoActivity.open(con, urls, type, selectIndex, id);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot indicator and mSelectIndex on the page the user swiped to.
		mPointLayout.select(position);
		mSelectIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
