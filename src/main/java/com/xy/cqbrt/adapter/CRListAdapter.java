/*
 * Binds a list of complaint and repair records to rows, each showing a device number, a handling
 * state, a date and a type icon. The constructor stores the caller's list itself, so getCount and
 * getView see any later changes the caller makes to it. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CRInfo;
import com.xy.cqbrt.utils.DateUtil;

import java.util.ArrayList;

public class CRListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CRInfo> mList;
    /**
     * Message type codes matched against CRInfo.messageType to pick the row icon: 0 means repair
     * and 2 means complaint.
     */
    private static final int TYPE_REPAIR = 0;
    private static final int TYPE_COMPLAINT = 2;

    public CRListAdapter(Context ctx, ArrayList<CRInfo> list) {
        mContext = ctx;
        mList = list;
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
        // The row id is only its position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CRInfo info = mList.get(position);
        // Only a freshly inflated row looks up its child views; a recycled row gets them back from
        // the tag set below, which avoids repeating the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cr_list, null);
            holder.tv_devNum = (TextView) convertView.findViewById(R.id.tv_cr_list_devnum);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_cr_list_status);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_cr_list_time);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (info.messageType == TYPE_COMPLAINT) {
            holder.iv_icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_complaint));
        }else if (info.messageType == TYPE_REPAIR) {
            holder.iv_icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_repair));
        }
        if (info != null) {
            holder.tv_devNum.setText(info.deviceNumber);
            // A messageState of 0 shows as pending; any other value, such as 1, shows as
            // processed.
            holder.tv_status.setText(info.messageState == 0 ? "待处理" : "已处理");
            //有endTime 则endTime 当创建时间来用
            if (info.endTime != null) {
                // Both branches format with a date-only pattern, so only year, month and day
                // appear.
                holder.tv_time.setText(DateUtil.formatTime(info.endTime, "yyyy-MM-dd"));
            }else {
                holder.tv_time.setText(DateUtil.formatTime(info.insertTime, "yyyy-MM-dd"));
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_devNum;
        TextView tv_status;
        TextView tv_time;
        ImageView iv_icon;
    }
}
