/*
 * Carries the outcome of DeDuplicateUtil.newDuplicateContactsBeforeUpload: the two input maps
 * passed through, the contacts kept and the contacts judged repeats. The constructor and setters
 * store the given objects themselves, so later changes by the caller show through the getters.
 */
package com.pellezo.card.contact;

import com.pellezo.card.http.model.CachedContact;

import java.util.HashMap;
import java.util.List;

public class DepublicateResult {

    /**
     * This class neither reads nor checks the keys of either map.
     */
    private HashMap<String, CachedContact> sourceList;
    private HashMap<String, CachedContact> newAddList;
    private List<CachedContact> retainedResult;
    private List<CachedContact> repeatResult;

    public DepublicateResult(HashMap<String, CachedContact> source, HashMap<String, CachedContact> newAdd,
            List<CachedContact> retain, List<CachedContact> repeat) {

        sourceList = source;
        newAddList = newAdd;
        retainedResult = retain;
        repeatResult = repeat;
    }

    public HashMap<String, CachedContact> getSourceList() {
        return sourceList;
    }

    public void setSourceList(HashMap<String, CachedContact> sourceList) {
        this.sourceList = sourceList;
    }

    public HashMap<String, CachedContact> getNewAddList() {
        return newAddList;
    }

    public void setNewAddList(HashMap<String, CachedContact> newAddList) {
        this.newAddList = newAddList;
    }

    /**
     * The gettainResult and setRemainResult methods are the accessors for retainedResult, the list
     * of kept contacts.
     */
    public List<CachedContact> gettainResult() {
        return retainedResult;
    }

    public void setRemainResult(List<CachedContact> remainResult) {
        this.retainedResult = remainResult;
    }

    public List<CachedContact> getRepeatResult() {
        return repeatResult;
    }

    public void setRepeatResult(List<CachedContact> repeatResult) {
        this.repeatResult = repeatResult;
    }
}
