package com.xy.cqbrt.alert;

/**
 * The source dialog arrives as Object; position identifies the tapped tray item.
 */
public interface OnItemClickListener {
    /**
     * tray item click callback
     *
     * @param dialog   source dialog
     * @param position item position
     */
    void onItemClick(Object dialog, int position);
}
