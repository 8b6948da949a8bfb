/*
 * Replacement of the Tencent instant-messaging client (not served): a text element.
 */
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String mText;

    public TIMTextElem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
