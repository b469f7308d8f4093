/*
 * Fills a home notice card for a machine meter bill from one HomeNotifyInfo. The holder caches
 * each TextView, so later binds skip the lookups.
 */
package com.xy.cqbrt.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.utils.DateUtil;

/**
 * Home notice card of a machine meter bill (type 3): bill type, user, amount, state and time.
 */
public class NotifyMachineBillCell extends RVBaseCell<HomeNotifyInfo> {

    public NotifyMachineBillCell(HomeNotifyInfo info) {
        super(info);
    }

    /**
     * View type 3 keeps this layout apart from the header (0), the footer (1) and the system
     * notice (2).
     */
    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_machine_bill, parent, false));
    }

    /**
     * A null billMoney shows nothing rather than null元; otherwise the unit follows, so 25.5
     * becomes 25.5元. An empty insertTime shows no time, while text that is not a whole number
     * makes Long.parseLong throw.
     */
    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.tv_notify_bill_type)).setText(mData.typeName);
        ((TextView) holder.getView(R.id.tv_notify_bill_user)).setText(mData.userName);
        ((TextView) holder.getView(R.id.tv_notify_bill_money)).setText(mData.billMoney == null ? "" : mData.billMoney + "元");
        ((TextView) holder.getView(R.id.tv_notify_bill_state)).setText(mData.billState);
        // insertTime holds epoch milliseconds as text
        ((TextView) holder.getView(R.id.tv_notify_bill_time)).setText(TextUtils.isEmpty(mData.insertTime)
                ? "" : DateUtil.formatTime(Long.parseLong(mData.insertTime), "yyyy-MM-dd HH:mm"));
    }
}
