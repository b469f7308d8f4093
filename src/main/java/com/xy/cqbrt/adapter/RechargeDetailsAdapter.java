/*
 * Renders payment records as rows that combine the record's amount and dates with the account
 * holder's name, user number and address, then draw a three-step progress tracker. The account
 * details come from the one DeviceBindInfo given to the constructor and are identical on every
 * row. The tracker state is chosen from the record's asTable and status fields. Every branch sets
 * all three circles, both connecting lines and all three labels, so a recycled row never keeps an
 * earlier record's progress.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CebPayDetailsModel;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class RechargeDetailsAdapter extends BaseAdapter {

    private Context context;

    private List<CebPayDetailsModel> mList;

    /**
     * Supplies the name, user number and address shown on every row; the adapter only reads it.
     */
    private DeviceBindInfo deviceBindInfo;

    public RechargeDetailsAdapter(Context context, List<CebPayDetailsModel> list, DeviceBindInfo deviceBindInfo) {
        this.context = context;
        this.mList = list;
        this.deviceBindInfo = deviceBindInfo;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final CebPayDetailsModel info = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_details, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.userNumber = (TextView) convertView.findViewById(R.id.userNumber);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.tv_total_money = (TextView) convertView.findViewById(R.id.tv_total_money);
            viewHolder.circle = (ImageView) convertView.findViewById(R.id.circle);
            viewHolder.circle2 = (ImageView) convertView.findViewById(R.id.circle2);
            viewHolder.circle3 = (ImageView) convertView.findViewById(R.id.circle3);
            viewHolder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
            viewHolder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
            viewHolder.tv_progress1 = (TextView) convertView.findViewById(R.id.tv_progress1);
            viewHolder.tv_progress2 = (TextView) convertView.findViewById(R.id.tv_progress2);
            viewHolder.tv_progress3 = (TextView) convertView.findViewById(R.id.tv_progress3);
            viewHolder.line1 = convertView.findViewById(R.id.line1);
            viewHolder.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(viewHolder);
        } else {
            // The tag is the holder attached when the row was first inflated above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The stored amount is converted to double and divided by 100, so 5000 is shown as "50.0".
        double money = Double.parseDouble(String.valueOf(info.money));
        viewHolder.tv_total_money.setText(""+money / 100);
        viewHolder.userNumber.setText(deviceBindInfo.userNumber);
        viewHolder.name.setText(deviceBindInfo.userName);
        viewHolder.address.setText(deviceBindInfo.address);

        // The first date is when the record was inserted; the second is its update date and falls
        // back to the insert date when updateTime is null, so both labels always show a date.
        String time= DateUtil.formatTime(new Date(info.insertTime),"yyyy-MM-dd");
        viewHolder.tv_time1.setText(time);
        if(info.updateTime!=null){
            String time2= DateUtil.formatTime(new Date(info.updateTime),"yyyy-MM-dd");
            viewHolder.tv_time2.setText(time2);
        }else {
            viewHolder.tv_time2.setText(time);
        }
        // Only records with asTable equal to 1 can stop short of the last step: with status 0 the
        // second line turns grey and the third circle shows the unfinished icon labelled card not
        // written, while any other status finishes all three steps labelled card written.
        if(info.asTable==1){
            if (info.status==0){
                //未写卡
                viewHolder.circle.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
                viewHolder.tv_progress1.setText("付款成功");
                // Connecting lines take colour resources as backgrounds: line2 marks a completed
                // segment and grey an incomplete one.
                viewHolder.line1.setBackground(context.getResources().getDrawable(R.color.line2));
                viewHolder.circle2.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
                viewHolder.tv_progress2.setText("处理中");
                viewHolder.line2.setBackground(context.getResources().getDrawable(R.color.grey));
                viewHolder.circle3.setBackground(context.getResources().getDrawable(R.drawable.no_finish_icon));
                viewHolder.tv_progress3.setText("未写卡");
            }else {
                //已写卡
                viewHolder.circle.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
                viewHolder.tv_progress1.setText("付款成功");
                viewHolder.line1.setBackground(context.getResources().getDrawable(R.color.line2));
                viewHolder.circle2.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
                viewHolder.tv_progress2.setText("处理中");
                viewHolder.line2.setBackground(context.getResources().getDrawable(R.color.line2));
                viewHolder.circle3.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
                viewHolder.tv_progress3.setText("已写卡");
            }
        }else {
            // Any asTable value other than 1 always shows all three steps finished, with the last
            // labelled payment completed.
            viewHolder.circle.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
            viewHolder.tv_progress1.setText("付款成功");
            viewHolder.line1.setBackground(context.getResources().getDrawable(R.color.line2));
            viewHolder.circle2.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
            viewHolder.tv_progress2.setText("处理中");
            viewHolder.line2.setBackground(context.getResources().getDrawable(R.color.line2));
            viewHolder.circle3.setBackground(context.getResources().getDrawable(R.drawable.finish_icon));
            viewHolder.tv_progress3.setText("缴费成功");
        }

        return convertView;
    }

    /**
     * Holds every view that a bind rewrites, including the circles and lines of the progress
     * tracker.
     */
    private class ViewHolder {
        TextView name;
        TextView userNumber;
        TextView address;
        TextView tv_total_money;
        ImageView circle;
        ImageView circle2;
        ImageView circle3;
        View line1;
        View line2;
        TextView tv_time1;
        TextView tv_time2;
        TextView tv_progress1;
        TextView tv_progress2;
        TextView tv_progress3;
    }
}
