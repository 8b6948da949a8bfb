/*
 * Shows a swipeable ring of greeting pages, each rendered in a WebView from a locally unzipped
 * HTML package, and lets the user edit the text, record, play or delete a voice clip, and pass the
 * chosen greeting on. onCreate builds the list from static caches or the database, indexes it in
 * webBlessMap, and adds the first page. MyViewFlipper then calls getNextView and getPreviousView,
 * which move currentPosition around the ring and create pages lazily through creatView. A page
 * with no local HTML file starts downLoadHtml, which fetches and unzips a package, stores its
 * path, and asks the handler to load it. The timer, recorder volume, player and JavaScript
 * callbacks post to one handler that updates the views, while the light and accelerometer sensors
 * move playback between music and voice-call streams and dim the screen.
 */
package com.pellezo.card;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.blessing.BlessEditActivity;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.blessing.TemplateListActivity;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.message.audio.AudioPlayer;
import com.pellezo.card.message.audio.AudioRecorder;
import com.pellezo.card.task.HtmlDownloadTask;
import com.pellezo.card.tool.BlessAudioPlayer;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class CheckBlessListActivity extends BaseActivity implements MyViewFlipper.OnViewFlipperListener,
		AudioRecorder.RecordListener, View.OnClickListener, BlessAudioPlayer.AudioListener, SensorEventListener {
	/**
	 * onActivityResult applies edited content only when the returned result code equals this
	 * value.
	 */
	public static final int EDIT_CODE = 10000;
	/**
	 * Handler message codes; the handler also handles the bare values 1 and 2 for loading a page
	 * and re-applying its text.
	 */
	private static final int MSG_WHAT_TIMEER = 4;
	private static final int MSG_WHAT_UPDATE_VOICE_VOLUME = 3;
	private static final int MSG_WHAT_AUDIO_ON_PLAY_START = 6;
	private static final int MSG_WHAT_AUDIO_ON_PLAY_PROGRESS = 7;
	private static final int MSG_WHAT_AUDIO_ON_PLAY_STOP = 8;
	private static final int MSG_WHAT_BRIGHTNESS_UP = 9;
	private static final int MSG_WHAT_BRIGHTNESS_DOWN = 10;
	private static final int MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE = 11;
	/**
	 * Index of the shown page, shared by blessList, webBlessMap, webViewMap and viewMap;
	 * getNextView and getPreviousView wrap it around both ends.
	 */
	public int currentPosition = 0;
	/**
	 * Start index taken from the intent; only copied into currentPosition.
	 */
	private int position = 0;
	private Button backButton;
	private Button sendButton;
	private RelativeLayout topRelativeLayout;
	private ImageView editRL;
	private View bottomBar;
	private RelativeLayout bottom_LLayout;
	private RelativeLayout change_RL;
	private MyViewFlipper myViewFlipper;
	/**
	 * Page index to the WebView created for it. The field is static, and onCreate replaces it with
	 * a new map.
	 */
	private static HashMap<Integer, WebView> webViewMap;
	/**
	 * Page index to Bless, filled with the same objects held in blessList, so a content change
	 * made through one is seen through the other.
	 */
	private HashMap<Integer, Bless> webBlessMap;
	private static HashMap<Integer, View> viewMap;
	private TextView titleTV;
	private DisplayMetrics displayMetrics;
	private ProgressDialog mDialog;
	private String userID;
	private Context mContext;
	private String mfrom;
	private List<Bless> blessList;
	/**
	 * Path of the HTML file most recently loaded or downloaded.
	 */
	private static String htmlLocalName;
	/**
	 * Broadcast action for a finished download, carrying "id", "filepath" and "success" extras.
	 */
	private String ACTION_NAME = "com.pellezo.card.bless";
	/**
	 * Signer name appended to each template text when type is "1"; stays empty when the card has
	 * no name.
	 */
	private String name = "";
	private Card card;
	/**
	 * "1" lists templates; any other value lists messages, and "2" also replaces every entry's
	 * text with content.
	 */
	private String type = "1";
	private String content = "";
	/** 录音 */
	private ImageView micImageView;
	/**
	 * Press-and-hold button that records while held; VoiceClickListener handles its touches.
	 */
	private View voiceRecord;
	/**
	 * True from ACTION_DOWN until the recording is finished; ACTION_UP only stops the recorder
	 * while it is set.
	 */
	private Boolean voiceLong = false;
	/**
	 * False while recording; volume messages are ignored once it becomes true.
	 */
	private AtomicBoolean isRecordFinish = new AtomicBoolean(true);
	private PopupWindow volumeWindow;
	/** 录音提示框 */
	private int tick; // 计时变量
	private Timer timer;
	private TextView tvRecordText;
	/** 录音文件播放 */
	private View audioControl;
	private ImageView ivControlImg;
	private SeekBar progressBar;
	private TextView tvAudioTime;
	private ImageView ivDeleteAudio;
	/**
	 * Set and cleared only by the play start and play stop messages.
	 */
	private boolean playing;
	private BlessAudioPlayer player;
	private int audioTime;

	private static Boolean show = true;
	/**
	 * Updated from headset plug broadcasts; while true, light readings and brightness messages are
	 * ignored.
	 */
	public static Boolean headset = false;
	/**
	 * True while the window brightness is dimmed to 0.1 during earpiece playback.
	 */
	public static Boolean screenDown = false;
	private SensorManager sensorManager = null;
	private Sensor lightSensor = null;
	private Sensor sensor_accelerometer;

	private LockScreenReceiver lockScreenReceiver;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles two actions: a download result for ACTION_NAME, and headset plug state.
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				String tempId = intent.getExtras().getString("id");
				String htmlPath = intent.getExtras().getString("filepath");
				boolean success = intent.getExtras().getBoolean("success");
				// Pages are keyed 0 to size-1, so an index scan finds the entry with this id; it
				// gets its new path and leaves the loading state.
				if (!TextUtils.isEmpty(tempId)) {
					for (int i = 0; i < webBlessMap.size(); i++) {
						if (tempId.equals(webBlessMap.get(i).getId())) {
							Bless bless = webBlessMap.get(i);
							bless.isLoading = false;
							bless.htmlLocalName = htmlPath;
							webBlessMap.put(i, bless);
							break;
						}
					}
				}
				// Only reloads when the finished download belongs to the shown page; other pages
				// pick up the stored path when they are shown.
				if (success) {
					if (!TextUtils.isEmpty(tempId) && tempId.equals(webBlessMap.get(currentPosition).getId())) {
						handler.sendEmptyMessage(1);
					}
				} else {
					Tool.dismissDialog(CheckBlessListActivity.this, mDialog);
					ToastUtil.showMessage(CheckBlessListActivity.this,
							CheckBlessListActivity.this.getString(R.string.downloadfail));
				}
			} else if (action.equals(android.media.AudioManager.ACTION_HEADSET_PLUG)) {
				// A missing extra reads as 4 and, like any value other than 1, counts as
				// unplugged.
				int state = intent.getIntExtra("state", 4);
				if (state == 0) {
					headset = false;
				} else if (state == 1) {
					headset = true;
				} else {
					headset = false;
				}
			}
		}
	};
	private View popupView;
	private Handler handler;

	/**
	 * Reads the start index, list type and text from the intent, builds the page list and the
	 * handler, shows the first page, and wires up buttons, sensors and receivers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen with no title bar; requestWindowFeature has to run before setContentView,
		// which follows it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		displayMetrics = getResources().getDisplayMetrics();
		setContentView(R.layout.checkblesslist);
		mContext = getApplicationContext();
		Bundle bunlde = getIntent().getExtras();
		if (bunlde != null) {
			mfrom = bunlde.getString("from");
			if (bunlde.containsKey("position")) { // 点击进入的,否则为直接编辑进入的
				position = bunlde.getInt("position");
				currentPosition = position;
			}
			if (bunlde.containsKey("type")) {
				type = bunlde.getString("type");
				content = bunlde.getString("content");
			}
		}
		DebugLog.logd("test", "position==" + position);
		// "0" stands in for the user id when none is stored.
		userID = PreferenceWrapper.get("userID", "0");
		myViewFlipper = (MyViewFlipper) findViewById(R.id.blessviewpage);
		bottom_LLayout = (RelativeLayout) findViewById(R.id.bless_bottom);
		bottomBar = findViewById(R.id.bottom_bar);
		editRL = (ImageView) findViewById(R.id.bless_edit);
		backButton = (Button) findViewById(R.id.bless_btnReturn);
		sendButton = (Button) findViewById(R.id.sendchat);
		change_RL = (RelativeLayout) findViewById(R.id.change_rl);
		findViewById(R.id.change_close).setOnClickListener(this);
		voiceRecord = findViewById(R.id.voice_record);
		voiceRecord.setOnTouchListener(new VoiceClickListener());
		tvRecordText = (TextView) findViewById(R.id.record_text);
		progressBar = (SeekBar) findViewById(R.id.progress);
		audioControl = findViewById(R.id.audio_control);
		audioControl.setOnClickListener(this);
		tvAudioTime = (TextView) findViewById(R.id.audio_time);
		ivControlImg = (ImageView) findViewById(R.id.control_img);
		ivDeleteAudio = (ImageView) findViewById(R.id.delete_audio);
		ivDeleteAudio.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.blesstitle_TV);
		topRelativeLayout = (RelativeLayout) findViewById(R.id.bless_title_bar);
		webBlessMap = new HashMap<Integer, Bless>();
		webViewMap = new HashMap<Integer, WebView>();
		viewMap = new HashMap<Integer, View>();
		blessList = new ArrayList<Bless>();
		card = new Card();
		// Stays up until a page finishes loading, message 1 loads a page, or a download fails.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = ProgressDialog.show(this, "", getString(R.string.loaddataing), true, true);
		}
		// A name made from firstName and lastName is joined with no space, last name first:
		// firstName "A" and lastName "B" give "BA". Otherwise the English parts are joined with
		// spaces.
		card = Cards.returnMyCard(this, userID);
		if (!TextUtils.isEmpty(card.firstName + card.lastName)) {
			name = card.lastName + card.firstName;
		} else if (!TextUtils.isEmpty(card.enFirstName + card.enMiddleName + card.enLastName)) {
			name = card.enFirstName + " " + card.enMiddleName + " " + card.enLastName;
		}
		registerBoradcastReceiver();
		// The button reads "send" only when opened from chat; otherwise it reads "next".
		if (TextUtils.isEmpty(mfrom) || !mfrom.equals("chat")) {
			sendButton.setText(getString(R.string.next));
		}
		else {
			sendButton.setText(getString(R.string.send));
		}
		// Templates come from the template list screen's static list when it has entries. Each id
		// is looked up in the main screen's cache and then in the database, and getBlessInList
		// copies it so later edits leave the cached object untouched.
		if (type.equals("1")) {
			if (TemplateListActivity.mTemplateList != null && !TemplateListActivity.mTemplateList.isEmpty()) {
				List<Bless> list = TemplateListActivity.mTemplateList;
				int j = list.size();
				for (int i = 0; i < j; i++) {
					Bless b = MainActivity.blessHashMap.get(list.get(i).id);
					if (b == null) {
						b = Blesses.queryBless(mContext, userID, list.get(i).id);
					}
					blessList.add(getBlessInList(b));
				}
			} else {
				// Otherwise copy the main screen's list, and fall back to the database when that
				// gives nothing.
				if (MainActivity.mBlessList == null) {
					blessList = new ArrayList<Bless>();
				} else {
					for (int i = 0; i < MainActivity.mBlessList.size(); i++) {
						blessList.add(getBlessInList(MainActivity.mBlessList.get(i)));
					}
				}
				if (blessList.size() == 0) {
					blessList = Blesses.queryAllBless(this, userID);
				}
			}
		} else {
			blessList = Blesses.queryAllMessage(this, userID);
		}

		if (blessList.size() == 1) {
		}
		// Builds the indexed map. For templates the signer is appended: content "Hi" with name
		// "BA" becomes "Hi-BA " followed by the localized "yours" string.
		for (int i = 0; i < blessList.size(); i++) {
			Bless bless = blessList.get(i);
			if (!TextUtils.isEmpty(name) && type.equals("1")) {
				bless.setContent(blessList.get(i).getContent() + "-" + name + " " + getString(R.string.yours));
			}
			if (type.equals("2")) {
				bless.setContent(content);
			}
			webBlessMap.put(i, bless);
		}
		// Needs an entry at currentPosition; otherwise get returns null and getName throws.
		titleTV.setText(webBlessMap.get(currentPosition).getName());
		// Created on the main thread in onCreate, so every message below runs there and may touch
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (!TextUtils.isEmpty(webBlessMap.get(currentPosition).htmlLocalName)) {
						titleTV.setText(webBlessMap.get(currentPosition).getName());
						htmlLocalName = webBlessMap.get(currentPosition).htmlLocalName;
						File file = new File(htmlLocalName);
						if (!file.exists()) {
							downLoadHtml();
						} else {
							webViewMap.get(currentPosition).loadUrl(SysConstants.FILEHEAD + htmlLocalName);
							webViewMap.get(currentPosition).addJavascriptInterface(new runJavaScript(), "myjs");
							webViewMap.get(currentPosition).loadUrl("javascript:resize()");
							webViewMap.get(currentPosition).loadUrl(
									"javascript:changeText('"
											+ escapeJs(webBlessMap.get(currentPosition).getContent()
													.replaceAll(" ", "&nbsp;")) + "')");
						}
					} else {
						downLoadHtml();
					}
					break;
				// Sent once a download for the shown page completes. It loads the file, re-adds
				// the JavaScript bridge, then calls the page's resize and changeText functions.
				// Spaces become &nbsp; before escaping, so "a b" is sent as 'a&nbsp;b'.
				case 1:
					// Load the text content of bless into webView
					if (webViewMap != null && webViewMap.get(currentPosition) != null) {
						Tool.dismissDialog(CheckBlessListActivity.this, mDialog);
						titleTV.setText(webBlessMap.get(currentPosition).getName());
						htmlLocalName = webBlessMap.get(currentPosition).htmlLocalName;
						webViewMap.get(currentPosition).loadUrl(SysConstants.FILEHEAD + htmlLocalName);
						webViewMap.get(currentPosition).addJavascriptInterface(new runJavaScript(), "myjs");
						webViewMap.get(currentPosition).loadUrl("javascript:resize()");
						webViewMap.get(currentPosition).loadUrl(
								"javascript:changeText('"
										+ escapeJs(webBlessMap.get(currentPosition).getContent()
												.replaceAll(" ", "&nbsp;")) + "')");
					}
					break;
				// Sent after swipes; only pushes the entry's current text into the already loaded
				// page.
				case 2:
					if (webViewMap != null && webViewMap.get(currentPosition) != null) {
						webViewMap.get(currentPosition).loadUrl(
								"javascript:changeText('"
										+ escapeJs(webBlessMap.get(currentPosition).getContent()
												.replaceAll(" ", "&nbsp;")) + "')");
					}
					break;
				// Maps recorder volume levels 1 to 4 to four mic images and anything above 4 to a
				// fifth; 0 or less leaves the image as it is.
				case MSG_WHAT_UPDATE_VOICE_VOLUME:
					if (!isRecordFinish.get()) {
						switch (Integer.valueOf(msg.obj.toString())) {
						case 1:
							micImageView.setBackgroundResource(R.drawable.record01);
							break;
						case 2:
							micImageView.setBackgroundResource(R.drawable.record02);
							break;
						case 3:
							micImageView.setBackgroundResource(R.drawable.record04);
							break;
						case 4:
							micImageView.setBackgroundResource(R.drawable.record05);
							break;
						default:
							break;
						}
						if (Integer.valueOf(msg.obj.toString()) > 4) {
							micImageView.setBackgroundResource(R.drawable.record06);
						}
					}
					break;
				// Runs once per second while recording. Below 55 it shows the count; from 55 to 59
				// it switches to the last-seconds layout (tick 56 shows "56" and the seconds
				// unit); at 60 it shows the final image, marks recording finished and cancels the
				// timer.
				case MSG_WHAT_TIMEER:
					if (popupView == null) {
						popupView = LayoutInflater.from(CheckBlessListActivity.this).inflate(
								R.layout.audio_recorder_ring, null);
					}
					tick++;
					if (tick < 55) {
						TextView timeText = (TextView) popupView.findViewById(R.id.chatpoptext);
						timeText.setText(tick + " " + getString(R.string.second));
					} else if (tick >= 55 && tick < 60) {
						popupView.setBackgroundResource(R.drawable.plstalk_lastbg);
						popupView.findViewById(R.id.chatpoptext).setVisibility(View.GONE);
						popupView.findViewById(R.id.chatting_image).setVisibility(View.GONE);
						TextView lastTime = (TextView) popupView.findViewById(R.id.lastTimetext);
						lastTime.setVisibility(View.VISIBLE);
						lastTime.setText(tick + " " + getString(R.string.second));
					} else if (tick >= 60) {
						popupView.setBackgroundResource(R.drawable.pls_talk);
						ImageView imageView = (ImageView) popupView.findViewById(R.id.chatting_image);
						imageView.setVisibility(View.VISIBLE);
						popupView.findViewById(R.id.lastTimetext).setVisibility(View.GONE);
						imageView.setBackgroundResource(R.drawable.record07);
						isRecordFinish.set(true);
						if (timer != null) {
							timer.cancel();
						}
					}
					break;
				// Playback began: show the stop icon and restart the progress bar from 0.
				case MSG_WHAT_AUDIO_ON_PLAY_START:
					CheckBlessListActivity.this.playing = true;
					CheckBlessListActivity.this.ivControlImg.setImageResource(R.drawable.jieri_stop);
					CheckBlessListActivity.this.progressBar.setIndeterminate(false);
					CheckBlessListActivity.this.progressBar.setProgress(0);
					audioTime = blessList.get(currentPosition).audioTime;
					break;
				case MSG_WHAT_AUDIO_ON_PLAY_PROGRESS:
					CheckBlessListActivity.this.progressBar.setProgress(msg.arg1);
					break;
				// Playback ended; if the screen was dimmed for the earpiece, restore brightness
				// through BRIGHTNESS_UP.
				case MSG_WHAT_AUDIO_ON_PLAY_STOP:
					CheckBlessListActivity.this.playing = false;
					CheckBlessListActivity.this.ivControlImg.setImageResource(R.drawable.jieri_play);
					progressBar.setProgress(0);
					if (screenDown)
						sendEmptyMessage(MSG_WHAT_BRIGHTNESS_UP);
					break;
				// With no headset, shows the mode-change tip, returns brightness to the system
				// value, and hides the tip 2000 ms later.
				case MSG_WHAT_BRIGHTNESS_UP:
					DebugLog.loge("handleMessage", "MSG_WHAT_BRIGHTNESS_UP" + headset);
					if (!headset) {
						change_RL.setVisibility(View.VISIBLE);
						setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
						screenDown = false;
						handler.sendEmptyMessageDelayed(MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE, 2000);
					}
					break;
				// With no headset, dims the window to 0.1 and records that in screenDown.
				case MSG_WHAT_BRIGHTNESS_DOWN:
					DebugLog.loge("handleMessage", "MSG_WHAT_BRIGHTNESS_DOWN" + headset);
					if (!headset) {
						setBrightness(0.1f);
						screenDown = true;
					}
					break;
				case MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE:
					DebugLog.loge("handleMessage", "MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE");
					change_RL.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		myViewFlipper.setOnViewFlipperListener(this);
		myViewFlipper.setDrawingCacheEnabled(true);
		if (viewMap.get(currentPosition) != null) {
			myViewFlipper.addView(viewMap.get(currentPosition), 0);
			handler.sendEmptyMessage(2);
		} else {
			myViewFlipper.addView(creatView(currentPosition), 0);
		}
		myViewFlipper.setDisplayedChild(0);
		// editBtnPressed blocks a second editor launch until onActivityResult sees request code 0
		// again.
		editRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// edit bless
				if (!editBtnPressed) {
					Intent intent = new Intent(CheckBlessListActivity.this, BlessEditActivity.class);
					if (type.equals("2")) {
						intent.putExtra("type", "2");
						intent.putExtra("from", SysConstants.M_FROM);
					}
					intent.putExtra("title", webBlessMap.get(currentPosition).getName());
					intent.putExtra("content", webBlessMap.get(currentPosition).getContent());
					startActivityForResult(intent, 0);
					editBtnPressed = true;
				}
			}
		});

		// Stops playback first so audio does not continue after the screen closes.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					player.stop(true);
				}
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From chat, the chosen Bless is returned with result code 1104; putExtra with an
				// object needs Bless to be Serializable or Parcelable.
				if (!TextUtils.isEmpty(mfrom) && mfrom.equals("chat")) {
					Intent intent = new Intent(CheckBlessListActivity.this, ChatActivity.class);

					intent.putExtra("bless", webBlessMap.get(currentPosition));
					setResult(1104, intent);
					finish();
				} else {
					// Otherwise passes the entry's id, text, picture URL (urlRoot plus
					// middlePicName), list type and voice data to the send chooser.
					Bless bless = webBlessMap.get(currentPosition);
					ChooseSendActivity.startActivity(CheckBlessListActivity.this, bless.id, bless.content, bless.urlRoot
							+ bless.middlePicName, type, bless.voicePath, bless.audioTime);
				}
			}
		});
		// Shows either the record button or the playback controls for the starting page.
		initBottomLayout();

		player = BlessAudioPlayer.getInstance(this, this);

		// Light and accelerometer listeners feed onSensorChanged at UI rate; onDestroy unregisters
		// both.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);

		sensor_accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorManager.registerListener(this, sensor_accelerometer, SensorManager.SENSOR_DELAY_UI);

		// Screen-off broadcasts end an in-progress recording; see LockScreenReceiver.
		lockScreenReceiver = new LockScreenReceiver();
		IntentFilter lockFilter = new IntentFilter();
		lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(lockScreenReceiver, lockFilter);

	}

	/**
	 * The back key also stops playback before the default handling closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (playing) {
				player.stop(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows playback controls when the current entry has a local voicePath or a voiceUrl,
	 * otherwise the record button. The progress maximum is in milliseconds: audioTime 7 gives
	 * 7000. Throws if currentPosition is outside blessList.
	 */
	private void initBottomLayout() {
		if (blessList != null) {
			Bless bless = blessList.get(currentPosition);
			if (bless != null && (!TextUtils.isEmpty(bless.voicePath) || !TextUtils.isEmpty(bless.voiceUrl))) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(false);
				progressBar.setProgress(0);
				progressBar.setMax(bless.audioTime * 1000);
				voiceRecord.setVisibility(View.GONE);
				audioControl.setVisibility(View.VISIBLE);
				ivControlImg.setImageResource(R.drawable.jieri_play);
				ivDeleteAudio.setVisibility(View.VISIBLE);
				tvAudioTime.setText(getFormatTime(bless.audioTime));
			} else {
				progressBar.setVisibility(View.GONE);
				voiceRecord.setVisibility(View.VISIBLE);
				audioControl.setVisibility(View.GONE);
				ivDeleteAudio.setVisibility(View.GONE);
			}
		}
	}

	private boolean editBtnPressed;

	/**
	 * Pads to two digits and appends a double quote as the seconds mark: 7 gives 07" and 12 gives
	 * 12".
	 */
	private String getFormatTime(int audioTime) {
		String time;
		if (audioTime < 10) {
			time = "0" + audioTime + "\"";
		} else {
			time = audioTime + "\"";
		}
		return time;
	}

	/**
	 * Request code 0 is the editor launch, so it re-enables the edit button. With result EDIT_CODE
	 * the returned text replaces the current entry for templates, or every entry otherwise, and is
	 * pushed into the shown page. Without data, the text from an earlier result is reused.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			editBtnPressed = false;
		}
		if (resultCode == EDIT_CODE) {
			if (data != null) {
				blessing = data.getStringExtra("content");
			}
			if (!TextUtils.isEmpty(blessing)) {
				if (type.equals("1")) {
					Bless bless = webBlessMap.get(currentPosition);
					bless.setContent(blessing);
					webBlessMap.put(currentPosition, bless);
				} else {
					for (int i = 0; i < webBlessMap.size(); i++) {
						Bless bless = webBlessMap.get(i);
						bless.setContent(blessing);
						webBlessMap.put(i, bless);
					}
				}
				webViewMap.get(currentPosition).loadUrl(
						"javascript:changeText('" + escapeJs(blessing.replaceAll(" ", "&nbsp;")) + "')");
			}
		}
	}

	private String blessing;

	/** 转义放入JS单引号字符串中的文本 */
	private static String escapeJs(String text) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again: it's becomes it\'s. A null result is concatenated by Java as the text
		// "null".
		if (text == null) {
			return null;
		}
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Frees every page's WebView and cached drawing, clears the maps, unregisters both receivers
	 * and the sensor listeners. Setting webBlessMap to null also makes a download finishing later
	 * return early.
	 */
	@Override
	protected void onDestroy() {
		Tool.dismissDialog(this, mDialog);
		for (int i = 0; i < blessList.size(); i++) {
			if (webViewMap.get(i) != null) {
				webViewMap.get(i).clearCache(true);
				webViewMap.get(i).destroyDrawingCache();
				webViewMap.get(i).freeMemory();
				webViewMap.get(i).destroy();
			}
			if (viewMap.get(i) != null) {
				viewMap.get(i).destroyDrawingCache();
			}
		}
		if (myViewFlipper != null) {
			myViewFlipper.removeAllViews();
		}
		webViewMap.clear();
		viewMap.clear();
		blessList = null;
		webBlessMap = null;
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		DebugLog.logd("test", "blesslist destroy..");

		unregisterReceiver(lockScreenReceiver);
		lockScreenReceiver = null;

		if (sensorManager != null) {
			sensorManager.unregisterListener(this, lightSensor);
			sensorManager.unregisterListener(this, sensor_accelerometer);
		}
	}

	/**
	 * Downloads the shown entry's zip from urlRoot plus html into external storage when mounted,
	 * else the app cache, and unzips it. For userID "12" and id "5" it writes 12_bless_h5.zip and
	 * extracts into the folder 12_bless_h5. Without a network it only shows a toast.
	 */
	@SuppressWarnings("deprecation")
	private void downLoadHtml() {
		String htmlUrl = webBlessMap.get(currentPosition).urlRoot + webBlessMap.get(currentPosition).html; // 显示webView的url
		if (!TextUtils.isEmpty(htmlUrl)) {
			if (!Tool.hasInternet(mContext)) {
				ToastUtil.showImageToast(mContext, mContext.getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			} else {
				final String baseFolder; // 存储目录
				// 先判断存储是否可用
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					baseFolder = PictureStorage.HTML_CACHE_DIR;
				} else {
					File internalCacheDir = mContext.getCacheDir();
					baseFolder = internalCacheDir.getAbsolutePath() + File.separator;
				}
				File dir = new File(baseFolder);
				if (!dir.exists()) { // 目录判断
					dir.mkdirs();
				}
				// Captured because the user may swipe while downloading; the result must update
				// the entry that started it, not the one shown at completion.
				final int loadPosition = currentPosition;
				final String zipName = userID + "_bless_h" + webBlessMap.get(currentPosition).id + ".zip";
				final String targetDir = baseFolder + userID + "_bless_h" + webBlessMap.get(currentPosition).id + File.separator;
				File file = new File(dir, zipName);
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = ProgressDialog.show(this, "", getString(R.string.downloading), true, true);
				}
				HtmlDownloadTask downloadTask = new HtmlDownloadTask(htmlUrl, file);
				downloadTask.setmOnHtmlDownloadListener(new HtmlDownloadTask.OnHtmlDownloadListener() {

					@Override
					public void onDownloadProgressUpdate(int progress) {
					}

					@Override
					public void onDownloadFinish(String url, File cachePath, Boolean result) {
						if (result) {
							// The zip is deleted in the finally block whether or not extraction
							// succeeded.
							File file = new File(baseFolder + zipName);
							boolean unzipped = false;
							try {
								upZipFile(file, targetDir);
								unzipped = true;
							} catch (ZipException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								file.delete();
							}
							// Null once onDestroy has run; nothing more is updated then.
							if (webBlessMap == null) {
								return;
							}
							if (!unzipped) {
								ToastUtil.showMessage(mContext, getString(R.string.downloadfail));
								Tool.dismissDialog(CheckBlessListActivity.this, mDialog);
								return;
							}
							// The archive is expected to hold greeting_template/index.html; that
							// path is stored in the database row, the in-memory entry and the main
							// screen's cache.
							htmlLocalName = targetDir + "greeting_template/" + "index.html";
							ContentValues cv = new ContentValues();
							cv.put("htmlLocalName", htmlLocalName);
							String where = "userid = " + userID + " and id = " + webBlessMap.get(loadPosition).id;
							Blesses.updateBless(mContext, cv, where, null);
							webBlessMap.get(loadPosition).setHtmlLocalName(htmlLocalName);
							if (MainActivity.blessHashMap.get(webBlessMap.get(loadPosition).id) != null) {
								MainActivity.blessHashMap.get(webBlessMap.get(loadPosition).id).htmlLocalName = htmlLocalName;
							}

							// Reloads through the handler when the page is still shown; otherwise
							// loads the file straight into that page's WebView if it exists.
							if (loadPosition == currentPosition) {
								handler.sendEmptyMessage(1);
							} else if (webViewMap.get(loadPosition) != null) {
								webViewMap.get(loadPosition).loadUrl(SysConstants.FILEHEAD + htmlLocalName);
							}
						} else {
							ToastUtil.showMessage(mContext, getString(R.string.downloadfail));
						}
						// Reached after success or a failed download; the unzip failure path
						// returns above after closing the dialog itself.
						Tool.dismissDialog(CheckBlessListActivity.this, mDialog);
					}

				});
				// The task takes its URL and file from its constructor, so no arguments are
				// passed.
				downloadTask.execute(new File[] {});
			}
		}
	}

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipFile
	 *            File ZIP文件
	 * @param folderPath
	 *            String 要解压缩路径
	 * @throws ZipException
	 *             IOException
	 * */
	@SuppressWarnings("rawtypes")
	private int upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		// Extracts every entry under folderPath and always returns 0; errors propagate to the
		// caller. Entries whose canonical path is not folderPath or below it are skipped.
		// Directory names are re-read by taking their ISO-8859-1 bytes and decoding them as
		// GB2312. Files are copied in 1024-byte chunks, with streams and the archive closed in
		// finally blocks.
		ZipFile zfile = new ZipFile(zipFile);
		try {
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))) {
					continue;
				}
				if (ze.isDirectory()) {
					String dirstr = folderPath + ze.getName();
					String dirstr1 = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr1);
					if (!isInsideFolder(folderPath, f)) {
						continue;
					}
					f.mkdir();
					continue;
				}
				File target = getRealFileName(folderPath, ze.getName());
				if (!isInsideFolder(folderPath, target)) {
					continue;
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
				try {
					InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
					try {
						int readLen = 0;
						while ((readLen = is.read(buf, 0, 1024)) != -1) {
							os.write(buf, 0, readLen);
						}
					} finally {
						is.close();
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zfile.close();
		}
		return 0;
	}

	/**
	 * Compares canonical paths, with a separator added to the base: for base /a/b, /a/b/x passes
	 * while /a/bc/x does not.
	 */
	private static boolean isInsideFolder(String folderPath, File file) throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/*** 给定根目录，返回一个相对路径所对应的实际文件名. */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Splits the entry name on "/". Every part but the last is re-decoded the same way and
		// made a directory, so greeting_template/img/x.png yields
		// baseDir/greeting_template/img/x.png with both folders created. A part that fails to
		// re-decode keeps its original text.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
		}
		if (!ret.exists())
			ret.mkdirs();
		substr = dirs[dirs.length - 1];
		try {
			substr = new String(substr.getBytes("8859_1"), "GB2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = new File(ret, substr);
		return ret;
	}

	/**
	 * Frees the caches of the page being left while keeping its WebView in the map, advances with
	 * wrap (size 3: index 2 goes to 0), creates the new page on first visit, and asks the handler
	 * to re-apply its text.
	 */
	@Override
	public View getNextView() {
		if (webViewMap.get(currentPosition) != null) {
			webViewMap.get(currentPosition).destroyDrawingCache();
			webViewMap.get(currentPosition).clearCache(true);
			webViewMap.get(currentPosition).freeMemory();
			if (viewMap.get(currentPosition) != null) {
				viewMap.get(currentPosition).destroyDrawingCache();
			}
			DebugLog.logd("rgj", "desstroy webview" + currentPosition);
		}
		if (currentPosition == webBlessMap.size() - 1) {
			currentPosition = 0;
		} else {
			currentPosition++;
		}
		if (viewMap.get(currentPosition) == null) {
			DebugLog.logd("rgj", "this is null.." + currentPosition);
			viewMap.put(currentPosition, creatView(currentPosition));
		}
		handler.sendEmptyMessage(2);
		DebugLog.logd("rgj", "next position=" + currentPosition);
		return viewMap.get(currentPosition);
	}

	/**
	 * Mirror of getNextView: index 0 wraps to the last entry.
	 */
	@Override
	public View getPreviousView() {
		if (webViewMap.get(currentPosition) != null) {
			webViewMap.get(currentPosition).destroyDrawingCache();
			webViewMap.get(currentPosition).freeMemory();
			webViewMap.get(currentPosition).clearCache(true);
			if (viewMap.get(currentPosition) != null) {
				viewMap.get(currentPosition).destroyDrawingCache();
			}
		}
		if (currentPosition == 0) {
			currentPosition = webBlessMap.size() - 1;
		} else {
			currentPosition--;
		}
		if (viewMap.get(currentPosition) == null) {
			viewMap.put(currentPosition, creatView(currentPosition));
		}
		handler.sendEmptyMessage(2);

		return viewMap.get(currentPosition);
	}

	/**
	 * Inflates a page, registers it and its WebView under currentNumber, and enables JavaScript
	 * plus the "myjs" bridge the page uses to request its text. Edit and send stay disabled until
	 * onPageFinished. The entry read is the one at currentPosition; every caller passes that same
	 * value.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	private View creatView(int currentNumber) {
		View resultView = LayoutInflater.from(this).inflate(R.layout.checkbless_item, null);
		final WebView webView = (WebView) resultView.findViewById(R.id.bless_webView);
		viewMap.put(currentNumber, resultView);
		DebugLog.logd("rgj", "webview create..");
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webView.setDrawingCacheEnabled(true);
		webView.addJavascriptInterface(new runJavaScript(), "myjs");
		webViewMap.put(currentNumber, webView);
		// 加载
		editRL.setEnabled(false);
		sendButton.setEnabled(false);
		sendButton.setTextColor(getResources().getColor(R.color.gray_color));
		sendButton.setBackgroundResource(R.drawable.buttonunclick);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Tool.dismissDialog(CheckBlessListActivity.this, mDialog);
				sendButton.setTextColor(getResources().getColor(R.color.white));
				editRL.setEnabled(true);
				sendButton.setEnabled(true);
				sendButton.setBackgroundResource(R.drawable.blesssend_buttonpress);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		// Loads the stored file when present. Otherwise it only shows a dialog if a download for
		// this entry is already running, else it starts one.
		if (!TextUtils.isEmpty(webBlessMap.get(currentPosition).htmlLocalName)) {

			titleTV.setText(webBlessMap.get(currentPosition).getName());
			htmlLocalName = webBlessMap.get(currentPosition).htmlLocalName;
			File file = new File(htmlLocalName);
			if (file.exists()) {
				webView.loadUrl(SysConstants.FILEHEAD + webBlessMap.get(currentPosition).htmlLocalName);
			} else {
				if (webBlessMap.get(currentPosition).isLoading) {
					mDialog = ProgressDialog.show(this, "", getString(R.string.downloading), true, true);
				} else {
					downLoadHtml();
				}
			}
		} else {
			if (webBlessMap.get(currentPosition).isLoading) {
				mDialog = ProgressDialog.show(this, "", getString(R.string.downloading), true, true);
			} else {
				downLoadHtml();
			}
		}

		// A tap in the middle area toggles the title and bottom bars. With a 100 px title bar and
		// a 60 px tip, a tap at y 120 is passed through untouched. Returning false leaves the
		// event to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int y = (int) event.getRawY();
					if (topRelativeLayout.getVisibility() == View.VISIBLE) {
						if (y < topRelativeLayout.getHeight() + change_RL.getHeight()
								|| y > displayMetrics.heightPixels - bottom_LLayout.getHeight()) {
							return false;
						}
						Animation topanim = AnimationUtils.loadAnimation(CheckBlessListActivity.this,
								R.anim.top_to_out);
						topRelativeLayout.startAnimation(topanim);
						topRelativeLayout.setVisibility(View.GONE);

						Animation bottomanim = AnimationUtils.loadAnimation(CheckBlessListActivity.this,
								R.anim.bottom_to_out);
						// The bottom bar is hidden only when its slide-out ends, so the animation
						// stays visible.
						bottomanim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								bottomBar.setVisibility(View.GONE);
							}
						});

						bottomBar.startAnimation(bottomanim);
					} else {
						Animation topanim = AnimationUtils.loadAnimation(CheckBlessListActivity.this,
								R.anim.top_to_in);
						topRelativeLayout.startAnimation(topanim);
						topRelativeLayout.setVisibility(View.VISIBLE);

						Animation bottomanim = AnimationUtils.loadAnimation(CheckBlessListActivity.this,
								R.anim.bottom_to_in);
						bottomBar.startAnimation(bottomanim);

						bottomBar.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
		return resultView;

	}

	/**
	 * Registers the download-result and headset-plug actions; onDestroy unregisters the receiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		myIntentFilter.addAction(android.media.AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 将zhufu拷贝到list
	public Bless getBlessInList(Bless bless) {
		// Copies the listed fields into a new Bless; fields not listed, such as voicePath and
		// audioTime, keep the defaults of a new Bless. A null argument yields an empty Bless.
		Bless b = new Bless();
		if (bless != null) {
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
		}

		return b;

	}

	/**
	 * Replaces any earlier timer with one whose first tick comes after 1000 ms and then every
	 * second. It runs on the timer's thread, so it only posts to the handler.
	 */
	@Override
	public void onRecordStart() {
		isRecordFinish.set(false);
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_WHAT_TIMEER);
			}
		}, 1000, 1000);
	}

	/**
	 * The volume is boxed into obj; the handler reads it back through toString.
	 */
	@Override
	public void onRecordProcess(int volumn) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_WHAT_UPDATE_VOICE_VOLUME;
		msg.obj = volumn;
		handler.sendMessage(msg);
	}

	/**
	 * Keeps a recording only if it was not cancelled and both the recorder's seconds and tick are
	 * at least 1. A release after 0.8 s leaves tick at 0 and shows the too-short toast. The record
	 * button, disabled on release, is enabled again here.
	 */
	@Override
	public void onRecordFinish(boolean isCancel, int second) {
		if (!isCancel) {
			if (second >= 1 && tick >= 1) {
				Bless bless = blessList.get(currentPosition);
				bless.voicePath = audioRecorder.getPath();
				bless.audioTime = tick;
				initBottomLayout();

				DebugLog.loge("voice path:" + audioRecorder.getPath() + " , audioTime:" + tick);
			} else {
				ToastUtil.showMessage(this, getString(R.string.recordertooshort));
			}
		}
		if (volumeWindow != null) {
			volumeWindow.dismiss();
		}
		voiceRecord.setEnabled(true);
	}

	private AudioRecorder audioRecorder;

	/**
	 * The play control toggles playback; the progress bar spins until the start message resets it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_close:
			change_RL.setVisibility(View.GONE);
			break;
		case R.id.audio_control:
			if (playing) {
				player.stop(true);
			} else {
				Bless bless = blessList.get(currentPosition);
				progressBar.setIndeterminate(true);
				player.play(bless);
			}
			break;
		case R.id.delete_audio:
			showDeleteAudioDialog();
			break;
		}
	}

	/**
	 * Does nothing when voicePath is null; otherwise stops playback, deletes the file, clears the
	 * path and redraws the bottom bar.
	 */
	private void deleteAudio() {
		Bless bless = blessList.get(currentPosition);
		if (bless != null && bless.voicePath != null) {
			player.stop(true);
			File file = new File(bless.voicePath);
			if (file != null && file.exists()) {
				file.delete();
			}
			bless.voicePath = null;
			initBottomLayout();
		}
	}

	/**
	 * Asks for confirmation before deleteAudio; touches outside the dialog do not close it.
	 */
	private void showDeleteAudioDialog() {
		JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
		builder.setTitle(R.string.delete_voice);
		builder.setMessage(R.string.confirm_to_delete_voice);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAudio();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		JwAlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onLoadComplete() {
		DebugLog.loge("onLoadComplete()");
	}

	@Override
	public void onLoadFailed() {
		DebugLog.loge("onLoadFailed()");
	}

	/**
	 * Player callbacks only post messages, so the view changes happen on the handler's thread.
	 */
	@Override
	public void onPlayStart() {
		DebugLog.loge("onPlayStart()");
		handler.sendEmptyMessage(MSG_WHAT_AUDIO_ON_PLAY_START);
	}

	@Override
	public void onPlayProgress(int progress) {
		Message msg = handler.obtainMessage(MSG_WHAT_AUDIO_ON_PLAY_PROGRESS);
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	public void onPlayStop(boolean interrupt) {
		DebugLog.loge("onPlayStop()");
		handler.sendEmptyMessage(MSG_WHAT_AUDIO_ON_PLAY_STOP);
	}

	/**
	 * When the screen turns off during a running recording, finishes it as a normal stop, so
	 * onRecordFinish can still keep it, resets the button and cancels the timer.
	 */
	private class LockScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (audioRecorder != null && audioRecorder.getState() == Thread.State.RUNNABLE) {

				audioRecorder.finish();
				voiceLong = false;
				audioControl.setVisibility(View.VISIBLE);
				voiceRecord.setBackgroundResource(R.drawable.btn_voice_record);
				tvRecordText.setText(R.string.downstart);
				tvRecordText.setTextColor(getResources().getColor(R.color.lightgrey));
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}

	/**
	 * Exposed to pages as "myjs". WebView calls bridge methods off the main thread, so the work is
	 * posted to the handler. Unlike the handler paths, spaces are sent without &nbsp; conversion.
	 */
	public class runJavaScript {

		@JavascriptInterface
		public void initBlessingText() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (webViewMap.get(currentPosition) != null) {
						webViewMap.get(currentPosition).loadUrl("javascript:resize()");
						webViewMap.get(currentPosition).loadUrl(
								"javascript:changeText('" + escapeJs(webBlessMap.get(currentPosition).getContent()) + "')");
						DebugLog.loge("rgj", "load js f");
					}
				}
			});
		}
	}

	/**
	 * Set from accelerometer readings; the light sensor switches to the earpiece only while it is
	 * true.
	 */
	private Boolean isVertical = false;

	/**
	 * Accelerometer values are truncated to ints. isVertical holds when x is in -10..10, y is at
	 * least -5 and z is in -5..5: (0, 9, 1) counts, while (0, 0, 9) does not. Without a headset
	 * and while playing, light below 45 on the music stream switches to the voice-call stream,
	 * restarts playback and dims. Light at 45 or above on the voice-call stream switches back,
	 * restarts and restores brightness.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			int x = (int) event.values[0];
			int y = (int) event.values[1];
			int z = (int) event.values[2];
			if (x >= -10 && x <= 10 && y >= -5 && -5 <= z && z <= 5) {
				isVertical = true;
			} else {
				isVertical = false;
			}
		}
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			if (headset) {
				return;
			}
			float[] values = event.values;
			if (values[0] < 45) {
				if (playing) {
					if ((AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_MUSIC) && isVertical == true) {
						AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_VOICE_CALL);
						if (blessList != null) {
							Bless bless = blessList.get(currentPosition);
							progressBar.setIndeterminate(true);
							player.play(bless);
						}
						if (handler != null) {
							handler.sendEmptyMessage(MSG_WHAT_BRIGHTNESS_DOWN);
						}
					}
				}
			} else {
				if (playing) {
					if (AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_VOICE_CALL) {
						AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_MUSIC);
						if (blessList != null) {
							Bless bless = blessList.get(currentPosition);
							progressBar.setIndeterminate(true);
							player.play(bless);
						}
						if (screenDown) {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_WHAT_BRIGHTNESS_UP);
							}
							screenDown = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Changes only this window; BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting.
	 */
	public void setBrightness(float brightness) {

		windowlp = getWindow().getAttributes();
		windowlp.screenBrightness = brightness;
		getWindow().setAttributes(windowlp);

	}

	private WindowManager.LayoutParams windowlp;

	/**
	 * 微信长按：
	 * 
	 */
	class VoiceClickListener implements View.OnTouchListener {
		/**
		 * Press and hold to record. Press stops playback and starts a new recorder plus a centered
		 * popup half the screen width on each side. Release stops the timer and either cancels or
		 * finishes. Dragging into or out of the central square switches the popup between its
		 * delete and talk hints. Returns false in every case.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下动作，停止其他播放录音
				// 停止播放
				player.stop(true);
				// The timer restarts the count from 1 once onRecordStart schedules it.
				tick = 0;
				voiceRecord.setBackgroundResource(R.drawable.btn_voice_record_press);
				tvRecordText.setTextColor(Color.WHITE);
				tvRecordText.setText(R.string.upend);
				voiceLong = true;
				// 新建录音流程
				isRecordFinish.set(false);

				// A recorder still running from an earlier press is finished before the new one
				// starts.
				if (audioRecorder != null && audioRecorder.getState() == Thread.State.RUNNABLE) {
					audioRecorder.finish();
					audioRecorder = null;
				}
				audioRecorder = new AudioRecorder(Common.getAudioFile(CheckBlessListActivity.this).getAbsolutePath(),
						CheckBlessListActivity.this);
				audioRecorder.start();

				// 录音提示框
				popupView = LayoutInflater.from(CheckBlessListActivity.this).inflate(R.layout.audio_recorder_ring, null);
				// 先销毁旧窗口
				if (volumeWindow != null) {
					// The old popup is dismissed so only one stays on screen.
					volumeWindow.dismiss();
					volumeWindow = null;
				}

				volumeWindow = new PopupWindow(popupView, displayMetrics.widthPixels / 2,
						displayMetrics.widthPixels / 2);
				micImageView = (ImageView) popupView.findViewById(R.id.chatting_image);
				micImageView.setBackgroundResource(R.drawable.record01);
				popupView.findViewById(R.id.pls_delete_rl).setVisibility(View.GONE);
				popupView.setBackgroundResource(R.drawable.pls_talk);
				volumeWindow.showAtLocation(voiceRecord, Gravity.CENTER, 0, 0);
				break;

			case MotionEvent.ACTION_UP: // 松开动作：结束录音
				// Disabled until onRecordFinish, or the cancel branch below, enables it again.
				voiceRecord.setEnabled(false);
				isRecordFinish.set(true);
				if (timer != null) {
					timer.cancel();
				}
				voiceRecord.setBackgroundResource(R.drawable.btn_voice_record);
				tvRecordText.setText(R.string.downstart);
				tvRecordText.setTextColor(getResources().getColor(R.color.lightgrey));
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				// The cancel zone matches the popup: on a 1080x1920 screen, x 270 to 810 and y 690
				// to 1230.
				if (voiceLong) {
					// 若在提示框区域内松开，取消录音文件
					if (x >= displayMetrics.widthPixels / 4 && x <= displayMetrics.widthPixels * 3 / 4
							&& y >= displayMetrics.heightPixels / 2 - displayMetrics.widthPixels / 4
							&& y <= displayMetrics.heightPixels / 2 + displayMetrics.widthPixels / 4) {
						// A cancel re-enables the button here.
						audioRecorder.cancel();
						voiceRecord.setEnabled(true);
						DebugLog.loge("voice record canceled , audioTime:" + tick);
					} else { // 正常结束录音
						audioRecorder.finish();
						voiceLong = false;
					}
				} else {
					// voiceLong is already false when the screen-off receiver ended the recording,
					// so the button only needs enabling.
					voiceRecord.setEnabled(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				int mx = (int) event.getRawX();
				int my = (int) event.getRawY();
				// A popup is inflated if none exists, so the hint views below can be found.
				if (popupView == null) {
					popupView = LayoutInflater.from(CheckBlessListActivity.this).inflate(
							R.layout.audio_recorder_ring, null);
				}
				// 若移入提示框区域，显示取消提示
				if (mx >= displayMetrics.widthPixels / 4 && mx <= displayMetrics.widthPixels * 3 / 4
						&& my >= displayMetrics.heightPixels / 2 - displayMetrics.widthPixels / 4
						&& my <= displayMetrics.heightPixels / 2 + displayMetrics.widthPixels / 4) {
					popupView.findViewById(R.id.pls_talk_rl).setVisibility(View.GONE);
					popupView.findViewById(R.id.pls_delete_rl).setVisibility(View.VISIBLE);
					popupView.setBackgroundResource(R.drawable.plstalk_deletebg);
				} else {
					// 若移出提示框区域，恢复提示框
					popupView.findViewById(R.id.pls_talk_rl).setVisibility(View.VISIBLE);
					popupView.findViewById(R.id.pls_delete_rl).setVisibility(View.GONE);
					popupView.setBackgroundResource(R.drawable.pls_talk);
				}
				break;

			default:
				break;
			}

			return false;
		}
	}
}
