/*
 * Turns an incoming socket message into an unread message record and passes it to the shared
 * message handler. Separately, dealSwapInfo posts a reload event on the default event bus.
 */
package com.pellezo.card.controller.tencentim;

import com.pellezo.card.http.model.ResponseMessageBean;
import com.pellezo.card.message.MessageHandler;
import com.pellezo.card.message.MessageParserFactory;
import com.pellezo.card.model.socket.SocketModel;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.system.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IMReceiveController {

	private TimeUtil mTimeUtil = new TimeUtil();
	private HashSet<String> mHistoryData = new HashSet<>();

	//设置record消息体
	public void dealReceiveInfo(SocketModel socketModel){
		ResponseMessageBean message = new ResponseMessageBean();
		message.setBody(socketModel.getMessage());
		message.setCreateTimeLong(socketModel.getTimestamp());
		message.setReceiver(socketModel.getToId());
		message.setSender(socketModel.getFromId());
		message.setReadFlag("0");	//未读消息
		message.setType(socketModel.getType());
		message.setSeq("-100");
		message.setMsgType(socketModel.getAction());
		// The handler's add takes a list of parsers; this list holds a single parser, built from
		// the record and the current user's id from shared preferences.
		List<MessageParserFactory.IMessageParser> list = new ArrayList<>();
		list.add(new MessageParserFactory.MessageBeanParser(message, UserSharePreferences.getId()));
		MessageHandler.getInstance().add(list);
	}

	//发送切换状态消息
	public void dealSwapInfo(){
		EventBus.getDefault().post("loadMessagenotmanual");
	}

}
