/*
 * Gas recharge screen for one bound meter: it reads the device record passed in the intent, shows
 * its user name, number and address, and lists six preset amounts in a three-column grid next to a
 * field for a typed amount. The Next button, the keyboard Done action and a preset tap each pick a
 * pay type from Globals.payDeviceType and call createOrder. createOrder sends the amount in
 * hundredths with the device fields, and on result code "1" opens CebPayActivity with the returned
 * url and order id. Each request shows its own loading dialog until the callback runs.
 * moneyToGasList can also append rows built from server money and gas pairs to the shared list.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.RechargeMoneyAdatper;
import com.xy.cqbrt.model.CebCreateOrderResponseObject;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.MoneyToGasListModel;
import com.xy.cqbrt.model.MoneyToGasRequestBodyList;
import com.xy.cqbrt.model.MoneyToGasReseponseList;
import com.xy.cqbrt.model.MoneyToGasResponseListModel;
import com.xy.cqbrt.model.RechargeMoneyModel;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.ViewsClickUtils;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 智能卡燃气表充值页
 */
public class CardMeterRechargeActivity extends BasicActivity implements RechargeMoneyAdatper.ItemClick {

    private RecyclerView rvRecycler;
    private RechargeMoneyAdatper moneyAdatper;
    private RecyclerView.LayoutManager layoutManager;
    private EditText etMoney;
    private Button btNext;
    private TitleBar titleBar;

