/*
 * Supplies the home list's footer row, a fixed layout with nothing to bind.
 */
package com.xy.cqbrt.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;

/**
 * Last row of the home notice list.
 */
public class HomeFooterCell extends RVBaseCell<Object> {

    public HomeFooterCell(Object data) {
        super(data);
    }

    /**
     * View type 1 must differ from the other home cells' types (0, 2, 3), because the adapter
     * creates holders with the first cell whose type matches.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
    }
}
