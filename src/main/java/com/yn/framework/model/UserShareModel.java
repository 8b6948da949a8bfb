package com.yn.framework.model;

/**
 * Three related values kept together in the user preferences as JSON, e.g. channel, group id and
 * card user id.
 */
public class UserShareModel {

    private String value1;
    private String value2;
    private String value3;

    public UserShareModel(String value1, String value2, String value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public String getValue1() {
        return value1;
    }
}
