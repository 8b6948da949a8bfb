package com.pellezo.card.model.jump;

/**
 * 从网页等外部打开应用时带来的跳转参数（JSON）：type 是要做的事（如 "new_card"），msg 是它的数据。
 */
public class Parameter {

    private String type;
    private String msg;

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
