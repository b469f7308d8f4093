/*
 * Lets the user pay a gas meter's outstanding bills. On creation it reads the bound device passed
 * as "DeviceInfo" and fetches that device's bill list. It sums the bills into one expandable group
 * and a bill total, and fills a three-column grid with six suggested payment amounts. Tapping a
 * suggestion or typing in the amount field updates the total shown. The pay button checks that the
 * total is positive and not below the bill total, then creates an order for all listed bills and
 * opens the payment page. The server sends amounts in fen (hundredths of a yuan); the screen shows
 * them in yuan.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.ExpandAdapter;
import com.xy.cqbrt.adapter.RechargeMoneyAdatper;
import com.xy.cqbrt.model.CebCreateOrderResponseObject;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.MachineMeterBillInfo;
import com.xy.cqbrt.model.MachineMeterBillListRequestBody;
import com.xy.cqbrt.model.MachineMeterBillListResponseBody;
import com.xy.cqbrt.model.MoneyToGasListModel;
import com.xy.cqbrt.model.MoneyToGasRequestBodyList;
import com.xy.cqbrt.model.MoneyToGasReseponseList;
import com.xy.cqbrt.model.MoneyToGasResponseListModel;
import com.xy.cqbrt.model.RechargeMoneyModel;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.TotalBillModel;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.ViewsClickUtils;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 机表欠费缴费
 */

