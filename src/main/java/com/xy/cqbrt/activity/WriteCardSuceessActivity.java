/*
 * Shows the result of a card write: the recharge amount passed in the intent, and the card meter
 * balance fetched from the server by converting the card's gas amount into money. The balance
 * lookup is sent after the recharge amount is displayed, and its callback fills the second view.
 * The back icon unwinds the recharge flow by finishing each listed screen still registered in
 * AppManager, then this one.
 */
package com.xy.cqbrt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GasToMoneyResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

import java.util.HashMap;

import org.json.JSONException;

/**
 * @todo: 写卡成功，显示充值金额和卡表余额
 */
public class WriteCardSuceessActivity extends BasicActivity {
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_card_suceess);
        initTitle();
        initLayout();
    }

    /**
     * 初始化界面布局
     */
    private void initLayout() {
        final TextView tvRechargeMoeny = (TextView) findViewById(R.id.tv_total_money);
        final TextView tvCardBalance = (TextView) findViewById(R.id.card_money);
        // rechargeMoney must be a numeric string. It is treated as cents and shown divided by 100,
        // so "2000" shows "20.0".
        String rechargeMoney = getIntent().getStringExtra("rechargeMoney");
        Double money = new Double(rechargeMoney);
        tvRechargeMoeny.setText(money/100+"");

        //用气量查询对应金额
        int cardGas = getIntent().getIntExtra("dosageCharge", 0); //气量
        // The gas amount and both ids default to 0 when their extras are absent, and are sent as
        // decimal strings; a gas amount of 15 goes out as "15".
        GasToMoneyRequestBody requestBody = new GasToMoneyRequestBody();
        requestBody.gasDosage = String.valueOf(cardGas);
        requestBody.deviceInformationId = String.valueOf(getIntent().getIntExtra("deviceInformationId", 0));
        requestBody.theCompanyID =  String.valueOf(getIntent().getIntExtra("theCompanyID", 0));

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null){
                    Gson gson = new Gson();
                    // The response arrives as a plain Object, so it is written back to JSON and
                    // read again as GasToMoneyResponseObject to get a typed header and body.
                    GasToMoneyResponseObject responseObj = gson.fromJson(gson.toJson(response), GasToMoneyResponseObject.class);
                    ResponseHeader header = responseObj.header;

                    // Any resCode other than "1" is ignored, and the balance view is left
                    // unchanged.
                    if (header.resCode.equals("1")){    //success
                        if (TextUtils.isEmpty(responseObj.body.gasMoney)){
                            // On success with an empty gasMoney, the server's resMsg is shown
                            // instead of a balance.
                            ToastUtil.showToast(WriteCardSuceessActivity.this, header.resMsg);
                        }else {
                            // gasMoney must be an integer string in cents, shown in yuan like the
                            // recharge amount above: "1050" shows "10.5".
                            tvCardBalance.setText(String.valueOf(Integer.parseInt(responseObj.body.gasMoney) / 100.0));     //卡表余额
                        }
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A lookup failure only shows a toast, and the recharge amount already displayed
                // stays.
                error.printStackTrace();
                ToastUtil.showToast(WriteCardSuceessActivity.this, "获取气量所对应的金额失败");
            }
        };
        // Sent after the recharge amount is set, so that amount shows even if this lookup fails.
        WebServiceIf.gasToMoney(this, requestBody, callback);

    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("充值结果");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screens are looked up by simple class name. Each one found is removed from
                // AppManager and then finished, so none of these screens stays open behind this
                // one.
                HashMap<String, Activity> mActivityMap = AppManager.getInstance().getActivityMap();
                // If the registry map is null, the tap does nothing, and this screen does not
                // close either.
                if (mActivityMap != null){
                    Activity writeCardActivity = mActivityMap.get(WriteCardActivity.class.getSimpleName());
                    if (writeCardActivity != null){
                        AppManager.getInstance().removeActivity(writeCardActivity);
                        writeCardActivity.finish();
                    }
                    Activity rechargeDetails = mActivityMap.get(RechargeDetailsActivity.class.getSimpleName());
                    if (rechargeDetails != null){
                        AppManager.getInstance().removeActivity(rechargeDetails);
                        rechargeDetails.finish();
                    }
                    Activity cardMeter = mActivityMap.get(CardMeterRechargeActivity.class.getSimpleName());
                    if (cardMeter != null){
                        AppManager.getInstance().removeActivity(cardMeter);
                        cardMeter.finish();
                    }
                    Activity machineMeterAcvitity = mActivityMap.get(MachineMeterActivity.class.getSimpleName());
                    if (machineMeterAcvitity != null){
                        AppManager.getInstance().removeActivity(machineMeterAcvitity);
                        machineMeterAcvitity.finish();
                    }
                    Activity devsListActivity = mActivityMap.get(DevsListActivity.class.getSimpleName());
                    if (devsListActivity != null){
                        AppManager.getInstance().removeActivity(devsListActivity);
                        devsListActivity.finish();
                    }
                    Activity cebPayActivity = mActivityMap.get(CebPayActivity.class.getSimpleName());
                    if (cebPayActivity != null){
                        AppManager.getInstance().removeActivity(cebPayActivity);
                        cebPayActivity.finish();
                    }
                    // This screen is finished last, after the registered screens have been closed.
                    finish();
                }
            }
        });
    }
}
