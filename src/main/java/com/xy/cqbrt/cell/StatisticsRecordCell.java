/*
 * Binds one gas record to a row of the statistics list: the insert date to the day, the gas volume
 * with a cubic-metre unit, and money divided by 100 as yuan. A null volume or amount shows empty
 * text.
 */
package com.xy.cqbrt.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.utils.DateUtil;

/**
 * One gas record of the statistics list: date, gas volume and amount (money is in fen).
 */
public class StatisticsRecordCell extends RVBaseCell<GasRecordInfo> {

    public StatisticsRecordCell(GasRecordInfo info) {
        super(info);
    }

    @Override
    public int getItemType() {
        // Type 1, unlike the header cell's 0, marks record rows as a different view type from the
        // statistics header.
        return 1;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.tv_statistics_date)).setText(DateUtil.formatTime(mData.insertTime, "yyyy-MM-dd"));
        ((TextView) holder.getView(R.id.tv_statistics_dosage)).setText(mData.gasDosage == null ? "" : mData.gasDosage + "m³");
        ((TextView) holder.getView(R.id.tv_statistics_money)).setText(mData.money == null ? "" : mData.money / 100.0 + "元");
    }
}
