/*
 * Feeds a ListView of Bluetooth devices from the caller's list, kept by reference, so changes to
 * that list show only after notifyDataSetChanged. Each row shows a device's name and address.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.BluetoothDeviceContext;

import java.util.List;

/**
 * 蓝牙设备列表适配器(名称,地址)
 */
public class BTAdapter extends BaseAdapter {

    private Context mContext;
    private List<BluetoothDeviceContext> mList;

    /**
     * The list is not copied, and it must not be null, as getCount calls size on it.
     */
    public BTAdapter(Context ctx, List<BluetoothDeviceContext> list) {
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

    /**
     * The row position doubles as the id, so ids do not stay with a device when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. Its TextViews are found
        // once and kept in a ViewHolder set as the view's tag, so recycled rows skip findViewById.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bt_device, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_bt_device_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_bt_device_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDeviceContext device = mList.get(position);
        holder.tv_name.setText(device.name);
        holder.tv_address.setText(device.address);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}
