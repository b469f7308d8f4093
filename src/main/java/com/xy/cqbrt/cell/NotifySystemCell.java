/*
 * Fills a home notice card for a system message from one HomeNotifyInfo, caching its TextViews in
 * the holder across binds.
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
 * Home notice card of a system message (type 8): title, content, comment and time.
 */
public class NotifySystemCell extends RVBaseCell<HomeNotifyInfo> {

    public NotifySystemCell(HomeNotifyInfo info) {
        super(info);
    }

    /**
     * View type 2 keeps this card apart from the header (0), the footer (1) and the machine bill
     * (3), so the adapter never builds it with another layout.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_system, parent, false));
    }

    /**
     * Title, content and commont are shown as they come, and only the time is converted. The time
     * is empty when insertTime is empty, and Long.parseLong throws NumberFormatException when
     * insertTime is not a whole number.
     */
    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.tv_notify_system_title)).setText(mData.title);
        ((TextView) holder.getView(R.id.tv_notify_system_content)).setText(mData.content);
        ((TextView) holder.getView(R.id.tv_notify_system_commont)).setText(mData.commont);
        // insertTime holds epoch milliseconds as text
        ((TextView) holder.getView(R.id.tv_notify_system_time)).setText(TextUtils.isEmpty(mData.insertTime)
                ? "" : DateUtil.formatTime(Long.parseLong(mData.insertTime), "yyyy-MM-dd HH:mm"));
    }
}