public class MachineMeterActivity extends BasicActivity implements RechargeMoneyAdatper.ItemClick {
    private static final String TAG = MachineMeterBillListActivity.class.getSimpleName();
    private RecyclerView recyclerRecharge;
    private TitleBar titleBar;
    private RechargeMoneyAdatper moneyAdatper;
    /**
     * Suggested payment amounts, shared with the grid adapter; each entry's change-color flag
     * marks the chosen one. Entries are only ever appended, and onCreate fills the list once.
     */
    private List<RechargeMoneyModel> moneyList = new ArrayList<>();
    private ExpandableListView expandableListView;
    private ExpandAdapter expandAdapter;
    /**
     * Holds at most one TotalBillModel, the single group header built from the summed bills.
     */
    private List<TotalBillModel> parentList;
    /**
     * Every bill returned for the device; the pay button sends all of their ids with the order.
     */
    private List<MachineMeterBillInfo> childList;
    private EditText et_moeny;
    private TextView totalMoney;
    private TextView tvPay;
    private ConstraintLayout cyDetails;
    /**
     * Read from the launching intent; the code uses it without null checks, so the intent must
     * carry a "DeviceInfo" extra.
     */
    private DeviceBindInfo deviceInfo = null;
    /**
     * Loading dialog shared by the bill-list and money-to-gas requests; createOrder shows its own
     * dialog instead.
     */
    private Dialog mDialog;
    /**
     * Holds the bill total in yuan as text; afterTextChanged reads it back when the field is
     * cleared, and createOrder reads it to check the payment covers the bills.
     */
    private TextView tvBillMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_meter);
        mDialog = LoadingDialog.createLoadingDialog(this);
        // The order matters: initList must create childList and tvBillMoney before initData starts
        // the bill request whose callback fills them. initData must set deviceInfo before initView
        // reads its user fields. The keyboard can only be hidden once initView has found et_moeny.
        initTitle();
        initList();
        initData();
        initView();
        hideSoftKeyboard(MachineMeterActivity.this);
    }

    /**
     * Sets up the suggestion grid over the still-empty moneyList, then starts the bill request
     * that will fill it asynchronously.
     */
    private void initData() {

        recyclerRecharge = findViewById(R.id.rv_recharge);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerRecharge.setLayoutManager(layoutManager);
        moneyAdatper = new RechargeMoneyAdatper(this, moneyList, this);
        recyclerRecharge.setAdapter(moneyAdatper);

        //获取设备绑定信息
        deviceInfo = (DeviceBindInfo) this.getIntent().getSerializableExtra("DeviceInfo");
        getBillList(this, deviceInfo);

    }

    //隐藏软键盘
    private void hideSoftKeyboard(Context context) {
        // Does nothing unless the amount field has already been looked up.
        if (et_moeny != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(et_moeny.getWindowToken(), 0);
            }
        }
    }

    /**
     * Wires the amount field, the pay and details buttons, and fills in the user's name, number
     * and address from deviceInfo.
     */
    private void initView() {
        totalMoney = findViewById(R.id.tv_total_money);
        et_moeny = findViewById(R.id.et_moeny);
        et_moeny.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString().trim();
                    // A non-empty value is shown through Double's string form, so typing "50"
                    // displays "50.0". Text that is no number yet, such as ".", clears the total.
                    try {
                        double money = Double.parseDouble(str);
                        totalMoney.setText(money + "");
                    } catch (NumberFormatException e) {
                        totalMoney.setText("");
                    }

                } else {
                    // Clearing the field deselects every suggestion and puts the displayed total
                    // back to the bill total.
                    for (int i = 0; i < moneyList.size(); i++) {
                        moneyList.get(i).setChangeColor(false);
                    }
                    moneyAdatper.notifyDataSetChanged();
                    totalMoney.setText(tvBillMoney.getText().toString().trim());
                }

            }
        });
        //缴费按钮
        tvPay = findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler continues only when ViewsClickUtils.preMoreClick() returns true.
                if (ViewsClickUtils.preMoreClick()) {
                    // The amount paid is the displayed total, not the raw field text, so it is
                    // either the bill total, a picked suggestion or the parsed typed value.
                    String str = totalMoney.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        double money = Double.parseDouble(str);
                        if (money > 0) {
                            List<Integer> billList = new ArrayList<>();
                            // All bills are included regardless of the amount, so one order
                            // settles every listed bill.
                            if (childList.size() > 0) {
                                for (MachineMeterBillInfo billInfo : childList) {
                                    billList.add(billInfo.id);
                                }
                            }
                            // The call passes trade type 3 and recharge type 0 as fixed values;
                            // createOrder still rejects amounts below the bill total.
                            createOrder(MachineMeterActivity.this, 3, money, 0, billList);
                        } else {
                            Toast.makeText(MachineMeterActivity.this, "缴费金额不能为0", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MachineMeterActivity.this, "缴费金额不能为空", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //缴费明细按钮
        cyDetails = findViewById(R.id.cy_details);
        cyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment-details screen for the same device, passing deviceInfo under
                // the same "DeviceInfo" key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceInfo", deviceInfo);
                Intent intent = new Intent(MachineMeterActivity.this, RechargeDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //显示用户信息
        TextView name = findViewById(R.id.name);
        name.setText(deviceInfo.userName);

        TextView userNumber = findViewById(R.id.userNumber);
        userNumber.setText(deviceInfo.userNumber);

        TextView address = findViewById(R.id.address);
        address.setText(deviceInfo.address);

    }

    /**
     * Turns the pay button off by making it neither clickable nor focusable.
     */
    private void pauseBtnClick() {
        tvPay.setClickable(false);
        tvPay.setFocusable(false);
    }


    //欠燃气费
    private void initList() {
        // The lists are passed to ExpandAdapter empty; getBillList fills them later and calls
        // notifyDataSetChanged.
        expandableListView = findViewById(R.id.expand_list);

        parentList = new ArrayList<>();
        childList = new ArrayList<>();

        expandAdapter = new ExpandAdapter(this, parentList, childList);
        // Passing null removes the default expand/collapse arrow from the groups.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(expandAdapter);

        tvBillMoney = findViewById(R.id.tv_bill_money);

    }

    //根据账单金额（分）计算递增的充值金额
    private void proRechargeMoney(double money) {
        // Takes the bill in fen, converts it to whole yuan and keeps only the integer part: 12345
        // fen gives "123.45" and then "123".
        String strMoney = (money / 100) + "";
        if (strMoney.contains(".")) {
            String[] strs = strMoney.split("\\.");
            strMoney = strs[0];
        }
        int moneyLength = strMoney.length();
        // unit is the last digit of the whole-yuan amount. For three or more digits, number is
        // every digit but the last. For one or two digits it is the first digit only.
        Integer unit = Integer.parseInt(strMoney.substring(moneyLength - 1, moneyLength));
        Integer number = 0;
        if (moneyLength > 2) {
            number = Integer.parseInt(strMoney.substring(0, moneyLength - 1));
        } else if (moneyLength == 1) {
            number = Integer.parseInt(strMoney.substring(0, 1));
        } else {
            number = Integer.parseInt(strMoney.substring(0, 1));
        }
        // Builds six entries. The first is the exact bill in yuan. The rest are multiples of ten
        // based on number, rounded up a step when unit is not zero. Tracing 12345 fen: number 12,
        // unit 3, so the amounts are 123.45, 260, 390, 520, 650, 780. For 15000 fen ("150", unit
        // 0, number 15): 150.0, 300, 450, 600, 750, 900.
        for (int i = 0; i < 6; i++) {
            RechargeMoneyModel rechargeMoneyModel = new RechargeMoneyModel();
            if (i == 0) {
                rechargeMoneyModel.setMoney((money / 100) + "");
                moneyList.add(rechargeMoneyModel);
            } else {
                // A one-digit amount such as 500 fen ("5") gives 5.0 then 20, 30, 40, 50, 60.
                if (moneyLength == 1) {
                    rechargeMoneyModel.setMoney(((i + 1) * 10) + "");
                    moneyList.add(rechargeMoneyModel);
                } else {
                    // A two-digit amount such as 4500 fen ("45") uses only the first digit: number
                    // 4, unit 5, giving 45.0 then 100, 150, 200, 250, 300.
                    if (unit == 0) {
                        rechargeMoneyModel.setMoney(((i + 1) * number * 10) + "");
                    } else {
                        rechargeMoneyModel.setMoney(((i + 1) * (number + 1) * 10) + "");
                    }
                    moneyList.add(rechargeMoneyModel);
                }
            }
        }
        moneyAdatper.notifyDataSetChanged();
    }

    /**
     * 无账单的情况下，返回固定的几个金额给用户
     */
    private void defProRechargeMoney() {
        RechargeMoneyModel rechargeMoneyModel = new RechargeMoneyModel();
        rechargeMoneyModel.setMoney("30");
        moneyList.add(rechargeMoneyModel);

        RechargeMoneyModel rechargeMoneyModel1 = new RechargeMoneyModel();
        rechargeMoneyModel1.setMoney("50");
        moneyList.add(rechargeMoneyModel1);

        RechargeMoneyModel rechargeMoneyModel2 = new RechargeMoneyModel();
        rechargeMoneyModel2.setMoney("100");
        moneyList.add(rechargeMoneyModel2);

        RechargeMoneyModel rechargeMoneyModel3 = new RechargeMoneyModel();
        rechargeMoneyModel3.setMoney("200");
        moneyList.add(rechargeMoneyModel3);

        RechargeMoneyModel rechargeMoneyModel4 = new RechargeMoneyModel();
        rechargeMoneyModel4.setMoney("300");
        moneyList.add(rechargeMoneyModel4);

        RechargeMoneyModel rechargeMoneyModel5 = new RechargeMoneyModel();
        rechargeMoneyModel5.setMoney("500");
        moneyList.add(rechargeMoneyModel5);

        moneyAdatper.notifyDataSetChanged();
    }

    //通过金额获取燃气量
    private void moneyToGasList(List<MoneyToGasListModel> list) {
        MoneyToGasRequestBodyList moneyToGasRequestBodyList = new MoneyToGasRequestBodyList();
        moneyToGasRequestBodyList.moneyList = list;
        moneyToGasRequestBodyList.deviceInformationId = deviceInfo.deviceInformationId + "";
        moneyToGasRequestBodyList.theCompanyID = deviceInfo.theCompanyId + "";

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader header = responseObject.header;
                if (header.resCode.equals("1")) {
                    // Builds the typed body by parsing the body object's string form with Gson.
                    MoneyToGasResponseListModel responseBody = gson.fromJson(responseObject.body + "", MoneyToGasResponseListModel.class);
                    List<MoneyToGasReseponseList> reseponseList = responseBody.moneyList;
                    for (int i = 0; i < reseponseList.size(); i++) {
                        Integer money = reseponseList.get(i).money;
                        RechargeMoneyModel rechargeMoneyModel = new RechargeMoneyModel();
                        rechargeMoneyModel.setGas(reseponseList.get(i).gasDosage + "");
                        // money is an Integer in fen, so integer division drops the cents: 1250
                        // gives "12".
                        rechargeMoneyModel.setMoney((money / 100) + "");
                        moneyList.add(rechargeMoneyModel);
                        moneyAdatper.notifyDataSetChanged();
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                    Toast.makeText(MachineMeterActivity.this, "出错了", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(MachineMeterActivity.this, "钱转气出错", Toast.LENGTH_LONG).show();
            }
        };
        WebServiceIf.moneyToGasList(this, moneyToGasRequestBodyList, callback);

    }

    //创建缴费订单
    private void createOrder(final Context ctx, final int tradeType, final Double money, int payType, List<Integer> billIdList) {
        //缴费金额需足以抵扣账单
        String billMoney = tvBillMoney.getText().toString().trim();
        // Expects tvBillMoney to hold a number; getBillList writes the bill total there as yuan
        // text.
        double billDouble = Double.parseDouble(billMoney);
        // Rejecting only when the bill exceeds the payment means an amount exactly equal to the
        // bill is accepted, as is any overpayment.
        if (billDouble > money) {
            Toast.makeText(MachineMeterActivity.this, "缴费金额不足以抵扣账单", Toast.LENGTH_LONG).show();
        } else {
            // Each order request gets its own loading dialog, kept final so the callback can
            // dismiss it on success or error.
            final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
            dialog.show();
            CreateOrderRequestBody createOrderRequestBody = new CreateOrderRequestBody();
            createOrderRequestBody.deviceId = deviceInfo.deviceInformationId;
            createOrderRequestBody.deviceCategory = deviceInfo.deviceCategory;
            createOrderRequestBody.userId = deviceInfo.userId;
            createOrderRequestBody.userName = deviceInfo.userName;
            createOrderRequestBody.userNumber = deviceInfo.userNumber;
            createOrderRequestBody.tradeType = tradeType;
            //元转分，四舍五入避免浮点误差少算一分
            createOrderRequestBody.money = (int) Math.round(money * 100);
            createOrderRequestBody.theCompanyID = deviceInfo.theCompanyId;
            createOrderRequestBody.cardNumber = deviceInfo.cardNumber;
            createOrderRequestBody.rechargeType = payType;
            createOrderRequestBody.gasBillId = billIdList;

            WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    dialog.dismiss();
                    if (response != null) {
                        ResponseObject responseObject = (ResponseObject) response;
                        ResponseHeader header = responseObject.header;
                        if (header.resCode.equals("1")) {
                            Gson gson = new Gson();
                            // The generic response is serialized back to JSON and parsed as
                            // CebCreateOrderResponseObject, so the body's url and orderId can be
                            // read as typed fields.
                            String json = gson.toJson(response);
                            CebCreateOrderResponseObject responseObj = gson.fromJson(json, CebCreateOrderResponseObject.class);
                            String cebUrl = responseObj.body.url;
                            Integer id = responseObj.body.orderId;

                            Intent intent = new Intent(MachineMeterActivity.this, CebPayActivity.class);
                            //把设备绑定信息传过去
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceInfo", deviceInfo);
                            bundle.putString("cebUrl", cebUrl);
                            // CebPayActivity receives the device under "DeviceInfo", the payment
                            // url under "cebUrl" and the order id under "appOrderId".
                            bundle.putInt("appOrderId", id);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            // A non-success result code shows the server's own message.
                            ToastUtil.showToast(ctx, header.resMsg);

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
            WebServiceIf.createOrderForCeb(ctx, createOrderRequestBody, callback);

        }

    }

    //获取机表账单列表
    private void getBillList(Context ctx, DeviceBindInfo deviceBindInfo) {
        mDialog.show();
        MachineMeterBillListRequestBody requestBody = new MachineMeterBillListRequestBody();
        requestBody.companyID = deviceBindInfo.companyId;
        requestBody.theCompanyID = deviceBindInfo.theCompanyId;
        requestBody.deviceInformationId = deviceBindInfo.deviceInformationId;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                // The dialog is dismissed before the result is checked, so it closes on success
                // and on a failure code alike.
                final ResponseObject responseObject = (ResponseObject) response;
                mDialog.dismiss();
                ResponseHeader responseHeader = responseObject.header;
                if (responseHeader.resCode.equals("1")) {
                    Gson gson = new Gson();
                    MachineMeterBillListResponseBody responseBody =
                            gson.fromJson(responseObject.body + "", MachineMeterBillListResponseBody.class);
                    // A missing body, a missing list and an empty list are all handled the same
                    // way, as no bills.
                    if (responseBody != null && responseBody.physicalGasBill != null && responseBody.physicalGasBill.size() > 0) {
                        List<MachineMeterBillInfo> billInfos = responseBody.physicalGasBill;
                        TotalBillModel model = new TotalBillModel();
                        int contractMoney = 0;
                        int gasMoney = 0;

                        // Each bill adds its money, when present, to the gas total. It adds its
                        // penaltyMoney to the contract total, or, only when that is null, its
                        // breachOfContract.
                        for (MachineMeterBillInfo billInfo : billInfos) {

                            if (billInfo.money != null) {
                                gasMoney = gasMoney + billInfo.money;
                            }
                            if (billInfo.penaltyMoney != null) {
                                contractMoney = contractMoney + billInfo.penaltyMoney;
                            } else if (billInfo.breachOfContract != null) {
                                contractMoney = contractMoney + billInfo.breachOfContract;
                            }
                            childList.add(billInfo);

                        }

                        model.setGasToalMoney(gasMoney);
                        model.setContractTotalMoney(contractMoney);
                        parentList.add(model);

                        // The sum stays in fen and both views show it in yuan: 3000 plus a penalty
                        // of 150 gives 3150 and is shown as "31.5".
                        Double doubleMoney = Double.parseDouble(String.valueOf(contractMoney + gasMoney));
                        totalMoney.setText((doubleMoney / 100) + "");
                        tvBillMoney.setText((doubleMoney / 100) + "");
                        expandAdapter.notifyDataSetChanged();

                        //计算递增金额
                        proRechargeMoney(doubleMoney);


                    } else {
                        ToastUtil.showToast(ctx, "暂无账单");
                        defProRechargeMoney();

                    }
                } else {
                    // When the result code is not "1", only the server message is shown; no
                    // suggestions are added and the totals stay unset.
                    ToastUtil.showToast(ctx, responseHeader.resMsg);

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                error.printStackTrace();
                LogUtil.d(TAG, "获取机表账单列表失败");
                ToastUtil.showToast(ctx, "获取账单列表失败");
            }
        };
        WebServiceIf.getMachineBillList(ctx, requestBody, callback);


    }


    private void initTitle() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("欠费缴费");
        // The left title icon closes the screen.
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Called by the grid adapter when a suggestion is tapped. It marks that entry as chosen,
     * clears the others and copies its amount into the field and the total.
     */
    @Override
    public void click(View view, int position) {
        for (int i = 0; i < moneyList.size(); i++) {
            if (i == position) {
                moneyList.get(position).setChangeColor(true);
                // Setting the field fires afterTextChanged, which writes the Double form, such as
                // "50.0", into the total. The next line then replaces it with the entry's own
                // text, "50".
                et_moeny.setText(moneyList.get(position).getMoney());
                totalMoney.setText(moneyList.get(position).getMoney());
                // Moves the cursor to the end of the amount just filled in.
                et_moeny.setSelection(et_moeny.getText().length());
            } else {
                moneyList.get(i).setChangeColor(false);
            }
        }
        moneyAdatper.notifyDataSetChanged();
    }
}