    /**
     * Rows are appended here and the adapter it was given is then told to refresh, so changes take
     * effect only after notifyDataSetChanged.
     */
    private List<RechargeMoneyModel> mList = new ArrayList<>();
    /**
     * Read once in onCreate from the "DeviceInfo" extra, then used to fill the header views, build
     * both request bodies, and forward under the same key to the details and payment screens.
     */
    private DeviceBindInfo deviceInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_meter_recharge);
        // 设备绑定信息数据类
        deviceInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        // 初始化控件
        initView();
        // 初始化标题
        initTitle();
        // 初始化金额列表
        initRecycler();
        // Runs after initView on purpose: before that etMoney is null and the method returns
        // without doing anything.
        hideSoftKeyboard(this);
        // Must follow initRecycler, because it calls notifyDataSetChanged on moneyAdatper, which
        // is only created there.
        initData();
    }

    private void initData() {
        // 固定可选充值金额 30/50/100/200/300/500
        List<String> needRechargeList = new ArrayList<>();
        // Amounts are kept as whole-unit strings and parsed when tapped; "100" becomes 100, then
        // 10000 in createOrder.
        needRechargeList.add("30");
        needRechargeList.add("50");
        needRechargeList.add("100");
        needRechargeList.add("200");
        needRechargeList.add("300");
        needRechargeList.add("500");
        for (int i = 0; i < needRechargeList.size(); i++) {
            // Preset rows get only a money value; the gas field is left unset.
            RechargeMoneyModel rechargeMoneyModel = new RechargeMoneyModel();
            rechargeMoneyModel.setMoney(needRechargeList.get(i));
            mList.add(rechargeMoneyModel);
        }
        moneyAdatper.notifyDataSetChanged();

    }

    /**
     * 调用金额转气接口
     */
    private void moneyToGasList(List<MoneyToGasListModel> list) {
        final Dialog mDialog = LoadingDialog.createLoadingDialog(this);
        MoneyToGasRequestBodyList moneyToGasRequestBodyList = new MoneyToGasRequestBodyList();
        moneyToGasRequestBodyList.moneyList = list;
        // Both ids are appended to "" so they are sent in string form.
        moneyToGasRequestBodyList.deviceInformationId = deviceInfo.deviceInformationId + "";
        moneyToGasRequestBodyList.theCompanyID = deviceInfo.theCompanyId + "";
        mDialog.show();
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader header = responseObject.header;
                // Only "1" counts as success; any other code dismisses the dialog and shows a
                // generic error toast.
                if (header.resCode.equals("1")) {
                    // The untyped body is turned into text with String.valueOf and parsed by Gson
                    // into the typed list model.
                    MoneyToGasResponseListModel responseBody = gson.fromJson(String.valueOf(responseObject.body), MoneyToGasResponseListModel.class);
                    List<MoneyToGasReseponseList> moneyList = responseBody.moneyList;
                    for (int i = 0; i < moneyList.size(); i++) {
                        Integer money = moneyList.get(i).money;
                        RechargeMoneyModel rechargeMoneyModel = new RechargeMoneyModel();
                        rechargeMoneyModel.setGas(moneyList.get(i).gasDosage + "");
                        // The server amount is in hundredths, so integer division turns it back
                        // into whole units and drops any remainder; 3050 becomes "30".
                        rechargeMoneyModel.setMoney(money / 100 + "");
                        mList.add(rechargeMoneyModel);
                        moneyAdatper.notifyDataSetChanged();
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                    Toast.makeText(CardMeterRechargeActivity.this, "出错了", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(CardMeterRechargeActivity.this, "钱转气出错", Toast.LENGTH_LONG).show();

            }
        };
        // The callback runs later, when the network call returns; this method itself returns
        // straight after sending.
        WebServiceIf.moneyToGasList(this, moneyToGasRequestBodyList, callback);

    }


    /**
     * @describe 隐藏软键盘
     */
    private void hideSoftKeyboard(Context context) {
        if (etMoney == null || context == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btNext = (Button) findViewById(R.id.bt_next);
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on this click unless ViewsClickUtils.preMoreClick() returns
                // true.
                if (ViewsClickUtils.preMoreClick()) {
                    String money = etMoney.getText().toString().trim();
                    // Surrounding spaces are trimmed first, so a blank field takes the toast
                    // branch.
                    if (!TextUtils.isEmpty(money)) {
                        // 按收银设备类型选择支付方式
                        int payType = 3;
                        // Device type 131412 maps to payType 2 and 131413 to payType 1. Any other
                        // value keeps payType 3. The same mapping is repeated for the keyboard
                        // Done action and a preset tap, and must stay in step with them.
                        if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_METER) {
                            payType = 2;
                        } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_SMART_METER) {
                            payType = 1;
                        }
                        // Trade type is always 3 and no bill ids are sent; the typed text is whole
                        // units and createOrder scales it.
                        createOrder(CardMeterRechargeActivity.this, 3,
                                Integer.parseInt(money), payType, null);
                    } else {
                        ToastUtil.showToast(CardMeterRechargeActivity.this, "请输入或者选择金额");
                    }
                }
            }
        });
        etMoney = (EditText) findViewById(R.id.et_moeny);
        etMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; returning true consumes it even when the field
                // is empty, which, unlike the button, shows no toast.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String money = etMoney.getText().toString().trim();
                    if (!TextUtils.isEmpty(money)) {
                        // 按收银设备类型选择支付方式
                        int payType = 3;
                        if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_METER) {
                            payType = 2;
                        } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_SMART_METER) {
                            payType = 1;
                        }
                        createOrder(CardMeterRechargeActivity.this, 3,
                                Integer.parseInt(money), payType, null);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button background follows the trimmed text, so a field holding only spaces
                // gets the same background as an empty one.
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    btNext.setBackground(getResources().getDrawable(R.drawable.read_card_unnature_bg));
                } else {
                    btNext.setBackground(getResources().getDrawable(R.drawable.read_card_nature_bg));
                }
            }
        });

        ConstraintLayout cl_details = (ConstraintLayout) findViewById(R.id.cl_details);
        // Opens the recharge details screen for the same device record.
        cl_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceInfo", deviceInfo);
                Intent intent = new Intent(CardMeterRechargeActivity.this, RechargeDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        TextView name = (TextView) findViewById(R.id.name);
        // These header views are filled straight from deviceInfo, which is why it must be read
        // before initView runs.
        name.setText(deviceInfo.userName);
        TextView userNumber = (TextView) findViewById(R.id.userNumber);
        userNumber.setText(deviceInfo.userNumber);
        TextView address = (TextView) findViewById(R.id.address);
        address.setText(deviceInfo.address);

    }

    /**
     * 初始化充值金额列表
     */
    private void initRecycler() {
        rvRecycler = (RecyclerView) findViewById(R.id.rv_recharge);
        // Three columns, so the six preset amounts lay out as two rows of three.
        layoutManager = new GridLayoutManager(this, 3);
        rvRecycler.setLayoutManager(layoutManager);
        moneyAdatper = new RechargeMoneyAdatper(this, mList, this);
        rvRecycler.setAdapter(moneyAdatper);
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("燃气充值");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left icon closes this screen.
                finish();
            }
        });
    }

    @Override
    public void click(View view, int position) {
        if (ViewsClickUtils.preMoreClick()) {
            // Rows added by moneyToGasList already hold whole units, so every row takes the same
            // path as a preset.
            String money = mList.get(position).getMoney();
            if (!TextUtils.isEmpty(money)) {
                // 按收银设备类型选择支付方式
                int payType = 3;
                if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_METER) {
                    payType = 2;
                } else if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_SMART_METER) {
                    payType = 1;
                }
                createOrder(CardMeterRechargeActivity.this, 3,
                        Integer.parseInt(money), payType, null);
            }
        }
    }


    /**
     * @param tradeType 交易类型，这里均传 3
     */
    private void createOrder(final Context ctx, int tradeType, int money, int payType, List<Integer> billIdList) {
        // The dialog is built from ctx, the same context the request and toasts use.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        CreateOrderRequestBody reqBody = new CreateOrderRequestBody();
        reqBody.deviceId = deviceInfo.deviceInformationId;
        reqBody.deviceCategory = deviceInfo.deviceCategory;
        reqBody.userId = deviceInfo.userId;
        reqBody.userName = deviceInfo.userName;
        reqBody.userNumber = deviceInfo.userNumber;
        reqBody.tradeType = tradeType;
        // Amounts arrive in whole units and are sent in hundredths; a 50 tap sends 5000.
        reqBody.money = money * 100;
        reqBody.theCompanyID = deviceInfo.theCompanyId;
        reqBody.cardNumber = deviceInfo.cardNumber;
        // rechargeType carries the pay type chosen from the device type: 2, 1 or the default 3.
        reqBody.rechargeType = payType;
        // Every caller in this screen passes null here.
        reqBody.gasBillId = billIdList;
        WebServiceIf.IResponseCallback cb = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(final Object response) throws JSONException {
                // The dialog is closed before anything else; a null response then does nothing
                // more.
                dialog.dismiss();
                if (response != null) {
                    final ResponseObject resObj = (ResponseObject) response;
                    ResponseHeader resHeader = resObj.header;
                    if (resHeader.resCode.equals("1")) {
                        Gson gson = new Gson();
                        // The whole response is serialized back to JSON and parsed again as
                        // CebCreateOrderResponseObject, so the body can be read as typed url and
                        // orderId fields.
                        CebCreateOrderResponseObject cebCreateOrderResponseObject = gson.fromJson(gson.toJson(response), CebCreateOrderResponseObject.class);
                        String cebUrl = cebCreateOrderResponseObject.body.url;
                        Integer appOrderId = cebCreateOrderResponseObject.body.orderId;
                        Intent intent = new Intent(CardMeterRechargeActivity.this, CebPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DeviceInfo", deviceInfo);
                        // The payment screen gets the device record, the url from the server and
                        // the order id, under the keys it reads.
                        bundle.putString("cebUrl", cebUrl);
                        bundle.putInt("appOrderId", appOrderId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // On a non-success code the server's own message is shown to the user.
                        ToastUtil.showToast(ctx, resHeader.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // A network failure only logs the stack trace and shows a generic toast; nothing
                // is retried.
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }
        };
        WebServiceIf.createOrderForCeb(ctx, reqBody, cb);
    }


}
