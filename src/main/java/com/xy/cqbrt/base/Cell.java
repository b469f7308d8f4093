package com.xy.cqbrt.base;

import android.view.ViewGroup;

/**
 * RecyclerView Cell, like ListView BaseAdapter.
 *
 * <p>You must implement this interface to create a Cell.
 */
public interface Cell {

    /**
     * @return ViewType of this Cell
     */
    int getItemType();

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type
     * to represent an item.
     *
     * @param parent   ViewGroup: The ViewGroup into which the new View will be
     *                 added after it is bound to an adapter position.
     * @param viewType int: The view type of the new View.
     * @return RVBaseViewHolder: A new RVBaseViewHolder that holds a View of the
     * given view type.
     */
    RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   RVBaseViewHolder: The RVBaseViewHolder which should be updated to represent
     *                 the contents of the item at the given position in the data set.
     * @param position int: The position of the item within the adapter's data set.
     */
    void onBindViewHolder(RVBaseViewHolder holder, int position);

    /**
     * Release resources held by this Cell
     */
    void releaseResource();
}
