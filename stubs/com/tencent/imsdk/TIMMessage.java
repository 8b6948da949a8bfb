/*
 * Replacement of the Tencent instant-messaging client (not served): a message of elements.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> mElements = new ArrayList<TIMElem>();

    public void addElement(TIMElem elem) {
        mElements.add(elem);
    }

    public int getElementCount() {
        return mElements.size();
    }

    public TIMElem getElement(int index) {
        return mElements.get(index);
    }
}
