/*
 * Shows a flat list of meter bills, one row per MachineMeterBillInfo, with the same date, gas and
 * contract formatting as the child rows of ExpandAdapter. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.MachineMeterBillInfo;
import com.xy.cqbrt.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class MechineMeteBillAdapter extends BaseAdapter {

    private Context mContext;
    private List<MachineMeterBillInfo> billList;
    public MechineMeteBillAdapter(Context ctx, List<MachineMeterBillInfo> list){
        this.mContext=ctx;
        this.billList=list;
    }
    @Override
    public int getCount() {
        return billList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        MachineMeterBillInfo info=billList.get(position);
        // Inflating only when the list passes no reusable view keeps findViewById calls to the
        // first use of each row, and later binds read the holder back from the tag.
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_machimeter_bill,null);
            holder.tv_gas_money=(TextView)convertView.findViewById(R.id.tv_gas_money);
            holder.tv_contract_money=(TextView)convertView.findViewById(R.id.tv_contract_money);
            holder.time=(TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        // A missing insert time sets an empty date, so a recycled row never keeps an older date.
        if(info.insertTime!=null && !TextUtils.isEmpty(String.valueOf(info.insertTime))){
            String time= DateUtil.formatTime(new Date(info.insertTime),"yyyy-MM-dd");
            holder.time.setText(time);
        }else {
            holder.time.setText("");
        }
        // Amounts are converted to double and divided by 100, so a stored 2345 is shown as
        // "23.45"; a null amount blanks the field instead of leaving a recycled value.
        if (info.money!=null){
            double money=Double.parseDouble(String.valueOf(info.money));
            holder.tv_gas_money.setText(String.valueOf(money/100));
        }else {
            holder.tv_gas_money.setText("");
        }
        // penaltyMoney wins over breachOfContract, and with both null the column reads "0.0"
        // rather than blank, unlike the gas column.
        if (info.penaltyMoney!=null){
            Double moneyDouble=Double.parseDouble(String.valueOf(info.penaltyMoney));
            holder.tv_contract_money.setText(""+moneyDouble/100);
        }else if (info.breachOfContract!=null){
            Double moneyDouble=Double.parseDouble(String.valueOf(info.breachOfContract));
            holder.tv_contract_money.setText(""+moneyDouble/100);
        }else {
            holder.tv_contract_money.setText("0.0");
        }

        return convertView;
    }
    /**
     * Holds the row's three TextViews between binds.
     */
    class ViewHolder {
        TextView tv_gas_money;
        TextView tv_contract_money;
        TextView time;
    }
}
