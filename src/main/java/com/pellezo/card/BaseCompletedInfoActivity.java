/*
 * Picks the screen to open when the user asks to edit their own card. jumpToEditMyCard fills the
 * application-wide card from JwApplication with image records if any exist, otherwise with card
 * records, otherwise clears it with allClean. It then branches on the card's isupload and
 * issuccess flags to show a prompt dialog, open a failure, check or completion screen, or open the
 * contact editor when no record exists at all.
 */
package com.pellezo.card;

import android.content.Intent;
import android.os.Bundle;

import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.Common;

public class BaseCompletedInfoActivity extends BaseListActivity {

	protected void jumpToEditMyCard() {

		String userID = PreferenceWrapper.get("userID", "0");

		Card mycard = JwApplication.getMyCard();

		/*
		 * query imagecard first, if imagecard is empty; then query transcoard
		 */
		/* --------------query mycards ------------ */
		int imageCount = Images.returnMyCardCount(this, mycard.userID);
		// Image records are counted by the card's own userID, while card records below are counted
		// by the stored preference userID, whose default is "0".
		if (imageCount > 0) {
			Images.queryMycard(this, mycard);
		} else {
			int cardcount = Cards.returnMyCardCount(this, userID);
			if (cardcount > 0)
				Cards.queryMycard(this, mycard);
			else
				mycard.allClean();
		}

		/*
		 * 重新进入个人名片界面更新头像
		 */
		if (!mycard.isPhoto_Changed()) {
			PreferenceWrapper.put("photoRemotePath", mycard.photoRemotePath);
			PreferenceWrapper.commit();
		}

		// Card records are counted again here because cardcount is only set in the else branch
		// above. With no image records and no card records the contact editor opens for result
		// code 0.
		if (Cards.returnMyCardCount(this, userID) == 0 && (imageCount == 0)) {
			Intent intent = new Intent(BaseCompletedInfoActivity.this,
					MyContactDetailActivityNew.class);
			startActivityForResult(intent, 0);
		} else if (!(mycard.isupload.equals("0") || mycard.isupload.equals("4"))) {
			// Only isupload values other than "0" and "4" reach here. The pairs (isupload,
			// issuccess) are handled as (1,0) dialog, (2,0) failure screen, (1,2) check screen
			// with remark as errormsg, and (1,1) completion screen. Any other pair returns without
			// doing anything.
			if (mycard.isupload.equals("1") && mycard.issuccess.equals("0")) {
				Common.createDialog(BaseCompletedInfoActivity.this,
						getString(R.string.mycardcarding),
						getString(R.string.prompt), R.string.i_know);
			} else if (mycard.isupload.equals("2") && mycard.issuccess.equals("0")) {
				Intent intent = new Intent(BaseCompletedInfoActivity.this,
						FailCheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", mycard.imageID);
				bundle.putString("path", mycard.imageSmallPath);
				bundle.putString("cardID", mycard.cardID);
				bundle.putString("cardType", "1");
				bundle.putString("time", mycard.getDateLine());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (mycard.isupload.equals("1") && mycard.issuccess.equals("2")) {
				Intent intent = new Intent(BaseCompletedInfoActivity.this,
						CheckImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageID", mycard.getImageID());
				bundle.putString("time", mycard.getDateLine());
				bundle.putString("path", mycard.imageSmallPath);
				bundle.putString("errormsg", mycard.remark);
				bundle.putString("cardID", mycard.cardID);
				bundle.putString("cardType", "1");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (mycard.isupload.equals("1") && mycard.issuccess.equals("1")) {
				PerfectInformationActivity.open(BaseCompletedInfoActivity.this);
			}
			return;
		} else {
			// An isupload of "0" or "4" shows the uploading prompt instead of opening any screen.
			Common.createDialog(BaseCompletedInfoActivity.this,
					getString(R.string.mycarduploading),
					getString(R.string.prompt), R.string.i_know);
			return;
		}
	}
}
