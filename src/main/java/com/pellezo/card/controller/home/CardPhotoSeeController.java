/*
 * Stores a newly taken card photo as an Image record and tells the rest of the app about it.
 * updateCardImage drives the flow: createInsert saves the record and starts MessageService, a
 * GUI-update event goes to MainActivity, first-capture preference flags are set, and the activity
 * result is set to 1011.
 */
package com.pellezo.card.controller.home;

import android.content.Intent;
import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.Setting;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;

import de.greenrobot.event.EventBus;

public class CardPhotoSeeController extends YNController {

	public CardPhotoSeeController(YNCommonActivity activity) {
		super(activity);
	}

	/**
	 * 返回名片
	 */
	public void updateCardImage(String imagepath) {

		// An empty or null path skips the insert, but the event, flags and result below still
		// happen.
		createInsert(imagepath);

		EventBus.getDefault().post(
				new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));

		// ///第一次提示保存信息
		if (PreferenceWrapper.get("takefinish", "0").equals("0")) {

			// Only loginMode "5" (guest) records touristimagenum; setting takefinish to "1"
			// afterwards makes this block run once.
			if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
				// 游客
				PreferenceWrapper.put("touristimagenum", "1");
				PreferenceWrapper.commit();
			}

			PreferenceWrapper.put("takefinish", "1");
			PreferenceWrapper.commit();
		}

		// 发送返回值回去
		mActivity.setResult(1011);
	}

	private void createInsert(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			Image image = new Image();
			image.setImageID(Tool.getUUID());
			image.setUserID(PreferenceWrapper.get("userID", "0"));
			image.setImagePath(imagePath);
			image.setImageSmallPath(imagePath);
			image.setDateline(Tool.nowTime());
			image.setInvite("1");
			// The new image ID is stored through setEmail.
			UserSharePreferences.setEmail(image.getImageID());

			// Offline photos get isupload "4", online ones "0".
			if (!Tool.hasInternet(mActivity)) {
				image.setIsupload("4");
			} else {
				image.setIsupload("0");
			}

			if (Setting.isSaveContacts()) {
				image.setSave("1");
			} else {
				// 通讯录
				image.setSave("0");
			}

			// 入库
			Images.insertImages(mActivity, image);

			// Starts MessageService after every successful insert.
			Intent upcoverintent = new Intent(mActivity, MessageService.class);
			mActivity.startService(upcoverintent);
		}
	}
}
