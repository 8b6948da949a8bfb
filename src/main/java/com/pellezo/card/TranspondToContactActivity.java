package com.pellezo.card;

/**
 * Forwards a chat message (the "message" extra) or a card picture ("is_card_img" with its file in
 * "mediaCache") to a card owner the user picks: the contact chooser SelectContactActivity, which
 * asks to confirm and then opens the chat with that person to send it there (result 10001).
 */
public class TranspondToContactActivity extends SelectContactActivity {
}
