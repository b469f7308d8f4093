/*
 * Binds a ListView of business halls, one inflated row per HollInfo. Rows the ListView recycles
 * keep their looked-up TextViews in a ViewHolder tag, so each bind only copies four strings. Edits
 * to the caller's list appear once notifyDataSetChanged is called.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.HollInfo;

import java.util.List;

/**
 * Rows of business halls over the caller's list (held by reference): branch, manager, address and
 * company.
 */
public class BusinessHollListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HollInfo> mList;

    public BusinessHollListAdapter(Context ctx, List<HollInfo> list) {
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
     * The id is the position, not a field of HollInfo, so it moves when items are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only for a row that was never built. It is inflated with the parent
        // for its layout params but not attached, as the ListView attaches it itself.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_holl, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_holl_branch_name);
            holder.tv_admin = (TextView) convertView.findViewById(R.id.tv_holl_admin);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_holl_address);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_holl_company);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null field in HollInfo leaves its TextView empty, since setText shows null as empty
        // text.
        HollInfo info = mList.get(position);
        holder.tv_name.setText(info.branchName);
        holder.tv_admin.setText(info.adminRealName);
        holder.tv_address.setText(info.addressDetail);
        holder.tv_company.setText(info.companyName);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_admin;
        TextView tv_address;
        TextView tv_company;
    }
}
