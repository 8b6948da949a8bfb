/*
 * Binds a conversation's list of ChatMessage objects to chat rows, and picks the pieces of each
 * row by direction (received or sent) and by media type. It also wires taps and long presses to
 * viewers, audio playback, delete, copy, forward and resend. Playback state lives in shared
 * fields: playing, messageId, animation, conplaying and currentAudioIndex. getView, playAudio, the
 * player, download and image listeners and the light-sensor callback all read and change those
 * fields. The listeners change a message's status and then call updateChatGUI on the host
 * ChatActivity, which draws the rows again through getView. The constructor registers the adapter
 * for light-sensor events, so the host must call unregisterListener when it leaves.
 */
package com.pellezo.card.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.ChatActivity;
import com.pellezo.card.CheckBlessActivity;
import com.pellezo.card.CheckImageActivity;
import com.pellezo.card.CommonWebViewActivity;
import com.pellezo.card.ContactDetailActivity;
import com.pellezo.card.FailCheckImageActivity;
import com.pellezo.card.ImageLoadConfigFactory;
import com.pellezo.card.PhotoViewActivity;
import com.pellezo.card.R;
import com.pellezo.card.TranspondToContactActivity;
import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.activity.util.SeePhotoActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.ChatMessages;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.message.MessageManager;
import com.pellezo.card.message.audio.AudioPlayer;
import com.pellezo.card.message.audio.AudioPlayer.PlayerListener;
import com.pellezo.card.message.audio.MessageAudioPlayer;
import com.pellezo.card.message.chat.Chat;
import com.pellezo.card.message.chat.OnMessageDownloadListener;
import com.pellezo.card.message.chat.OnMessageSendListener;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.PicUtil;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.util.IndexCardList;
import com.pellezo.card.util.JWQuestionServer;
import com.pellezo.card.util.LinkifyUtil;
import com.pellezo.card.util.LinkifyUtil.OnMySpanClick;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yn.framework.system.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgViewAdapter extends BaseAdapter implements SensorEventListener {
	/**
	 * The one voice animation that is running, if any. getView replaces it when it binds the
	 * playing row. Every stop path selects frame 2, the last of the three, then stops it and sets
	 * it to null, so the icon rests on a still frame.
	 */
	private AnimationDrawable animation = new AnimationDrawable();
	/**
	 * Set to true when playback of a message starts. Set to false by onPlayStop, by handler case 1
	 * and by a failed download of the playing message. getView compares it with messageId to
	 * decide which row animates.
	 */
	public Boolean playing = false;
	/**
	 * Static, so all adapter instances share it. Set to true only when the audio just started was
	 * unread (STATUS_SEALED). onPlayStop then looks for the next unread audio after
	 * currentAudioIndex and plays it.
	 */
	public static Boolean conplaying = false;
	private Boolean downloading = false;
	/**
	 * Passed as the "type" extra when the card-update notice opens ContactDetailActivity with a
	 * Bundle.
	 */
	public static int MESSAGETYPE_NOTICE = 2;
	private String otherPhotourl = "";
	private String myPhotourl = "";
	/**
	 * Appended to the audio length in the duration label, so an audioTime of 7 shows as 7".
	 */
	private String secondsMark = "\"";
	/**
	 * Read once from preferences when the adapter is built, with "0" as the default. Every local
	 * card or message query and every server delete below uses this value.
	 */
	private String userId = PreferenceWrapper.get("userID", "0");
	private DisplayMetrics displayMetrics;
	private ViewGroup.LayoutParams lp;
	private LayoutInflater mInflater;
	private ChatMessage othermessage;
	private Chat chat;
	private IndexCardList indexCardList;
	/**
	 * Only received-audio taps set it, through the receiveLayout and otherFailImage listeners, or
	 * onPlayStop while chaining. Sent-audio playback does not change it.
	 */
	private int currentAudioIndex = 0;// 用于播放完当前的语音时，自动播下一条
	public String mTargetId = "";
	private SensorManager sensorManager = null;
	private Sensor sensor_accelerometer;
	/**
	 * The constructor registers this sensor, and unregisterListener removes the same sensor, so
	 * both must refer to one object.
	 */
	private Sensor lightSensor = null;
	private WindowManager.LayoutParams windowlp;
	private Bitmap bmp;

	private List<ChatMessage> coll;
	private ChatActivity mActivity;
	/**
	 * Most calls into the activity go through this weak reference, and are skipped or fail when it
	 * has been cleared. mActivity holds the same activity strongly and is used for
	 * SeePhotoActivity, getTargetID and JWQuestionServer.
	 */
	private WeakReference<ChatActivity> mChatActivityRef;

	private Boolean isVertical = false;// 用于记录手机是否竖直

	private String TEMPLATEID = "templateId";// 问安模板Id
	/**
	 * Key for the image URL inside the JSON content of a greeting message. The retry path in
	 * receiveLayout's click reads it with getString, which throws JSONException when the key is
	 * absent.
	 */
	private String PICURL = "picUrl";// 问安模板图片
	private String MESSAGE = "message";// 问安模板内容
	private String MESSAGE_V2 = "message_v2";// 问安模板内容回复带头像模板
	private String TEMPLATETYPE = "templateType";// 问安类型

	/**
	 * Compared with ChatMessage.getId() to find the playing row. getByMessageId also looks it up
	 * again when the light sensor makes the current message restart.
	 */
	private long messageId;// 用于记录当前播放语音的id

	/**
	 * A Handler made with the no-argument constructor is tied to the Looper of the thread that
	 * builds the adapter. ChatPlayerListener sends 2 when playback starts and 0 when it stops.
	 * Case 1 also clears playing, while cases 0 and 2 do not touch it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {// 播放结束，停止动画并释放音频焦点
				if (animation != null) {
					// Frame index 2 is the third frame added in getView, so a stopped bubble shows
					// the same resting icon that a row that is not playing gets from voice03 or
					// othervoice03.
					animation.selectDrawable(2);
					animation.stop();
					animation = null;
				}
				AudioManager audioManager = (AudioManager) JwApplication.getAppContext().getSystemService(
						Context.AUDIO_SERVICE);
				// AudioManager matches abandonAudioFocus with requestAudioFocus by listener
				// instance. The single final listener field is therefore used for both, and a new
				// listener object would leave the focus held.
				audioManager.abandonAudioFocus(listener);
				break;
			}
			case 1:
				playing = false;
				if (animation != null) {
					animation.selectDrawable(2);
					animation.stop();
					animation = null;
				}
				break;
			case 2: {// 开始播放，申请音频焦点
				AudioManager audioManager = (AudioManager) JwApplication.getAppContext().getSystemService(
						Context.AUDIO_SERVICE);
				// AUDIOFOCUS_GAIN_TRANSIENT asks for focus only for the length of a short clip, on
				// the music stream. Other apps are told to pause or duck until case 0 gives the
				// focus back.
				audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * The callback is empty, so a loss of focus does not stop or pause playback. The object serves
	 * only as the key shared by the request and the abandon calls.
	 */
	private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Resolves the current messageId against the list. If the message is no longer in coll, stop
	 * receives the new empty ChatMessage that getByMessageId returns.
	 */
	public void stopVoice() {
		MessageAudioPlayer.getInstnace().stop(getByMessageId(messageId));
	}

	/**
	 * Replaces the list reference itself. Later getView calls and every click handler read this
	 * list, so the caller still has to refresh the list view.
	 */
	public void setList(List<ChatMessage> list) {
		coll = list;
	}

	/**
	 * Each delegate checks the weak reference first and does nothing once the activity has been
	 * collected.
	 */
	public void hidKeyboard() {
		if (mChatActivityRef.get() != null) {
			mChatActivityRef.get().hidKeyboard();
		}
	}

	/**
	 * Each listener calls this after it changes a message's status, and it is how those changes
	 * reach the screen.
	 */
	public void updateChatGUI() {
		if (mChatActivityRef.get() != null) {
			mChatActivityRef.get().updateChatGUI();
		}
	}

	public void setBrightnessDown() {
		if (mChatActivityRef.get() != null) {
			mChatActivityRef.get().setBrightnessDown();
		}
	}

	public void setBrightnessUP() {
		if (mChatActivityRef.get() != null) {
			mChatActivityRef.get().setBrightnessUP();
		}
	}

	public void handleHidKeyBord() {
		if (mChatActivityRef.get() != null) {
			mChatActivityRef.get().handleHidKeyBord();
		}
	}

	/**
	 * Keeps both a strong and a weak reference to the activity. It gets the default light sensor
	 * and registers this adapter for it at SENSOR_DELAY_NORMAL, so onSensorChanged starts
	 * receiving light readings at once.
	 */
	public ChatMsgViewAdapter(ChatActivity mChatActivity, List<ChatMessage> coll, String otherPhotourl,
			String myPhotourl, String targetId) {
		mInflater = LayoutInflater.from(mChatActivity);
		this.coll = coll;
		this.otherPhotourl = otherPhotourl;
		this.myPhotourl = myPhotourl;
		mTargetId = targetId;
		this.mActivity = mChatActivity;
		this.mChatActivityRef = new WeakReference<ChatActivity>(mChatActivity);
		sensorManager = (SensorManager) mChatActivity.getSystemService(Context.SENSOR_SERVICE);

		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public int getCount() {
		// Reads the live list, so coll must not be null. Deletions that call coll.remove are seen
		// on the next layout pass.
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when a row is deleted and do not follow a
		// message.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Builds a row in five stages. It inflates once per recycled view and caches the children in a
	 * ViewHolder, then sets avatars and the timestamp header. It then fills the received or the
	 * sent half by media type and shows the status icons. Last, it attaches every click and
	 * long-press listener again, capturing this position. A recycled view keeps the visibility and
	 * text from its last row, so each branch sets the visibility of the pieces it uses. The
	 * listeners read coll.get(itemIndex) when they fire, not the message this row was bound with.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemIndex = position;
		ViewHolder holder = null;
		if (convertView == null) {// 对不变的视图进行复用
			holder = new ViewHolder();
			// Inflated without a parent and attached later by the list. The tag set at the end of
			// this block lets a recycled view skip every findViewById.
			convertView = mInflater.inflate(R.layout.chat_list_item, null, false);
			holder.messageMain = (ViewGroup) convertView.findViewById(R.id.message_main);// 消息体整体
			holder.myUserImage = (HeadView) convertView.findViewById(R.id.mymessage_userimage);
			holder.otherUserImage = (HeadView) convertView.findViewById(R.id.othermessage_userimage);
			// 对方消息内容
			holder.otherLinearLayout = (RelativeLayout) convertView.findViewById(R.id.other_RelativeLayout1);
			holder.receiveLayout = (RelativeLayout) convertView.findViewById(R.id.other_RelativeLayout);
			holder.otherBackground = convertView.findViewById(R.id.other_background);
			// bringToFront puts each bubble layout above the background view in its
			// RelativeLayout, so the bubble content stays visible and takes touches.
			holder.receiveLayout.bringToFront();
			// 我的消息内容
			holder.myLinearLayout = (RelativeLayout) convertView.findViewById(R.id.my_RelativeLayout1);
			holder.sendLayout = (RelativeLayout) convertView.findViewById(R.id.my_RelativeLayout);
			holder.myBackground = convertView.findViewById(R.id.my_background);
			holder.sendLayout.bringToFront();

			holder.myRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.myVoice_rl);
			holder.otherRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.otherVoice_rl);
			holder.otherChattext = (TextView) convertView.findViewById(R.id.messagedetail_other);
			holder.myChattext = (TextView) convertView.findViewById(R.id.messagedetail_my);
			holder.myImage = (WebImageView) convertView.findViewById(R.id.myImage);
			holder.otherImage = (WebImageView) convertView.findViewById(R.id.otherImage);
			holder.myVoiceImage = (ImageView) convertView.findViewById(R.id.myVoiceImage);
			holder.otherVoiceImage = (ImageView) convertView.findViewById(R.id.otherVoiceImage);

			holder.chatTimeLayout = (View) convertView.findViewById(R.id.ll_chatmessage_time);
			holder.chatTime = (TextView) convertView.findViewById(R.id.chatMessage_time);

			holder.otherFailImage = (ImageView) convertView.findViewById(R.id.otherchatfail);// 对方消息状态
			holder.otherPointImage = (ImageView) convertView.findViewById(R.id.otherchatpoint);

			holder.myFailImage = (ImageView) convertView.findViewById(R.id.mychatfail);// 我的消息状态
			holder.chatProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_progressBar);
			holder.chatDownLoadProgressBar = (ProgressBar) convertView.findViewById(R.id.chat_downloadprogressBar);

			holder.othertimetv = (TextView) convertView.findViewById(R.id.otheraudiotime);
			holder.mytimetv = (TextView) convertView.findViewById(R.id.myaudiotime);

			holder.mychatRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.mychat_rl);
			holder.mycardRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.mycard_rl);
			holder.chatmycardname = (TextView) convertView.findViewById(R.id.mychatcardname);
			holder.chatmycardtitle = (TextView) convertView.findViewById(R.id.mychatcardtitle);
			holder.chatmycardcompany = (TextView) convertView.findViewById(R.id.mychatcardcompany);
			holder.otherchatRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.otherchat_rl);
			holder.othercardRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.othercard_rl);
			holder.chatothercardname = (TextView) convertView.findViewById(R.id.otherchatcardname);
			holder.chatothercardtitle = (TextView) convertView.findViewById(R.id.otherchatcardtitle);
			holder.chatothercardcompany = (TextView) convertView.findViewById(R.id.otherchatcardcompany);
			holder.mychatcardphoto = (HeadView) convertView.findViewById(R.id.mycardphoto);
			holder.otherchatcardphoto = (HeadView) convertView.findViewById(R.id.othercardphoto);

			holder.chataddtextView = (TextView) convertView.findViewById(R.id.chataddtext);
			holder.cardUpdateIV = (ImageView) convertView.findViewById(R.id.otherupdatecard_iv);
			holder.chat_top_layout = convertView.findViewById(R.id.chat_top);

			holder.completeInfoBtn = (Button) convertView.findViewById(R.id.btn_completeinfo);

			holder.myBlessPic = (WebImageView) convertView.findViewById(R.id.myblesspic);
			holder.otherBlessPic = (WebImageView) convertView.findViewById(R.id.otherblesspic);
			holder.sendBlessLayout = (RelativeLayout) convertView.findViewById(R.id.mybless_rl);
			holder.receiveBlessLayout = (RelativeLayout) convertView.findViewById(R.id.otherbless_rl);

			holder.sendBlessTV = (TextView) convertView.findViewById(R.id.sendbless_TV);
			holder.receiveBlessTV = (TextView) convertView.findViewById(R.id.receivebless_TV);

			// 问安秘书推出的活动信息
			holder.layoutSecretaryActPush = (RelativeLayout) convertView.findViewById(R.id.layout_secretary_act_push);
			holder.tvSecPushTitle = (TextView) convertView.findViewById(R.id.tv_push_title);
			holder.tvSecPushText = (TextView) convertView.findViewById(R.id.tv_push_text);
			holder.ivSecPushImage = (ImageView) convertView.findViewById(R.id.iv_push_image);
			holder.btnSecPushShare = (RelativeLayout) convertView.findViewById(R.id.btnShare);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because the image and card branches switch the sent-side background
		// to the white drawable, and a recycled row would otherwise keep it.
		holder.myBackground.setBackgroundResource(R.drawable.sixin_huihuakuangnew2);

		// For target "0" the other side's avatar is a fixed drawable, and otherPhotourl is
		// overwritten from each row's message avatar. The click listener set here is replaced
		// later in this method by the otherUserImage listener chosen by login mode, because a view
		// keeps only one click listener.
		if ("0".equals(mTargetId)) {// 精微秘书
			otherPhotourl = coll.get(position).getAvatar();
			holder.otherUserImage.setImageResource(R.drawable.jwxms_headview);
			holder.otherUserImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(coll.get(position).getAvatar())) {
						if (!Tool.isFastDoubleClick()) {
							PhotoViewActivity.start(mChatActivityRef.get(), coll.get(position).getAvatar(),
									mTargetId, null);
						}
					}
				}
			});
		} else {
			// For other targets the avatar comes from the URL given to the constructor and the
			// static ChatActivity.name, drawn at 55 by 55.
			holder.otherUserImage.setHeadImage(otherPhotourl, ChatActivity.name, 55, 55);
		}

		ChatMessage message = coll.get(position);

		Card mycard = JwApplication.getMyCard();
		// Every sent row draws the current user's avatar from the application's card, so getMyCard
		// must not return null here.
		holder.myUserImage.setHeadImage(mycard.getPhotoRemotePath(), mycard.getAllName(), 55, 55);

		// These three pieces start hidden on every bind, and only the header logic or the notice
		// types below show them again.
		holder.chataddtextView.setVisibility(View.GONE);
		holder.cardUpdateIV.setVisibility(View.GONE);
		holder.chat_top_layout.setVisibility(View.GONE);

		// 显示时间view
		if (position == 0) {
			holder.chat_top_layout.setVisibility(View.VISIBLE);
			holder.chatTimeLayout.setVisibility(View.VISIBLE);
			if (coll.get(0).getMediatype().equals(MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM)
					|| coll.get(position).getMediatype().equals(MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM_NOTIFICATION)) {
				holder.messageMain.setVisibility(View.GONE);
			}
			holder.chatTime.setText(Tool.TimeStampDate("" + coll.get(position).getTimestamp(), true));// 首条消息显示时间
		} else if (position >= 1) {// 其他消息
			// Rows compare day strings first. A change of day always shows a header, even when
			// only one minute has passed over midnight. On the same day, a header appears only
			// when the gap is over 300000 ms, which is 5 minutes. For example, 10:00:00 then
			// 10:04:59 shows no header, while 10:00:00 then 10:05:01 shows one.
			String time1 = Tool.TimeGetDay("" + coll.get(position).getTimestamp());
			String time2 = Tool.TimeGetDay("" + coll.get(position - 1).getTimestamp());
			if (!time1.equals(time2)) {
				holder.chat_top_layout.setVisibility(View.VISIBLE);
				holder.chat_top_layout.setBackgroundDrawable(null);
				holder.chatTimeLayout.setVisibility(View.VISIBLE);// 跨天消息显示时间
				holder.chatTime.setText(Tool.TimeStampDate("" + coll.get(position).getTimestamp(), false));
			} else if (coll.get(position).getTimestamp() - coll.get(position - 1).getTimestamp() > 300000L) {
				holder.chat_top_layout.setVisibility(View.VISIBLE);
				holder.chat_top_layout.setBackgroundDrawable(null);
				holder.chatTimeLayout.setVisibility(View.VISIBLE);// 相邻两条消息的时间差超过5分钟也需要显示时间
				holder.chatTime.setText(Tool.TimeStampDate("" + coll.get(position).getTimestamp(), false));
			} else {
				holder.chat_top_layout.setVisibility(View.GONE);
				holder.chatTimeLayout.setVisibility(View.GONE);// 正常消息不显示时间
			}

		}

		// Received branch. It first hides every piece that any received media type might have
		// shown on a recycled row, then turns the needed ones back on.
		if (coll.get(position).getType().equals(ChatMessage.MESSAGE_TYPE.MESSAGE_RECEIVE)) {
			holder.myUserImage.setVisibility(View.GONE);
			holder.otherUserImage.setVisibility(View.VISIBLE);
			holder.otherchatRelativeLayout.setVisibility(View.VISIBLE);
			holder.othercardRelativeLayout.setVisibility(View.GONE);
			holder.receiveBlessLayout.setVisibility(View.GONE);
			holder.chatProgressBar.setVisibility(View.GONE);
			holder.othertimetv.setVisibility(View.GONE);
			holder.myLinearLayout.setVisibility(View.GONE);
			holder.otherLinearLayout.setVisibility(View.VISIBLE);
			holder.chataddtextView.setVisibility(View.GONE);

			holder.otherPointImage.setVisibility(View.GONE);
			holder.otherRelativeLayout.setVisibility(View.GONE);
			holder.otherChattext.setVisibility(View.GONE);
			holder.chatDownLoadProgressBar.setVisibility(View.GONE);

			holder.messageMain.setVisibility(View.VISIBLE);
			lp = holder.otherRelativeLayout.getLayoutParams();
			holder.otherRelativeLayout.setLayoutParams(lp);

			// A separate if, not part of the else-if chain below. It shows the "complete info"
			// button together with the linkified text, and no later branch matches this media
			// type.
			if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_SECRETARY_COMPLETE)) {
				holder.completeInfoBtn.setVisibility(View.VISIBLE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherChattext.setVisibility(View.VISIBLE);
				holder.otherChattext.setText(replaceText(coll.get(position).getContent()), TextView.BufferType.EDITABLE);
				LinkifyUtil.applyDidiLink(holder.otherChattext, new OnMySpanClick() {
					@Override
					public void onClick(View v, String url) {
						dealLink(url);
					}

				});
			}

			if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT)) {
				holder.otherImage.setVisibility(View.GONE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherChattext.setVisibility(View.VISIBLE);
				// JWQuestionServer gets the first chance to render the text. Only when it returns
				// false is the content parsed as HTML, after replaceText has put spaces before the
				// links.
				boolean flag = JWQuestionServer.setText(holder.otherChattext, coll.get(position).getContent(), mActivity);
				if (!flag) {
					Spanned spannable = Html.fromHtml(replaceText(coll.get(position).getContent()));
					holder.otherChattext.setText(spannable, TextView.BufferType.EDITABLE);
				}

				// Links made clickable here are routed to dealLink, so any in-text URL opens in
				// the app's web view or in a browser and not through a default handler.
				LinkifyUtil.applyDidiLink(holder.otherChattext, new OnMySpanClick() {
					@Override
					public void onClick(View v, String url) {
						dealLink(url);
					}

				});
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)) {
				holder.otherRelativeLayout.setVisibility(View.VISIBLE);
				holder.otherImage.setVisibility(View.GONE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.othertimetv.setVisibility(View.VISIBLE);
				holder.othertimetv.setText(coll.get(position).getAudioTime() + secondsMark);
				displayMetrics = mChatActivityRef.get().getResources().getDisplayMetrics();
				lp = holder.otherRelativeLayout.getLayoutParams();
				// The bubble grows linearly from a tenth to about half the screen width over 1 to
				// 60 seconds, using integer division. With widthPixels 1080, the step is (540 -
				// 108) / 59 = 7. So 1 second gives 108 px and 60 seconds give 108 + 59 × 7 = 521
				// px, while 0 seconds gives 101 px.
				lp.width = displayMetrics.widthPixels / 10
						+ (coll.get(position).getAudioTime() - 1)
						* ((displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 10) / 59);
				holder.otherRelativeLayout.setLayoutParams(lp);
				// STATUS_SEALED, meaning received and not yet played, shows the small dot.
				// playAudio moves the message to READ, which removes the dot on the next refresh.
				if (coll.get(position).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_SEALED) {// 显示消息状态
					holder.otherPointImage.setVisibility(View.VISIBLE);// 小红点
				} else {
					holder.otherPointImage.setVisibility(View.GONE);
				}

				// Only the playing row animates. While its audio is not cached yet, the row shows
				// the download spinner during STATUS_DOWNLOAD instead of the animation.
				if (playing && messageId == coll.get(position).getId()) {// 判断语音消息是否正在播放，用于播放对方语音动画
					if (playing && messageId == coll.get(position).getId()) {
						if (TextUtils.isEmpty(coll.get(position).getMediaCache())) {// 如果没有说明没下载，或者是正在下载
							if (coll.get(position).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_DOWNLOAD) {
								holder.chatDownLoadProgressBar.setVisibility(View.VISIBLE);
							} else {
								holder.chatDownLoadProgressBar.setVisibility(View.GONE);
							}
						} else {
							holder.chatDownLoadProgressBar.setVisibility(View.GONE);
							// A new three-frame animation is built on each bind and stored in the
							// shared field, so the stop paths act on whichever playing row was
							// bound last.
							animation = new AnimationDrawable();
							animation.setOneShot(false);
							animation.addFrame(mChatActivityRef.get().getResources()
									.getDrawable(R.drawable.othervoice01), 500);
							animation.addFrame(mChatActivityRef.get().getResources()
									.getDrawable(R.drawable.othervoice02), 500);
							animation.addFrame(mChatActivityRef.get().getResources()
									.getDrawable(R.drawable.othervoice03), 500);
							holder.otherVoiceImage.setBackgroundDrawable(animation);
							animation.start();
						}

					}

				} else {

					// Rows that are not playing get the static third frame, which also clears an
					// animation left on a recycled view.
					holder.otherVoiceImage.setBackgroundResource(R.drawable.othervoice03);

				}
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE)) {// 图片消息
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.VISIBLE);
				holder.myBackground.setBackgroundResource(R.drawable.jw_sixin_myhuihua_white);
				// A failed download shows the placeholder image. While the status is
				// STATUS_DOWNLOAD no load starts here, because the retry in receiveLayout or
				// otherFailImage has already started one with its own ImageLoadListener. Every
				// other status loads the content URL.
				if (coll.get(position).getStatus() == MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL) {// 下载失败，则显示默认图片
					holder.otherImage.setImageResource(R.drawable.chat_defaultpic);
				} else {
					if (coll.get(position).getStatus() != MESSAGE_STATUS.STATUS_DOWNLOAD) {// 如果不是正在下载，则客户端直接请求图片。否则为监听下载图片时调用
						ImageLoadListener listener = new ImageLoadListener(coll.get(position));
						holder.otherImage.loadImage(coll.get(position).getContent(), ImageLoadConfigFactory.CHAT_IMAGE,
								null, 62, 82, 3);
					}
				}

				// The download spinner follows the status alone, so ImageLoadListener's start and
				// fail callbacks show and hide it through updateChatGUI.
				if (coll.get(position).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_DOWNLOAD) {
					holder.chatDownLoadProgressBar.setVisibility(View.VISIBLE);
				} else {
					holder.chatDownLoadProgressBar.setVisibility(View.GONE);
				}

			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD)) {
				holder.othercardRelativeLayout.setVisibility(View.VISIBLE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherchatRelativeLayout.setVisibility(View.GONE);
				holder.receiveBlessLayout.setVisibility(View.GONE);
				Card card = new Card();
				holder.myBackground.setBackgroundResource(R.drawable.jw_sixin_myhuihua_white);
				// The card is read from the local database on every bind. It is shown only if it
				// has a card id and is not marked deleted, and otherwise the row shows the
				// card-deleted text.
				card = Cards.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position).getCardid());
				if (!TextUtils.isEmpty(card.getCardID()) && !card.isDeleted()) {
					holder.otherchatcardphoto.setVisibility(View.VISIBLE);
					// The title view is looked up by id here, not through the holder, and is
					// changed only when store is "false". A recycled view keeps whatever title it
					// had before.
					if (card.getStore().equals("false")) {
						TextView titleView = (TextView) convertView.findViewById(R.id.chatsharecardtitle1);
						titleView.setText(mChatActivityRef.get().getString(R.string.chat_share_card));
					}
					if (card.getCardType().equals("0")) {
						// Position and company may hold several values joined by "@@@". A split
						// limit of 2 keeps the first value whole, so "Manager@@@Director" shows
						// "Manager".
						String[] positions = card.position.split("@@@", 2);
						String[] companies = card.company.split("@@@", 2);
						holder.chatothercardtitle.setVisibility(View.VISIBLE);
						holder.chatothercardcompany.setVisibility(View.VISIBLE);
						holder.chatothercardtitle.setText(" ");
						holder.chatothercardcompany.setText(" ");

						if (card.getTargetId().equals("0")) {
							holder.otherchatcardphoto.setCard(card, 55, 55);
						} else {
							holder.otherchatcardphoto.setCard(card, 55, 55);
						}
						holder.chatothercardname.setText(CardTool.getPersonCardName(card));
						// An empty position falls back to the company as the title line. An empty
						// company shows only the position. When both are present, they go on
						// separate lines.
						if (TextUtils.isEmpty(card.position)) {
							holder.chatothercardtitle.setText(companies[0]);
						} else if (TextUtils.isEmpty(card.company)) {
							holder.chatothercardtitle.setText(positions[0]);
						} else if (TextUtils.isEmpty(card.position) && TextUtils.isEmpty(card.company)) {
							holder.chatothercardtitle.setVisibility(View.GONE);
						} else {
							holder.chatothercardtitle.setText(positions[0]);
							holder.chatothercardcompany.setText(companies[0]);
						}
					} else {
						holder.chatothercardtitle.setVisibility(View.GONE);
						holder.chatothercardcompany.setVisibility(View.GONE);
						if (card.getTargetid().equals("0")) {
							holder.otherchatcardphoto.setCard(card, 55, 55);
						} else {
							holder.otherchatcardphoto.setCard(card, 55, 55);
						}
						String[] company = card.company.split("@@@", 2);
						holder.chatothercardname.setText(company[0]);
					}
				} else {
					holder.otherchatcardphoto.setVisibility(View.GONE);
					holder.chatothercardtitle.setVisibility(View.GONE);
					holder.chatothercardcompany.setVisibility(View.GONE);
					holder.chatothercardname.setText(mChatActivityRef.get().getString(R.string.cardisdeleted));
				}

			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_SWAP)) {
				// The swap notice is drawn as centered text in the top area with the bubble
				// hidden. setSwapText makes its last three characters a clickable span.
				holder.otherImage.setVisibility(View.GONE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherLinearLayout.setVisibility(View.GONE);
				holder.chat_top_layout.setVisibility(View.VISIBLE);
				holder.chatTimeLayout.setVisibility(View.GONE);
				holder.chataddtextView.setVisibility(View.VISIBLE);
				String content = coll.get(position).getContent();
				setSwapText(holder.chataddtextView, content);
				holder.messageMain.setVisibility(View.GONE);
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM)
					|| coll.get(position).getMediatype()
							.equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM_NOTIFICATION)) {
				// Confirm notices use the same centered area as plain text. The timestamp line is
				// hidden even though the header area is shown.
				holder.otherImage.setVisibility(View.GONE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherLinearLayout.setVisibility(View.GONE);
				holder.chat_top_layout.setVisibility(View.VISIBLE);
				holder.chatTimeLayout.setVisibility(View.GONE);
				holder.chataddtextView.setVisibility(View.VISIBLE);
				holder.chataddtextView.setText(coll.get(position).getContent());
				holder.messageMain.setVisibility(View.GONE);
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE)) {
				// A card-update notice shows only the update icon inside the bubble.
				// receiveLayout's click then decides where a tap on it leads.
				holder.cardUpdateIV.setVisibility(View.VISIBLE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherChattext.setVisibility(View.GONE);
				holder.othercardRelativeLayout.setVisibility(View.GONE);
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID)) {
				holder.otherVoiceImage.setVisibility(View.GONE);
				holder.completeInfoBtn.setVisibility(View.GONE);
				holder.otherImage.setVisibility(View.GONE);
				holder.otherChattext.setVisibility(View.VISIBLE);
				// The content of an invalid message is not shown; a fixed string resource replaces
				// it.
				holder.otherChattext.setText(mChatActivityRef.get().getString(R.string.chatinvalidprompt),
						TextView.BufferType.EDITABLE);
				LinkifyUtil.applyDidiLink(holder.otherChattext, new OnMySpanClick() {
					@Override
					public void onClick(View v, String url) {
						dealLink(url);
					}

				});
			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE_TEXT_HTML)) {
				// This rich push layout is filled only in the target "0" conversation. The content
				// must be a JSON object, and optString gives "" for any missing key of title,
				// content, imgurl or targeturl.
				if (mTargetId.equals("0")) {
					holder.otherImage.setVisibility(View.GONE);
					holder.completeInfoBtn.setVisibility(View.GONE);
					holder.otherChattext.setVisibility(View.GONE);
					holder.layoutSecretaryActPush.setVisibility(View.VISIBLE);
					final String con = coll.get(position).getContent();
					if (!TextUtils.isEmpty(con)) {
						try {
							JSONObject obj = new JSONObject(con);
							final String title = obj.optString("title");
							final String content = obj.optString("content");
							final String imgurl = obj.optString("imgurl");
							final String targetUrl = obj.optString("targeturl");
							holder.tvSecPushTitle.setText(title);
							holder.tvSecPushText.setText(content);

							try {
								ImageLoader.getInstance().displayImage(imgurl, holder.ivSecPushImage,
										ImageLoadConfigFactory.CHAT_IMAGE, new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(String imageUri, View view) {

											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												// Each image that loads is written to the same
												// "secretary_act_image" path, so a later push image
												// replaces the earlier one.
												PicUtil.saveImageToPath(mChatActivityRef.get(), loadedImage, "secretary_act_image");
											
											}

											@Override
											public void onLoadingCancelled(String imageUri, View view) {

											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.layoutSecretaryActPush.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dealLink(targetUrl);
								}
							});
							holder.btnSecPushShare.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Sharing does nothing unless the host has called
									// setOnShareClickListener.
									if(mShareListener != null){
										mShareListener.onShareClick(title, content, imgurl,targetUrl);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The fail icon shows for STATUS_DOWNLOAD_FAIL. It also shows for audio marked READ
			// with no cached file, so a played voice whose file is missing can be fetched again
			// through otherFailImage's click.
			if (coll.get(position).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL) {
				holder.otherFailImage.setVisibility(View.VISIBLE);
			} else {
				holder.otherFailImage.setVisibility(View.GONE);
				if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)) {
					if (coll.get(position).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_READ
							&& TextUtils.isEmpty(coll.get(position).getMediaCache())) {
						holder.otherFailImage.setVisibility(View.VISIBLE);
					}
				}
			}

			if (position == 0
					|| !(coll.get(position - 1).getType() == coll.get(position).getType())
					|| !(holder.chat_top_layout.getVisibility() != View.VISIBLE && !coll.get(position - 1)
							.getMediatype().equals(MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM))) {
				holder.otherBackground.setBackgroundResource(R.drawable.sixin_huihuakuangnew1);
				if ((position + 1 < coll.size())) {
					if (coll.get(position).getType() == coll.get(position + 1).getType()) {
						long diff = coll.get(position + 1).getTimestamp() - message.getTimestamp();
						if (diff >= 10 * 60 * 1000) {
						}
					}
				}
			} else {
				holder.otherBackground.setBackgroundResource(R.drawable.sixin_huihuakuangnew1);
				if ((position + 1 < coll.size())) {
					if (coll.get(position).getType() == coll.get(position + 1).getType()) {
						long diff = coll.get(position + 1).getTimestamp() - message.getTimestamp();
						if (diff >= 10 * 60 * 1000) {
						}
					}
				}
			}

		} else if (coll.get(position).getType().equals(ChatMessage.MESSAGE_TYPE.MESSAGE_SEND)) {

			// Sent branch. It resets the shared pieces and then shows the bubble that matches the
			// media type.
			holder.otherUserImage.setVisibility(View.GONE);
			holder.myUserImage.setVisibility(View.VISIBLE);
			holder.messageMain.setVisibility(View.VISIBLE);

			holder.chataddtextView.setVisibility(View.GONE);
			holder.mytimetv.setVisibility(View.GONE);
			holder.mychatRelativeLayout.setVisibility(View.VISIBLE);
			holder.mycardRelativeLayout.setVisibility(View.GONE);
			holder.otherLinearLayout.setVisibility(View.GONE);
			holder.myLinearLayout.setVisibility(View.VISIBLE);
			holder.myRelativeLayout.setVisibility(View.GONE);
			holder.sendBlessLayout.setVisibility(View.GONE);
			if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT)) {// 发送的是普通文本消息
				String content = coll.get(position).getContent();
				holder.myChattext.setVisibility(View.VISIBLE);
				holder.myImage.setVisibility(View.GONE);
				// Sent text is not passed to JWQuestionServer or parsed as HTML; only replaceText
				// and link spans are applied.
				holder.myChattext.setText(replaceText(content), TextView.BufferType.EDITABLE);

				LinkifyUtil.applyDidiLink(holder.myChattext, new OnMySpanClick() {
					@Override
					public void onClick(View v, String url) {
						dealLink(url);
					}

				});

			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)) {
				holder.myChattext.setVisibility(View.GONE);
				holder.myImage.setVisibility(View.GONE);
				holder.myRelativeLayout.setVisibility(View.VISIBLE);
				holder.mytimetv.setVisibility(View.VISIBLE);
				holder.mytimetv.setText(coll.get(position).getAudioTime() + secondsMark);
				displayMetrics = mChatActivityRef.get().getResources().getDisplayMetrics();
				lp = holder.myRelativeLayout.getLayoutParams();
				// Same width formula as the received audio bubble, so a 1-second clip is a tenth
				// of the screen wide on both sides.
				lp.width = displayMetrics.widthPixels / 10
						+ (coll.get(position).getAudioTime() - 1)
						* ((displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 10) / 59);
				holder.myRelativeLayout.setLayoutParams(lp);

				if (playing && messageId == coll.get(position).getId()) { // 判断语音消息是否正在播放，用于播放本人的语音动画
					if (playing && messageId == coll.get(position).getId()) {
						animation = new AnimationDrawable();
						animation.setOneShot(false);
						animation.addFrame(mChatActivityRef.get().getResources().getDrawable(R.drawable.voice01), 500);
						animation.addFrame(mChatActivityRef.get().getResources().getDrawable(R.drawable.voice02), 500);
						animation.addFrame(mChatActivityRef.get().getResources().getDrawable(R.drawable.voice03), 500);
						holder.myVoiceImage.setBackgroundDrawable(animation);
						animation.start();
					}

				} else {
					holder.myVoiceImage.setBackgroundResource(R.drawable.voice03);

				}

			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE)) {// 如果发送的是图片消息
				holder.myChattext.setVisibility(View.GONE);
				holder.myImage.setVisibility(View.VISIBLE);
				holder.myBackground.setBackgroundResource(R.drawable.jw_sixin_myhuihua_white);
				ChatMessage msg = coll.get(position);

				// The local cached file comes first, so a freshly sent image shows from the
				// device, and the remote content URL is used only when there is no cache.
				String imgUrl = msg.getMediaCache();
				if (StringUtil.isEmpty(imgUrl)) {
					imgUrl = msg.getContent();
				}
				holder.myImage.loadImage(imgUrl, ImageLoadConfigFactory.CHAT_IMAGE, null, 62, 82, 3);

			} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD)) {
				holder.mychatRelativeLayout.setVisibility(View.GONE);
				holder.mycardRelativeLayout.setVisibility(View.VISIBLE);
				holder.myBackground.setBackgroundResource(R.drawable.jw_sixin_myhuihua_white);
				Card card = new Card();
				// Same lookup and "@@@" splitting as the received card. Both photo branches make
				// the same setCard call.
				card = Cards.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position).getCardid());
				if (!TextUtils.isEmpty(card.getCardID()) && !card.isDeleted()) {
					holder.mychatcardphoto.setVisibility(View.VISIBLE);
					if (card.getStore().equals("false")) {
						TextView titleView = (TextView) convertView.findViewById(R.id.chatsharecardtitle);
						titleView.setText(mChatActivityRef.get().getString(R.string.chat_share_card));
					}
					if (card.getCardType().equals("0")) {
						String[] positions = card.position.split("@@@", 2);
						String[] companies = card.company.split("@@@", 2);
						holder.chatmycardtitle.setVisibility(View.VISIBLE);
						holder.chatmycardcompany.setVisibility(View.VISIBLE);
						holder.chatmycardtitle.setText(" ");
						holder.chatmycardcompany.setText(" ");
						// 加载ImageView
						if (!TextUtils.isEmpty(card.getPhotoRemotePath())) {
							holder.mychatcardphoto.setCard(card, 55, 55);
						} else {
							holder.mychatcardphoto.setCard(card, 55, 55);
						}
						holder.chatmycardname.setText(CardTool.getPersonCardName(card));
						if (TextUtils.isEmpty(card.position)) {
							holder.chatmycardtitle.setText(companies[0]);
						} else if (TextUtils.isEmpty(card.company)) {
							holder.chatmycardtitle.setText(positions[0]);
						} else if (TextUtils.isEmpty(card.position) && TextUtils.isEmpty(card.company)) {
							holder.chatmycardtitle.setVisibility(View.GONE);
						} else {
							holder.chatmycardtitle.setText(positions[0]);
							holder.chatmycardcompany.setText(companies[0]);
						}
					} else {
						String[] company = card.company.split("@@@", 2);
						holder.mychatcardphoto.setCard(card, 55, 55);
						holder.chatmycardtitle.setVisibility(View.GONE);
						holder.chatmycardcompany.setVisibility(View.GONE);
						holder.chatmycardname.setText(company[0]);
					}
				} else {
					holder.mychatcardphoto.setVisibility(View.GONE);
					holder.chatmycardtitle.setVisibility(View.GONE);
					holder.chatmycardcompany.setVisibility(View.GONE);
					holder.chatmycardname.setText(mChatActivityRef.get().getString(R.string.cardisdeleted));
				}
			}

			// STATUS_SEND shows the progress spinner. SEND_SUCCESS hides both icons. SEND_FAIL and
			// STATUS_SWAP show the fail icon, which myFailImage's click turns into a resend.
			if (coll.get(position).getStatus().equals(ChatMessage.MESSAGE_STATUS.STATUS_SEND)) {
				holder.chatProgressBar.setVisibility(View.VISIBLE);
				holder.myFailImage.setVisibility(View.GONE);
			} else if (coll.get(position).getStatus().equals(ChatMessage.MESSAGE_STATUS.STATUS_SEND_SUCCESS)) {// 发送成功
				holder.chatProgressBar.setVisibility(View.GONE);
				holder.myFailImage.setVisibility(View.GONE);
			} else if (coll.get(position).getStatus().equals(ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL)
					|| coll.get(position).getStatus().equals(ChatMessage.MESSAGE_STATUS.STATUS_SWAP)) {
				holder.myFailImage.setVisibility(View.VISIBLE);
				holder.chatProgressBar.setVisibility(View.GONE);
			}
			if (position == 0
					|| !(coll.get(position - 1).getType() == coll.get(position).getType())
					|| !(holder.chat_top_layout.getVisibility() != View.VISIBLE)) {
				if ((position + 1 < coll.size())) {
					if (coll.get(position).getType() == coll.get(position + 1).getType()) {
						long diff = coll.get(position + 1).getTimestamp() - message.getTimestamp();
						if (diff >= 10 * 60 * 1000) {
						}
					}
				}
			} else {
				if ((position + 1 < coll.size())) {
					if (coll.get(position).getType() == coll.get(position + 1).getType()) {
						long diff = coll.get(position + 1).getTimestamp() - message.getTimestamp();
						if (diff >= 10 * 60 * 1000) {
						}
					}
				}
			}
		}
		// applyLink runs on both text views after the branches above have set their text, so the
		// spans cover the final content.
		LinkifyUtil.applyLink(holder.myChattext);
		LinkifyUtil.applyLink(holder.otherChattext);

		// A final copy of the holder lets the retry listeners below reload into this row's image
		// views.
		final ViewHolder capturedHolder = holder;
		// Tapping a sent bubble opens the image viewer (cache first, then URL) or a card's detail
		// screen. It can also open CheckBlessActivity for a greeting, with request code 0 and type
		// "send", or toggle audio.
		holder.sendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
					if (TextUtils.isEmpty(coll.get(position).getMediaCache())) {
						SeePhotoActivity.open(mActivity, coll.get(itemIndex).getContent());
					} else {
						SeePhotoActivity.open(mActivity, coll.get(itemIndex).getMediaCache());
					}
				}else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
					ChatMessage msg = coll.get(itemIndex);
					// A second tap on the sent audio that is playing stops it. Otherwise the new
					// message starts with conplaying false, so sent audio never chains to the next
					// unread clip.
					if (playing && messageId == msg.getId()) {
						if (animation != null) {
							animation.selectDrawable(2);
							animation.stop();
							animation = null;
						}
						MessageAudioPlayer.getInstnace().stop(msg);
						
					} else {
						// 停掉当前的动画，播放该条语音
						playing = true;
						conplaying = false;
						if (animation != null) {
							animation.selectDrawable(2);
							animation.stop();
							animation = null;
						}
						messageId = msg.getId();
						MessageAudioPlayer.getInstnace().play(msg);
						ChatPlayerListener listener = new ChatPlayerListener();
						// Unlike playAudio, this path sets no download listener, so download
						// progress for sent audio does not update the row.
						MessageAudioPlayer.getInstnace().setPlayerListener(listener);
					}
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
					Card card = new Card();
					card = Cards
							.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position).getCardid());
					if (!TextUtils.isEmpty(card.getCardID())) {
						Intent intent = new Intent(mChatActivityRef.get(), CardDetailNewActivity.class);
						intent.putExtra("cardId", card.getCardID());// 每张名片的cardID
						intent.putExtra("userId", card.getUserID());// 被转者的userID
						intent.putExtra("fcount", card.getfCardsCount());
						// actType is "2" when the card is a company card and "1" otherwise, and
						// the card id and user id come from the local card row.
						intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
						mChatActivityRef.get().startActivity(intent);
					}
				} else if (coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
						|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
					Intent intent = new Intent(mChatActivityRef.get(), CheckBlessActivity.class);
					intent.putExtra("json", coll.get(itemIndex).getContent());
					intent.putExtra("type", "send");
					intent.putExtra("media_cache", coll.get(itemIndex).getMediaCache());
					intent.putExtra("audio_time", coll.get(itemIndex).getAudioTime());
					mChatActivityRef.get().startActivityForResult(intent, 0);
				}
			}
		});

		// The menu for a long press on sent text. The item order is delete, copy, forward, and the
		// which values 0, 1 and 2 in the handler follow that order. Target "0" has no forward
		// item.
		holder.myChattext.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mChatActivityRef.get() != null) {
					((ChatActivity) mChatActivityRef.get()).handleHidKeyBord();
				}
				String[] items = null;
				if ("0".equals(mTargetId)) {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.copy) };
				} else {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.copy),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
				}

				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mChatActivityRef.get());
				builder.setTitle(ChatActivity.name);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new JwAlertDialog.Builder(mChatActivityRef.get())
									.setTitle(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.delete))
									.setMessage(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.isdeletethismessage))
									.setNegativeButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											})
									.setPositiveButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// flag is worked out before removal. It is true only
													// when the last message is deleted, and
													// sDeleteLastMessage is then told whether the list
													// is now empty (index == 0).
													try {
														boolean flag = false;
														if (coll.size() - 1 == itemIndex) {
															flag = true;
														}
														final int index = itemIndex;
														final ChatMessage cMessage = coll.get(itemIndex);
														// The message is removed from the local database by
														// id and then from the list, and the refresh runs
														// before any network call.
														ChatMessages.remove(mChatActivityRef.get(),
																cMessage.getId());
														coll.remove(itemIndex);
														if (mChatActivityRef.get() != null) {
															((ChatActivity) mChatActivityRef.get())
																	.updateChatGUI();
														}

														if (flag) {
															MessageActivity.sDeleteLastMessage(mTargetId, index == 0);

														}
														// A sequence of 0 or below means the message has no
														// server copy, so only a positive sequence triggers
														// the server delete.
														int seq = cMessage.getSequence();
														if (seq > 0) {
															HttpServiceHelper.doPostDeleteChatMessage(
																	JwApplication.getAppContext(), userId, seq, null);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}).show();

							break;
						case 1:

							copyText(mChatActivityRef.get(), coll.get(itemIndex).getContent());
							break;
						case 2:
							Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
							intent.putExtra("message", (Serializable) coll.get(itemIndex));
							((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							break;
						}
					}
				}).create().show();
				return true;
			}
		});

		// The long-press menu for a sent bubble depends on media type, so the meaning of which ==
		// 1 also changes. For text it is copy, while for image, card and greeting it is forward,
		// because their arrays are delete and forward. Audio offers delete only.
		holder.sendLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handleHidKeyBord();
				String[] items = null;
				if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.copy),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
					if ("0".equals(mTargetId)) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					} else {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
					}
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
					// A card still in the local database can be forwarded. If it has gone, only
					// delete is offered.
					Card card = new Card();
					card = Cards
							.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position).getCardid());
					if (!TextUtils.isEmpty(card.getCardID())) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
					} else {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					}
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
				} else if (coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
						|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
				}

				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mChatActivityRef.get());
				builder.setTitle(ChatActivity.name);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new JwAlertDialog.Builder(mChatActivityRef.get())
									.setTitle(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.delete))
									.setMessage(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.isdeletethismessage))
									.setNegativeButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											})
									.setPositiveButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													try {
														boolean flag = false;
														if (coll.size() - 1 == itemIndex) {
															flag = true;

														}
														final int index = itemIndex;
														ChatMessage message = coll.get(itemIndex);
														// The playing audio is stopped and its animation
														// cleared before the message is removed, so the
														// player does not go on holding a row that no longer
														// exists.
														if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
															if (playing && messageId == message.getId()) {
																if (animation != null) {
																	animation.selectDrawable(2);
																	animation.stop();
																	animation = null;
																}

																MessageAudioPlayer.getInstnace().stop(message);
															}
														}
														ChatMessages.remove(mChatActivityRef.get(),
																message.getId());
														coll.remove(itemIndex);
														updateChatGUI();
														if (flag) {
															MessageActivity.sDeleteLastMessage(mTargetId, index == 0);

														}
														int seq = message.getSequence();
														if (seq > 0) {
															HttpServiceHelper.doPostDeleteChatMessage(
																	JwApplication.getAppContext(), userId, seq, null);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}

												}

											}).show();

							break;
						case 1:
							if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
								copyText(mChatActivityRef.get(), coll.get(itemIndex).getContent());
							} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE
									|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
									|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
								Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
								// This changes the media type of the list's own message object
								// before it is forwarded, and the message stays MEDIA_GREET in
								// coll afterwards.
								if (coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
									coll.get(itemIndex).setMediatype(MESSAGE_MEDIA_TYPE.MEDIA_GREET);
								}
								intent.putExtra("message", (Serializable) coll.get(itemIndex));
								((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
								Card card = Cards.queryCardByCardid(mChatActivityRef.get(), userId, coll
										.get(itemIndex).getCardid());
								// The card is checked again when the user chooses forward, in case
								// it was removed after the menu opened, and a toast explains the
								// refusal.
								if (card != null && !TextUtils.isEmpty(card.getCardid())) {
									Intent intent = new Intent(mChatActivityRef.get(),
											TranspondToContactActivity.class);
									intent.putExtra("message", (Serializable) coll.get(itemIndex));
									((ChatActivity) mChatActivityRef.get()).startActivity(intent);
								} else {
									ToastUtil.makeText(mChatActivityRef.get(),
											((ChatActivity) mChatActivityRef.get()).getString(R.string.cardhasremoved),
											Toast.LENGTH_SHORT).show();
								}
							}
							break;
						case 2:
							Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
							intent.putExtra("message", (Serializable) coll.get(itemIndex));
							((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							break;
						}
					}
				}).create().show();
				return true;
			}
		});

		// In target "0", text containing a fixed service phrase gets only delete, and other text
		// gets delete and copy. Other conversations also get forward.
		holder.otherChattext.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				handleHidKeyBord();
				String[] items = null;
				if ("0".equals(mTargetId)) {
					if (capturedHolder.otherChattext.getText().toString()
							.contains("您好，很高兴为您服务，您可以选择在线客服或者以下服务")) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					} else {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.copy) };
					}
				} else {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.copy),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
				}
				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mChatActivityRef.get());
				builder.setTitle(ChatActivity.name);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							new JwAlertDialog.Builder(mChatActivityRef.get())
									.setTitle(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.delete))
									.setMessage(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.isdeletethismessage))
									.setNegativeButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											})
									.setPositiveButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													try {
														boolean flag = false;
														if (coll.size() - 1 == itemIndex) {
															flag = true;
														}
														final int index = itemIndex;
														ChatMessage cm = coll.get(itemIndex);
														ChatMessages.remove(mChatActivityRef.get(),
																cm.getId());
														coll.remove(itemIndex);
														updateChatGUI();
														if (flag) {
															MessageActivity.sDeleteLastMessage(mTargetId, index == 0);

														}
														int seq = cm.getSequence();
														if (seq > 0) {
															HttpServiceHelper.doPostDeleteChatMessage(
																	JwApplication.getAppContext(), userId, seq, null);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}).show();

							break;
						case 1:
							copyText(mChatActivityRef.get(), coll.get(itemIndex).getContent());
							break;
						case 2:
							Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
							intent.putExtra("message", (Serializable) coll.get(itemIndex));
							((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							break;
						}
					}
				}).create().show();
				return true;
			}
		});

		// Long press on a received bubble. Target "0" always offers delete and copy whatever the
		// media type. Elsewhere an image that is downloading or failed can only be deleted,
		// because there is nothing yet to forward.
		holder.receiveLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				handleHidKeyBord();
				String[] items = null;
				if ("0".equals(mTargetId)) {
					items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
							((ChatActivity) mChatActivityRef.get()).getString(R.string.copy) };
				} else {
					if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.copy),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
					} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
						if (coll.get(itemIndex).getStatus() == MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL
								|| coll.get(itemIndex).getStatus() == MESSAGE_STATUS.STATUS_DOWNLOAD) {
							items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
						} else {
							items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
									((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
						}
					} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
						Card card = new Card();
						card = Cards.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position)
								.getCardid());
						if (!TextUtils.isEmpty(card.getCardID())) {
							items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
									((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
						} else {
							items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
						}
					} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					} else if (coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
							|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete),
								((ChatActivity) mChatActivityRef.get()).getString(R.string.transpond) };
					} else if (coll.get(position).getMediatype()
							.equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID)) {
						items = new String[] { ((ChatActivity) mChatActivityRef.get()).getString(R.string.delete) };
					}
				}
				JwAlertDialog.Builder builder = new JwAlertDialog.Builder(mChatActivityRef.get());
				builder.setTitle(ChatActivity.name);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new JwAlertDialog.Builder(mChatActivityRef.get())
									.setTitle(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.delete))
									.setMessage(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.isdeletethismessage))
									.setNegativeButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											})
									.setPositiveButton(
											((ChatActivity) mChatActivityRef.get())
													.getString(R.string.sure),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													try {
														boolean flag = false;
														if (coll.size() - 1 == itemIndex) {
															flag = true;
														}
														final int index = itemIndex;
														ChatMessage message = coll.get(itemIndex);
														// Like the sent path, a received audio that is
														// playing is stopped before its row is deleted.
														if (message.getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
															if (playing && messageId == message.getId()) {
																if (animation != null) {
																	animation.selectDrawable(2);
																	animation.stop();
																	animation = null;
																}
																MessageAudioPlayer.getInstnace().stop(message);
															}
														}
														ChatMessages.remove(mChatActivityRef.get(),
																message.getId());
														coll.remove(itemIndex);
														updateChatGUI();

														if (flag) {
															MessageActivity.sDeleteLastMessage(mTargetId, index == 0);

														}
														int seq = message.getSequence();
														if (seq > 0) {
															HttpServiceHelper.doPostDeleteChatMessage(
																	JwApplication.getAppContext(), userId, seq, null);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}).show();

							break;
						case 1:
							// For text, item 1 is copy. For the other types it is forward, again
							// following each array's order.
							if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_TEXT) {
								copyText(mChatActivityRef.get(), coll.get(itemIndex).getContent());
							} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE
									|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
									|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
								Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
								intent.putExtra("message", (Serializable) coll.get(itemIndex));
								((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
								Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
								intent.putExtra("message", (Serializable) coll.get(itemIndex));
								((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							}
							break;
						case 2:
							Intent intent = new Intent(mChatActivityRef.get(), TranspondToContactActivity.class);
							intent.putExtra("message", (Serializable) coll.get(itemIndex));
							((ChatActivity) mChatActivityRef.get()).startActivity(intent);
							break;
						}
					}

				}).create().show();
				return true;
			}
		});

		// Tap on a received bubble, ignored if it comes within 600 ms of the last tap. A failed
		// image is loaded again and marked STATUS_DOWNLOAD, so getView will not start a second
		// load. An image in any other state except downloading opens the photo viewer.
		holder.receiveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tool.isFastDoubleClick(600)) {
					return;
				}
				if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
					if (coll.get(itemIndex).getStatus() == MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL) {
						ImageLoadListener listener = new ImageLoadListener(coll.get(position));
						capturedHolder.otherImage.loadImage(coll.get(position).getContent(),
								ImageLoadConfigFactory.CHAT_IMAGE, listener, 62, 82);
						coll.get(itemIndex).setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD);
						updateChatGUI();
					} else {
						if (coll.get(position).getStatus() != MESSAGE_STATUS.STATUS_DOWNLOAD) {
							SeePhotoActivity.open(mActivity, coll.get(itemIndex).getContent());
						}
					}
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
					// Records which row started playback so that onPlayStop can look forward from
					// it for the next unread clip.
					currentAudioIndex = itemIndex;
					othermessage = coll.get(currentAudioIndex);
					playAudio(othermessage);
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD) {
					Card card = new Card();
					card = Cards
							.queryCardByCardid(mChatActivityRef.get(), userId, coll.get(position).getCardid());
					if (!TextUtils.isEmpty(card.getCardID())) {
						Intent intent = new Intent(mChatActivityRef.get(), CardDetailNewActivity.class);

						intent.putExtra("cardId", card.getCardID());// 每张名片的cardID
						intent.putExtra("userId", card.getUserID());// 被转者的userID
						intent.putExtra("fcount", card.getfCardsCount());
						intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
						((ChatActivity) mChatActivityRef.get()).startActivity(intent);
					}
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE) {
					// The card-update notice looks up the card by the current target. With no card
					// it opens contact details with "updatenocard". A card whose store is "false"
					// opens contact details with "updatemessage". Any other card opens the card
					// detail screen.
					Card cardinfo = Cards.queryCardByTargetId(mChatActivityRef.get(), userId,
							mActivity.getTargetID());
					if (TextUtils.isEmpty(cardinfo.getCardID())) {
						Intent mIntent = new Intent(mChatActivityRef.get(), ContactDetailActivity.class);
						mIntent.putExtra("type", MessageActivity.MESSAGETYPE_NOTICE);
						mIntent.putExtra("updatenocard", true);
						mIntent.putExtra("stranger", ChatActivity.name);
						mIntent.putExtra("picpath", otherPhotourl);
						mIntent.putExtra("cardId", SysConstants.chatCardId);
						mIntent.putExtra("userId", userId);
						mIntent.putExtra("targetId", mTargetId);
						((ChatActivity) mChatActivityRef.get()).startActivity(mIntent);
					} else if (cardinfo.store.equals("false")) {

						Intent mIntent = new Intent(mChatActivityRef.get(), ContactDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("targetId", cardinfo.getTargetId());
						mBundle.putString("userId", cardinfo.getUserID());
						mBundle.putInt("type", MESSAGETYPE_NOTICE);
						mBundle.putString("cardId", cardinfo.getCardID());
						mBundle.putBoolean("updatemessage", true);
						mIntent.putExtras(mBundle);
						((ChatActivity) mChatActivityRef.get()).startActivity(mIntent);

					} else {
						Intent intent = new Intent(mChatActivityRef.get(), CardDetailNewActivity.class);
						intent.putExtra("cardId", cardinfo.getCardID());// 每张名片的cardID
						intent.putExtra("userId", cardinfo.getUserID());// 被转者的userID
						intent.putExtra("fcount", cardinfo.getfCardsCount());
						intent.putExtra("actType", cardinfo.getCompanyType() ? "2" : "1");
						intent.putExtra("updatemessage", true);
						((ChatActivity) mChatActivityRef.get()).startActivity(intent);
					}
				} else if (coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET
						|| coll.get(itemIndex).getMediatype() == MESSAGE_MEDIA_TYPE.MEDIA_GREET_REPLY) {
					// A failed greeting reloads its picture from the PICURL key in the JSON
					// content and is marked STATUS_DOWNLOAD. When it is not downloading, the
					// greeting viewer opens for result with type "receive".
					if (coll.get(itemIndex).getStatus() == MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL) {
						try {
							JSONObject object = new JSONObject(coll.get(position).getContent());
							ImageLoadListener listener = new ImageLoadListener(coll.get(position));
							capturedHolder.otherBlessPic.loadImage(object.getString(PICURL),
									ImageLoadConfigFactory.CHAT_IMAGE, listener, 62, 82);
							coll.get(itemIndex).setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD);
							updateChatGUI();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (coll.get(itemIndex).getStatus() != MESSAGE_STATUS.STATUS_DOWNLOAD) {
						Intent intent = new Intent(mChatActivityRef.get(), CheckBlessActivity.class);
						intent.putExtra("targetId", coll.get(itemIndex).getTargetid());
						intent.putExtra("json", coll.get(itemIndex).getContent());
						intent.putExtra("type", "receive");
						intent.putExtra("media_cache", coll.get(itemIndex).getMediaCache());
						intent.putExtra("audio_time", coll.get(itemIndex).getAudioTime());
						((ChatActivity) mChatActivityRef.get()).startActivityForResult(intent, 0);
					}
				} else if (coll.get(position).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_INVALID)) {
				}
			}
		});

		// The info screen opens only when isMyCardBeingRecoginzed returns false, which means that
		// method neither showed a toast nor opened another screen.
		holder.completeInfoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMyCardBeingRecoginzed()) {
					PerfectInformationActivity.open(mChatActivityRef.get());
				}
			}
		});

		holder.myFailImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new JwAlertDialog.Builder(mChatActivityRef.get())
						.setTitle(((ChatActivity) mChatActivityRef.get()).getString(R.string.resendmessage))
						.setMessage(
								((ChatActivity) mChatActivityRef.get()).getString(R.string.resendstr))
						.setNegativeButton(
								((ChatActivity) mChatActivityRef.get()).getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								})
						.setPositiveButton(
								((ChatActivity) mChatActivityRef.get()).getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									// The message is sent again through the target's Chat. The old
									// object is removed and the returned one appended, so the
									// resent message moves to the end of the list.
									// defaultOnMessageSendListener refreshes the list when sending
									// starts and finishes.
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											chat = MessageManager.getInstance().chatWith(
													coll.get(itemIndex).getTargetid());
											ChatMessage temp = chat.sendMessaeg(coll.get(itemIndex),
													defaultOnMessageSendListener);
											coll.remove(itemIndex);
											coll.add(temp);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}).show();

			}
		});

		// Login mode "5" makes the avatar open the message's avatar photo. Other modes look up the
		// target's card, as long as the target is not "0". They open card details for a card that
		// exists and is not deleted, and otherwise contact details with "nocard".
		if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
			holder.otherUserImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(coll.get(position).getAvatar())) {
						PhotoViewActivity.start(mChatActivityRef.get(), coll.get(position).getAvatar(),
								mTargetId, null);
					}
				}
			});
		} else {
			holder.otherUserImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Tool.isFastDoubleClick(600)) {
						return;
					}
					if (!"0".equals(mActivity.getTargetID())) {
						Card card = new Card();
						card = Cards.queryCardByTargetId(mChatActivityRef.get(), userId,
								mActivity.getTargetID());
						if (!TextUtils.isEmpty(card.getCardID()) && !card.isDeleted()) {
							DebugLog.logd("rgj", "not null" + card.getCardID());
							Intent intent = new Intent(mChatActivityRef.get(), CardDetailNewActivity.class);
							intent.putExtra("cardId", card.getCardID());// 每张名片的cardID
							intent.putExtra("userId", card.getUserID());// 被转者的userID
							intent.putExtra("fcount", card.getfCardsCount());
							// This path always passes actType "1", unlike the bubble taps, which
							// pick "2" for company cards.
							intent.putExtra("actType", "1");
							((ChatActivity) mChatActivityRef.get()).startActivity(intent);

						} else {
							DebugLog.logd("rgj", "is null" + SysConstants.chatCardId + ChatActivity.name);
							Intent mIntent = new Intent(mChatActivityRef.get(), ContactDetailActivity.class);
							mIntent.putExtra("type", MessageActivity.MESSAGETYPE_NOTICE);
							mIntent.putExtra("nocard", true);
							mIntent.putExtra("stranger", ChatActivity.name);
							mIntent.putExtra("picpath", otherPhotourl);
							mIntent.putExtra("cardId", SysConstants.chatCardId);
							mIntent.putExtra("userId", userId);
							mIntent.putExtra("targetId", mTargetId);
							((ChatActivity) mChatActivityRef.get()).startActivity(mIntent);
						}
					}
				}
			});
		}

		// The fail icon retries in the same way as a tap on the bubble. An image reloads with a
		// listener and is marked downloading. An audio goes through playAudio, which registers the
		// download listener.
		holder.otherFailImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
					ImageLoadListener listener = new ImageLoadListener(coll.get(position));
					capturedHolder.otherImage.loadImage(coll.get(position).getContent(),
							ImageLoadConfigFactory.CHAT_IMAGE, listener, 62, 82);
					coll.get(itemIndex).setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD);
					updateChatGUI();
				} else if (coll.get(itemIndex).getMediatype() == ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
					currentAudioIndex = itemIndex;
					othermessage = coll.get(currentAudioIndex);
					playAudio(othermessage);
				}
			}
		});
		// The same convertView is returned, now holding this position's data and listeners.
		return convertView;

	}

	/**
	 * Toggles playback of one message. Tapping the message that is playing stops it and ends
	 * chaining. Tapping another message stops the old animation and sets playing. For a message
	 * still STATUS_SEALED it marks the message READ in memory and in the database (as the enum
	 * ordinal) and sets conplaying, so the next unread clip follows. Last it hands the message to
	 * the player and registers new download and player listeners.
	 */
	public void playAudio(ChatMessage message) {
		try {
			if (playing && messageId == message.getId()) {// 代表当前语音正在播放
				if (animation != null) {
					animation.selectDrawable(2);
					animation.stop();
					animation = null;
				}
				conplaying = false;
				MessageAudioPlayer.getInstnace().stop(message);
			} else {
				if (playing) {
					if (animation != null) {
						animation.selectDrawable(2);
						animation.stop();
						animation = null;
					}

				}
				playing = true;
				if (message.getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_SEALED) {// 消息状态为已接收，则置成已读
					conplaying = true;
					// The status changes to READ before the download finishes, and the dot
					// disappears on the next refresh. DownloadListener's failure path can later
					// set it to DOWNLOAD_FAIL.
					message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_READ);
					ChatMessages.updateSingleMessageStatus(mChatActivityRef.get(), userId, "" + message.getId(),
							ChatMessage.MESSAGE_STATUS.STATUS_READ.ordinal());
				} else {
					conplaying = false;
				}
				messageId = message.getId();
				MessageAudioPlayer.getInstnace().play(message);
				DownloadListener mMessageDownloadListener = new DownloadListener();
				ChatPlayerListener listener = new ChatPlayerListener();
				MessageAudioPlayer.getInstnace().setMessageDownloadListener(mMessageDownloadListener);
				MessageAudioPlayer.getInstnace().setPlayerListener(listener);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects player events to the adapter. Start asks for audio focus and refreshes the list, so
	 * getView builds the animation. Stop clears playing, sends message 0 to end the animation and
	 * release focus, and may chain.
	 */
	class ChatPlayerListener implements PlayerListener {

		@Override
		public void onPlayStart() {
			handler.sendEmptyMessage(2);
			playing = true;
			updateChatGUI();
		}

		@Override
		public void onPlayStop(boolean interrupt) {
			playing = false;
			handler.sendEmptyMessage(0);
			int size = coll.size();
			// Chaining runs only after a natural end while conplaying is set. For example, in
			// [unread audio at 0, text, unread audio at 2, read audio at 3], finishing 0 starts 2.
			// Finishing 2 then checks index 3, which is already read, and stops.
			if (!interrupt && conplaying && currentAudioIndex < size) {// 如果conplaying为true，并且没有停下
				for (int i = currentAudioIndex + 1; i < size; i++) {// 自动播放下一条未读消息
					if (coll.get(i).getMediatype().equals(ChatMessage.MESSAGE_MEDIA_TYPE.MEDIA_AUDIO)
							&& coll.get(i).getStatus() == ChatMessage.MESSAGE_STATUS.STATUS_SEALED) {
						currentAudioIndex = i;
						// Cleared before calling playAudio, which sets it to true again because
						// the next clip is still STATUS_SEALED. That keeps the chain going one
						// unread clip at a time.
						conplaying = false;
						playAudio(coll.get(i));
						break;
					}
				}
			}
		}
	}

	/**
	 * Holds the message whose image is loading and moves its status through DOWNLOAD, then READ or
	 * DOWNLOAD_FAIL, refreshing the list at each step. The status is stored by MESSAGE_STATUS
	 * ordinal, so the stored values depend on the order of the enum's constants.
	 */
	class ImageLoadListener implements ImageLoadingListener {

		private ChatMessage msg;

		public ImageLoadListener(ChatMessage msg) {
			this.msg = msg;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Only the in-memory status changes at start. If the app stops in the middle of a
			// load, the stored status stays as it was.
			msg.setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD);
			updateChatGUI();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Failure is both kept in memory and written to the database, so the fail icon and the
			// retry paths show up again when the conversation is reloaded.
			msg.setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL);
			ChatMessages.updateSingleMessageStatus(mChatActivityRef.get(), userId, "" + msg.getId(),
					MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL.ordinal());
			updateChatGUI();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A bitmap marks the message read, once, and stores that. A null bitmap marks it
			// failed and stores that, as a failed load does. A cancelled load leaves the status as it is.
			if (loadedImage != null) {
				if (msg.getStatus() != MESSAGE_STATUS.STATUS_READ) {
					msg.setStatus(MESSAGE_STATUS.STATUS_READ);
					ChatMessages.updateSingleMessageStatus(mChatActivityRef.get(), userId, "" + msg.getId(),
							MESSAGE_STATUS.STATUS_READ.ordinal());
					updateChatGUI();
				}
			} else {
				msg.setStatus(MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL);
				ChatMessages.updateSingleMessageStatus(mChatActivityRef.get(), userId, "" + msg.getId(),
						MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL.ordinal());
				updateChatGUI();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

	// 语音下载状态监听
	class DownloadListener implements OnMessageDownloadListener {

		/**
		 * Voice download events registered by playAudio. Start sets STATUS_DOWNLOAD so the row
		 * shows its spinner. Success marks the message READ once and stores that. Failure sets
		 * DOWNLOAD_FAIL in memory only and stops the player if the failed message was the one
		 * playing.
		 */
		@Override
		public void onDownloadStart(ChatMessage message) {
			downloading = true;
			message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_DOWNLOAD);
			updateChatGUI();
		}

		@Override
		public void onDownloadFinish(ChatMessage message, boolean success) {
			downloading = false;
			if (success) {
				if (message.getStatus() != MESSAGE_STATUS.STATUS_READ) {
					message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_READ);
					ChatMessages.updateSingleMessageStatus(mChatActivityRef.get(), userId, "" + message.getId(),
							ChatMessage.MESSAGE_STATUS.STATUS_READ.ordinal());
				}
			} else {
				message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_DOWNLOAD_FAIL);
				if (playing && messageId == message.getId()) {
					playing = false;
					MessageAudioPlayer.getInstnace().stop(message);

				}
			}
			updateChatGUI();
		}

	}

	/**
	 * 重发消息时的发送状态监听
	 */
	private OnMessageSendListener defaultOnMessageSendListener = new OnMessageSendListener() {

		// Used only for resends from myFailImage. When sending finishes it sets SEND_SUCCESS or
		// SEND_FAIL in memory and refreshes, so the spinner or the fail icon in getView shows the
		// result.
		@Override
		public void onMessageSendStart(ChatMessage message) {
			DebugLog.logd("Chat", "onMessageSendStart content:" + message.getContent() + ", status:"
					+ message.getStatus().name());
			updateChatGUI();
		}

		@Override
		public void onMessageSendFinish(ChatMessage message, boolean result) {
			DebugLog.logd("Chat", "onMessageSendFinish content:" + message.getContent() + ", result:" + result
					+ ", status:" + message.getStatus().name());
			if (result) {
				message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_SEND_SUCCESS);
			} else {
				message.setStatus(ChatMessage.MESSAGE_STATUS.STATUS_SEND_FAIL);
			}
			updateChatGUI();
		}
	};

	/**
	 * 设置交换名片消息的文字，末尾三个字可点击
	 * 
	 * @param textView
	 *            要设置的TextView
	 * @param str
	 *            要设置的文字
	 */
	private void setSwapText(TextView textView, String str) {
		// The clickable span covers the last three characters. For a 10-character string it covers
		// offsets 7 to 10. A string shorter than three characters gives a negative start, which
		// setSpan rejects. A click posts the plain String "swap_card" on the default EventBus, and
		// LinkMovementMethod is what lets the TextView pass touches to the span.
		SpannableString spannableString = new SpannableString(str);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setAntiAlias(true);
				ds.setColor(Color.BLUE);
			}

			@Override
			public void onClick(View widget) {
				EventBus.getDefault().post("swap_card");
			}
		};
		spannableString.setSpan(clickableSpan, str.length() - 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Linear search of the list by message id. It never returns null, and when no message matches
	 * it returns a new empty ChatMessage.
	 */
	private ChatMessage getByMessageId(long messageId) {
		ChatMessage msg = new ChatMessage();
		for (int i = 0; i < coll.size(); i++) {
			int j = 0;
			if (messageId == coll.get(i).getId()) {
				j = i;
				msg = coll.get(j);
				break;
			}
		}
		return msg;
	}

	/**
	 * The constructor registers only the light sensor with this listener. The accelerometer branch
	 * sets isVertical and runs only for accelerometer events. Light readings switch playback
	 * between the music and voice-call streams while no headset is plugged in.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			int x = (int) event.values[0];
			int y = (int) event.values[1];
			int z = (int) event.values[2];

			// Values are truncated to int before the test. (0.3, 9.8, 0.5) becomes (0, 9, 0) and
			// counts as upright. A phone lying flat, (0, 0, 9), fails the test because z is above
			// 5.
			if ((x >= -10 && x <= 10)
					&& (y >= -5 && (-5 <= z && z <= 5))) {
				isVertical = true;
			} else {
				isVertical = false;
			}
		}
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

			if (!ChatActivity.headset) {// 如果没插耳机
				// A reading below 45 switches only when playing on the music stream. It moves the
				// stream to voice call, restarts the current message because the stream changed,
				// and dims the screen. For example, 30 switches, while 120 leaves the stream or
				// switches back.
				if (event.values[0] < 45) {// 接听模式

					if (playing && AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_MUSIC) {// 手机向脸边移动，光线变暗

						AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_VOICE_CALL);// 接听模式，
						MessageAudioPlayer.getInstnace().play(getByMessageId(messageId));// 由于声音的模式变了，因此要重新播放
						setBrightnessDown();// 调暗屏幕
					}
				} else {// 声音正常
					// Going back to the music stream also restarts the message. The screen
					// brightness is restored whenever ChatActivity.screenDown is set, even when
					// nothing is playing.
					if (playing && AudioPlayer.getInstance().getStreamType() == AudioManager.STREAM_VOICE_CALL) {
						AudioPlayer.getInstance().switchStreamType(AudioManager.STREAM_MUSIC);
						MessageAudioPlayer.getInstnace().play(getByMessageId(messageId));
					}
					if (ChatActivity.screenDown) {// 屏幕是否已调暗

						setBrightnessUP();// 将屏幕亮度设为为正常
						ChatActivity.screenDown = false;
					}
				}
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void unregisterListener() {
		// Removes only the light sensor registered in the constructor. The host must call this
		// when leaving, or the sensor manager keeps a reference to this adapter and through it to
		// the activity.
		sensorManager.unregisterListener(this, lightSensor);// 注销传感器监听器
	}

	/**
	 * 长按复制信息
	 */
	@SuppressWarnings("deprecation")
	public void copyText(Context context, String content) {
		// Uses the older android.text.ClipboardManager, whose setText replaces the clipboard with
		// plain text.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
	}

	// 在http链接前加空格，便于识别链接
	private String replaceText(String text) {
		return text.replace("http://", " http://");
	}

	/**
	 * Returns true when it has already dealt with the user: it showed a status toast or opened a
	 * card screen. It returns false only when the card exists and none of the status pairs below
	 * match. The card is loaded from the image table when that has rows, else from the card table.
	 * The method also writes photoRemotePath to preferences unless the photo has changed.
	 */
	public Boolean isMyCardBeingRecoginzed() {
		Card mycard = new Card();
		mycard = Cards.queryCard(JwApplication.mContext, "userid=" + PreferenceWrapper.get("userID", "0")
				+ " AND cardtype=" + "1");
		int count_image = Images.returnMyCardCount(mChatActivityRef.get(), mycard.getUserID());
		if (count_image > 0) {// 如果本地image里有记录则查image表
			Images.queryMycard(mChatActivityRef.get(), mycard);
		} else if (Cards.returnMyCardCount(mChatActivityRef.get(), userId) > 0) {// 如果本地card表里有记录则查card表
			Cards.queryMycard(mChatActivityRef.get(), mycard);
		} else {
			mycard.allClean();
		}
		if (!mycard.isPhoto_Changed()) {// 如果头像如果没改变
			PreferenceWrapper.put("photoRemotePath", mycard.photoRemotePath);// 远程头像地址
			PreferenceWrapper.commit();
		}

		Boolean isUpload = false;
		int count_card = Cards.returnMyCardCount(mChatActivityRef.get(), userId);
		// With no rows in either table it opens the screen for creating a card. Otherwise each
		// isupload and issuccess pair leads to one result: an uploading toast, a recognizing
		// toast, the failure screen, or the check screen with the remark as the error message.
		if (count_card == 0 && count_image == 0) {
			Intent intent = new Intent(mChatActivityRef.get(), MyContactDetailActivityNew.class);
			mChatActivityRef.get().startActivity(intent);
			isUpload = true;
		} else {
			if (mycard.isupload.equals("0") || mycard.isupload.equals("4")) {
				isUpload = true;
				ToastUtil.makeText(mChatActivityRef.get(),
						mChatActivityRef.get().getString(R.string.mycarduploading), Toast.LENGTH_SHORT)
						.show();
			} else if (mycard.isupload.equals("1") && mycard.issuccess.equals("0")) {
				isUpload = true;
				ToastUtil.makeText(mChatActivityRef.get(),
						mChatActivityRef.get().getString(R.string.mycardcarding), Toast.LENGTH_SHORT)
						.show();

			} else if (mycard.isupload.equals("2") && mycard.issuccess.equals("0")) {
				isUpload = true;
				Intent intent = new Intent(mChatActivityRef.get(), FailCheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", mycard.imageID);
				bundle.putString("path", mycard.imageSmallPath);
				bundle.putString("cardID", mycard.cardID);
				bundle.putString("cardType", "1");
				bundle.putString("time", mycard.getDateLine());
				intent.putExtras(bundle);
				mChatActivityRef.get().startActivity(intent);
			} else if (mycard.isupload.equals("1") && mycard.issuccess.equals("2")) {
				isUpload = true;
				Intent intentCheck = new Intent(mChatActivityRef.get(), CheckImageActivity.class);
				Bundle mybundle = new Bundle();
				mybundle.putString("imageID", mycard.getImageID());
				mybundle.putString("time", mycard.getDateLine());
				mybundle.putString("path", mycard.imageSmallPath);
				mybundle.putString("errormsg", mycard.remark);
				mybundle.putString("cardID", mycard.cardID);
				mybundle.putString("cardType", "1");
				intentCheck.putExtras(mybundle);
				mChatActivityRef.get().startActivity(intentCheck);
			}
		}
		return isUpload;
	}

	private void dealLink(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = "http://" + url;
			}

			if (url.toLowerCase().contains("https://licai.meltavex.com/object/wap/jw/licaisupermarket")) {
				NavigatTabActivity.startActivityToTab(mChatActivityRef.get(), "financing");
			} else if (!url.toLowerCase().contains("https://licai.meltavex.com/")) {
				if (!url.endsWith(".apk") && !url.contains("download")) {
					CommonWebViewActivity.startThisActivity(mChatActivityRef.get(), url);
				} else {
					mChatActivityRef.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		} else {
			ToastUtil.showMessage(mChatActivityRef.get(), "链接为空！");
		}
	}

	/**
	 * Optional. While it is null, the share button on push rows does nothing.
	 */
	private OnShareClickListener mShareListener;

	public void setOnShareClickListener(OnShareClickListener listener) {
		mShareListener = listener;
	}

	/**
	 * Gets the four optional strings from a push row's JSON (title, content, imgurl, targeturl),
	 * each "" when its key is missing.
	 */
	public interface OnShareClickListener {
		public void onShareClick(String title, String content, String imgUrl, String targetUrl);
	}
}
