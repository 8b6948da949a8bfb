/*
 * Shows a photo being processed as a card, animates a progress bar across a three-minute window
 * measured from the caller's start time, and lists recommended cards below the photo. A
 * ContentObserver on the image provider calls dealCard on each change. dealCard reads the card row
 * for mCardId, stops the running timers and starts FinTimeCount, which fills the rest of the bar
 * and then either hides it or opens a failure page once. TimeCount and FinTimeCount share the
 * progress bar and the mDataChanged flag. loadData fetches the first page of recommendations, and
 * loadMore pages on using the last received card id as cursor.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.RecommendCard;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.RecommendCardResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;

import java.util.Date;
import java.util.List;

public class DistingImageActivity extends BaseCommonListActivity {
	/**
	 * Boundary in milliseconds between TimeCount's two phases: before the last minute the bar
	 * heads for 8000, in the last minute for 9000.
	 */
	private static final int ONE_MUNITE = 60 * 1000;

	private RelativeLayout layoutProgress;

	private TimeCount mTimeCount;

	private FinTimeCount mFinTimeCount;

	/**
	 * Set by dealCard once the card row is gone or marked failed; while true, TimeCount stops
	 * moving the bar and afterCreat starts no timer.
	 */
	private boolean mDataChanged;

	/**
	 * Start time from the "time" extra, compared with Date.getTime(), so it is epoch milliseconds;
	 * it stays 0 when the extra is empty, which makes the elapsed time exceed three minutes.
	 */
	private long mCardingTime;

	private LinearLayout llTitle;

	/**
	 * Guards FinTimeCount so the failure page is opened at most once.
	 */
	private boolean mFirst;

	private String mCardId;

	/**
	 * Id of the last card on the latest page, passed to loadMore as the paging cursor.
	 */
	private String mStartCardId;

	private ProgressBar mPb;

	/**
	 * Bar value that TimeCount's constructor applies; afterCreat computes it before building the
	 * timer.
	 */
	private int mStartProgress;

	/**
	 * Runs dealCard on the main thread for each change under JwProvider.IMAGE_CONTENT_URI; it is
	 * registered in afterCreat and removed in onDestroy.
	 */
	private ContentObserver mContentObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {

			dealCard();

		}
	};

	/**
	 * "time" must be a decimal millisecond string or empty, because setContentView parses it with
	 * Long.parseLong.
	 */
	public static void startThisActivity(Activity act, String path, String time, String cardId) {
		Intent intent = new Intent(act, DistingImageActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("time", time);
		intent.putExtra("cardId", cardId);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Chooses the page from the card flags: isupload "2" opens FailCheckImageActivity, otherwise
	 * issuccess "2" opens CheckImageActivity with the remark as error message, and both finish
	 * this activity. If neither flag is "2", nothing happens and the activity stays.
	 */
	private void toFailPage(Card card) {
		Intent mIntent;
		Bundle bundle;
		bundle = new Bundle();
		if (card.getIsupload().equals("2")) {
			bundle.putString("imageID", card.getImageID());
			bundle.putString("path", card.imageSmallPath);
			bundle.putString("cardID", card.cardID);
			bundle.putString("cardType", card.getCardType());
			bundle.putString("time", card.getDateLine());
			mIntent = new Intent(this, FailCheckImageActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
		} else if (card.getIssuccess().equals("2")) {
			// 查重失败
			bundle.putString("cardType", card.getCardType());
			bundle.putString("imageID", card.getImageID());
			bundle.putString("errormsg", card.remark);
			bundle.putString("path", card.imageSmallPath);
			bundle.putString("time", card.getDateLine());
			mIntent = new Intent(this, CheckImageActivity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.disimage_cancel) {
			finish();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.distingimage);
		mListView = (ListView) findViewById(R.id.lv);
		// The header is inflated without a parent and added to the list, so the photo and progress
		// scroll with the recommendations.
		View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.distingimage_header, null);
		ImageView imageView = (ImageView) header.findViewById(R.id.distingIV);
		layoutProgress = (RelativeLayout) header.findViewById(R.id.layout_progress);
		llTitle = (LinearLayout) header.findViewById(R.id.ll_title);
		mPb = (ProgressBar) header.findViewById(R.id.pb);
		mListView.addHeaderView(header);

		Bundle bundle = getIntent().getExtras();
		final String path = bundle.getString("path");
		if (!TextUtils.isEmpty(bundle.getString("time"))) {
			mCardingTime = Long.parseLong(bundle.getString("time"));
		}
		mCardId = bundle.getString("cardId");

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Asks the decoder for a subsampled bitmap to save memory; the tap handler opens the full
		// file from the same path.
		opts.inSampleSize = 3;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		imageView.setImageBitmap(bmp);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeePhotoActivity.open(DistingImageActivity.this, path);
			}
		});
	}

	@Override
	protected void afterCreat() {
		mRefer = Refer.HasDisposeDetailViewCtrl;
		// Registering before the progress setup lets a provider change stop the simulated progress
		// at any point.
		getContentResolver().registerContentObserver(JwProvider.IMAGE_CONTENT_URI, false, mContentObserver);
		if (!mDataChanged) {
			// Seconds since the start time; Math.abs keeps the value positive if the start time
			// lies in the future.
			int secs = (int) (Math.abs(new Date().getTime() - mCardingTime) / 1000);
			// Past three minutes the bar is parked at 9000 with no timer, waiting for dealCard to
			// finish it.
			if (secs >= 3 * 60) {
				mPb.setProgress(80 * 100 + 10 * 100);
			} else {
				if (secs < 2 * 60) {
					// Under two minutes the bar starts at 77 per second, e.g. 60 s gives 4620,
					// below phase one's 8000.
					mStartProgress = 77 * secs;
				} else if (secs >= 2 * 60 && secs < 3 * 60) {
					// At 120 s this is 7200; from 151 s on it is held at 9000.
					mStartProgress = Math.min(60 * secs, 90 * 100);
				}
				// Runs for what remains of the three minutes, ticking each second, e.g. 60 s
				// elapsed gives 120000 ms. mStartProgress must be set first because the
				// constructor applies it.
				mTimeCount = new TimeCount(3 * 60 * 1000 - Math.abs(new Date().getTime() - mCardingTime), 1000);
				mTimeCount.start();// 开始计时
			}
		}
	}

	private void dealCard() {
		Card card = Images.returnCardByCardId(getApplicationContext(), mUserId, mCardId);
		// No row for the card takes the success path: both timers stop and FinTimeCount finishes
		// the bar, then hides it.
		if (card == null) {
			mDataChanged = true;
			if (mTimeCount != null) {
				mTimeCount.cancel();
			}

			if (mFinTimeCount != null) {
				mFinTimeCount.cancel();
			}
			// A one-second run ticking every 200 ms; cancelling both timers first keeps a single
			// timer writing to the bar.
			mFinTimeCount = new FinTimeCount(1000, 200, true);
			mFinTimeCount.start();
		} else if (Images.isDealFail(getApplicationContext(), mUserId, mCardId)) {// 上传/查重失败
			// A failed upload or duplicate check finishes the bar the same way, but FinTimeCount
			// then opens the failure page.
			mDataChanged = true;
			if (mTimeCount != null) {
				mTimeCount.cancel();
			}
			if (mFinTimeCount != null) {
				mFinTimeCount.cancel();
			}
			mFinTimeCount = new FinTimeCount(1000, 200, false);
			mFinTimeCount.start();

		} else {
			// Any other state leaves the simulated progress running.
			mDataChanged = false;
		}
	}

	@Override
	protected void loadData() {
		// First page: empty start id, page 1, 25 items.
		HttpServiceHelper.smartRecommend(getApplicationContext(), mUserId, mCardId, "", 2, 1, 25,
				new HttpRequestCallBack(getApplicationContext(), false, false) {
					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						// The page count is fixed at 4 whatever the response holds.
						mTotalPage = 4;
						List<RecommendCard> list = null;
						if (resultData != null && resultData instanceof RecommendCardResponse && ((RecommendCardResponse) resultData).getData() != null){
							list = ((RecommendCardResponse) resultData).getData().getList();
						}
						if (list != null && list.size() > 0) {
							llTitle.setVisibility(View.VISIBLE);
							totalList.addAll(list);
							notifyLoadCompleted(list, list, true);
							// The last item's id becomes the cursor for the next loadMore.
							RecommendCard card = list.get(list.size() - 1);
							if (card != null) {
								mStartCardId = card.getCardId();
							}
						} else {
							llTitle.setVisibility(View.GONE);
						}

					}
				});
	}

	@Override
	protected void loadMore(int pageNum) {
		// Continues from mStartCardId, so pages must be requested in order after loadData has set
		// it.
		HttpServiceHelper.smartRecommend(getApplicationContext(), mUserId, mCardId, mStartCardId, 2, pageNum, 25,
				new HttpRequestCallBack(getApplicationContext(), false, false) {

					@Override
					public void onSuccessReceive(BaseResponse resultData) {
						mTotalPage = 4;
						List<RecommendCard> list = null;
						if (resultData != null && resultData instanceof RecommendCardResponse && ((RecommendCardResponse) resultData).getData() != null){
							list = ((RecommendCardResponse) resultData).getData().getList();
						}
						if (list != null && list.size() > 0) {
							// Cleared only when items arrive.
							mLoading = false;
							totalList.addAll(list);
							notifyLoadCompleted(list, totalList, false);
							RecommendCard card = list.get(list.size() - 1);
							if (card != null) {
								mStartCardId = card.getCardId();
							}
						}

					}

					@Override
					public void onFailureReceive(BaseResponse resultData) {
						// Each failure path reports to requestMoreFail before the base callback;
						// only this one has a server message to pass on.
						requestMoreFail(resultData.getMessage());
						super.onFailureReceive(resultData);
					}

					@Override
					public void onIoError(Exception e) {
						requestMoreFail(null);
						super.onIoError(e);
					}

					@Override
					public void onNetWorkInvalid() {
						requestMoreFail(null);
						super.onNetWorkInvalid();
					}

					@Override
					public void onServerError(Exception e) {
						requestMoreFail(null);
						super.onServerError(e);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unregistering and cancelling keep observer and timer callbacks from touching this
		// activity's views after it is destroyed.
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
			mContentObserver = null;
		}
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		if (mFinTimeCount != null) {
			mFinTimeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 继续查重
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Applies only values in 0..9000; mStartProgress stays 0 when afterCreat set nothing.
			if (mStartProgress >= 0 && mStartProgress <= 9000) {
				mPb.setProgress(mStartProgress);
			}
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the three minutes end with no change, the bar rests at 9000 until dealCard
			// finishes it.
			if (!mDataChanged) {
				mPb.setProgress(90 * 100);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (!mDataChanged) {
				// Phase one spreads the gap to 8000 over the seconds left before the last minute,
				// e.g. progress 4620 with 119500 ms left gives total 59 and step (8000-4620)/59 =
				// 57.
				if (mPb.getProgress() < 80 * 100 && mPb.getProgress() >= 0
					&& millisUntilFinished > ONE_MUNITE) {
					// 2分钟内走80%
					int total = (int) ((millisUntilFinished - ONE_MUNITE) / 1000);
					// With 60001..60999 ms left the division gives 0, so the bar goes straight to 80%.
					if (total == 0) {
						mPb.setProgress(80 * 100);
					} else {
						int ever = (80 * 100 - mPb.getProgress()) / total;
						mPb.setProgress(mPb.getProgress() + ever);
					}
				} else if (mPb.getProgress() >= 80 * 100 && mPb.getProgress() <= 90 * 100) {
					// Phase two spreads the gap to 9000 over the seconds left, e.g. 8000 with
					// 59000 ms left gives step 1000/59 = 16; with under one second left it jumps
					// to 10000.
					int total = (int) (millisUntilFinished / 1000);
					if (total == 0) {// 最后的比例，在最后一秒一下跳完
						mPb.setProgress(100 * 100);
					} else {
						int ever = (90 * 100 - mPb.getProgress()) / total;
						mPb.setProgress(mPb.getProgress() + ever);
					}
				}
			}
		}
	}

	/**
	 * 最后的时间
	 */
	private class FinTimeCount extends CountDownTimer {

		/**
		 * 每次走剩余进度的五分之一
		 */
		int ever = (mPb.getMax() - mPb.getProgress()) / 5;

		/**
		 * True when dealCard found no card row; onFinish then hides the progress layout instead of
		 * opening a failure page.
		 */
		boolean mIsSuccess;

		public FinTimeCount(long millisInFuture, long countDownInterval, boolean isSuccess) {
			super(millisInFuture, countDownInterval);
			mIsSuccess = isSuccess;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (mIsSuccess) {// 识别成功
				layoutProgress.setVisibility(View.GONE);
			} else {// 识别失败
				if (!mFirst) {// 只跳转一次
					// Re-reads the card so the page gets the flags current at the end of the
					// animation.
					Card card = Images.returnCardByCardId(getApplicationContext(), mUserId, mCardId);
					toFailPage(card);
					mFirst = true;
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// ever is fixed when the timer is built, e.g. 9000 of max 10000 gives 200 per tick;
			// once the bar reaches max, the else branch pins it there.
			if (mPb.getProgress() < mPb.getMax()) {
				mPb.setProgress(mPb.getProgress() + ever);
			} else {
				mPb.setProgress(mPb.getMax());
			}

		}
	}
}
