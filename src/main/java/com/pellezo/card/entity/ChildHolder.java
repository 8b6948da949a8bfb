/*
 * Bundles public references to one list row's text views, image, containers, background view and
 * checkbox, with no behaviour of its own.
 */
package com.pellezo.card.entity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.widget.WebImageView;

public final class ChildHolder {
    public TextView content;
    public TextView contentType;
    public WebImageView img;
    public LinearLayout llContent;
    public FrameLayout imgContent;
    public View imgBg;
    public CheckBox checkbox;
}
