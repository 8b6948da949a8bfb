/*
 * Holds a single method, checkCard, that takes a Card; its body performs no work.
 */
package com.pellezo.card.controller.card;

import com.pellezo.card.entity.Card;

/**
 * 网络卡片Controller
 */
public class NetCardController {
    public void checkCard(Card card) {
    }
}
