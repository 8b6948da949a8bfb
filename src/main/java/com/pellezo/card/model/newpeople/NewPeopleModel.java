package com.pellezo.card.model.newpeople;

import com.yn.framework.data.UserSharePreferences;

/**
 * 通讯录中的一个号码（本地联系人表 _pellezo_local_contract 的一行），字段名即列名，
 * NewPeople 按字段读写。localId 是通讯录中的联系人 id，tel 是号码，md5 是号码的摘要，
 * targetId/contactId 是号码对应的用户，status 是这个人的状态。
 * 新建的对象属于当前用户。列表中的字母标题行也用它表示：没有 id，name 是那个字母。
 */
public class NewPeopleModel {

    private String id;
    private String userId = UserSharePreferences.getId();
    private String localId;
    private String name;
    private String indexName;
    private String tel;
    private String md5;
    private String contactId;
    private String targetId;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
