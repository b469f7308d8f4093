/*
 * Header cell that shows the device's user name, address, service number and meter number, and
 * reports view type 1.
 */
package com.xy.cqbrt.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.DeviceBindInfo;

public class GasRecordHeaderCell extends RVBaseCell<DeviceBindInfo> {

    public GasRecordHeaderCell(DeviceBindInfo deviceBindInfo) {
        super(deviceBindInfo);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the parent passed here is null, the root layout_width and layout_height from the
        // XML are ignored. The RecyclerView's layout manager supplies default layout params
        // instead.
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gas_record_header, null));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {

        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvAddr = (TextView) holder.getView(R.id.tv_addr);
        TextView tvUserNum = (TextView) holder.getView(R.id.tv_userNum);
        TextView tvDeviceNum = (TextView) holder.getView(R.id.tv_deviceNum);
        // A null field leaves its view untouched, so a reused holder keeps whatever text it
        // already had.
        if (mData.userName != null){
            tvName.setText(mData.userName);
        }
        if (mData.address != null){
            tvAddr.setText(mData.address);
        }
        if (mData.userNumber != null){
            tvUserNum.setText(mData.userNumber);
        }
        if (mData.deviceNumber != null){
            tvDeviceNum.setText(mData.deviceNumber);
        }
    }
}
