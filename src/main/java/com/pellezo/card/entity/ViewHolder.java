/*
 * Caches references to a list row's child views so they are looked up once and then reused. It
 * holds only public fields and no logic. Each field is null, and position is 0, until some code
 * assigns it, so a row fills only the views its layout contains and the rest stay null.
 */
package com.pellezo.card.entity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.ui.util.HeadView;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.imageLoader.ImageViewNetwork;
import com.yn.framework.review.YNImageView;

/**
 * ViewHolder
 */
public final class ViewHolder {

	/**
	 * The only non-view field, which keeps a row index alongside the cached views.
	 */
	public int position;
	public ViewGroup messageMain;
	public WebImageView userImage;
	public ImageView imageto;
	public TextView num;
	public TextView userName;
	public TextView userPosition;
	public TextView userCompany;
	public Button revView;
	/**
	 * checkBox is a RadioButton, while checkbox below is a CheckBox. The two names differ only in
	 * case, so pick the one whose type matches the widget.
	 */
	public RadioButton checkBox;
	public CheckBox checkbox;
	public View layoutDetail;
	public View layoutTitle;
	public TextView userImageTv;
	public Button completeInfoBtn;
	public TextView groupName;
	public View arrow;
	public ImageView imageCursor;
	public TextView name;
	public ImageView userImageMengceng;
	public TextView allEmail;
	public TextView allMobile;

	public TextView tag;
	public CheckBox checkDelete;// 删除模式的checkBox
	public CheckBox addCheckBox;// 编辑模式的checkBox
	public LinearLayout layoutTop;
	public RelativeLayout layoutItem;
	public View dividerTop;
	public View dividerBottom;

	public LinearLayout holderLayout;

	/**
	 * From here to otherchatRelativeLayout, the fields come in mirrored pairs, a my or send
	 * version and an other or receive version of the same head image, picture, fail icon, card
	 * name, company and title, background, chat text, time, voice image, bless picture and chat
	 * layout.
	 */
	public RelativeLayout mycardRelativeLayout;
	public RelativeLayout myRelativeLayout;
	public RelativeLayout receiveLayout;
	/**
	 * Despite its name, this is declared as a RelativeLayout, as is otherLinearLayout, so any
	 * assignment or cast must use that type.
	 */
	public RelativeLayout myLinearLayout;
	public HeadView myUserImage;
	public WebImageView myImage;
	/**
	 * This is a YNImageView from the framework review package, unlike userImage, which is a
	 * WebImageView.
	 */
	public YNImageView userImageS;

	public ImageView myFailImage;// 失败按钮

	public HeadView mychatcardphoto;
	public TextView chatmycardname;
	public TextView chatmycardcompany;
	public TextView chatmycardtitle;

	public View myBackground;

	public TextView myChattext;
	public ImageView userPortrait;// 用户头像
	public TextView mytimetv; // 发送时间

	public View chat_top_layout;
	public View chatTimeLayout;
	public TextView chatTime;
	public ProgressBar chatProgressBar;
	public ProgressBar chatDownLoadProgressBar;
	public ImageView status;
	public TextView statusTV;

	public View line;
	public RelativeLayout rl;

	public RelativeLayout othercardRelativeLayout;
	public RelativeLayout otherLinearLayout;
	public RelativeLayout otherRelativeLayout;
	public RelativeLayout sendLayout;
	public HeadView otherUserImage;
	public WebImageView otherImage;

	public ImageView otherFailImage;// 失败按钮

	public HeadView otherchatcardphoto;
	public TextView chatothercardname;
	public TextView chatothercardcompany;
	public TextView chatothercardtitle;
	public TextView headNameTextView;
	public ImageView hsanews;
	public ImageView otherPointImage;

	public View otherBackground;

	public TextView otherChattext;

	public ImageView otherVoiceImage;// 音频图片
	public ImageView myVoiceImage;// 音频图片

	public ImageView ivSecPushImage;// 头像-左

	public TextView othertimetv;

	public TextView chataddtextView; // 添加好友提示
	public View checkAllLayout;
	public CheckBox checkAll;
	public MarkAllView readAll; // 全部已读

	public View mianLine;

	/**
	 * Both are ImageViewNetwork from the framework image loader, not the WebImageView type used
	 * for the other pictures in this holder.
	 */
	public ImageViewNetwork backImageView;
	public ImageViewNetwork fontImageView;
	public View spaceHolder;
	public RelativeLayout btnSecPushShare;

	public View mainitemRL;

	public WebImageView myBlessPic;// 祝福

	public WebImageView otherBlessPic;// 祝福

	public TextView sendBlessTV; // 祝福 发送内容

	public RelativeLayout sendBlessLayout;// 祝福 发送布局

	public TextView receiveBlessTV; // 祝福 接受内容

	public RelativeLayout receiveBlessLayout;// 祝福 接受布局

	public RelativeLayout mychatRelativeLayout;// 聊天

	public RelativeLayout otherchatRelativeLayout; // 聊天

	public RelativeLayout layoutSecretaryActPush; // 秘书
	public ImageView cardUpdateIV;
	public TextView tvSecPushTitle;
	public TextView tvSecPushText;

}
