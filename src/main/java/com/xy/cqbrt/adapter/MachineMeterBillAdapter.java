/*
 * Shows meter bills as rows giving month, amount, gas volume, unit and tiered prices, penalty and
 * the last and current meter readings, with an optional check box per row. Money values are
 * divided by 100 before display, e.g. 1234 shows as 12.34. Selection lives on each bill's
 * isChecked field, which both the check box listener and getView write. Two adapter flags, set
 * through setMultiMode and setAllSelected, decide whether check boxes show and whether every bound
 * row is forced checked. Both flags are read only in getView, so rows change only when they are
 * bound again.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.MachineMeterBillInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MachineMeterBillAdapter extends BaseAdapter {

    private Context mContext;
    private List<MachineMeterBillInfo> billList;

    /**
     * Controls check box visibility; the default of false hides the boxes.
     */
    private boolean isMultiMode = false;
    /**
     * When true, every row bound afterwards is checked and its bill marked selected.
     */
    private boolean isAllSelected = false;

    public MachineMeterBillAdapter(Context context, List<MachineMeterBillInfo> list) {
        mContext = context;
        billList = list;
    }

    @Override
    public int getCount() {
        return billList.size();
    }

    @Override
    public Object getItem(int position) {
        return billList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MachineMeterBillInfo info = billList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_machine_meter_bill, null);

            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_machine_meter_pay_money);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_machine_meter_pay_time);
            holder.tv_gas = (TextView) convertView.findViewById(R.id.tv_machine_meter_pay_bill_gas);
            holder.tv_perPrice = (TextView) convertView.findViewById(R.id.tv_perPrice);
            holder.tv_penaltyMoney = (TextView) convertView.findViewById(R.id.tv_penaltyMoney);
            holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_machine_meter_bill_check);
            holder.tv_read_last = (TextView) convertView.findViewById(R.id.tv_readDeviceLast);
            holder.tv_read_this = (TextView) convertView.findViewById(R.id.tv_readDeviceThis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (info.insertTime != null) {
            // insertTime is taken as epoch milliseconds, and Calendar months start at 0, so a
            // January time gives 0 and is shown as month 1.
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(info.insertTime);
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            holder.tv_time.setText(year + "年" + month + "月");
        } else {
            holder.tv_time.setText("");
        }
        if (info.money != null) {
            // The amount goes through its string form to a double and is divided by 100.0, so a
            // stored 1234 shows as 12.34.
            double money = Double.parseDouble(String.valueOf(info.money));
            holder.tv_money.setText("账单金额: " + String.valueOf(money / 100.0) + "元");
        } else {
            holder.tv_money.setText("");
        }
        if (info.gasDosage != null) {
            holder.tv_gas.setText("气量: " + info.gasDosage + "m³");
        } else {
            holder.tv_gas.setText("");
        }
        if (info.pricePreinstall != null) {
            // The normal price is always shown. The first and second tier prices are appended only
            // when present, each divided by 100 in the same way.
            Double moneyDouble = Double.parseDouble(String.valueOf(info.pricePreinstall.normalPrice));
            String price = "单价: " + moneyDouble / 100.0 + "元/m³";
            if (info.pricePreinstall.priceOne != null) {
                Double priceOne = Double.parseDouble(String.valueOf(info.pricePreinstall.priceOne));
                price += " 第一阶梯: " + priceOne / 100.0 + "元/m³";
            }
            if (info.pricePreinstall.priceTwo != null) {
                Double priceTwo = Double.parseDouble(String.valueOf(info.pricePreinstall.priceTwo));
                price += " 第二阶梯: " + priceTwo / 100.0 + "元/m³";
            }
            holder.tv_perPrice.setText(price);
        } else {
            holder.tv_perPrice.setText("");
        }

        if (info.breachOfContract != null) {
            Double moneyDouble = Double.parseDouble(String.valueOf(info.breachOfContract));
            // moneyDouble is a Double, so dividing by the integer 100 is still floating-point
            // division, e.g. 250 shows as 2.5.
            holder.tv_penaltyMoney.setText("违约金: " + moneyDouble / 100 + "元");
        } else {
            holder.tv_penaltyMoney.setText("");
        }

        // A missing reading record or value shows as 0 rather than as an empty line.
        if (info.thisReadDevice != null && info.thisReadDevice.readingLast != null) {
            holder.tv_read_last.setText("上次抄表读数: " + info.thisReadDevice.readingLast + "m³");
        } else {
            holder.tv_read_last.setText("上次抄表读数: " + 0 + "m³");
        }

        if (info.thisReadDevice != null && info.thisReadDevice.readingNormal != null) {
            holder.tv_read_this.setText("本次抄表读数: " + info.thisReadDevice.readingNormal + "m³");
        } else {
            holder.tv_read_this.setText("本次抄表读数: " + 0 + "m³");
        }

        // The listener is replaced before setChecked runs below, so a recycled row's earlier
        // listener, which is tied to another bill, is not fired for this one. The new listener
        // then records the same state on this bill.
        holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    info.isChecked = true;
                } else {
                    info.isChecked = false;
                }
            }
        });

        if (isMultiMode) {
            holder.cb_check.setVisibility(View.VISIBLE);
        } else {
            holder.cb_check.setVisibility(View.GONE);
        }

        // The result is written back to the bill. A row bound while all-selected therefore keeps
        // isChecked true even after setAllSelected(false), until its box is unchecked.
        if (isAllSelected || info.isChecked) {
            holder.cb_check.setChecked(true);
            info.isChecked = true;
        } else {
            holder.cb_check.setChecked(false);
            info.isChecked = false;
        }

        return convertView;
    }

    public void setMultiMode(boolean multiMode) {
        isMultiMode = multiMode;
    }

    public void setAllSelected(boolean allSelected) {
        isAllSelected = allSelected;
    }

    class ViewHolder {
        CheckBox cb_check;
        TextView tv_money;
        TextView tv_time;
        TextView tv_gas;
        TextView tv_perPrice;
        TextView tv_penaltyMoney;
        TextView tv_read_last;
        TextView tv_read_this;
    }
}
