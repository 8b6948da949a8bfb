/*
 * Shows a greeting card message inside a WebView, from the JSON passed in the intent extras, and
 * plays any voice clip attached to it. onCreate picks a Bless record in this order: the in-memory
 * MainActivity.mBlessList, then the database, then a new empty one. It then loads the card's local
 * HTML page, downloads and unzips the template zip, or first fetches the template details from the
 * server with GetMessageTask. The escaped message text is pushed into the page through the
 * JavaScript functions resize and changeText, either from handler message 1 or when the page calls
 * myjs.initBlessingText. Playback callbacks, sensor events and broadcasts all change the UI
 * through the single handler. The static headset and screenDown flags decide when the light sensor
 * may switch playback to the earpiece and dim the screen.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.blessing.TemplateListActivity;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.dao.Blesses;
import com.pellezo.card.finals.PictureStorage;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.message.audio.AudioPlayer;
import com.pellezo.card.network.RegisterLogin;
import com.pellezo.card.task.HtmlDownloadTask;
import com.pellezo.card.tool.BlessAudioPlayer;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祝福语详情页
 * */
public class CheckBlessActivity extends BaseActivity implements OnClickListener, BlessAudioPlayer.AudioListener, SensorEventListener {
	// 音频播放
	public static String ACTION_NAME = "com.pellezo.card.bless";
	/**
	 * Message codes for the handler created in onCreate; the "page ready" code 1 is used as a bare
	 * literal.
	 */
	private static final int MSG_WHAT_AUDIO_ON_PLAY_START = 6, MSG_WHAT_AUDIO_ON_PLAY_PROGRESS = 7, MSG_WHAT_AUDIO_ON_PLAY_STOP = 8, MSG_WHAT_BRIGHTNESS_UP = 9, MSG_WHAT_BRIGHTNESS_DOWN = 10,
			MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE = 11;
	private ImageView ivControlImg;
	private SeekBar progressBar;
	private TextView tvAudioTime;
	private View bottomBar, blessBottom, audioControl;
	private RelativeLayout editRL, change_RL;
	private String message;
	/**
	 * 某条祝福的id
	 * */
	private String id;
	private Bless bless;
	private WebView webView;
	private Button backButton;
	private ProgressDialog dialog;
	private TextView textView;
	private Button onemoreButton;
	private String htmlLocalName;
	private String json;
	private JSONObject jsonObject;
	private RelativeLayout relativeLayout;
	/**
	 * Set from the "type" extra; "send" hides the reply button, and "receive" with an enterprise
	 * template hides the title.
	 */
	private String type = "";
	/**
	 * templateType 是否是企业祝福语。
	 * 2 是企业祝福语，其他都为普通
	 */
	private String templateType = "";
	/**
	 * A value of "0" hides the reply button.
	 */
	private String targetId;
	private String userId;
	/**
	 * Shared player from BlessAudioPlayer.getInstance, with this activity as its listener.
	 */
	BlessAudioPlayer player;
	/**
	 * Set only by the handler's play start and stop messages; back, reply and the audio button
	 * read it to decide whether to stop playback first.
	 */
	private boolean playing;
	private Handler handler;
	/**
	 * Static, so it is shared by every instance; the headset plug broadcast sets it, and while it
	 * is true the brightness changes and the light-sensor stream switch are skipped.
	 */
	public static Boolean headset = false;
	/**
	 * True while the screen is dimmed for earpiece listening; a stop event or brighter light then
	 * sends MSG_WHAT_BRIGHTNESS_UP.
	 */
	public static Boolean screenDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		setContentView(R.layout.checkbless);

