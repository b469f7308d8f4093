package com.xy.cqbrt.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;

/**
 * Head of the statistics list (column titles). It asks its listener for the records once, when it
 * is first shown; later redraws, such as the list being rebuilt with the loaded records, do not ask
 * again.
 */
public class StatisticsHeaderCell extends RVBaseCell<Object> {
    private Context mContext;
    private OnSeclectedListener mListener;
    private boolean mDataRequested = false;

    public StatisticsHeaderCell(Context ctx, Object data, OnSeclectedListener listener) {
        super(data);
        mContext = ctx;
        mListener = listener;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_statistics_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        if (!mDataRequested && mListener != null) {
            mDataRequested = true;
            mListener.getData();
        }
    }

    public interface OnSeclectedListener {
        void getData();
    }
}
