/*
 * Serializable holder for a name, phone, company and post in two sets, the *Orc values and the
 * editable *Edit values, plus a binding flag. copy duplicates only the four Edit fields, so the
 * copy has null Orc values and binding false. setBindPhoneString sets binding when the given phone
 * is non-empty and equals phoneEdit. toString joins the Edit fields with underscores.
 */
package com.pellezo.card.ui.card;

import com.yn.framework.system.StringUtil;

import java.io.Serializable;

/**
 * 信息model
 */
public class PrefectInformationModel implements Serializable {
    private String phoneOrc;
    private String companyOrc;
    private String postOrc;
    private String nameOrc;

    private boolean binding;
    /**
     * Edit fields default to "" while the Orc fields start as null.
     */
    private String nameEdit = "";
    private String phoneEdit = "";
    private String companyEdit = "";
    private String postEdit = "";

    public PrefectInformationModel() {

    }

    public PrefectInformationModel(String nameEdit, String phoneEdit, String companyEdit, String postEdit, boolean binding) {
        this.nameEdit = nameEdit;
        this.phoneEdit = phoneEdit;
        this.companyEdit = companyEdit;
        this.postEdit = postEdit;
        this.binding = binding;
    }

    /**
     * Returns a new object with the same four Edit strings; the Orc fields and binding are left at
     * their defaults.
     */
    public PrefectInformationModel copy() {
        PrefectInformationModel model = new PrefectInformationModel();
        model.setPhoneEdit(getPhoneEdit());
        model.setPostEdit(getPostEdit());
        model.setCompanyEdit(getCompanyEdit());
        model.setNameEdit(getNameEdit());
        return model;
    }

    public String getPhoneOrc() {
        return phoneOrc;
    }

    public void setPhoneOrc(String phoneOrc) {
        this.phoneOrc = phoneOrc;
    }

    public String getCompanyOrc() {
        return companyOrc;
    }

    public void setCompanyOrc(String companyOrc) {
        this.companyOrc = companyOrc;
    }

    public String getPostOrc() {
        return postOrc;
    }

    public void setPostOrc(String postOrc) {
        this.postOrc = postOrc;
    }

    /**
     * Getter and setter use the name "Orcs" but read and write nameOrc.
     */
    public String getNameOrcs() {
        return nameOrc;
    }

    public void setNameOrcs(String nameOrcs) {
        this.nameOrc = nameOrcs;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public String getNameEdit() {
        return nameEdit;
    }

    public void setNameEdit(String nameEdit) {
        this.nameEdit = nameEdit;
    }

    public String getPhoneEdit() {
        return phoneEdit;
    }

    public void setPhoneEdit(String phoneEdit) {
        this.phoneEdit = phoneEdit;
    }

    public String getCompanyEdit() {
        return companyEdit;
    }

    public void setCompanyEdit(String companyEdit) {
        this.companyEdit = companyEdit;
    }

    public String getPostEdit() {
        return postEdit;
    }

    public void setPostEdit(String postEdit) {
        this.postEdit = postEdit;
    }

    public void setBindPhoneString(String phone) {
        // For example, phoneEdit "123" and phone "123" give true; a null or empty phone gives
        // false without calling equals.
        binding = !StringUtil.isEmpty(phone) && phone.equals(phoneEdit);
    }

    @Override
    public String toString() {
        // For example, "Ann", "5", "Co" and "Dev" give "Ann_5_Co_Dev"; a null field prints as
        // "null".
        return nameEdit + "_" + phoneEdit + "_" + companyEdit + "_" + postEdit;
    }
}
