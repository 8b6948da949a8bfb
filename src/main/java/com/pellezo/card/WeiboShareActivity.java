/*
 * Declares an activity that adds nothing to what it inherits from BaseActivity.
 */
package com.pellezo.card;

public  class  WeiboShareActivity extends  BaseActivity {
}
