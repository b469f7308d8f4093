/*
 * Picks the enter or exit animation resource for a dialog from its gravity: fade animations for
 * centred dialogs and slide animations for bottom dialogs.
 */
package com.xy.cqbrt.alert;

import android.view.Gravity;

import com.xy.cqbrt.R;

public class AlertAnimateUtil {
    private static final int INVALID = -1;

    /**
     * support location : CENTER BOTTOM
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Any other gravity stays -1. A combined value such as BOTTOM | CENTER_HORIZONTAL matches
        // neither case, so it also returns -1.
        int animResId = INVALID;
        switch (gravity) {
            case Gravity.CENTER:
                animResId = isInAnimation ? R.anim.fade_in_center
                        : R.anim.fade_out_center;
                break;
            case Gravity.BOTTOM:
                animResId = isInAnimation ? R.anim.slide_in_bottom
                        : R.anim.slide_out_bottom;
                break;
        }
        return animResId;
    }

}
