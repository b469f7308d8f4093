package com.xy.cqbrt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row view of a bound device kept by model/BindDevItem; nothing in the app builds one.
 */
public class SlideViewBind extends LinearLayout {

    public SlideViewBind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
