package com.yn.framework.model;

import java.io.Serializable;

/**
 * What one framework broadcast carries in its "data" extra: a type (-1 when the receiver need not
 * tell kinds apart) and a message ("" when there is none).
 */
public class BroadcastModel implements Serializable {

    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
