package com.pellezo.card.model.socket;

/**
 * 长连接上收发的一条指令（JSON，键即字段名）：action 是指令（如 "SCAN_QR_CODE"、"SWAP_CARD_CONFIRM"），
 * type 是类别（"SYSTEM"、聊天等），fromId/toId 是发送者和接收者的用户 id，timestamp 是毫秒时间，
 * body 是指令的内容；聊天消息的文字在 message 中。
 */
public class SocketModel {

    private String action;
    private String type;
    private String fromId;
    private String toId;
    private String timestamp;
    private String body;
    private String message;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessage() {
        return message;
    }
}
