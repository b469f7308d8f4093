/*
 * Binds one gas record as a row showing the dosage, the amount, the weekday and the month-day.
 * Tapping the row opens GasRecordDetailActivity with the record under "recordDetail". The device
 * passed to the constructor only decides whether the dosage is shown.
 */
package com.xy.cqbrt.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.GasRecordDetailActivity;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.utils.DateUtil;

public class GasRecordListCell extends RVBaseCell<GasRecordInfo> {
    private Context mContext;
    private DeviceBindInfo deviceBindInfo ;

    public GasRecordListCell(Context ctx, GasRecordInfo gasRecordInfo, DeviceBindInfo deviceInfo) {
        super(gasRecordInfo);
        this.mContext = ctx;
        deviceBindInfo = deviceInfo ;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gas_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        TextView tv_record_normal_dosage = (TextView)holder.getView(R.id.tv_record_normal_dosage);
        TextView tv_record_normal_money = (TextView)holder.getView(R.id.tv_record_normal_money);
        TextView tv_record_normal_year = (TextView)holder.getView(R.id.tv_record_normal_year);
        TextView tv_record_normal_week = (TextView)holder.getView(R.id.tv_record_normal_week);
        LinearLayout item = (LinearLayout) holder.getView(R.id.ll_gas_record);
        item.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(mContext, mData);
            }
        });
        // Only deviceCategory 1 hides the dosage view, and no branch here sets it visible again.
        if (deviceBindInfo.deviceCategory.intValue() == 1){
            tv_record_normal_dosage.setVisibility(View.GONE);
        }

        // A null gasDosage is concatenated as the text "null".
        tv_record_normal_dosage.setText("气量: "+mData.gasDosage + " m³");

        double money = 0.00;
        // This uses the same hundredths conversion as elsewhere. For example, money 1250 gives
        // 1250.0, which divided by 100 is shown as "金额: 12.5元", and a null money value shows 0.0.
        if (!"null".equals(String.valueOf(mData.money))){
            money = mData.money.intValue();
        }
        money = Double.parseDouble(String.valueOf(money));
        tv_record_normal_money.setText("金额: "+ money/100 + "元" );
        // The weekday is derived from insertTime formatted as yyyy-MM-dd, while the year view
        // receives only MM-dd.
        tv_record_normal_week.setText(DateUtil.getWeekByDateStr(DateUtil.formatTime(mData.insertTime, "yyyy-MM-dd")));
        tv_record_normal_year.setText(DateUtil.formatTime(mData.insertTime, "MM-dd"));
    }
    private void onItemClick(Context ctx, GasRecordInfo info) {
        ctx.startActivity(new Intent(ctx, GasRecordDetailActivity.class).putExtra("recordDetail", info));
    }

}
