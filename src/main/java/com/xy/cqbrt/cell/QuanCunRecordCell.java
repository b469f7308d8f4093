/*
 * Binds one recharge record to its row: the amount divided by 100 and shown in yuan, the labelled
 * serial number, the insert time to the minute, and a written or not-written label. Null fields
 * give empty text, or the bare label for the serial number, instead of failing; for example money
 * 1050 shows "10.5元", since the double prints without trailing zeros.
 */
package com.xy.cqbrt.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.QuanCunRecordInfo;
import com.xy.cqbrt.utils.DateUtil;

/**
 * One 圈存 (agent recharge) record: amount, serial number, time and whether it is written to the
 * card yet (status 1 written, 0 not).
 */
public class QuanCunRecordCell extends RVBaseCell<QuanCunRecordInfo> {

    public QuanCunRecordCell(QuanCunRecordInfo info) {
        super(info);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quancun_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.tv_quancun_money)).setText(mData.money == null ? "" : mData.money / 100.0 + "元");
        ((TextView) holder.getView(R.id.tv_quancun_number)).setText(mData.runingNumber == null ? "流水号:" : "流水号:" + mData.runingNumber);
        ((TextView) holder.getView(R.id.tv_quancun_time)).setText(mData.insertTime == null ? "" : DateUtil.formatTime(mData.insertTime, "yyyy-MM-dd HH:mm"));
        // A null status counts as not written, as does any value other than 1; checking null first
        // keeps a null Integer from being unboxed.
        boolean written = mData.status != null && mData.status == 1;
        ((TextView) holder.getView(R.id.tv_quancun_status)).setText(written ? "已圈存" : "未圈存");
    }
}
