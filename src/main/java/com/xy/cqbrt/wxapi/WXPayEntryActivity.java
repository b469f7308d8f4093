/*
 * Relays WeChat Pay results to the rest of the app through a broadcast limited to this app's
 * package. onCreate builds the SDK handle and passes it the launching intent. onNewIntent does the
 * same for any later intent, and the SDK calls back onReq or onResp. onResp chooses the broadcast
 * action from Globals.payDeviceType, which is set outside this class, then closes the activity.
 */
package com.xy.cqbrt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_results);
        // The handle is kept in a field because onNewIntent reuses it; handleIntent passes this
        // activity as the handler that gets onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, AppConstants.WXPAY_APPID);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls return it instead of the creating one,
        // and hands it to onReq or onResp like the creating one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.i(TAG, "@@@@@ WXPay Start @@@@@");
        ToastUtil.showToast(this, "@@@@@ WXPay Start @@@@@ ");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.i(TAG, "@@@@@ onPayFinish errCode= " + resp.errCode);
        // Only pay responses are relayed and end the activity; any other response type is logged
        // and leaves the screen open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Broadcast the result to the screen that started the payment
            String action = "";
            if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_MACHINE_METER) {
                action = "com.xy.brt.pay.machine";
            } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_MACHINE_BILL_LIST) {
                action = "com.xy.brt.pay.machine.billlist";
            } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_METER) {
                action = "com.xy.brt.pay.card";
            } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_SMART_METER) {
                action = "com.xy.brt.pay.smart";
            } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_AGENT) {
                action = "com.xy.brt.pay.agent";
            }

            Intent intent = new Intent();
            // Receivers must read the raw SDK errCode under this exact key, "statu".
            intent.putExtra("statu", resp.errCode);
            intent.setAction(action);
            // Restricting the intent to this package keeps other apps' receivers from getting the
            // payment status.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            // Finishing comes after sendBroadcast, so the result is already sent when the screen
            // closes.
            finish();
        }
    }
}
