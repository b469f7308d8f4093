/*
 * Binds one terminal's address, labelled serial number and its preformatted online and paper
 * status strings to a row. The whole row is made clickable and opens the location map screen with
 * the terminal's coordinates.
 */
package com.xy.cqbrt.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.SelfDeviceLocationActivity;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.SelfDeviceInfo;

/**
 * One self-service recharge terminal: address, serial number, online and paper state. A tap shows
 * it on the map (extras "lon" and "lat").
 */
public class SelfDeviceLocationCell extends RVBaseCell<SelfDeviceInfo> {
    /**
     * Context used only to build and start the map intent when the row is tapped.
     */
    private Context mContext;

    public SelfDeviceLocationCell(Context ctx, SelfDeviceInfo device) {
        super(device);
        mContext = ctx;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_self_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.tv_self_device_addr)).setText(mData.addr);
        ((TextView) holder.getView(R.id.tv_self_device_number)).setText(mData.serialNumber == null ? "编号:" : "编号:" + mData.serialNumber);
        ((TextView) holder.getView(R.id.tv_self_device_online)).setText(mData.onlineStatusStr);
        ((TextView) holder.getView(R.id.tv_self_device_paper)).setText(mData.paperStatusStr);
        // A fresh listener is set on every bind, so a recycled row view opens the device this cell
        // holds and not the one the view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelfDeviceLocationActivity.class);
                // Missing coordinates are sent as 0.0 rather than left out, so the map screen
                // always receives both extras; a device without a position therefore points at
                // latitude and longitude zero.
                intent.putExtra("lon", mData.lon == null ? 0.0 : mData.lon);
                intent.putExtra("lat", mData.lat == null ? 0.0 : mData.lat);
                mContext.startActivity(intent);
            }
        });
    }
}
