/*
 * Lets the user top up a remote meter bound to their account. onCreate fills the screen from the
 * DeviceBindInfo passed in the intent, and the pay button runs startPay, which checks the amount
 * and opens a confirm dialog whose onPay calls createOrder. A successful order response stores
 * outTradeNo and prepayid in fields and posts a message to mHandler, which hands the signed order
 * to WXPayUtil. The payment outcome arrives as a broadcast to payReceiver, which on success asks
 * the server through getPayResult and opens PayResultActivity only when the server reports state
 * 1. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.xy.cqbrt.activity;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.xy.cqbrt.utils.NumUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.PayConfirmDialog;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

public class SmartMeterPayActivity extends BasicActivity {
    private static final String TAG = SmartMeterPayActivity.class.getSimpleName();

    private LinearLayout llFarMeterMoney;
    private TextView tv_name;
    private TextView tv_addr;
    private TextView tv_userNum;
    private TextView tv_deviceNum;
    private EditText et_money;
    private Button bt_pay;
    private TextView tvMoneyTotal;

    private TitleBar mTileBar;
    private DeviceBindInfo info = null;

    /**
     * Set by createOrder's success callback and read later by payReceiver when it asks the server
     * for the order's state.
     */
    private String outTradeNo = "";
    private String prepayid = "";
    /**
     * Amount of the last order in hundredths, set in createOrder; it is passed to the result page
     * only when non-zero.
     */
    private int orderMoney = 0;

    private PayConfirmDialog payConfirmDialog;

    private static final int REQUEST_START_PAY = 101;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_START_PAY:
                    try {
                        // With the payment app missing, the user gets a toast and no payment
                        // request is sent.
                        if (!WXPayUtil.isAvilible(SmartMeterPayActivity.this, "com.tencent.mm")) {
                            Toast.makeText(SmartMeterPayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Bundle bundle = msg.getData();
                        // These keys match the ones createOrder puts in the bundle; prepayid is
                        // read from the field, which is set just before the message is sent.
                        String pay_sign = bundle.getString("sign");
                        String pay_timestamp = bundle.getString("timestamp");
                        String noncestr = bundle.getString("noncestr");
                        // 调用微信支付接口
                        WXPayUtil.sendPayRequest(SmartMeterPayActivity.this, AppConstants.WXPAY_APPID, AppConstants.WXPAY_PARTNER_ID, prepayid,
                                "Sign=WXPay", noncestr, pay_timestamp, pay_sign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_meter_pay);

        // Paired with unregisterReceiver in onDestroy; the top priority puts this receiver first
        // among ordered receivers of the action.
        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("com.xy.brt.pay.smart");
        payFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(payReceiver, payFilter);

        llFarMeterMoney = (LinearLayout) this.findViewById(R.id.ll_far_meter_money);

        // Every later step reads this object, including createOrder and the result page extras.
        info = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        mTileBar = (TitleBar) this.findViewById(R.id.titlebar_far_meter_pay);
        mTileBar.setTitle("远传表充值");
        mTileBar.setLeftIconClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmartMeterPayActivity.this.finish();
            }
        });

        et_money = (EditText) this.findViewById(R.id.et_far_meter_money_add);
        tvMoneyTotal = (TextView)this.findViewById(R.id.tvMoneyTotal);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_addr = (TextView) this.findViewById(R.id.tv_addr);
        tv_userNum = (TextView) this.findViewById(R.id.tv_userNum);
        tv_deviceNum = (TextView) this.findViewById(R.id.tv_deviceNum);

        tv_name.setText(info.userName);
        tv_deviceNum.setText(info.deviceNumber);
        tv_userNum.setText(info.userNumber);
        tv_addr.setText(info.address);
        if (info != null && info.balance != null) {
            try {
                // The balance is in hundredths, so 12345 shows as 123.45; a parse failure leaves
                // the total text as it was.
                Double balanceDouble = Double.parseDouble(info.balance.toString());
                tvMoneyTotal.setText(String.valueOf(balanceDouble / 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bt_pay = (Button) findViewById(R.id.bt_pay_far_meter);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });

        // For companyId 189 the amount row and pay button are hidden, so no recharge can be
        // started from this screen.
        if (info != null && info.companyId != null && info.companyId.equals(189)) {
            llFarMeterMoney.setVisibility(View.GONE);
            bt_pay.setVisibility(View.GONE);
        }
    }

    private void startPay() {
        final String money = et_money.getText().toString();
        try {
            // The balance is held in hundredths, so the entered yuan are compared in hundredths too.
            if (TextUtils.isEmpty(money)) {
                ToastUtil.showToast(this, "请输入金额");
                return;
            } else if (info.balance != null && info.balance < 0 && !NumUtil.stringNumCompare(String.valueOf(Double.parseDouble(money) * 100), String.valueOf(info.balance))) {
                ToastUtil.showToast(this, "至少要抵扣欠费");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The amount has to be a whole number of yuan at this point; the same text is shown in the
        // confirm dialog.
        final  Integer moneyFinal = Integer.parseInt(money);
        payConfirmDialog = PayConfirmDialog.getInstance(this, info, moneyFinal.toString());
        payConfirmDialog.setGasVisible(View.INVISIBLE);
        payConfirmDialog.setOnPayListener(new PayConfirmDialog.OnPayListener() {
            @Override
            public void onPay() {
                // Turns yuan into hundredths for the order, so 50 becomes 5000; payModel 1 is sent
                // as rechargeType.
                int moneyPercent = moneyFinal * 100;
                createOrder(SmartMeterPayActivity.this, AppConstants.TRADE_TYPE_WX_PAY, moneyPercent, 1);
            }

            @Override
            public void onCancel() {
            }
        });
        payConfirmDialog.show();

    }

    /**
     * Sends the order to the server. On resCode "1" it stores outTradeNo and prepayid and then
     * posts REQUEST_START_PAY; any other code shows the server's resMsg.
     */
    private void createOrder(final Context ctx, int tradetype, int payMoney, int payModel) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();

        CreateOrderRequestBody requestBody = new CreateOrderRequestBody();

        requestBody.deviceId = info.deviceInformationId;
        requestBody.deviceCategory = info.deviceCategory;
        requestBody.userId = info.userId;
        requestBody.userNumber = info.userNumber;
        requestBody.tradeType = tradetype;
        // Kept so that the result page can show the charged amount after the server confirms
        // payment.
        orderMoney = payMoney;
        requestBody.money = payMoney;
        requestBody.theCompanyID = info.theCompanyId;
        requestBody.cardNumber = info.cardNumber;
        requestBody.rechargeType = payModel;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                // A null response only dismisses the loading dialog.
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        Gson gson = new Gson();
                        // Serialises the whole response again and parses it as
                        // CreateOrderResponseObject to get a typed body with the signing fields.
                        String jsonStr = gson.toJson(response);
                        CreateOrderResponseObject responseObj = gson.fromJson(jsonStr, CreateOrderResponseObject.class);
                        outTradeNo = responseObj.body.outTradeNo;
                        prepayid = responseObj.body.prepayid;
                        ToastUtil.showToast(ctx, "正在支付...");
                        // The payment call is posted to mHandler instead of being made here;
                        // prepayid has to be set first because the handler reads it from the
                        // field.
                        Message msg = Message.obtain();
                        msg.what = REQUEST_START_PAY;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", responseObj.body.sign);
                        bundle.putString("noncestr", responseObj.body.noncestr);
                        bundle.putString("timestamp", responseObj.body.timestamp);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(SmartMeterPayActivity.this, header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(SmartMeterPayActivity.this, "网络错误");
            }
        };
        // Both callback paths dismiss the loading dialog before anything else.
        WebServiceIf.getOrderTokenId(this, requestBody, callback);
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.xy.brt.pay.smart")) {
                // A missing "statu" extra defaults to -1 and is reported like a payment error.
                // Code 0 is only a client-side success, so the server is asked for the final
                // state.
                int code = intent.getIntExtra("statu", -1);
                if (code == 0) {
                    // 以服务端订单状态为准
                    getPayResult(SmartMeterPayActivity.this, outTradeNo);
                } else if (code == -1) {
                    ToastUtil.showToast(SmartMeterPayActivity.this, "支付异常");
                } else if (code == -2) {
                    ToastUtil.showToast(SmartMeterPayActivity.this, "已取消");
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; an open confirm dialog is cancelled so it is
        // not left attached to the finished activity.
        unregisterReceiver(payReceiver);
        if (payConfirmDialog != null && payConfirmDialog.isShowing()){
            payConfirmDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Asks the server for the state of order outtradeno. Only state 1 counts as paid: it opens
     * PayResultActivity and finishes this screen, while any other state or resCode shows a failure
     * toast.
     */
    private void getPayResult(final Context ctx, final String outtradeno) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();

        PayResultRequestBody requestBody = new PayResultRequestBody();
        requestBody.outTradeNo = outtradeno;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {

                        Gson gson = new Gson();
                        // Unlike createOrder, only the body is turned into text and parsed, here
                        // into PayResultResponseBody.
                        String jsonStr = String.valueOf(responseObject.body);
                        PayResultResponseBody responseBody = gson.fromJson(jsonStr, PayResultResponseBody.class);
                        if (responseBody.state == 1) {
                            //支付成功
                            ToastUtil.showToast(ctx, "支付成功");
                            // 启动后续支付结果页面
                            Intent payIntent = new Intent();
                            payIntent.setClass(SmartMeterPayActivity.this, PayResultActivity.class);
                            payIntent.putExtra("from", "FarMeterPayActivity");
                            if (info.balance != null) {
                                // The payment does not change info.balance, so the page receives
                                // the balance as it was loaded with the intent, in hundredths,
                                // truncated to an int.
                                payIntent.putExtra("balance", String.valueOf(info.balance.intValue()));
                            }
                            // When orderMoney is 0 the page gets no money extra.
                            if (orderMoney != 0) {
                                payIntent.putExtra("money", String.valueOf(orderMoney));
                            }
                            startActivity(payIntent);
                            finish();
                        } else {
                            ToastUtil.showToast(ctx, "充值失败");
                        }
                    } else {
                        ToastUtil.showToast(ctx, "充值失败" + header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }
        };
        // ctx is this activity, passed through from payReceiver, so the loading dialog and toasts
        // belong to this screen.
        WebServiceIf.getPayResult(ctx, requestBody, callback);

    }
}
