/*
 * Lets a user enter a gas amount for a bound device, asks the server to price it, creates a
 * recharge order for that price, hands the returned signature fields to the payment SDK, and then
 * confirms the outcome with the server. Device details come from the host activity's intent in
 * onCreate and feed every request. The price travels through tvMoney's text: gasToMoney writes it
 * and the pay button parses it back into hundredths. createOrderSelfDevice stores outTradeNo, and
 * the broadcast receiver registered in onCreate later triggers queryPayResult, which needs that
 * number; a confirmed payment finishes the host activity.
 */
package com.xy.cqbrt.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.CreateOrderResponseObject;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GasToMoneyResponseObject;
import com.xy.cqbrt.model.PayResultRequestBody;
import com.xy.cqbrt.model.PayResultResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;

import org.json.JSONException;

public class AgentRechargeFragment extends Fragment {

    /**
     * Holds the priced amount as text such as "12.5元"; it is the only place the pay button reads
     * the amount from, and it is cleared on every edit of etGas.
     */
    private TextView tvMoney;
    /**
     * Read from the host activity's "DeviceInfo" intent extra in onCreate; it may be null, so
     * initLayout checks it before reading each field.
     */
    private DeviceBindInfo deviceBindInfo;
    private EditText etGas;
    /**
     * Order number from the latest successful createOrderSelfDevice; queryPayResult will not query
     * while it is empty, so a payment broadcast that arrives before any order only shows a toast.
     */
    private String outTradeNo;
    /**
     * what-code posted by createOrderSelfDevice's callback to start the payment through mHandler.
     */
    private static final int REQUEST_START_PAY = 1001;
    /**
     * Bound to the looper of the thread that creates the fragment; it receives the prepay fields
     * as a Bundle and launches the payment SDK on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REQUEST_START_PAY:

                    try {
                        // Checks that the payment app's package is installed before building the
                        // request; if it is missing, only a toast is shown and nothing is sent.
                        if (!WXPayUtil.isAvilible(getActivity(), "com.tencent.mm")) {
                            Toast.makeText(getActivity(), "请先安装微信", Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundle = msg.getData();
                            String pay_sign = bundle.getString("sign");
                            String pay_timestamp = bundle.getString("timestamp");
                            String noncestr = bundle.getString("noncestr");
                            String prepayid = bundle.getString("prepayid");
                            // The package value is the fixed "Sign=WXPay" string and the app and
                            // partner ids come from AppConstants; the other four values come from
                            // the bundle, so these keys must match the ones written in
                            // createOrderSelfDevice.
                            WXPayUtil.sendPayRequest(getActivity(),
                                    AppConstants.WXPAY_APPID, AppConstants.WXPAY_PARTNER_ID,
                                    prepayid, "Sign=WXPay", noncestr, pay_timestamp,
                                    pay_sign);
                        }
                    } catch (Exception e) {
                        // Any failure while launching the payment is only logged, and no message
                        // reaches the user.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the device info before onCreateView runs, so initLayout can fill the labels.
        deviceBindInfo = (DeviceBindInfo) getActivity().getIntent().getSerializableExtra("DeviceInfo");

        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("com.xy.brt.pay.agent");
        // The maximum priority only matters for ordered broadcasts, where it puts this receiver
        // first.
        payFilter.setPriority(Integer.MAX_VALUE);
        // Registered on the activity rather than the fragment and removed in onDestroy; the two
        // calls must stay paired, because unregisterReceiver throws for a receiver that is not
        // registered.
        getActivity().registerReceiver(payReceiverAgent, payFilter);
    }

    private BroadcastReceiver payReceiverAgent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.xy.brt.pay.agent")) {
                // A missing extra defaults to -1, so it is handled the same as a reported payment
                // error; values other than 0, -1 and -2 are ignored.
                int statu = intent.getIntExtra("statu", -1);
                if (statu == 0) {
                    // Status 0 does not close the screen by itself; the server is asked for the
                    // order state first.
                    queryPayResult();
                } else if (statu == -1) {
                    ToastUtil.showToast(getActivity(), "支付异常");
                } else if (statu == -2) {
                    ToastUtil.showToast(getActivity(), "已取消");
                }
            }
        }
    };

    private void queryPayResult() {
        // The dialog is created before the outTradeNo check but only shown after it, so the early
        // return leaves nothing on screen.
        final Dialog dialog = LoadingDialog.createLoadingDialog(getActivity());
        PayResultRequestBody requestBody = new PayResultRequestBody();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast.makeText(getActivity(), "流水单号错误", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        requestBody.outTradeNo = outTradeNo;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader header = responseObject.header;
                // resCode "1" marks a successful call; the body is turned into a string and parsed
                // into PayResultResponseBody.
                if (header.resCode.equals("1")) {
                    Gson gson = new Gson();
                    PayResultResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body),
                            PayResultResponseBody.class);
                    // Only state 1 counts as paid and closes the host activity; any other state
                    // leaves the screen as it is, with no message.
                    if (responseBody.state == 1) {
                        ToastUtil.showToast(getActivity(), "支付成功");
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), header.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(getContext(), "请求错误");
            }
        };
        WebServiceIf.getPayResult(getActivity(), requestBody, callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates against container with attachToRoot false, so the fragment manager attaches the
        // view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_agent_recharge, container, false);
        initLayout(view);
        return view;
    }

    private void initLayout(View view) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_addr);
        TextView tvUserNumber = (TextView) view.findViewById(R.id.tv_userNum);
        TextView tvDeviceNum = (TextView) view.findViewById(R.id.tv_deviceNum);
        Button btPay = (Button) view.findViewById(R.id.bt_pay);
        final Button btSwitch = (Button) view.findViewById(R.id.bt_switch);
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        etGas = (EditText) view.findViewById(R.id.et_gas);

        // Devices whose companyId equals 189 get no pay button, so they can price gas but cannot
        // create an order here.
        if (deviceBindInfo != null && deviceBindInfo.companyId != null && deviceBindInfo.companyId.equals(189)) {
            btPay.setVisibility(View.GONE);
        }
        if (deviceBindInfo != null && deviceBindInfo.userName != null) {
            tvName.setText(deviceBindInfo.userName);
        }
        if (deviceBindInfo != null && deviceBindInfo.address != null) {
            tvAddress.setText(deviceBindInfo.address);
        }

        if (deviceBindInfo != null && deviceBindInfo.userNumber != null) {
            tvUserNumber.setText(deviceBindInfo.userNumber);
        }

        if (deviceBindInfo != null && deviceBindInfo.deviceNumber != null) {
            tvDeviceNum.setText(deviceBindInfo.deviceNumber);
        }

        etGas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. The convert button is visible only while there is
                // text, and clearing tvMoney forces a fresh price after every edit, so a price
                // shown for earlier input cannot be paid.
                String editGas = etGas.getText().toString();
                if (!TextUtils.isEmpty(editGas)) {
                    btSwitch.setVisibility(View.VISIBLE);
                } else {
                    btSwitch.setVisibility(View.INVISIBLE);
                }
                tvMoney.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gasDosage = etGas.getText().toString();
                // No numeric check is made here; whatever the field holds is sent as gasDosage.
                gasToMoney(getActivity(), deviceBindInfo, gasDosage);
            }
        });

        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = tvMoney.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.showToast(getActivity(), "请输入金额");
                } else {
                    // Strips the unit suffix written by gasToMoney and converts to hundredths;
                    // rounding absorbs floating error, e.g. "0.29元" gives 0.29*100 =
                    // 28.999999999999996, which rounds to 29, and "12.5元" gives 1250.
                    Double moneyDouble = Double.parseDouble(money.replace("元", ""));
                    int moneyPercent = Integer.parseInt(String.valueOf((int) Math.round(moneyDouble * 100)));
                    // Every order from this screen uses AppConstants.TRADE_TYPE_WX_PAY as its
                    // trade type.
                    createOrderSelfDevice(getActivity(), deviceBindInfo, moneyPercent, AppConstants.TRADE_TYPE_WX_PAY);
                }
            }
        });
    }

    private void gasToMoney(final Context ctx, final DeviceBindInfo mInfo, String gasDosage) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        GasToMoneyRequestBody requestBody = new GasToMoneyRequestBody();
        requestBody.gasDosage = gasDosage;
        requestBody.deviceInformationId = String.valueOf(mInfo.deviceInformationId);//设备id
        requestBody.theCompanyID = String.valueOf(mInfo.theCompanyId);//公司id
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                Gson gson = new Gson();
                // The callback receives an untyped object, so it is serialized back to JSON and
                // reparsed into GasToMoneyResponseObject to reach header and body.
                GasToMoneyResponseObject responseObj = gson.fromJson(gson.toJson(response), GasToMoneyResponseObject.class);
                ResponseHeader header = responseObj.header;
                if (header.resCode.equals("1")) {
                    Double gasMoney = Double.parseDouble(String.valueOf(responseObj.body.gasMoney));
                    // gasMoney is treated as hundredths: a body value of 1250 becomes 12.5 and is
                    // shown as "12.5元", the format the pay button parses back.
                    String money = String.valueOf(gasMoney / 100);
                    tvMoney.setText(money + "元");
                } else {
                    ToastUtil.showToast(ctx, header.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }
        };
        WebServiceIf.gasToMoney(ctx, requestBody, callback);
    }

    /**
     * 创建充值订单，成功后发起微信支付
     */
    private void createOrderSelfDevice(final Context ctx, final DeviceBindInfo mInfo, int money, final int tradeType) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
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
        // rechargeType is always 2 for orders created here.
        requestBody.rechargeType = 2;
        // Records the agent card pay type in the shared Globals before the request is sent, so it
        // is already set when the payment result broadcast arrives.
        Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_CARD_AGENT;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader responseHeader = responseObject.header;
                // On success the typed order body supplies outTradeNo, saved for queryPayResult,
                // and the four signature fields passed to mHandler.
                if (responseHeader.resCode.equals("1")) {
                    Gson gson = new Gson();
                    CreateOrderResponseObject responseObj = gson.fromJson(gson.toJson(response), CreateOrderResponseObject.class);
                    outTradeNo = responseObj.body.outTradeNo;
                    Message msg = Message.obtain();
                    msg.what = REQUEST_START_PAY;
                    Bundle bundle = new Bundle();
                    bundle.putString("sign", responseObj.body.sign);
                    bundle.putString("noncestr", responseObj.body.noncestr);
                    bundle.putString("timestamp", responseObj.body.timestamp);
                    bundle.putString("prepayid", responseObj.body.prepayid);
                    msg.setData(bundle);
                    // Posting through mHandler moves the payment launch onto the handler's thread
                    // instead of running it inside the network callback.
                    mHandler.sendMessage(msg);

                } else {
                    ToastUtil.showToast(ctx, responseHeader.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "请求错误");
            }
        };
        WebServiceIf.getOrderTokenId(ctx, requestBody, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives as long as the fragment,
        // not as long as its view.
        getActivity().unregisterReceiver(payReceiverAgent);
    }
}
