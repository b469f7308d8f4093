/*
 * Supplies the home screen's seven function entries, each an icon paired with a function type from
 * AppConstants. The constructor pairs the drawable and functionTypes arrays by index into
 * single-entry maps held in iconList. getView reads the icon back through that map, picks a label
 * by switching on the type and then hides the label, so only the icon shows. getFunctionType gives
 * callers the type at a position, using the same index as the icon.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFunctionListAdapter extends BaseAdapter{

    private Context mContext;
    private List<View> viewList = new ArrayList<>();
    /**
     * Icon resources in display order; the length of this array sets the item count.
     */
    private int[] drawable = {
            R.drawable.function_home_pay,
            R.drawable.function_home_commodity_query,
            R.drawable.function_home_complain, R.drawable.function_home_message,
            R.drawable.function_home_business_addr, R.drawable.function_home_use_instruction, R.drawable.function_home_device_loc};
    /**
     * One map per position, each holding the single pair of function type to drawable for that
     * position, built once in the constructor.
     */
    private ArrayList<HashMap<Integer, Integer>> iconList = new ArrayList<>();
    // 各项的功能type，与drawable一一对应
    private int[] functionTypes = {
            AppConstants.FUNCTION_ADD_GAS,
            AppConstants.FUNCTION_RECORD_QUERY,
            AppConstants.FUNCTION_COMPLAINT,
            AppConstants.FUNCTION_MESSAGE,
            AppConstants.FUNCTION_BRANCH,
            AppConstants.FUNCTION_GAS_USE_DETAIL,
            AppConstants.FUNCTION_DEVICE_LOCATION
    };
    public HomeFunctionListAdapter(Context mContext) {
        this.mContext = mContext;
        // functionTypes and drawable must be the same length and in matching order, since this loop
        // indexes functionTypes by drawable's length.
        for (int i = 0; i < drawable.length; i++) {
            HashMap<Integer, Integer> map = new HashMap<>();
            map.put(functionTypes[i], drawable[i]);
            iconList.add(map);
        }
    }

    @Override
    public int getCount() {
        return drawable.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the single-entry map for the position, e.g. position 0 gives FUNCTION_ADD_GAS
        // mapped to function_home_pay.
        return iconList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_function_list, null);
            holder.iv_img_icon = (ImageView) convertView.findViewById(R.id.iv_home_function_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_home_function_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The key must be functionTypes[position]. Each map holds only that key, so any other key
        // returns null and unboxing it throws.
        holder.iv_img_icon.setImageResource(iconList.get(position).get(functionTypes[position]));
        String functionName = "";
        // The label is chosen from the type rather than the position, so reordering functionTypes
        // keeps each name with its type; an unmatched type leaves the label empty.
        switch (functionTypes[position]) {
            case AppConstants.FUNCTION_COMPLAINT:
                functionName = "投诉报修";
                break;
            case AppConstants.FUNCTION_ADD_GAS:
                functionName = "充值";
                break;
            case AppConstants.FUNCTION_RECORD_QUERY:
                functionName = "查询";
                break;
            case AppConstants.FUNCTION_MESSAGE:
                functionName = "消息";
                break;
            case AppConstants.FUNCTION_BRANCH:
                functionName = "网点";
                break;
            case AppConstants.FUNCTION_DEVICE_LOCATION:
                functionName = "充值导航";
                break;
            case AppConstants.FUNCTION_GAS_USE_DETAIL:
                functionName = "用气说明";
                break;
            default:
                break;
        }
        holder.tv_name.setText(functionName);
        // The label is filled in but then hidden, so each row displays its icon alone.
        holder.tv_name.setVisibility(View.GONE);
        return convertView;
    }

    //根据位置获取当前项的功能type
    public int getFunctionType(int position) {
        // Uses the same index as getView, so position 2 returns FUNCTION_COMPLAINT, the entry
        // shown with the complaint icon.
        return functionTypes[position];
    }

    public View getItemView() {
        return viewList != null && viewList.size() > 0 ? viewList.get(0) : null;
    }

    class ViewHolder {
        ImageView iv_img_icon;
        TextView tv_name;
    }
}
