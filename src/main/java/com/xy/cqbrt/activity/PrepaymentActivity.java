/*
 * Runs the prepayment screen: the user types an amount in yuan, the server creates an order, the
 * payment SDK is launched, and the result is turned into a jump to PayResultActivity. A click on
 * bt_pay converts the amount to fen and calls createOrder. On success, createOrder stores
 * outTradeNo and posts the pay parameters to mHandler, which calls WXPayUtil.sendPayRequest. The
 * result can come back two ways: payReceiver listens for the "com.xy.brt.pay.smart" broadcast, and
 * onResume queries getPayResult whenever outTradeNo is set. Both paths read the DeviceBindInfo
 * passed in through the "DeviceInfo" extra.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.CreateOrderResponseObject;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.PayResultRequestBody;
import com.xy.cqbrt.model.PayResultResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

public class PrepaymentActivity extends BasicActivity {
    private static final String TAG = PrepaymentActivity.class.getSimpleName();
    private EditText et_money;
    private Button bt_pay;
    private TitleBar mTitleBar;
    /**
     * Empty until createOrder succeeds, and onResume uses that emptiness to decide whether there
     * is an order whose result should be queried.
     */
    private String outTradeNo = "";
    /**
     * Amount in fen as a decimal string, set on each pay click and forwarded as the "money" extra
     * when getPayResult reports success.
     */
    private String money = "";
    /**
     * Device and user data read by createOrder, getPayResult and payReceiver, so the "DeviceInfo"
     * extra has to be present before any of them runs.
     */
    private DeviceBindInfo mInfo = null;
    /**
     * The only message code handled by mHandler; createOrder sends it once an order has been
     * created.
     */
    private static final int REQUEST_START_PAY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_in_advance);
        // Taken from the starting intent; every request body and result extra below reads fields
        // of this object.
        mInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        // Registered here and unregistered in onDestroy, so the pay broadcast is received for the
        // activity's whole lifetime, including while the pay app is in front.
        registerReceiver(payReceiver, new IntentFilter("com.xy.brt.pay.smart"));
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_pay_in_advance);
        mTitleBar.setTitle("预交费");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrepaymentActivity.this.finish();
            }
        });
        et_money = (EditText) findViewById(R.id.et_money_in_advance);
        bt_pay = (Button) findViewById(R.id.bt_pay_in_advance);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the field of the same name; it holds the raw yuan text, while
                // the field is assigned the fen value below.
                String money = et_money.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showToast(PrepaymentActivity.this, "请输入金额");
                } else {
                    // For example, "12" becomes "1200" and parses to 1200 fen. "21474837" becomes
                    // 2147483700, which is above Integer.MAX_VALUE and lands in the catch. "1.5"
                    // becomes "1.500", which also fails to parse.
                    try {
                        //元转分: 末尾补两个0, 超出int范围时抛出NumberFormatException
                        int moneyFinal = Integer.parseInt(money + "00");
                        // Kept as a string so getPayResult can put it straight into the result
                        // intent.
                        PrepaymentActivity.this.money = String.valueOf(moneyFinal);
                        // The last argument becomes the request's rechargeType; the trade type
                        // constant selects the payment channel sent to the server.
                        createOrder(PrepaymentActivity.this, AppConstants.TRADE_TYPE_WX_PAY, moneyFinal, 1);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(PrepaymentActivity.this, "请输入正确的金额");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after createOrder has stored an order number, so the first resume after
        // onCreate makes no request, while returning from the pay app does.
        if (!TextUtils.isEmpty(outTradeNo)) {
            //查询支付结果
            getPayResult(this, outTradeNo);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /**
     * Builds the order request from mInfo plus the given amount in fen, shows a loading dialog,
     * and calls WebServiceIf.getOrderTokenId. The dialog is dismissed first in both callbacks.
     */
    private void createOrder(final Context ctx, int tradeType, int money, int payType) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        CreateOrderRequestBody requestBody = new CreateOrderRequestBody();
        requestBody.deviceId = mInfo.deviceInformationId;
        requestBody.deviceCategory = mInfo.deviceCategory;
        requestBody.userId = mInfo.userId;
        requestBody.userNumber = mInfo.userNumber;
        requestBody.tradeType = tradeType;
        requestBody.money = money;
        requestBody.theCompanyID = mInfo.theCompanyId;
        requestBody.cardNumber = mInfo.cardNumber;
        requestBody.rechargeType = payType;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        Gson gson = new Gson();
                        // The generic response is written back to JSON and read again as
                        // CreateOrderResponseObject to get a typed body holding the pay
                        // parameters.
                        CreateOrderResponseObject responseObj = gson.fromJson(gson.toJson(response), CreateOrderResponseObject.class);
                        // Stored before launching payment so that the onResume after the pay app
                        // closes can query this order.
                        outTradeNo = responseObj.body.outTradeNo;
                        ToastUtil.showToast(ctx, "正在支付...");
                        // The pay launch goes through mHandler as a message; the four parameters
                        // travel in its Bundle under the keys read in handleMessage.
                        Message msg = Message.obtain();
                        msg.what = REQUEST_START_PAY;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", responseObj.body.sign);
                        bundle.putString("noncestr", responseObj.body.noncestr);
                        bundle.putString("timestamp", responseObj.body.timestamp);
                        bundle.putString("prepayid", responseObj.body.prepayid);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);

                    } else {
                        // A non-"1" resCode leaves outTradeNo unchanged and shows the server's
                        // message.
                        ToastUtil.showToast(PrepaymentActivity.this, header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(PrepaymentActivity.this, "网络错误");
            }
        };
        WebServiceIf.getOrderTokenId(this, requestBody, callback);
    }


    /**
     * Asks the server for the state of the given order. A state of 1 opens PayResultActivity with
     * "from" set to "PayInAdvance" and closes this screen. Any other state or resCode shows a
     * failure toast.
     */
    private void getPayResult(final Context ctx, String outtradeno) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        PayResultRequestBody requestBody = new PayResultRequestBody();
        requestBody.outTradeNo = outtradeno;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        Gson gson = new Gson();
                        // The body is parsed from its String.valueOf form rather than
                        // re-serialized with toJson as in createOrder.
                        PayResultResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), PayResultResponseBody.class);
                        // Only state 1 counts as paid; every other value falls through to the
                        // "充值失败" toast.
                        if (responseBody.state == 1) {
                            Intent intent = new Intent(PrepaymentActivity.this, PayResultActivity.class);
                            intent.putExtra("from", "PayInAdvance");
                            if (!TextUtils.isEmpty(money)) {
                                intent.putExtra("money", money);
                            }
                            if (mInfo.balance != null) {
                                // intValue drops any fractional part, so a balance of 12.7 is sent
                                // as "12".
                                intent.putExtra("balance", String.valueOf(mInfo.balance.intValue()));
                            }
                            startActivity(intent);
                            PrepaymentActivity.this.finish();
                        } else {
                            ToastUtil.showToast(ctx, "充值失败");
                        }
                    } else {
                        ToastUtil.showToast(ctx, "充值失败" + header.resMsg);
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }
        };
        WebServiceIf.getPayResult(ctx, requestBody, callback);
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the activity, and messages from the network callback are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_START_PAY:
                    try {
                        Bundle bundle = msg.getData();
                        String pay_sign = bundle.getString("sign");
                        String pay_timestamp = bundle.getString("timestamp");
                        String noncestr = bundle.getString("noncestr");
                        String prepayid = bundle.getString("prepayid");
                        // "Sign=WXPay" is passed as a fixed package value together with the app id
                        // and partner id constants; any exception from the SDK call is printed and
                        // not rethrown.
                        WXPayUtil.sendPayRequest(PrepaymentActivity.this,AppConstants.WXPAY_APPID,AppConstants.WXPAY_PARTNER_ID,prepayid,"Sign=WXPay",noncestr,pay_timestamp,pay_sign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Receives the outcome broadcast on the action registered in onCreate. Status 0 opens
     * PayResultActivity and finishes, -1 and -2 only show toasts, and other codes are ignored.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.xy.brt.pay.smart")) {
                // A missing "statu" extra defaults to -1 and so is reported as "支付异常".
                int code = intent.getIntExtra("statu", -1);
                if (code == 0) {
                    ToastUtil.showToast(PrepaymentActivity.this, "支付成功");
                    Intent jumpIntent = new Intent();
                    jumpIntent.setClass(PrepaymentActivity.this, PayResultActivity.class);
                    // The "from" extra is chosen by device category; a category matching none of
                    // the three constants sends the intent without "from".
                    if (mInfo.deviceCategory == AppConstants.DEVICE_CATEGORY_CARD_METER) {
                        jumpIntent.putExtra("from", "CardMeterPayFragment");
                    } else if (mInfo.deviceCategory == AppConstants.DEVICE_CATEGORY_MACHINE_METER) {
                        jumpIntent.putExtra("from", "MachineMeterPayActivity");
                    } else if (mInfo.deviceCategory == AppConstants.DEVICE_CATEGORY_SMART_METER) {
                        jumpIntent.putExtra("from", "FarMeterPayActivity");
                    }
                    if (mInfo != null && mInfo.balance != null) {
                        // Unlike getPayResult, the balance is sent in its full String.valueOf form
                        // without truncation.
                        jumpIntent.putExtra("balance", String.valueOf(mInfo.balance));
                    }
                    startActivity(jumpIntent);
                    finish();
                } else if (code == -1) {
                    ToastUtil.showToast(PrepaymentActivity.this, "支付异常");
                } else if (code == -2) {
                    ToastUtil.showToast(PrepaymentActivity.this, "已取消");
                }

            }
        }
    };
}
