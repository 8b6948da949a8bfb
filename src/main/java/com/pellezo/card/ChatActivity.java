package com.pellezo.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.adapter.ChatMsgViewAdapter;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.blessing.TemplateListActivity;
import com.pellezo.card.entity.Bless;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.LocalImageItem;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.message.MessageManager;
import com.pellezo.card.message.audio.AudioRecorder;
import com.pellezo.card.message.chat.Chat;
import com.pellezo.card.message.chat.ChatThread;
import com.pellezo.card.message.chat.OnMessageSendListener;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.generateSecretary;
import com.yn.framework.data.UserSharePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with another card owner (targetid; "0" is the secretary): the messages of both
 * sides (ChatMsgViewAdapter), and sending text, a held-to-talk recording, a picture
 * (SelectImageActivity), a card (ChatSendCardActivity) or a greeting (TemplateListActivity, or a
 * greeting chosen elsewhere coming back with result 1104). A message forwarded here ("message")
 * or a card picture ("is_card_img" with its file in "mediaCache") is sent on opening. New messages
 * show as they are stored; received ones are marked read while the screen is open (on the phone
 * and on the server).
 */
public class ChatActivity extends BaseActivity implements AudioRecorder.RecordListener {
	private static final int REQUEST_PICTURE = 1101;
	private static final int REQUEST_CARD = 1102;
	private static final int REQUEST_GREETING = 1103;
	/** The result code of the screens that chose a greeting ("bless"). */
	private static final int RESULT_GREETING = 1104;

	/** The name of the person talked with, shown over their messages. */
	public static String name = "";
	/** Whether a wired headset is plugged in (then recordings never switch to the earpiece). */
	public static boolean headset;
	/** Whether the screen is dimmed because the phone is held to the ear. */
	public static boolean screenDown;

