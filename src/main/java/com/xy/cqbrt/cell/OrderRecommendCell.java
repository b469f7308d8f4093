/*
 * Static list row that only inflates the recommendation heading layout; it carries an untyped data
 * object and binds nothing to it.
 */
package com.xy.cqbrt.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;

/**
 * "推荐" heading at the top of the order tab's list.
 */
public class OrderRecommendCell extends RVBaseCell<Object> {

    public OrderRecommendCell(Object data) {
        super(data);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_recommend, parent, false));
    }

    /**
     * Nothing to bind: the heading comes entirely from the inflated layout, so the row shows the
     * same thing at every position.
     */
    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
    }
}
