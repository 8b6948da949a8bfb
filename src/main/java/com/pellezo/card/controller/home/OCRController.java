/*
 * Copies OCR results onto a Card and records, for each value it places, the region the text came
 * from. Each OcrResult's key chooses the Card field. The returned map is keyed "<ocr key>_<slot>",
 * and each value is a new Rect built from that result. Multi-value fields join repeated results
 * with "@@@" (";" for key 8), and the slot is the separator count after joining. That way a slot
 * matches the value's position in the joined string. The card is changed in place.
 */
package com.pellezo.card.controller.home;

import android.text.TextUtils;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.OcrResult;
import com.pellezo.card.model.camera.Rect;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.review.manager.YNController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRController extends YNController{

    public OCRController(YNCommonActivity activity) {
        super(activity);
    }
    /**
     * Returns null only for a null list. Otherwise it returns a map, which is empty when nothing
     * usable matched. mCard must be non-null once any non-empty result with a handled key appears.
     */
    public Map<String, Rect> ocr2Card(List<OcrResult> ocrResultList, Card mCard) {
        Map<String, Rect> mOcrResult = null;
        if (ocrResultList == null) {
            return mOcrResult;
        }
        mOcrResult = new HashMap<String, Rect>();
        for (int i = 0; i < ocrResultList.size(); i++) {
            // Null entries and empty content are skipped, so they never start a field or add an
            // empty segment to one.
            if (ocrResultList.get(i) == null || TextUtils.isEmpty(ocrResultList.get(i).content)) {
                continue;
            }
            switch (ocrResultList.get(i).key) {
            case 0:
                // Key 0 is an English name split on single spaces, and it applies only while
                // enFirstName is empty. One word fills enFirstName (slot 2). Two words fill first
                // and last names (slots 2, 3). Three words fill first, middle and last (slots
                // 2–4). Four or more words change nothing. For example, "Ann B Lee" gives first
                // "Ann", middle "B" and last "Lee". A double space yields an empty token, so "Ann
                // Lee" splits into three parts with an empty middle.
                String[] enName = ocrResultList.get(i).content.split(" ");
                if (enName != null && enName.length > 0
                        && TextUtils.isEmpty(mCard.enFirstName)) {
                    if (enName.length == 1) {
                        mCard.enFirstName = enName[0];
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 2, new Rect(ocrResultList.get(i)));
                    } else if (enName.length == 2) {
                        mCard.enFirstName = enName[0];
                        mCard.enLastName = enName[1];
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 2, new Rect(ocrResultList.get(i)));
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 3, new Rect(ocrResultList.get(i)));
                    } else if (enName.length == 3) {
                        mCard.enFirstName = enName[0];
                        mCard.enMiddleName = enName[1];
                        mCard.enLastName = enName[2];
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 2, new Rect(ocrResultList.get(i)));
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 3, new Rect(ocrResultList.get(i)));
                        mOcrResult.put(ocrResultList.get(i).key + "_"
                                + 4, new Rect(ocrResultList.get(i)));
                    }
                }
                break;
            case 1:
                // Key 1 fills lastName and firstName from one string, only while lastName is
                // empty; later key-1 results are dropped.
                if (TextUtils.isEmpty(mCard.lastName)) {
                    // The split point is the last space. When there is no space, or the last space
                    // is at index 0, content longer than 3 characters splits after 2 characters
                    // and shorter content after 1. For example, "ABCD" gives "AB"/"CD", "ABC"
                    // gives "A"/"BC", and "AB CD" gives "AB"/" CD", with the space kept on
                    // firstName. A single character becomes lastName and leaves firstName empty.
                    int splitIndex = ocrResultList.get(i).content.lastIndexOf(" ");
                    if (splitIndex <= 0) {
                        if (ocrResultList.get(i).content.length() > 3) {
                            splitIndex = 2;
                        } else {
                            splitIndex = 1;
                        }
                    }
                    mCard.lastName = ocrResultList.get(i).content.substring(0, splitIndex);
                    mCard.firstName = ocrResultList.get(i).content.substring(splitIndex);
                    mOcrResult.put(ocrResultList.get(i).key + "_"
                            + 0, new Rect(ocrResultList.get(i)));
                    mOcrResult.put(ocrResultList.get(i).key + "_"
                            + 1, new Rect(ocrResultList.get(i)));
                }
                break;
            case 2:
                // If the field already had text before this call, the first OCR value appends
                // instead. Its slot then starts at 1, and the map has no slot 0 for that key.
                if (TextUtils.isEmpty(mCard.position)) {
                    mCard.position = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    // The slot is the number of "@@@" separators after appending. For example,
                    // position "A" plus a new "B" gives "A@@@B": 5 − 2 = 3 characters removed, 3 /
                    // 3 = 1, so the map key is "2_1", and a third result gives "2_2". OCR text
                    // that itself contains "@@@" raises the count and shifts the slot.
                    mCard.position = mCard.position + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.position.length() - mCard.position.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 3:
                if (TextUtils.isEmpty(mCard.phoneCompany)) {
                    mCard.phoneCompany = ocrResultList.get(i).content;
                    // Written with the literal "3_", which equals the key-based form the other
                    // cases build.
                    mOcrResult.put("3_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.phoneCompany = mCard.phoneCompany + "@@@"
                            + ocrResultList.get(i).content;
                    int index = (mCard.phoneCompany.length() - mCard.phoneCompany
                            .replaceAll("@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put("3_" + index, new Rect(ocrResultList.get(i)));
                }
                break;
            // Keys 4 to 9, 11 and 12 follow the same fill-or-append scheme as keys 2 and 3, each
            // on its own Card field, with slot 0 for the first value.
            case 4:
                if (TextUtils.isEmpty(mCard.fax)) {
                    mCard.fax = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.fax = mCard.fax + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.fax.length() - mCard.fax.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 5:
                if (TextUtils.isEmpty(mCard.mobile)) {
                    mCard.mobile = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.mobile = mCard.mobile + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.mobile.length() - mCard.mobile.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 6:
                if (TextUtils.isEmpty(mCard.email)) {
                    mCard.email = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.email = mCard.email + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.email.length() - mCard.email.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 7:
                if (TextUtils.isEmpty(mCard.webSite)) {
                    mCard.webSite = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.webSite = mCard.webSite + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.webSite.length() - mCard.webSite.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 8:
                if (TextUtils.isEmpty(mCard.im)) {
                    mCard.im = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    // Key 8 joins with a single ";", so the separator count is just the length
                    // difference with no division. For example, "a" then "b" gives "a;b", 3 − 2 =
                    // 1, and the map key is "8_1". A ";" inside the OCR text also counts.
                    mCard.im = mCard.im + ";" + ocrResultList.get(i).content;
                    int index = mCard.im.length()
                            - mCard.im.replaceAll(";", "").length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 9:
                if (TextUtils.isEmpty(mCard.address)) {
                    mCard.address = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.address = mCard.address + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.address.length() - mCard.address.replaceAll(
                            "@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            // There is no case 10. Results keyed 10, or with any key not listed here, add nothing
            // to the card or the map.
            case 11:
                if (TextUtils.isEmpty(mCard.company)) {
                    mCard.company = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.company = mCard.company + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.company.length() - mCard.company
                            .replaceAll("@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            case 12:
                if (TextUtils.isEmpty(mCard.dep)) {
                    mCard.dep = ocrResultList.get(i).content;
                    mOcrResult.put(ocrResultList.get(i).key + "_" + 0, new Rect(ocrResultList.get(i)));
                } else {
                    mCard.dep = mCard.dep + "@@@" + ocrResultList.get(i).content;
                    int index = (mCard.dep.length() - mCard.dep
                            .replaceAll("@@@", "").length())
                            / "@@@".length();
                    mOcrResult.put(ocrResultList.get(i).key + "_" + index,
                            new Rect(ocrResultList.get(i)));
                }
                break;
            }
        }
        // The map holds one entry per placed value, and later results never overwrite earlier
        // slots because each append raises the slot.
        return mOcrResult;
    }
}
