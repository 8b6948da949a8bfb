/*
 * A deprecated subclass that adds nothing to CardDetailNewActivity except an intent extra key set
 * after a photo is taken.
 */
package com.pellezo.card.activity.card;

import android.annotation.SuppressLint;

@Deprecated
@SuppressLint("InflateParams")
public class CardDetailActivity extends CardDetailNewActivity {

    /**
     * 拍摄完成跳转标志
     */
    public static final String NEW_CARD_OF_PHOTO_RECOGNIZED = "new_card_of_photo_recognized";
}