		backButton = (Button) findViewById(R.id.checkbless_back);
		relativeLayout = (RelativeLayout) findViewById(R.id.check_top);
		textView = (TextView) findViewById(R.id.topcheckblessTV);
		webView = (WebView) findViewById(R.id.check_webview);
		onemoreButton = (Button) findViewById(R.id.sendmorebless);
		editRL = (RelativeLayout) findViewById(R.id.message_edit);
		editRL.setVisibility(View.GONE);
		change_RL = (RelativeLayout) findViewById(R.id.change_rl);
		findViewById(R.id.change_close).setOnClickListener(this);
		blessBottom = findViewById(R.id.bless_bottom);
		bottomBar = findViewById(R.id.bottom_bar);
		audioControl = findViewById(R.id.audio_control);
		audioControl.setOnClickListener(this);
		ivControlImg = (ImageView) findViewById(R.id.control_img);
		progressBar = (SeekBar) findViewById(R.id.progress);
		tvAudioTime = (TextView) findViewById(R.id.audio_time);

		// Intent extras used: json, type, targetId and, later, media_cache for the cached voice
		// file.
		Bundle bundle = getIntent().getExtras();
		json = bundle.getString("json");
		type = bundle.getString("type");
		targetId = bundle.getString("targetId");
		userId = PreferenceWrapper.get("userID", "0");
		DebugLog.logd("test", "json==" + json);
		// Registered before the JSON is parsed; onDestroy unregisters it even when the activity
		// closes early on bad JSON.
		registerBoradcastReceiver();
		try {
			jsonObject = new JSONObject(json);
			// Prefers the "message_v2" text and falls back to "message" when that is missing or
			// empty.
			message = jsonObject.optString("message_v2");
			if (TextUtils.isEmpty(message)) {
				message = jsonObject.optString("message");
			}
			// getString throws when "templateId" is missing, so such JSON ends in the catch below
			// and the activity closes.
			id = jsonObject.getString("templateId");

			if (jsonObject.has("templateType")) {
				templateType = jsonObject.getString("templateType");
			} else {
				templateType = "1";
			}
			// A template found in the in-memory list is read from the database when it is an
			// enterprise one ("2"); otherwise a field copy of the list entry is used, so later
			// setters do not change the shared list object. If the result is still null, the
			// database is tried and then a new Bless.
			if (getBlessById(id) == null) {
				bless = null;
			} else {
				if (!TextUtils.isEmpty(templateType) && templateType.equals("2")) {
					bless = Blesses.queryBless(CheckBlessActivity.this, userId, id);

				} else {
					bless = getBlessInList(getBlessById(id));
				}
			}
			if (bless == null) {
				bless = Blesses.queryBless(CheckBlessActivity.this, userId, id);
				if (bless == null) {
					DebugLog.loge("test", "db is mull");
					bless = new Bless();
				}
			}
			// The id is always forced to templateId, even on a freshly created Bless.
			bless.setId(id);
			// 转义后作为JS字符串参数传给页面
			bless.setContent(escapeForJs(message.replaceAll(" ", "&nbsp;")));
			// 接收的企业祝福语不显示标题
			if (type.equals("receive") && templateType.equals("2")) {
				textView.setText("");
			} else {
				if (bless.getName() != null) {
					textView.setText(bless.getName());
				}

			}
			// The voice fields come from the message JSON and the intent, not from the stored
			// template; initAudioLayout reads them to show or hide the player bar.
			bless.voiceUrl = jsonObject.optString("voiceUrl");
			bless.audioTime = jsonObject.optInt("audioTime");
			bless.voicePath = bundle.getString("media_cache");
			initAudioLayout();
		} catch (JSONException e) {
			e.printStackTrace();
			DebugLog.loge("test", e.toString());
			finish();
			return;
		}
		// Built on the main thread; player callbacks, sensor events and the JS bridge all reach
		// views through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent after a download and unzip finish: the page is loaded from the local file,
				// then resize and changeText fill in the escaped message. A webView nulled by
				// onDestroy is skipped.
				case 1:
					Tool.dismissDialog(CheckBlessActivity.this, dialog);
					if (webView != null && bless != null) {
						if (!TextUtils.isEmpty(bless.htmlLocalName)) {
							webView.loadUrl(SysConstants.FILEHEAD + bless.htmlLocalName);
							webView.loadUrl("javascript:resize()");
							webView.loadUrl("javascript:changeText('" + bless.getContent() + "')");
						}
					}
					break;
				case MSG_WHAT_AUDIO_ON_PLAY_START:
					playing = true;
					ivControlImg.setImageResource(R.drawable.jieri_stop);
					// The audio button sets the bar to indeterminate while the clip loads; real
					// progress starts here from zero.
					progressBar.setIndeterminate(false);
					progressBar.setProgress(0);
					break;

