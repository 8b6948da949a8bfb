/*
 * Updates the local card records for the IDs in a comma-separated string for the stored userID,
 * which defaults to "0". With state true it records new messages with the given count; with false
 * it sets the has-new flag to "0". The finally block posts the GUI update event on every path,
 * including empty input and exceptions.
 */
package com.pellezo.card.tool;

import android.text.TextUtils;

import com.pellezo.card.MainActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.dao.Cards;

import de.greenrobot.event.EventBus;

public class ProcessCard {
	/**
	 * 处理有新动态的名片
	 * @param cardarray 逗号分隔的名片ID
	 * @param updataTime 新消息数
	 */
	public  static  void processHasNewsCard(String cardarray,int updataTime,boolean state) {
		try {
			if (!TextUtils.isEmpty(cardarray)) {
				String [] arraycards = cardarray.split(",");
				String userid = PreferenceWrapper.get("userID", "0");
				String states = state ? "1" : "0";
				if (arraycards != null && arraycards.length > 0) {
					for (String cardid:arraycards) {
						// Trimming lets input such as "12, 13" match the IDs.
						cardid = cardid.trim();
						if (state) {
								Cards.updateCardNewsMessage(JwApplication.getAppContext(),cardid,userid,null,states,1, updataTime);
						}else {
							Cards.updateCardHasNewState(JwApplication.getAppContext(),cardid,userid,null,states);
						}
					}
				}
			}
			
		} catch (Exception e) {
			return;
		}finally{
			EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
		}
			
		
	}

}
