/*
 * A RelativeLayout subclass that adds no behaviour; its three constructors only pass their
 * arguments on to the matching RelativeLayout constructors.
 */
package com.yn.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YNRelativeLayout extends RelativeLayout {
    public YNRelativeLayout(Context context) {
        super(context);
    }

    public YNRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YNRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
