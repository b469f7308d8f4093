/*
 * RecyclerView cell for one bound device, showing its user name, service number, meter number and
 * address. A tap opens a screen with the device in the intent. The screen is chosen first by
 * whether the device has a service number, then by the from string given to the constructor, and
 * otherwise by the device category. A long press asks for confirmation and then sends a local
 * "com.xy.brt.device.del" broadcast carrying the device.
 */
package com.xy.cqbrt.cell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.AddCRActivity;
import com.xy.cqbrt.activity.BusinessHollListActivity;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.CompanyListActivity;
import com.xy.cqbrt.activity.ComplaintsAndRepairListActivity;
import com.xy.cqbrt.activity.GasRecordListActivity;
import com.xy.cqbrt.activity.MachineMeterPayActivity;
import com.xy.cqbrt.activity.SmartMeterPayActivity;
import com.xy.cqbrt.activity.StatisticsActivity;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVBaseViewHolder;
import com.xy.cqbrt.model.DeviceBindInfo;

public class DevsListItemCell extends RVBaseCell<DeviceBindInfo> {
    /**
     * This context starts every activity and builds the delete dialog. The "addCR" branch can
     * return a result only when this context is an Activity.
     */
    private Context mContext;
    /**
     * Used as this cell's view type. It is also the device type value that opens the company list
     * for a device with no service number.
     */
    private static final int PAY_TYPE_GAS = 0;
    public DevsListItemCell(Context ctx, DeviceBindInfo deviceBindInfo,String mFrom) {
        super(deviceBindInfo);
        this.mContext = ctx;
        this.from = mFrom;
    }
    /**
     * Field initialisers run before the constructor body, so the constructor's assignment
     * overrides this "". A null mFrom is tolerated because every check calls TextUtils.isEmpty
     * first.
     */
    private String from ="";
    @Override
    public int getItemType() {
        return PAY_TYPE_GAS;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_bind, parent, false));
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        ImageView iv_head = (ImageView) holder.getView(R.id.iv_user_bind_head_icon);
        TextView tv_pay_name = (TextView) holder.getView(R.id.tv_user_name);
        TextView tv_pay_number = (TextView) holder.getView(R.id.tv_user_bind_number);
        TextView tv_user_dev_number = (TextView) holder.getView(R.id.tv_user_dev_number);
        TextView tv_user_addr = (TextView) holder.getView(R.id.tv_user_addr);


        LinearLayout item = (LinearLayout) holder.getView(R.id.ll_item_device);
        // The listeners are set again on every bind, so a recycled row always acts on this cell's
        // mData. Navigation errors are printed rather than thrown.
        item.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onItemClick(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so releasing the finger does not also
                // trigger the click listener.
                onItemLongClick(mContext, mData);
                return true;
            }
        });

        // When userName is empty the name view is cleared.
        if (!TextUtils.isEmpty(mData.userName)) {
            tv_pay_name.setText(mData.userName);
        } else {
            tv_pay_name.setText("");
        }
        // A null number leaves only the label prefix in the view.
        tv_pay_number.setText(mData.userNumber == null ? "服务号:" : "服务号:" + mData.userNumber);
        iv_head.setImageResource(R.drawable.icon_device);
        tv_user_dev_number.setText(mData.deviceNumber == null ? "表号:" : "表号:" + mData.deviceNumber);
        // villageName and addressDetail are joined with no separator, and a null part is simply
        // omitted. For example, "Village 3" and "Bldg 2" give "Village 3Bldg 2".
        String address = "";
        if (mData.villageName != null){
            address = mData.villageName ;
        }
        if (mData.addressDetail != null){
            address = address +mData.addressDetail ;
        }
        tv_user_addr.setText(address);
    }
    /**
     * The order of checks decides the target. An empty userNumber takes priority over every from
     * value, and in that case only a PAY_TYPE_GAS device opens CompanyListActivity while other
     * types do nothing.
     */
    private void onItemClick(Context ctx) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Every destination receives the device as a Serializable under "DeviceInfo".
        bundle.putSerializable("DeviceInfo", mData);
        intent.putExtras(bundle);
        if (TextUtils.isEmpty(mData.userNumber)){
            //未绑定
            if (mData.type == PAY_TYPE_GAS ){
                //燃气
                intent.setClass(ctx, CompanyListActivity.class);
                ctx.startActivity(intent);
            }
        }else if (!TextUtils.isEmpty(from) && from.equals("complain")){
            intent.setClass(ctx, ComplaintsAndRepairListActivity.class);
            ctx.startActivity(intent);
        }else if (!TextUtils.isEmpty(from) && from.equals("businessHoll")){
            intent.setClass(ctx, BusinessHollListActivity.class);
            ctx.startActivity(intent);
        }else if (!TextUtils.isEmpty(from) && from.equals("addCR")){
            // When this screen was started for a result, the device is returned under "devInfo"
            // and the screen finishes. When it was started normally, AddCRActivity opens instead.
            if (ctx instanceof Activity && ((Activity) ctx).getCallingActivity() != null) {
                ((Activity) ctx).setResult(Activity.RESULT_OK, intent.putExtra("devInfo", mData));
                ((Activity) ctx).finish();
                return;
            }
            intent.setClass(ctx, AddCRActivity.class);
            ctx.startActivity(intent);
        }else if (!TextUtils.isEmpty(from) && from.equals("statistics")){
            intent.setClass(ctx, StatisticsActivity.class);
            ctx.startActivity(intent);
        }else if (!TextUtils.isEmpty(from) && from.equals("from_usercenter")){
            return ;
        }else if (!TextUtils.isEmpty(from) && from.equals("commdity")){
            intent.setClass(ctx, GasRecordListActivity.class);
            ctx.startActivity(intent);
        }else {
            // With no matching from value, deviceCategory chooses the payment screen and the
            // Globals.payDeviceType value. Categories 1 and 4 go to SmartMeterPayActivity, 2 to
            // MachineMeterPayActivity and 3 to CardMeterMainActivity. An empty id, category 0 or
            // any other value does nothing.
            int type = mData.deviceCategory ;
            if (!TextUtils.isEmpty(mData.id) && type != 0){
                if (type == 1){
                    Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_SMART_METER;
                    intent.setClass(ctx,SmartMeterPayActivity.class);
                    ctx.startActivity(intent);
                }else if (type == 2){
                    Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_MACHINE_METER;
                    intent.setClass(ctx,MachineMeterPayActivity.class);
                    ctx.startActivity(intent);
                }else if (type == 3){
                    Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_CARD_METER;
                    intent.setClass(ctx,CardMeterMainActivity.class);
                    ctx.startActivity(intent);
                }else if (type == 4){
                    Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_SMART_METER;
                    intent.setClass(ctx,SmartMeterPayActivity.class);
                    ctx.startActivity(intent);
                }

            }
        }


    }

    /*
     * 删除设备提示框
     */
    private void onItemLongClick(Context ctx, DeviceBindInfo info) {
        // Only a device with an id offers deletion. Without an id, the long press is still
        // consumed but shows nothing.
        if (!TextUtils.isEmpty(info.id)) {
            // 弹出Alert Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("是否删除此设备");
            builder.setCancelable(true);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("com.xy.brt.device.del");
                            Bundle b = new Bundle();
                            // The device itself is not removed here. Deletion is left to whatever
                            // is registered for this action through LocalBroadcastManager.
                            b.putSerializable("DelDevice", mData);
                            intent.putExtras(b);
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            builder.create().show();
        }
    }
}
