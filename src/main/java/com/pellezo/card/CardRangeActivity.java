/*
 * Shows the user's card ranking and a button that leads to the card camera. Each onStart fills the
 * ranking fields from the "range" preferences, draws them, and starts a worker thread that asks
 * CardService for the rank. A reply with status "0" is written back to those preferences and
 * handed to the UI thread through the handler, which redraws the screen. The button runs a chain
 * of checks on pending uploads, the own card's completeness and its photo before it opens
 * ImageActivity. Result code 3 from ImageActivity closes this screen and switches to the home tab.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.network.CardService;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.util.HashMap;

public class CardRangeActivity extends BaseActivity implements View.OnClickListener, Runnable {
	private static final int MSG_REQUEST_FAILED = 0;
	private static final int MSG_REQUEST_SUCCESS = 1;
	private static final int MSG_PB_FINISHED = 2;
	private static final int MSG_SHOW_ENCOURAGE = 3;
	private static final int MSG_SHOW_CAPTURE_BUTTON = 4;
	private static final int TAKE_PHOTO_SUCCESS = 1004;
	private TextView tv_desc;
	private String mUserID;
	private LinearLayout lv_range;
	private ProgressBar pb_loading;
	private Button btn_range;
	/**
	 * Ranking values are kept as the strings the server returned: setUserInterface compares
	 * ownerCount with "0" and "1" and parses curPercent as a float.
	 */
	private String ownerCount, nextCount, curPercent, nextPercent;
	private SharedPreferences rangePreferences;
	private SharedPreferences.Editor rangePreferencesEditor;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_range);

		mContext = this;
		// The private "range" preferences cache the last successful rank, so the screen can be
		// drawn before the network replies.
		rangePreferences = getSharedPreferences("range", Context.MODE_PRIVATE);
		rangePreferencesEditor = rangePreferences.edit();

		Intent sourceIntent = getIntent();
		// getExtras() is dereferenced, so the launching intent must carry extras with a "userid"
		// entry. mUserID is sent with the rank request and used for the pending-upload check.
		mUserID = sourceIntent.getExtras().getString("userid");
        ownerCount = sourceIntent.getStringExtra("ownerCount");
        nextCount = sourceIntent.getStringExtra("nextCount");
        curPercent = sourceIntent.getStringExtra("curPercent");
        nextPercent = sourceIntent.getStringExtra("nextPercent");
        tv_desc = (TextView) findViewById(R.id.tv_desc);
		lv_range = (LinearLayout) findViewById(R.id.ll_range);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		findViewById(R.id.condt_btnReturn).setOnClickListener(this);
		(btn_range = (Button) findViewById(R.id.btn_range)).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// onStart replaces the values read from the intent in onCreate with the cached ones. The
		// "0" defaults make a first visit show the capture notice.
		ownerCount = rangePreferences.getString("ownerCount", "0");
        nextCount = rangePreferences.getString("nextCount", "0");
        curPercent = rangePreferences.getString("curPercent", "0");
        nextPercent = rangePreferences.getString("nextPercent", "0");
        setUserInterface();
		pb_loading.setVisibility(View.VISIBLE);
		// A new worker thread is started on every onStart, so each return to this screen refreshes
		// the rank.
		Thread thread = new Thread(this);
		thread.start();
		super.onStart();
	}

	/**
	 * Picks the text from ownerCount: "0" asks for a first capture and relabels the button, "1"
	 * shows the one-card notice, and any other value builds an HTML ranking message.
	 */
	private void setUserInterface() {
		if (ownerCount.equals("0")) {
			tv_desc.setText(getString(R.string.captureNotice));
			tv_desc.setVisibility(View.VISIBLE);
			btn_range.setText(R.string.captureCard);
			btn_range.setVisibility(View.VISIBLE);
		} else if (ownerCount.equals("1")) {
			tv_desc.setText(getString(R.string.onlyOneCardNotice));
			tv_desc.setVisibility(View.VISIBLE);
			btn_range.setVisibility(View.VISIBLE);
		} else {
			StringBuilder descBuilder = new StringBuilder();
			descBuilder.append(getString(R.string.cardRankDesc1));
			descBuilder.append(ownerCount);
			descBuilder.append(getString(R.string.cardRankDesc5));
			// Percent values are wrapped in a blue, bold, big font tag, which renders only because
			// the text is passed through Html.fromHtml.
			descBuilder.append("<font color='#5080e0'><b><big>" + curPercent + "%</big></b> </font>");
			descBuilder.append(getString(R.string.cardRankDesc2));
			rankDesc = descBuilder.toString();

			StringBuilder encourageBuilder = new StringBuilder();
			encourageBuilder.append(getString(R.string.cardRankDesc3));
			encourageBuilder.append(nextCount);
			encourageBuilder.append(getString(R.string.cardRankDesc4));
			encourageBuilder.append("<font color='#5080e0'><b><big>" + nextPercent + "%</big></b> </font>");
			rankEncourage = encourageBuilder.toString();
			try {
				// curPercent sets the tone. For "45", the value is not below 30 but is below 80,
				// so the description and the encouragement toward nextCount are shown. "20" also
				// adds the try-hard text, and "85" shows the master text without any
				// encouragement.
				if (Float.valueOf(curPercent) < 30) {
					tv_desc.setText(Html.fromHtml(rankDesc + getString(R.string.tryHard) + rankEncourage));
				}else if(Float.valueOf(curPercent)<80){
					tv_desc.setText(Html.fromHtml(rankDesc + rankEncourage));
				} else {
					StringBuilder celebration = new StringBuilder();
					celebration.append(rankDesc);
					celebration.append(getString(R.string.commerceMaster));
					tv_desc.setText(Html.fromHtml(celebration.toString()));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			tv_desc.setVisibility(View.VISIBLE);
			btn_range.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Hold the ranking texts last built by setUserInterface; they are rebuilt on each redraw when
	 * ownerCount is above one.
	 */
	private String rankDesc = "";
	private String rankEncourage = "";
	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there and may touch views. The worker thread reports back only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_REQUEST_SUCCESS:
				pb_loading.setVisibility(View.GONE);
				setUserInterface();
				break;
			case MSG_REQUEST_FAILED:
				pb_loading.setVisibility(View.GONE);
				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),
						R.drawable.toast_fail, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * Runs only when external storage is mounted. Twelve cards waiting for upload open dialog 106.
	 * Otherwise the card count and the own card decide between a prompt and the camera.
	 */
	private void startCamera() {
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtil.makeText(this,getString(R.string.nosdcard), Toast.LENGTH_SHORT).show();
		} else {
			
			if (Cards.returnUpingCardCount(this, mUserID) == 12) {
				showDialog(106);
			} else {
				
				// The count leaves out the secretary card, and it drives the prompt thresholds
				// below.
				int count = Common.returnAllCardExcepSecretaryCount(this, PreferenceWrapper.get("userID", "0"));
				Card card = new Card();
				String userID = PreferenceWrapper.get("userID","0");
				card.setUserID(userID);
				// The card carries the current user ID into Cards.queryMycard. Its photo paths are
				// read later, once the own card is complete.
				Cards.queryMycard(this, card);
				if (!Tool.isMycardComplete()) {
					// Only at exactly 6, 9 or 12 cards does the user get a "next time" choice,
					// which still opens the camera. With 7 or 14 cards the camera opens at once.
					if (count == 6 || count == 9 || count == 12) {
						JwAlertDialog dialog = new JwAlertDialog.Builder(this)
								.setTitle(getString(R.string.fixcard))
								.setMessage(
										getString(R.string.fixcard1).replace("6", String.valueOf(count)) + Tool.returnMyCardColumn(this) + ","
												+ getString(R.string.fixcard_1))
								.setNegativeButton(getString(R.string.nexttime), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										startCameraActivity();
									}
								})

								.setPositiveButton(getString(R.string.complete_info), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											NavigatTabActivity.changeToEditMyCard();
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else if (count >= 15) {
						JwAlertDialog dialog = new JwAlertDialog.Builder(this)
								.setTitle(getString(R.string.fixcard))
								.setMessage(
										getString(R.string.fixcard4).replace("15", String.valueOf(count)) + Tool.returnMyCardColumn(this) + ","
												+ getString(R.string.fixcard_1))

								.setPositiveButton(getString(R.string.complete_info), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											NavigatTabActivity.changeToEditMyCard();
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						startCameraActivity();
					}
				} else {
					// When the own card is complete, a card with neither a remote nor a local
					// photo blocks the camera once the user holds 25 or more cards.
					if (TextUtils.isEmpty(card.photoRemotePath) && TextUtils.isEmpty(card.photoLocalPath)) {
						if (count >= 25) {
							JwAlertDialog dialog = new JwAlertDialog.Builder(this)
									.setTitle(getString(R.string.fixcard))
									.setMessage(
											getString(R.string.fixcard8).replace("25", String.valueOf(count)) + ","
													+ getString(R.string.fixcard_1))

									.setPositiveButton(getString(R.string.uploadphoto), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												Intent locIntent = new Intent(CardRangeActivity.this,
														MyContactDetailActivityNew.class);
												startActivity(locIntent);
												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							startCameraActivity();
						}
					} else {
						startCameraActivity();
					}
				}
			}
		}
	}

	/**
	 * The request code TAKE_PHOTO_SUCCESS routes the ImageActivity result back to
	 * onActivityResult.
	 */
	private void startCameraActivity() {
		Intent intent = new Intent(mContext, ImageActivity.class);
		startActivityForResult(intent, TAKE_PHOTO_SUCCESS);

	}

	@Override
	public void run() {
		initCardRangeData();
	}

	/**
	 * Runs on the worker thread. Every failure waits one second before it reports
	 * MSG_REQUEST_FAILED: an error text, a status other than "0", or an exception.
	 */
	private void initCardRangeData() {
		CardService cardServiceNetInterface;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", mUserID);
			cardServiceNetInterface = new CardService(SysConstants.REQUEST_GET_RANK, params, "POST", "JSON");
			String error = cardServiceNetInterface.getError();
			if (error != null) {
				DebugLog.logd("error=" + error);
				SystemClock.sleep(1000);
				handler.sendEmptyMessage(MSG_REQUEST_FAILED);
			} else {
				if ("0".equals(cardServiceNetInterface.getResponseStatus())) {
					String owner = cardServiceNetInterface.getOwnerCount();
					final String next = cardServiceNetInterface.getNextCount();
					final String cur = cardServiceNetInterface.getCurPercent();
					final String nextPct = cardServiceNetInterface.getNextPercent();
					boolean containsSecretory = Cards.containsSecretory(this, mUserID);
					// When the user has a secretary card, a digits-only owner count is raised by
					// one, so "3" becomes "4". An empty or non-numeric count is stored as it is.
					if (containsSecretory && !TextUtils.isEmpty(owner) && TextUtils.isDigitsOnly(owner)) {
					    owner = ""+(Integer.parseInt(owner)+1);
					}
					final String owned = owner;
					DebugLog.logd("ownerCount=" + owned);
					DebugLog.logd("nextCount=" + next);
					DebugLog.logd("curPercent=" + cur);
					DebugLog.logd("nextPercent=" + nextPct);
					rangePreferencesEditor.putString("ownerCount", owned);
					rangePreferencesEditor.putString("nextCount", next);
					rangePreferencesEditor.putString("curPercent", cur);
					rangePreferencesEditor.putString("nextPercent", nextPct);
					// commit writes to disk before it returns. Because this runs on the worker
					// thread, the UI thread is not held up. The next onStart reads these keys.
					rangePreferencesEditor.commit();
					// The fields are assigned inside a posted runnable, so the UI thread sets them
					// before it handles the success message and reads them in setUserInterface.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ownerCount = owned;
							nextCount = next;
							curPercent = cur;
							nextPercent = nextPct;
							handler.sendEmptyMessage(MSG_REQUEST_SUCCESS);
						}
					});
				} else {
					SystemClock.sleep(1000);
					handler.sendEmptyMessage(MSG_REQUEST_FAILED);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SystemClock.sleep(1000);
			handler.sendEmptyMessage(MSG_REQUEST_FAILED);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.condt_btnReturn:
			finish();
			break;
		case R.id.btn_range:
			startCamera();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTO_SUCCESS:
			// Result code 3 from ImageActivity closes this screen and switches the main tabs to
			// home. Other results leave the screen open.
			if (resultCode == 3) {
				finish();
				NavigatTabActivity.changeTab("home");
			}
			
			break;
		}

	}
}
