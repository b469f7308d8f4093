/*
 * Binds the home list's header, a grid of functions from HomeFunctionListAdapter. A tap maps the
 * function's position to a type, and onFunctionClick turns that type into an Intent. Four function
 * types open DevsListActivity, three of them with a from extra, while messages, device location
 * and gas use detail open their own screens.
 */
package com.xy.cqbrt.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.activity.SafetyGasUseageDetailActivity;
import com.xy.cqbrt.activity.SelfDeviceListActivity;
import com.xy.cqbrt.adapter.HomeFunctionListAdapter;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.HomeNotifyInfo;

/**
 * Head of the home list: the grid of home functions. Functions that act on a device open the
 * device list with the from value DevsListItemCell routes by.
 */
public class HomeHeaderCell extends RVBaseCell<HomeNotifyInfo> {
    /**
     * Used both to build the grid adapter and to start the chosen screen.
     */
    private Context mContext;

    public HomeHeaderCell(HomeNotifyInfo info, Context ctx) {
        super(info);
        mContext = ctx;
    }

    /**
     * Type 0 marks the header and must stay apart from the footer (1) and the notice cells (2, 3),
     * because holders are created by the first cell with a matching type.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_header, parent, false));
    }

    /**
     * A fresh adapter and click listener are set on every bind, so a recycled header always
     * reflects this cell's context.
     */
    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        GridView gridView = (GridView) holder.getView(R.id.gv_home_function);
        final HomeFunctionListAdapter adapter = new HomeFunctionListAdapter(mContext);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter turns the grid position into a function type, so the click handling
                // does not depend on the order of the grid.
                onFunctionClick(adapter.getFunctionType(position));
            }
        });
    }

    private void onFunctionClick(int functionType) {
        Intent intent = new Intent();
        switch (functionType) {
            case AppConstants.FUNCTION_ADD_GAS:
                // no from: a tap on a bound device opens its pay screen
                intent.setClass(mContext, DevsListActivity.class);
                break;
            case AppConstants.FUNCTION_RECORD_QUERY:
                intent.setClass(mContext, DevsListActivity.class);
                intent.putExtra("from", "commdity");
                break;
            case AppConstants.FUNCTION_COMPLAINT:
                intent.setClass(mContext, DevsListActivity.class);
                intent.putExtra("from", "complain");
                break;
            case AppConstants.FUNCTION_MESSAGE:
                intent.setClass(mContext, MessageCenterActivity.class);
                break;
            case AppConstants.FUNCTION_BRANCH:
                intent.setClass(mContext, DevsListActivity.class);
                intent.putExtra("from", "businessHoll");
                break;
            case AppConstants.FUNCTION_DEVICE_LOCATION:
                intent.setClass(mContext, SelfDeviceListActivity.class);
                break;
            case AppConstants.FUNCTION_GAS_USE_DETAIL:
                intent.setClass(mContext, SafetyGasUseageDetailActivity.class);
                break;
            // A function type with no case starts nothing.
            default:
                return;
        }
        mContext.startActivity(intent);
    }
}
