/*
 * Value holder bundling four collections that describe a change in contacts. Three of them map a
 * string id to a CachedContact, the same shape ContactReader builds, and the fourth is a set of
 * modified ids. It does no computation: callers read and replace the collections through plain
 * getters and setters.
 */
package com.pellezo.card.contact;

import com.pellezo.card.http.model.CachedContact;

import java.util.HashMap;
import java.util.HashSet;

public class ContactChangeInfo {
    private HashMap<String, CachedContact> updateContacts;
    private HashSet<String> modifiedIds;
    private HashMap<String, CachedContact> deleteContacts;
    private HashMap<String, CachedContact> unFullUploadContacts;

    public ContactChangeInfo(HashMap<String, CachedContact> updateContacts,
                             HashSet<String> modifiedIds,
                             HashMap<String, CachedContact> deleteContacts,
                             HashMap<String, CachedContact> unFullUploadContacts) {
        // The collections are stored as passed, not copied, so changes the caller makes later are
        // visible through the getters, and changes made through the getters are visible to the
        // caller.
        this.updateContacts = updateContacts;
        this.modifiedIds = modifiedIds;
        this.deleteContacts = deleteContacts;
        this.unFullUploadContacts = unFullUploadContacts;
    }

    public HashMap<String, CachedContact> getUpdateContacts() {
        return updateContacts;
    }

    /**
     * Setters replace the whole collection reference rather than merging into the existing one.
     */
    public void setUpdateContacts(HashMap<String, CachedContact> updateContacts) {
        this.updateContacts = updateContacts;
    }

    public HashMap<String, CachedContact> getDeleteContacts() {
        return deleteContacts;
    }

    public void setDeleteContacts(HashMap<String, CachedContact> deleteContacts) {
        this.deleteContacts = deleteContacts;
    }

    public HashSet<String> getModifiedIds() {
        return modifiedIds;
    }

    public void setModifiedIds(HashSet<String> modifiedIds) {
        this.modifiedIds = modifiedIds;
    }

    public HashMap<String, CachedContact> getUnFullUploadContacts() {
        return unFullUploadContacts;
    }

    public void setUnFullUploadContacts(HashMap<String, CachedContact> unFullUploadContacts) {
        this.unFullUploadContacts = unFullUploadContacts;
    }

}
