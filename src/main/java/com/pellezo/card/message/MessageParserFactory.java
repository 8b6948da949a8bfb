package com.pellezo.card.message;

import android.content.Context;
import android.text.TextUtils;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ChatMessage;
import com.pellezo.card.entity.ChatMessage.MESSAGE_MEDIA_TYPE;
import com.pellezo.card.entity.ChatMessage.MESSAGE_STATUS;
import com.pellezo.card.entity.ChatMessage.MESSAGE_TYPE;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.ResponseMessageBean;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 把信件（服务器的信件列表、IMReceiveController 从长连接收到的消息）解析成私信 ChatMessage。
 * 信件的 msgType 是消息种类：ChatMessage.MESSAGE_MEDIA_TYPE 去掉 "MEDIA_" 的名字（TEXT、AUDIO、
 * IMAGE、CARD、GREET、GREET_REPLY、CARD_UPDATE、NEWS ...），或长连接交换名片的指令
 * （SWAP_CARD_REQUEST、SWAP_CARD_CONFIRM）；不认识的种类解析为 MEDIA_INVALID，不保存。
 * body 是内容：文字、图片的 URL、语音的 {"url","duration"}、名片和名片更新的名片 JSON、祝福的 JSON。
 */
public class MessageParserFactory {

    public interface IMessageParser {
        /**
         * 解析出的消息（id 为 -1，尚未保存）
         */
        ChatMessage parse();

        /**
         * 消息在会话之外的作用，在 parse() 之后调用：别人分享的名片存进名片表（不放进名片夹），
         * 会话里才能显示它。重复调用无害。
         */
        void process();
    }

    /**
     * 一封信件（ResponseMessageBean），按当前用户 userId 解析：发件人是自己为发出的消息，否则为收到的。
     */
    public static class MessageBeanParser implements IMessageParser {

        private final ResponseMessageBean mBean;
        private final String mUserId;
        private ChatMessage mMessage;
        private Card mCard;

        public MessageBeanParser(ResponseMessageBean bean, String userId) {
            mBean = bean;
            mUserId = userId;
        }

        @Override
        public ChatMessage parse() {
            Context context = JwApplication.getAppContext();
            boolean send = TextUtils.equals(mUserId, mBean.getSender());
            String targetId = send ? mBean.getReceiver() : mBean.getSender();
            MESSAGE_MEDIA_TYPE mediaType = mediaType(mBean.getMsgType());
            String content = mBean.getBody() == null ? "" : mBean.getBody();
            int audioTime = 0;
            String cardId = "";
            String name = null;
            String avatar = null;
            String targetCardId = null;

            if (mediaType == MESSAGE_MEDIA_TYPE.MEDIA_AUDIO) {
                try {
                    JSONObject json = new JSONObject(content);
                    content = json.optString("url");
                    audioTime = json.optInt("duration");
                } catch (JSONException e) {
                    // a bare URL
                }
            } else if (mediaType == MESSAGE_MEDIA_TYPE.MEDIA_CARD
                    || mediaType == MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE) {
                try {
                    mCard = Card.obtainCardFromJSONObject(new JSONObject(content), mUserId);
                } catch (JSONException e) {
                    DebugLog.logd("MessageParser", "card letter without card JSON", e);
                }
                if (mCard != null) {
                    cardId = mCard.getCardID();
                }
            }

            // 会话列表显示对方的名字、头像和名片：取自自己名片夹里对方的名片
            Card target = Cards.queryCardByTargetId(context, mUserId, targetId);
            if (!TextUtils.isEmpty(target.getCardID())) {
                name = CardTool.getPersonCardName(target);
                avatar = target.getPhotoRemotePath();
                targetCardId = target.getCardID();
            } else if (mediaType == MESSAGE_MEDIA_TYPE.MEDIA_CARD_UPDATE && mCard != null) {
                name = CardTool.getPersonCardName(mCard);
                avatar = mCard.getPhotoRemotePath();
                targetCardId = mCard.getCardID();
            }
            if (mediaType == MESSAGE_MEDIA_TYPE.MEDIA_NEWS
                    || mediaType == MESSAGE_MEDIA_TYPE.MEDIA_CARD_NEWS) {
                // 新闻类消息的 target_cardid 是未读条数
                targetCardId = "1";
            }

            MESSAGE_STATUS status;
            if (send) {
                status = MESSAGE_STATUS.STATUS_SEND_SUCCESS;
            } else if ("1".equals(mBean.getReadFlag())) {
                status = MESSAGE_STATUS.STATUS_READ;
            } else if (mediaType == MESSAGE_MEDIA_TYPE.MEDIA_AUDIO
                    || mediaType == MESSAGE_MEDIA_TYPE.MEDIA_IMAGE) {
                status = MESSAGE_STATUS.STATUS_SEALED;
            } else {
                status = MESSAGE_STATUS.STATUS_UNREAD;
            }

            mMessage = new ChatMessage(-1L, mUserId, cardId, targetId,
                    send ? MESSAGE_TYPE.MESSAGE_SEND : MESSAGE_TYPE.MESSAGE_RECEIVE, mediaType,
                    content, parseLong(mBean.getCreateTimeLong(), System.currentTimeMillis()),
                    (int) Math.max(0, parseLong(mBean.getSeq(), 0)), status, "", audioTime, name,
                    avatar, targetCardId);
            return mMessage;
        }

        @Override
        public void process() {
            if (mMessage == null || mCard == null
                    || mMessage.getMediatype() != MESSAGE_MEDIA_TYPE.MEDIA_CARD
                    || mMessage.getType() != MESSAGE_TYPE.MESSAGE_RECEIVE
                    || TextUtils.isEmpty(mCard.getCardID())) {
                return;
            }
            Context context = JwApplication.getAppContext();
            if (Cards.queryCardByCardid(context, mUserId, mCard.getCardID(), "", true) == null) {
                mCard.setStore("false");
                Cards.insertCard(context, mCard);
            }
        }
    }

    /**
     * msgType 对应的消息种类
     */
    private static MESSAGE_MEDIA_TYPE mediaType(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            return MESSAGE_MEDIA_TYPE.MEDIA_INVALID;
        }
        String kind = msgType.toUpperCase(Locale.US);
        if ("SWAP_CARD_REQUEST".equals(kind)) {
            return MESSAGE_MEDIA_TYPE.MEDIA_CARD_SWAP;
        }
        if ("SWAP_CARD_CONFIRM".equals(kind)) {
            return MESSAGE_MEDIA_TYPE.MEDIA_CARD_CONFIRM;
        }
        try {
            return MESSAGE_MEDIA_TYPE.valueOf("MEDIA_" + kind);
        } catch (IllegalArgumentException e) {
            return MESSAGE_MEDIA_TYPE.MEDIA_INVALID;
        }
    }

    /**
     * 消息种类在信件里的名字（mediaType 的反向）
     */
    public static String msgType(MESSAGE_MEDIA_TYPE mediaType) {
        return mediaType.name().substring("MEDIA_".length());
    }

    private static long parseLong(String value, long defValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
