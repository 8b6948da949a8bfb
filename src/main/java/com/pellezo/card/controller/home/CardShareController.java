/*
 * Offers a two-item menu for sending the user's own card to the contact on a given card, by SMS to
 * all its phone numbers or by email to all its addresses. Each choice calls doSwapCardRequest on
 * the detail activity before opening the SMS or email screen.
 */
package com.pellezo.card.controller.home;

import android.widget.TextView;

import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CardShareController extends YNController {

	private CardDetailNewActivity mCardDetailNewActivity;

	private ListMenuFloatWindow mListMenuFloatWindow;

	public CardShareController(YNCommonActivity activity) {
		super(activity);
		// The cast throws ClassCastException unless the controller is built from a
		// CardDetailNewActivity.
		mCardDetailNewActivity = (CardDetailNewActivity) activity;
	}

	/**
	 * 显示分享
	 */
	public void showShare(final Card card) {
		mListMenuFloatWindow = new ListMenuFloatWindow(mActivity,
				new ListMenuFloatWindow.OnItemListener() {
					@Override
					public void onItemClick(String item) {
						// The user's own card is looked up when an item is clicked, and its link
						// goes into the message text.
						Card myCard = Cards.returnMyCard(mActivity,
								UserSharePreferences.getId());
						String msg = "我是" + myCard.getAllName() + ",这是我的名片:"
								+ WeixinUtil.formUrlNoS(myCard.getCardid(), myCard.getUserID()) + "  请惠存";
						// Any item other than "发短信" is treated as email.
						if (item.equals("发短信")) {
							List<String> mobileArray = card
									.getAllRightPhoneNum();
							String mobiles = "";
							// Numbers are joined with ";", so ["111","222"] becomes "111;222", and
							// an empty list leaves "".
							for (String mobile : mobileArray) {
								if (StringUtil.isEmpty(mobiles)) {
									mobiles = mobile;
								} else {
									mobiles = mobiles + ";" + mobile;
								}
							}

							mCardDetailNewActivity.doSwapCardRequest();
							SystemUtil.startSms(mActivity, msg, mobiles);
						} else {
							List<String> emailArray = card.getAllEmail();
							// The array is sized to the list so toArray fills it in place for
							// startEmail.
							String[] arrays = new String[emailArray.size()];
							emailArray.toArray(arrays);

							mCardDetailNewActivity.doSwapCardRequest();

							SystemUtil.startEmail(mActivity,
									myCard.getAllName() + "的最新名片", msg, arrays);
						}
					}
				});

		List<String> shareList = new ArrayList<String>();
		shareList.add("发短信");
		shareList.add("发邮件");
		mListMenuFloatWindow.show("是否向对方递名片", shareList);

		// The title view is styled after show is called.
		TextView titleTextView = mListMenuFloatWindow.getTitleTextView();
		titleTextView.setTextColor(0xff999999);
		titleTextView.setTextSize(12);
	}
}
