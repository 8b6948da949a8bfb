/*
 * Holds the widget references of one message list row plus that row's position, message id, type
 * and user id. It has no behaviour, and every field stays null or 0 until a caller assigns it.
 */
package com.pellezo.card.entity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.widget.WebImageView;

public class MessageViewHolder {
		public TextView statusTV;
		public ImageView status;
		public RelativeLayout rl;
		public TextView openToOther;
		public ImageView loadImage;
		public RadioButton radioButton;
		public CheckBox myPhone;
		public CheckBox myMoblie;
		public TextView userName; 
		public TextView userPosition;
		public TextView userCompany;
		public ImageView imageto;
		public ImageView userPortrait2;
		public ImageView userPortrait3;
		public WebImageView userImage;
		public TextView groupName;
		public TextView groupNumber;
		public ImageView groupImage;
		/**
		 * position defaults to 0, which is also the first row's index, so an unassigned holder
		 * looks like row 0.
		 */
		public int position;
		public String msgId;
		public String type;
		public String userId;
		public RelativeLayout btnCancel;
		public Button btnOK;
		public CheckBox addCheckBox;
}
