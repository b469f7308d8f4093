/*
 * Converts a gas quantity typed by a card-meter user into a payment amount, then hands off to the
 * payment screen. The device record comes from the launching intent. The pay button sends the
 * typed dosage and that device's ids to the server through gasToMoney, with a loading dialog shown
 * until a callback runs. On a success code with a non-empty gasMoney, the amount is displayed. One
 * second later CardMeterMainActivity is started with the dosage, amount and card details, and this
 * screen finishes. Any other outcome only shows a toast with the server message or a fixed text.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.fragment.CardMeterPayFragment;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GasToMoneyResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

/**
 * 卡表用户充值
 * 气量转钱
 */
public class CardMeterPreloadPayActivity extends BasicActivity{

    private TitleBar mTileBar;
    /**
     * Used only for the debug log written when the computed amount is empty.
     */
    private static final String TAG = CardMeterPreloadPayActivity.class.getSimpleName();
    private EditText et_dosage;
    private TextView tv_money;
    private Button bt_pay;
    /**
     * Created with the activity, so it posts to the main thread; it runs the one-second delayed
     * jump to the payment screen.
     */
    private Handler mHandler = new Handler();
    /**
     * Read directly by gasToMoney and by the delayed jump without a null check, so the launching
     * intent has to carry it.
     */
    private DeviceBindInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_meter_gas_up);

        // The same "DeviceInfo" key is used again when the record is passed on to the payment
        // screen.
        info = (DeviceBindInfo) getIntent()
                .getSerializableExtra("DeviceInfo");

        mTileBar = (TitleBar) findViewById(R.id.titlebar_card_meter_gas_up);
        mTileBar.setTitle("卡表充值");
        mTileBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_dosage = (EditText) findViewById(R.id.et_card_meter_dosage_add);
        tv_money  = (TextView) findViewById(R.id.tv_card_meter_money_add);
        bt_pay    = (Button) findViewById(R.id.bt_pay_card_meter);
        bt_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String dosage = et_dosage.getText().toString();
                // Only emptiness is checked, so any non-empty text, numeric or not, is sent to the
                // server as typed.
                if(TextUtils.isEmpty(dosage)){
                    ToastUtil.showToast(CardMeterPreloadPayActivity.this,"请输入气量");
                }else{
                    gasToMoney(dosage);
                }

            }
        });
    }


    /**
     * 气量转钱接口
     */
    private void gasToMoney(final String gasDosage) {
        // Dismissed first thing in both the success and the error callback.
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        GasToMoneyRequestBody requestBody = new GasToMoneyRequestBody();
        requestBody.gasDosage = gasDosage;
        requestBody.deviceInformationId = String.valueOf(info.deviceInformationId);
        requestBody.theCompanyID = String.valueOf(info.theCompanyId);
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    Gson gson = new Gson();
                    // The response is serialized back to JSON and parsed again, so whatever object
                    // the network layer delivers is mapped onto GasToMoneyResponseObject by field
                    // name.
                    final GasToMoneyResponseObject responseObj = gson
                                .fromJson(gson.toJson(response),
                                        GasToMoneyResponseObject.class);
                    ResponseHeader header = responseObj.header;
                     // "1" is the success code; any other code shows the server's resMsg and
                     // nothing else happens.
                     if (header.resCode.equals("1")) {
                       
                        // A success without an amount still stops here and shows resMsg instead of
                        // moving on.
                        if(TextUtils.isEmpty(responseObj.body.gasMoney)){
                            ToastUtil.showToast(CardMeterPreloadPayActivity.this, header.resMsg);
                        }else{
                            // gasMoney is in cents and is shown in yuan, so "250" shows "2.5". A
                            // non-numeric value throws NumberFormatException out of the callback.
                            tv_money.setText(String.valueOf(Integer.parseInt(responseObj.body.gasMoney)/ 100.0));
                           
                            //获取数据后立即跳转支付  延迟1秒，保证显示计算金额
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The dosage is the one the amount was computed for, whatever
                                    // is typed during that second.
                                    String dosage = gasDosage;
                                    // Recomputed the same way as the displayed text, so the passed
                                    // amount matches what was shown, e.g. "1234" gives "12.34".
                                    String money = String.valueOf(Integer.parseInt(responseObj.body.gasMoney)
                                            / 100.0);
                                    Intent intent = new Intent(CardMeterPreloadPayActivity.this,
                                            CardMeterMainActivity.class);
                                    if (TextUtils.isEmpty(dosage)) {
                                        ToastUtil.showToast(
                                                CardMeterPreloadPayActivity.this,
                                                "请输入充值气量");
                                    } else if (TextUtils.isEmpty(money)) {
                                        LogUtil.d(TAG, "充值金额计算为空值");
                                    } else {
                                        intent.putExtra("dosage", dosage);
                                        intent.putExtra("money", money);

                                        String deviceNumber = info.deviceNumber;
                                        String deviceId = String
                                                .valueOf(info.deviceInformationId);
                                        // The device number is added only when non-empty; the
                                        // receiving screen gets no "deviceNumber" extra otherwise.
                                        if(!TextUtils.isEmpty(deviceNumber)){
                                            intent.putExtra("deviceNumber", deviceNumber);
                                        }
                                        if(!TextUtils.isEmpty(deviceId)){
                                            intent.putExtra("deviceId", deviceId);    
                                        }
                                        // These card fields and the whole record are added
                                        // unconditionally, so a field missing from the record
                                        // arrives as null.
                                        intent.putExtra("cardPassword", info.cardPassword);
                                        intent.putExtra("icType",info.icType);
                                        intent.putExtra("cardNum", info.cardNumber);
                                        intent.putExtra("DeviceInfo", info);
                                        startActivity(intent);
                                        // Finishing here means Back from the payment screen does
                                        // not return to this input screen.
                                        finish();
                                    }
                            }
                            }, 1000);
                        }
                     } else{
                         ToastUtil.showToast(CardMeterPreloadPayActivity.this, header.resMsg);
                     }
                }
                
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the typed dosage stays in the box, so pressing pay again
                // retries with it.
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(CardMeterPreloadPayActivity.this, "获取气量所对应的金额失败");
            }
        };
        // Returns before the response arrives; the dialog stays up until one of the two callbacks
        // runs.
        WebServiceIf.gasToMoney(this, requestBody, callback);
    }
    

}
