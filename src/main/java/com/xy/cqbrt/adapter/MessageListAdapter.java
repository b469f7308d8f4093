/*
 * Feeds a ListView of push messages from the caller's list. Each bind fills a recycled or new row,
 * whose views are kept in a ViewHolder tag, from one PushMessageInfo.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.PushMessageInfo;

import java.util.ArrayList;

/**
 * Rows of push messages over the caller's list (held by reference): device number, time, content,
 * and a dot while the message is unread (messageState 0).
 */
public class MessageListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PushMessageInfo> mList;

    public MessageListAdapter(Context ctx, ArrayList<PushMessageInfo> list) {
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
     * The position serves as the id, so a message's id changes if rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when the ListView offers no recycled view; otherwise the tag
        // gives back the views found at inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_list, parent, false);
            holder.tv_devNum = (TextView) convertView.findViewById(R.id.tv_message_dev_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.v_unread = convertView.findViewById(R.id.v_message_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PushMessageInfo info = mList.get(position);
        // The label always shows; with a null deviceNumber it reads just 表号: rather than 表号:null.
        holder.tv_devNum.setText(info.deviceNumber == null ? "表号:" : "表号:" + info.deviceNumber);
        holder.tv_time.setText(info.insertTime);
        holder.tv_content.setText(info.messageContent);
        // Only messageState 1 hides the dot, and 0 or any other value shows it. INVISIBLE keeps
        // the dot's space, so the row layout does not shift between read and unread.
        holder.v_unread.setVisibility(info.messageState == 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_devNum;
        TextView tv_time;
        TextView tv_content;
        View v_unread;
    }
}
