package com.xy.cqbrt.decoration;

import android.content.Context;

/**
 * Thin line between list rows in the given orientation (the support library's divider).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
