package com.pellezo.card.model.card;

/**
 * 手机通讯录中的一个联系人与名片的对应：保存名片到通讯录后记下名片 id 和联系人的 raw contact id；
 * 读取通讯录时 phone 和 email 收集联系人的电话和邮箱，以 "@@@" 连接。
 */
public class ContactModel {

    private String cardId;
    private String rawContactId;
    private String phone = "";
    private String email = "";

    public ContactModel() {
    }

    public ContactModel(String cardId, String rawContactId) {
        this.cardId = cardId;
        this.rawContactId = rawContactId;
    }

    public String getCardId() {
        return cardId;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