				case MSG_WHAT_AUDIO_ON_PLAY_PROGRESS:
					progressBar.setProgress(msg.arg1);
					break;

				case MSG_WHAT_AUDIO_ON_PLAY_STOP:
					playing = false;
					ivControlImg.setImageResource(R.drawable.jieri_play);
					progressBar.setProgress(0);
					// If the screen was dimmed for earpiece listening, full brightness comes back
					// when playback stops.
					if (screenDown) {
						sendEmptyMessage(MSG_WHAT_BRIGHTNESS_UP);
					}
					break;
				case MSG_WHAT_BRIGHTNESS_UP:
					DebugLog.loge("handleMessage", "MSG_WHAT_BRIGHTNESS_UP" + headset);
					// Without a headset, brightness goes back to the system value and the
					// voice-mode tip is shown, then hidden 2000 ms later by message 11.
					if (headset == false) {
						change_RL.setVisibility(View.VISIBLE);
						setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
						screenDown = false;
						handler.sendEmptyMessageDelayed(MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE, 2000);
					}
					break;
				case MSG_WHAT_BRIGHTNESS_DOWN:
					DebugLog.loge("handleMessage", "MSG_WHAT_BRIGHTNESS_DOWN" + headset);
					if (headset == false) {

						// 0.1 is a window-only brightness level, used while the phone is held to
						// the ear.
						setBrightness(0.1f);
						screenDown = true;
					}
					break;
				case MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE:
					DebugLog.loge("handleMessage", "MSG_WHAT_CLOSE_TIP_CHANGE_VOICE_MODE");
					change_RL.setVisibility(View.GONE);
					break;
				}
			}
		};
		// The reply button is hidden for sent messages, for enterprise templates, or when this
		// user's stored template type is "2". It is also hidden when targetId is "0"; otherwise it
		// is relabelled as a reply.
		if (type.equals("send") || templateType.equals("2") || PreferenceWrapper.get((userId + "_template_type"), "1").equals("2")) {
			onemoreButton.setVisibility(View.GONE);
		} else if ("0".equals(targetId)) {
			onemoreButton.setVisibility(View.GONE);// 目标id为0时不显示按钮
		} else {
			onemoreButton.setText(getString(R.string.replaybless));
		}

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playing) {
					player.stop(true);
				}
				finish();
			}
		});

		onemoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playing) {
					player.stop(true);
				}
				Intent intent = new Intent(CheckBlessActivity.this, TemplateListActivity.class);
				intent.putExtra("from", "chat");
				// Request code 0; the picked template comes back with result code 1104 in
				// onActivityResult.
				startActivityForResult(intent, 0);

			}
		});
		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);

		// Page scripts can call myjs.initBlessingText to ask for the message text once the page is
		// ready.
		webView.addJavascriptInterface(new runJavaScript(), "myjs");

		DebugLog.logd("rgj", "bless.id:" + bless.id);
		// With a known html name and an existing local file, the page loads at once and asks for
		// its text through the bridge. If the file is missing and another download has marked the
		// bless isLoading, only the dialog is shown and the ACTION_NAME broadcast finishes the
		// job; otherwise this activity downloads it. With no html name, GetMessageTask fetches the
		// template details first.
		if (!TextUtils.isEmpty(bless.html)) {
			DebugLog.logd("test", "local..");
			if (!TextUtils.isEmpty(bless.htmlLocalName)) {
				htmlLocalName = bless.htmlLocalName;
				File file = new File(htmlLocalName);
				if (file.exists()) {
					DebugLog.logd("test", "is exists...");

					webView.loadUrl(SysConstants.FILEHEAD + htmlLocalName);

				} else {
					if (bless.isLoading) {
						if (dialog == null || !dialog.isShowing()) {
							dialog = ProgressDialog.show(this, "", this.getString(R.string.downloading), true, true);
						}

					} else {
						downLoadHtml();
					}
				}
			} else {
				if (bless.isLoading) {
					if (dialog == null || !dialog.isShowing()) {
						dialog = ProgressDialog.show(this, "", this.getString(R.string.downloading), true, true);
					}

				} else {
					downLoadHtml();
				}
			}
		} else {
			DebugLog.logd("test", "server..");
			GetMessageTask getMessageTask = new GetMessageTask();
			getMessageTask.execute();
		}

		// A tap toggles the top and bottom bars. A tap at or below the combined height of the top
		// bar and the tip area hides both, and any tap while they are hidden shows them again.
		webView.setOnTouchListener(new OnTouchListener() { // 为webview的指定区域设置监听器来达到自己的某些功能

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					final int x = (int) event.getRawX(); // 获取按下时 的手指
																		// x,y坐标
					final int y = (int) event.getRawY();
					if (relativeLayout.getVisibility() == View.VISIBLE) {

						if (y >= relativeLayout.getHeight() + change_RL.getHeight()) {
							final Animation anim = AnimationUtils.loadAnimation(CheckBlessActivity.this, R.anim.up_to_out);
							relativeLayout.startAnimation(anim);
							relativeLayout.setVisibility(View.GONE);
							Animation bottomanim = AnimationUtils.loadAnimation(CheckBlessActivity.this, R.anim.bottom_to_out);
							bottomanim.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The bottom bar is hidden only when its slide-out animation
									// ends, so the animation stays visible.
									bottomBar.setVisibility(View.GONE);
								}
							});
							bottomBar.startAnimation(bottomanim);
						}
					} else {
						final Animation anim = AnimationUtils.loadAnimation(CheckBlessActivity.this, R.anim.top_to_in);
						relativeLayout.startAnimation(anim);
						relativeLayout.setVisibility(View.VISIBLE);

						Animation bottomanim = AnimationUtils.loadAnimation(CheckBlessActivity.this, R.anim.bottom_to_in);
						bottomBar.startAnimation(bottomanim);
						bottomBar.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				// Returning false leaves the touch to the WebView, so the page still receives it.
				return false; // 返回false，让系统继续处理onClick等事件
			}
		});

		player = BlessAudioPlayer.getInstance(this, this);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		// Both sensors report to onSensorChanged; onDestroy unregisters them.
		sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);

		sensor_accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor_accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * The player bar is hidden when there is neither a cached voice path nor a voice URL.
	 * Otherwise the bar's maximum is audioTime times 1000; for example, audioTime 7 gives a max of
	 * 7000 and the label 07".
	 */
	private void initAudioLayout() {
		if (bless != null) {
			if (bless == null || TextUtils.isEmpty(bless.voicePath) && TextUtils.isEmpty(bless.voiceUrl)) {
				blessBottom.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			} else {
				blessBottom.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(false);
				progressBar.setProgress(0);
				progressBar.setMax(bless.audioTime * 1000);
				ivControlImg.setImageResource(R.drawable.jieri_play);
				tvAudioTime.setText(getFormatTime(bless.audioTime));
			}
		}
	}

	/**
	 * Pads values below 10 with a leading zero and adds a double quote mark as the seconds sign: 7
	 * gives 07", and 15 gives 15".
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
	 * Linear scan of MainActivity.mBlessList for the first entry with an equal id. It returns that
	 * shared list object itself, or null when the list is null or has no match.
	 */
	private Bless getBlessById(String id) {
		if (MainActivity.mBlessList != null) {
			DebugLog.loge("test", "list is mull" + MainActivity.mBlessList.size());
			Bless bless = null;
			for (int i = 0; i < MainActivity.mBlessList.size(); i++) {
				if (MainActivity.mBlessList.get(i).id.equals(id)) {
					bless = MainActivity.mBlessList.get(i);
					break;
				}
			}
			return bless;
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the voice clip before the default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && playing) {
			player.stop(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tool.dismissDialog(this, dialog);
		// webView is nulled after destroy so that a late message 1 on the handler skips loading.
		webView.freeMemory();
		webView.destroy();
		webView = null;

		unregisterReceiver(mBroadcastReceiver);
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, lightSensor);
			sensorManager.unregisterListener(this, sensor_accelerometer);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1104 carries the template picked in TemplateListActivity. It is passed back to the
		// caller under the same code, with "action"="replay" when this view showed a received
		// message, and this screen closes.
		if (resultCode == 1104) {
			Bless bless = (Bless) data.getSerializableExtra("bless");

			if (bless == null) {
				return;
			}
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("bless", bless);
			if (type.equals("receive")) {
				intent.putExtra("action", "replay");
			}
			setResult(1104, intent);
			finish();
		}
	}

	private void downLoadHtml() {
		// The null checks below come after the concatenation, because joining a null part yields
		// the text "null" rather than failing.
		final String htmlUrl = bless.urlRoot + bless.html;
		DebugLog.logd("test", "url===" + htmlUrl);
		if (bless.urlRoot == null || bless.html == null || TextUtils.isEmpty(htmlUrl)) {
			Tool.dismissDialog(this, dialog);
			ToastUtil.showMessage(this, getString(R.string.downloadfail));
			return;
		}

		if (!Tool.hasInternet(this)) {
			Tool.dismissDialog(this, dialog);
			ToastUtil.showImageToast(getApplicationContext(), getApplicationContext().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
			return;
		}

		String testFolder;
		// External storage uses PictureStorage.HTML_CACHE_DIR; without it, the app's internal
		// cache directory plus a separator is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			testFolder = PictureStorage.HTML_CACHE_DIR;
		} else {
			File internalCacheDir = getApplicationContext().getCacheDir();
			testFolder = internalCacheDir.getAbsolutePath() + File.separator;
		}

		final File dir = new File(testFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// For example, userId 12 and template 34 give 12_bless_h34.zip, extracted into
		// <folder>12_bless_h34/.
		final String zipName = userId + "_bless_h" + bless.id + ".zip";
		final String targetDir = testFolder + userId + "_bless_h" + bless.id + File.separator;

		final File file = new File(dir, zipName);
		// Stops before showing a dialog or starting a download for an activity that is already
		// closing.
		if (isFinishing()) {
			return;
		}

		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(this, "", this.getString(R.string.downloading), true, true);
		}
		HtmlDownloadTask downloadTask = new HtmlDownloadTask(htmlUrl, file);
		downloadTask.setmOnHtmlDownloadListener(new HtmlDownloadTask.OnHtmlDownloadListener() {

			@Override
			public void onDownloadProgressUpdate(int progress) {

			}

			@Override
			public void onDownloadFinish(String apkUrl, File htmlFile, Boolean success) {
				if (success) {
					// The zip is opened again by folder plus name, and it is deleted in the
					// finally block whether or not the unzip worked.
					File mFile = new File(testFolder + zipName);
					boolean unzipped = false;
					try {
						upZipFile(mFile, targetDir);
						unzipped = true;
					} catch (ZipException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						mFile.delete();
					}
					if (!unzipped) {
						ToastUtil.showMessage(CheckBlessActivity.this, getString(R.string.downloadfail));
						Tool.dismissDialog(CheckBlessActivity.this, dialog);
						return;
					}
					// The template zip is expected to hold greeting_template/index.html. That path
					// is saved to the row for this user and template, so the next visit loads it
					// directly, and message 1 shows it now.
					final String localName = targetDir + "greeting_template/index.html";
					ContentValues cv = new ContentValues();
					cv.put("htmlLocalName", localName);
					final String where = "userid = " + userId + " and id = " + bless.id;
					Blesses.updateBless(CheckBlessActivity.this, cv, where, null);
					htmlLocalName = localName;
					bless.setHtmlLocalName(htmlLocalName);
					handler.sendEmptyMessage(1);
				} else {
					ToastUtil.showMessage(CheckBlessActivity.this, getString(R.string.downloadfail));
				}
				// Runs on success and on download failure; the unzip failure path has already
				// dismissed the dialog and returned.
				Tool.dismissDialog(CheckBlessActivity.this, dialog);
			}
		});
		downloadTask.execute();
	}

	/**
	 * 解压一个zip文件到指定路径
	 *
	 * @param zipFile 压缩文件
	 * @param folderPath 解压到指定路径
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 */
	private int upZipFile(File zipFile, String folderPath) throws ZipException, IOException {

		// Every entry is checked with isWithinDir three times: by its raw name, as a re-decoded
		// directory path, and as the file path built by getRealFileName. An entry that lands
		// outside folderPath closes the zip and throws a ZipException, which downLoadHtml reports
		// as a failed download. Returns 0 when all entries are written.
		ZipFile zfile = new ZipFile(zipFile);
		File baseDir = new File(folderPath);
		Enumeration<? extends ZipEntry> zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		while (zList.hasMoreElements()) {
			ze = zList.nextElement();
			if (!isWithinDir(baseDir, new File(folderPath, ze.getName()))) {
				zfile.close();
				throw new ZipException("Entry outside target directory: " + ze.getName());
			}
			if (ze.isDirectory()) {
				String dirstr = folderPath + ze.getName();
				// Directory names are re-read by taking their bytes as ISO-8859-1 and decoding
				// them as GB2312, the same conversion getRealFileName applies to file path parts.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				File f = new File(dirstr);
				if (!isWithinDir(baseDir, f)) {
					zfile.close();
					throw new ZipException("Entry outside target directory: " + ze.getName());
				}
				// mkdir creates only the last level; parent folders of files are created by
				// getRealFileName with mkdirs.
				f.mkdir();
				continue;
			}
			File outFile = getRealFileName(folderPath, ze.getName());
			if (!isWithinDir(baseDir, outFile)) {
				zfile.close();
				throw new ZipException("Entry outside target directory: " + ze.getName());
			}
			OutputStream os = null;
			InputStream is = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(outFile));
				is = new BufferedInputStream(zfile.getInputStream(ze));
				int readLen = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
				while ((readLen = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, readLen);
				}
			} catch (IOException e) {
				// Closes the archive before rethrowing; the streams are closed in the finally
				// block.
				zfile.close();
				throw e;
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		}
		zfile.close();
		return 0;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The base gets a trailing separator so that
	 * /cache/ab does not count as inside /cache/a, and /cache/a/../b, which resolves to /cache/b,
	 * fails. A path equal to the base passes.
	 */
	private static boolean isWithinDir(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	private static String escapeForJs(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * @param baseDir
	 * 指定根目录
	 * @param absFileName
	 * 相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Splits on "/", treats every part except the last as a folder, re-decodes each part as
		// GB2312, creates the folders, and then appends the file name. For example, "a/b/c.html"
		// creates base/a/b and returns base/a/b/c.html. A name with no slash is used as it is,
		// without re-decoding.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (dirs.length > 1) {
			String substr = null;
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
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
		} else {
			ret = new File(ret, absFileName);
		}
		return ret;
	}

	/**
	 * ACTION_NAME reports a template download done elsewhere. A failure only dismisses the dialog
	 * and shows a toast, and a success for another template id is ignored. A matching success
	 * rebuilds bless and loads it through message 1.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				String tempId = intent.getExtras().getString("id");
				String htmlPath = intent.getExtras().getString("filepath");
				boolean success = intent.getExtras().getBoolean("success");
				if (!success) {
					Tool.dismissDialog(CheckBlessActivity.this, dialog);
					ToastUtil.showMessage(CheckBlessActivity.this, getString(R.string.downloadfail));
				} else {

					if (TextUtils.isEmpty(tempId) || !tempId.equals(bless.getId())) {
						return;
					}
					// Here only the list copy, then the database, then a new Bless are tried. The
					// message is escaped without the &nbsp; replacement used in onCreate.
					bless = getBlessById(id) == null ? null : getBlessInList(getBlessById(id));
					if (bless == null) {
						bless = Blesses.queryBless(CheckBlessActivity.this, userId, id);
						if (bless == null) {
							bless = new Bless();
						}
					}
					bless.setContent(escapeForJs(message));
					bless.setHtmlLocalName(htmlPath);
					bless.voiceUrl = jsonObject.optString("voiceUrl");
					bless.audioTime = jsonObject.optInt("audioTime");
					bless.voicePath = getIntent().getExtras().getString("media_cache");
					handler.sendEmptyMessage(1);
				}
			} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				// A state of 1 means a headset is plugged in; 0, any other value, or the default 4
				// when the extra is missing all count as no headset.
				int state = intent.getIntExtra(("state"), 4);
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

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		myIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Copies the template fields into a new Bless, so setters called on the result leave the list
	 * entry unchanged. Voice fields, orderNumber, categoryId and operate are not copied, and
	 * callers set the voice fields afterwards.
	 */
	public Bless getBlessInList(Bless bless) {
		Bless b = new Bless();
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
		return b;
	}

	/**
	 * Exposed to page scripts as "myjs".
	 */
	public class runJavaScript {

		@JavascriptInterface
		public void initBlessingText() {
			// The bridge method is posted to the handler so that the WebView is driven from the
			// main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					 webView.loadUrl("javascript:resize()");
					 webView.loadUrl("javascript:changeText('"
					 +bless.getContent() +"')");
				}
			});
		}
	}

	/**
	 * onPreExecute shows the dialog. doInBackground posts userId and id to REQUEST_GET_GREET,
	 * builds a Bless from the first element of the "data" array, stores it, and returns its id.
	 * onPostExecute either starts downLoadHtml or reports a failure.
	 */
	public class GetMessageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = ProgressDialog.show(CheckBlessActivity.this, "", CheckBlessActivity.this.getString(R.string.downloading), true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			DebugLog.logd("rgj", "do in back");
			JSONObject ajsonObject;
			JSONObject bjsonObject;
			String result = "";
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userId", userId);
				hashMap.put("id", id);
				RegisterLogin requestVersion = new RegisterLogin(SysConstants.REQUEST_GET_GREET, hashMap, "POST", "JSON");
				ajsonObject = new JSONObject(requestVersion.getResponseBody());
				DebugLog.logd("rgj", "body===" + requestVersion.getResponseBody());
				JSONArray jsonArray = new JSONArray(ajsonObject.getString("data"));
				bjsonObject = (JSONObject) jsonArray.opt(0);
				// An empty "data" array leaves result as "", which onPostExecute treats as a
				// failure; any exception above does the same.
				if (jsonArray.opt(0) != null) {
					DebugLog.logd("test", "result==" + bjsonObject.toString());

					Bless mbless = new Bless();
					mbless.id = bjsonObject.getString("id");
					mbless.name = bjsonObject.getString("name");
					mbless.orderNumber = bjsonObject.getString("order");
					mbless.categoryId = bjsonObject.getString("categoryId");
					mbless.html = bjsonObject.getString("html5");
					mbless.picName = bjsonObject.getString("picName");
					mbless.middlePicName = bjsonObject.getString("middlePicName");
					mbless.smallPicName = bjsonObject.getString("smallPicName");
					mbless.content = bjsonObject.getString("text");
					mbless.urlRoot = bjsonObject.getString("urlRoot");
					mbless.operate = bjsonObject.getString("operate");
					mbless.type = bjsonObject.getString("type");
					// A row is inserted only if this user has none for the id; an existing row is
					// not updated.
					if (Blesses.queryBless(CheckBlessActivity.this, userId, mbless.id) == null) {// insert
						Blesses.insertSigleBless(CheckBlessActivity.this, userId, mbless);
					}
					// The activity's bless is replaced from the background thread before
					// downLoadHtml reads it in onPostExecute.
					bless = mbless;
					bless.voiceUrl = jsonObject.optString("voiceUrl");
					bless.audioTime = jsonObject.optInt("audioTime");
					bless.voicePath = getIntent().getExtras().getString("media_cache");
					result = mbless.id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				Tool.dismissDialog(CheckBlessActivity.this, dialog);
				ToastUtil.showMessage(CheckBlessActivity.this, getString(R.string.downloadfail));
				return;
			}
			downLoadHtml();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_close:
			change_RL.setVisibility(View.GONE);
			break;
		// The bar goes indeterminate while play loads the clip, until the play start message
		// resets it.
		case R.id.audio_control:
			if (playing) {
				player.stop(true);
			} else {
				progressBar.setIndeterminate(true);
				player.play(bless);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadComplete() {
		DebugLog.loge("onLoadComplete()");

	}

	@Override
	public void onLoadFailed() {
		DebugLog.loge("onLoadFailed()");
	}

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

	// 传感器
	private Sensor lightSensor = null;
	private Sensor sensor_accelerometer;
	private SensorManager sensorManager = null;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Readings are cut to ints. Vertical means x in [-10, 10], y at least -5 and z in [-5,
			// 5]; for example (0, 9, 1), phone upright, passes, while (0, 0, 9.8), flat on a
			// table, fails on z = 9.
			int x = (int) event.values[0];
			int y = (int) event.values[1];
			int z = (int) event.values[2];

			if (x >= -10 && x <= 10 && y >= -5 && -5 <= z && z <= 5) {

				isVertical = true;
			} else {
				isVertical = false;
			}
		}
		// Without a headset, a reading below 45 while playing on the music stream and held upright
		// switches to the voice-call stream, restarts the clip and dims the screen. At 45 or more,
		// a voice-call stream goes back to music, and any dimming is undone.
		if (event.sensor.getType() == Sensor.TYPE_LIGHT && headset == false) {
			float[] values = event.values;
			if (values[0] < 45) {
				if (playing && AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_MUSIC && isVertical) {
					AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_VOICE_CALL);
					progressBar.setIndeterminate(true);
					player.play(bless);
					if (handler != null) {
						handler.sendEmptyMessage(MSG_WHAT_BRIGHTNESS_DOWN);
					}
				}
			} else {
				if (playing && AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_VOICE_CALL) {
					AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_MUSIC);
					progressBar.setIndeterminate(true);
					player.play(bless);
				}
				if (screenDown) {
					if (handler != null) {
						handler.sendEmptyMessage(MSG_WHAT_BRIGHTNESS_UP);
					}
					// Cleared at once so further bright readings do not queue more brightness
					// messages.
					screenDown = false;
				}
			}
		}
	}

	/**
	 * Last result from the accelerometer; the light branch reads it.
	 */
	private Boolean isVertical = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private WindowManager.LayoutParams windowlp;

	/**
	 * Changes only this window's brightness; BRIGHTNESS_OVERRIDE_NONE hands control back to the
	 * system setting.
	 */
	public void setBrightness(float f) {
		windowlp = getWindow().getAttributes();
		windowlp.screenBrightness = f;
		getWindow().setAttributes(windowlp);
	}
}
