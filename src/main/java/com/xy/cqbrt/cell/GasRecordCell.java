/*
 * Binds one gas record into a row showing the dosage in m³, the amount and a relative time, and
 * reports view type 1.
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

public class GasRecordCell extends RVBaseCell<GasRecordInfo> {

    public GasRecordCell(GasRecordInfo gasRecordInfo) {
        super(gasRecordInfo);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_card_gas_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        TextView tv_record_normal_dosage = (TextView)holder.getView(R.id.tv_record_normal_dosage);
        TextView tv_record_normal_money = (TextView)holder.getView(R.id.tv_record_normal_money);
        TextView tv_record_normal_year = (TextView)holder.getView(R.id.tv_record_normal_year);

        // A record without gasDosage shows all three views empty.
        if (mData.gasDosage != null){
            tv_record_normal_dosage.setText(mData.gasDosage + "m³");
            double money = 0.00;
            // String.valueOf returns "null" for a null reference, so a missing money value keeps
            // 0.0. intValue drops any fractional part.
            if (!"null".equals(String.valueOf(mData.money))){
                money = mData.money.intValue();
            }
            // The stored amount is in hundredths. For example, money 1250 becomes 1250.0, which is
            // parsed back and divided by 100 to show "12.5".
            tv_record_normal_money.setText(String.valueOf(Double.parseDouble(String.valueOf(money))/100));
            tv_record_normal_year.setText(DateUtil.getRelativeTimeSpanString(mData.insertTime));
        } else {
            tv_record_normal_dosage.setText("");
            tv_record_normal_money.setText("");
            tv_record_normal_year.setText("");
        }
    }
}
