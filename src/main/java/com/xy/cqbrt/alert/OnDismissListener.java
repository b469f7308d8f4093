package com.xy.cqbrt.alert;

/**
 * The source dialog arrives as Object, so implementers cast it themselves.
 */
public interface OnDismissListener {
    /**
     * callback when dialog dismissed
     *
     * @param dialog source dialog
     */
    void onDismiss(Object dialog);
}
