/*
 * Holds three contact lists and an array of id strings behind plain getters and setters. There is
 * no constructor and no checking, so each field stays null until its setter runs, and setters
 * store the caller's list or array itself.
 */
package com.pellezo.card.contact;

import com.pellezo.card.http.model.CachedContact;

import java.util.List;

public class PreProcessResult {
    private List<CachedContact> depublicatedContacts;
    private List<CachedContact> retainContacts;
    private List<CachedContact> toUploadContacts;
    /**
     * The getter returns this same array, so writing into it changes the state this holder
     * reports.
     */
    private String[] deltedIds;

    public List<CachedContact> getDepublicatedContacts() {
        return depublicatedContacts;
    }

    public void setDepublicatedContacts(List<CachedContact> depublicatedContacts) {
        this.depublicatedContacts = depublicatedContacts;
    }

    public List<CachedContact> getRetainContacts() {
        return retainContacts;
    }

    public void setRetainContacts(List<CachedContact> retainContacts) {
        this.retainContacts = retainContacts;
    }

    public List<CachedContact> getToUploadContacts() {
        return toUploadContacts;
    }

    public void setToUploadContacts(List<CachedContact> toUploadContact) {
        this.toUploadContacts = toUploadContact;
    }

    public String[] getDeltedIds() {
        return deltedIds;
    }

    public void setDeltedIds(String[] deltedIds) {
        this.deltedIds = deltedIds;
    }
}
