/*
 * Subclasses CardDetailActivity without adding or overriding anything, so it behaves identically.
 */
package com.pellezo.card;

import com.pellezo.card.activity.card.CardDetailActivity;

public class DetailMiddleActivity extends CardDetailActivity {
    
}