	private String mUserId;
	private String mTargetId;
	private String mCardId;
	private String mOtherPhotoUrl;
	private Chat mChat;
	private final List<ChatMessage> mMessages = new ArrayList<ChatMessage>();
	private ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private EditText mInput;
	private Button mVoiceButton;
	private Button mModeButton;
	private View mMorePanel;
	private AudioRecorder mRecorder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ContentObserver mMessageObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			loadMessages();
		}
	};

	private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			headset = intent.getIntExtra("state", 0) == 1;
		}
	};

	private final OnMessageSendListener mSendListener = new OnMessageSendListener() {
		@Override
		public void onMessageSendStart(ChatMessage message) {
			updateChatGUI();
		}

		@Override
		public void onMessageSendFinish(ChatMessage message, boolean result) {
			if (!result) {
				ToastUtil.showMessage(getApplicationContext(), getString(R.string.sendfail), Toast.LENGTH_SHORT);
			}
			loadMessages();
		}
	};

	/**
	 * The conversation with the owner of the card.
	 */
	public static void open(Context context, Card card) {
		context.startActivity(intentFor(context, card));
	}

	/**
	 * from: the screen that opens the chat (kept as the "from" extra).
	 */
	public static void open(Context context, Card card, String from) {
		Intent intent = intentFor(context, card);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * The conversation with the user of targetId, named by their card in the holder ("0": the
	 * secretary).
	 */
	public static void open(Context context, String targetId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("targetid", targetId);
		context.startActivity(intent);
	}

	private static Intent intentFor(Context context, Card card) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("targetid", card.getTargetId());
		intent.putExtra("name", CardTool.getPersonCardName(card));
		intent.putExtra("otherphotourl", card.getPhotoRemotePath());
		intent.putExtra("cardId", card.getCardID());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// The id the message table is kept under (Chat and MessageHandler store with it).
		mUserId = UserSharePreferences.getId();
		Intent intent = getIntent();
		mTargetId = intent.getStringExtra("targetid");
		if (mTargetId == null) {
			mTargetId = "0";
		}
		name = intent.getStringExtra("name");
		mOtherPhotoUrl = intent.getStringExtra("otherphotourl");
		mCardId = intent.getStringExtra("cardId");
		if (TextUtils.isEmpty(name)) {
			// Opened by target id alone: the person is named by their card ("0": the secretary).
			Card card = Cards.queryCardByTargetId(this, mUserId, mTargetId);
			if (TextUtils.isEmpty(card.getCardID()) && "0".equals(mTargetId)) {
				card = generateSecretary.getSecretary();
			}
			name = CardTool.getPersonCardName(card);
			mOtherPhotoUrl = card.getPhotoRemotePath();
			mCardId = card.getCardID();
		}
		mChat = MessageManager.getInstance().chatWith(mTargetId);

		((TextView) findViewById(R.id.chat_title)).setText(name);
		mListView = (ListView) findViewById(R.id.chat_list);
		mInput = (EditText) findViewById(R.id.chat_input);
		mVoiceButton = (Button) findViewById(R.id.chat_voice);
		mModeButton = (Button) findViewById(R.id.chat_mode);
		mMorePanel = findViewById(R.id.chat_more_panel);
		setOnClickListenerIds(R.id.btn_back, R.id.chat_mode, R.id.chat_more, R.id.chat_send,
				R.id.chat_send_picture, R.id.chat_send_card, R.id.chat_send_greeting);
		mVoiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onVoiceTouch(event);
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handleHidKeyBord();
				}
				return false;
			}
		});

		mAdapter = new ChatMsgViewAdapter(this, mMessages, mOtherPhotoUrl,
				JwApplication.getMyCard().getPhotoRemotePath(), mTargetId);
		mListView.setAdapter(mAdapter);
		loadMessages();
		getContentResolver().registerContentObserver(ChatMessages.CHAT_MESSAGE_URI, true, mMessageObserver);
		registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		if (savedInstanceState == null) {
			sendForwarded(intent);
		}
	}

	/**
	 * Sends what was handed over for forwarding: a chat message, or a card picture.
	 */
	private void sendForwarded(Intent intent) {
		ChatMessage forward = (ChatMessage) intent.getSerializableExtra("message");
		if (forward != null) {
			send(forward.getMediatype(), forward.getContent(), forward.getMediaCache(),
					forward.getAudioTime(), forward.getCardid());
		} else if (intent.getBooleanExtra("is_card_img", false)
				&& !TextUtils.isEmpty(intent.getStringExtra("mediaCache"))) {
			send(MESSAGE_MEDIA_TYPE.MEDIA_IMAGE, intent.getStringExtra("mediaCache"), null, 0, "");
		}
	}

	public String getTargetID() {
		return mTargetId;
	}

	/**
	 * Reads the conversation from the message table and marks its received messages read.
	 */
	private void loadMessages() {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor cursor = getContentResolver().query(ChatMessages.CHAT_MESSAGE_URI, null,
				"userid=? and targetid=?", new String[] { mUserId, mTargetId }, "timestamp");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				messages.add(read(cursor));
			}
			cursor.close();
		}
		mMessages.clear();
		mMessages.addAll(messages);
		mAdapter.notifyDataSetChanged();
		// Unread received messages become read now that they are shown (only when there are any:
		// the update notifies the observer, which loads again).
		for (ChatMessage message : messages) {
			if (message.getStatus() == MESSAGE_STATUS.STATUS_UNREAD) {
				getContentResolver().unregisterContentObserver(mMessageObserver);
				ChatMessages.updateMessageStatus(this, mUserId, mTargetId);
				getContentResolver().registerContentObserver(ChatMessages.CHAT_MESSAGE_URI, true, mMessageObserver);
				markReadOnServer(messages);
				break;
			}
		}
	}

	/**
	 * Tells the server which of the messages were unread (by their sequence; one still without
	 * its sequence is left out), on the thread that sends and fetches the messages.
	 */
	private void markReadOnServer(List<ChatMessage> messages) {
		final String userId = mUserId;
		final List<Integer> sequences = new ArrayList<Integer>();
		for (ChatMessage message : messages) {
			if (message.getStatus() == MESSAGE_STATUS.STATUS_UNREAD && message.getSequence() > 0) {
				sequences.add(message.getSequence());
			}
		}
		ChatThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				for (int sequence : sequences) {
					try {
						PellezoCardApi.markAsReadSingle(userId, sequence);
					} catch (Exception e) {
						DebugLog.logd("ChatActivity", "markAsReadSingle " + sequence, e);
					}
				}
			}
		});
	}

	private static ChatMessage read(Cursor cursor) {
		return new ChatMessage(cursor.getLong(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("userid")),
				cursor.getString(cursor.getColumnIndex("cardid")),
				cursor.getString(cursor.getColumnIndex("targetid")),
				MESSAGE_TYPE.values()[cursor.getInt(cursor.getColumnIndex("type"))],
				MESSAGE_MEDIA_TYPE.values()[cursor.getInt(cursor.getColumnIndex("mediatype"))],
				cursor.getString(cursor.getColumnIndex("content")),
				cursor.getLong(cursor.getColumnIndex("timestamp")),
				cursor.getInt(cursor.getColumnIndex("sequence")),
				MESSAGE_STATUS.values()[cursor.getInt(cursor.getColumnIndex("status"))],
				cursor.getString(cursor.getColumnIndex("media_cache")),
				cursor.getInt(cursor.getColumnIndex("audio_time")),
				cursor.getString(cursor.getColumnIndex("name")),
				cursor.getString(cursor.getColumnIndex("avatar")),
				cursor.getString(cursor.getColumnIndex("target_cardid")));
	}

	/**
	 * Sends a new message of the kind with its content (text, local file or URL, greeting JSON),
	 * local media file, recording length and shared card id.
	 */
	private void send(MESSAGE_MEDIA_TYPE type, String content, String mediaCache, int audioTime,
			String cardId) {
		ChatMessage message = new ChatMessage(-1L, mUserId, cardId, mTargetId, MESSAGE_TYPE.MESSAGE_SEND,
				type, content, System.currentTimeMillis(), 0, MESSAGE_STATUS.STATUS_SEND, mediaCache,
				audioTime, name, mOtherPhotoUrl, mCardId);
		mMessages.add(mChat.sendMessaeg(message, mSendListener));
		updateChatGUI();
	}

	/**
	 * Shows the messages again (their states changed).
	 */
	public void updateChatGUI() {
		mAdapter.notifyDataSetChanged();
	}

	public void hidKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard and the panel of things to send (the conversation was touched).
	 */
	public void handleHidKeyBord() {
		hidKeyboard();
		mMorePanel.setVisibility(View.GONE);
	}

	/**
	 * Darkens the screen while a recording plays at the ear.
	 */
	public void setBrightnessDown() {
		setBrightness(0.01f);
		screenDown = true;
	}

	/**
	 * Gives the screen its own brightness back.
	 */
	public void setBrightnessUP() {
		setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private void setBrightness(float brightness) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = brightness;
		getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.chat_mode:
			// Switches between typing and holding to talk.
			boolean voice = mVoiceButton.getVisibility() != View.VISIBLE;
			mVoiceButton.setVisibility(voice ? View.VISIBLE : View.GONE);
			mInput.setVisibility(voice ? View.GONE : View.VISIBLE);
			mModeButton.setText(voice ? R.string.chat_keyboard : R.string.chat_voice);
			hidKeyboard();
			break;
		case R.id.chat_more:
			hidKeyboard();
			mMorePanel.setVisibility(mMorePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_send:
			String text = mInput.getText().toString();
			if (text.trim().length() > 0) {
				send(MESSAGE_MEDIA_TYPE.MEDIA_TEXT, text, null, 0, "");
				mInput.setText("");
			}
			break;
		case R.id.chat_send_picture:
			startActivityForResult(new Intent(this, SelectImageActivity.class), REQUEST_PICTURE);
			break;
		case R.id.chat_send_card:
			Intent card = new Intent(this, ChatSendCardActivity.class);
			card.putExtra("cardId", mCardId);
			card.putExtra("targetId", mTargetId);
			startActivityForResult(card, REQUEST_CARD);
			break;
		case R.id.chat_send_greeting:
			Intent greeting = new Intent(this, TemplateListActivity.class);
			greeting.putExtra("from", "chat");
			startActivityForResult(greeting, REQUEST_GREETING);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMorePanel.setVisibility(View.GONE);
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_GREETING) {
			// A greeting chosen here, or a reply ("action" "replay") to one opened from the chat.
			Bless bless = (Bless) data.getSerializableExtra("bless");
			if (bless != null) {
				sendGreeting(bless, "replay".equals(data.getStringExtra("action")));
			}
			return;
		}
		if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("data");
			ArrayList<LocalImageItem> images = bundle == null ? null
					: bundle.<LocalImageItem>getParcelableArrayList("images");
			if (images != null) {
				for (LocalImageItem image : images) {
					send(MESSAGE_MEDIA_TYPE.MEDIA_IMAGE, image.path, null, 0, "");
				}
			}
		} else if (requestCode == REQUEST_CARD) {
			// "0" means the chooser was left without a card.
			String cardId = data.getStringExtra("cardId");
			if (!TextUtils.isEmpty(cardId) && !"0".equals(cardId)) {
				send(MESSAGE_MEDIA_TYPE.MEDIA_CARD, "", null, 0, cardId);
			}
		}
	}

	private void sendGreeting(Bless bless, boolean reply) {
		ChatMessage greeting = ChatMessage.parser(mUserId, mTargetId, bless.id, bless.type,
				bless.content, bless.voiceUrl, bless.voicePath, bless.audioTime,
				bless.urlRoot + bless.middlePicName, MESSAGE_STATUS.STATUS_SEND);
		send(reply ? MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY : MESSAGE_MEDIA_TYPE.MEDIA_GREET,
				greeting.getContent(), bless.voicePath, bless.audioTime, "");
	}

	/**
	 * Holding the voice button records; letting go sends the recording, sliding off cancels it.
	 */
	private boolean onVoiceTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAdapter.stopVoice();
			mRecorder = new AudioRecorder(Common.getAudioFile(this).getAbsolutePath(), this);
			mRecorder.start();
			mVoiceButton.setText(R.string.upend);
			return true;
		case MotionEvent.ACTION_UP:
			if (mRecorder != null) {
				boolean inside = event.getX() >= 0 && event.getY() >= 0
						&& event.getX() <= mVoiceButton.getWidth() && event.getY() <= mVoiceButton.getHeight();
				if (inside) {
					mRecorder.finish();
				} else {
					mRecorder.cancel();
				}
			}
			mVoiceButton.setText(R.string.downstart);
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mRecorder != null) {
				mRecorder.cancel();
			}
			mVoiceButton.setText(R.string.downstart);
			return true;
		default:
			return true;
		}
	}

	@Override
	public void onRecordStart() {
	}

	@Override
	public void onRecordProcess(int volume) {
	}

	@Override
	public void onRecordFinish(boolean isCancel, int second) {
		if (mRecorder == null) {
			return;
		}
		String path = mRecorder.getPath();
		mRecorder = null;
		if (isCancel) {
			return;
		}
		if (second < 1) {
			ToastUtil.showMessage(getApplicationContext(), getString(R.string.recordertooshort), Toast.LENGTH_SHORT);
			return;
		}
		send(MESSAGE_MEDIA_TYPE.MEDIA_AUDIO, path, path, second, "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.stopVoice();
		if (screenDown) {
			setBrightnessUP();
			screenDown = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.cancel();
		}
		mAdapter.unregisterListener();
		getContentResolver().unregisterContentObserver(mMessageObserver);
		unregisterReceiver(mHeadsetReceiver);
		super.onDestroy();
	}
}
