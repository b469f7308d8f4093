/*
 * Shows one bound gas meter's account details and links to its payment, record-list and
 * user-switch screens. The DeviceBindInfo arrives as the serializable "DeviceInfo" extra, and
 * onCreate copies each non-empty field into its label, leaving the layout's default text
 * otherwise. The same object is passed on under the same key to the record-list and card-meter
 * screens, so they read it the same way this screen does.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

public class UserInfoActivity extends BasicActivity {
    private TitleBar mTitleBar;
    private TextView tv_name, tv_addr, tv_userNum, tv_deviceNum;
    private TextView tv_machine_balance;
    /**
     * Decides at the end of onCreate whether the balance, battery and valve rows are forced
     * visible; see the check there.
     */
    private int type = 0;
    private LinearLayout ll_balance, ll_battery, ll_valve;
    /**
     * Null when the launching intent has no "DeviceInfo" extra; each use below checks for that
     * first.
     */
    private DeviceBindInfo info = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_meter_bill);
        info = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_machine_meter_bill);
        mTitleBar.setTitle("燃气缴费");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(UserInfoActivity.this, GasRecordListActivity.class);
                // The record list needs the device, so without one the screen is not opened and a
                // retry toast is shown instead.
                if (info != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceInfo", info);
                    infoIntent.putExtras(bundle);
                    startActivity(infoIntent);
                } else {
                    ToastUtil.showToast(UserInfoActivity.this, "设备信息有误,请重试");
                }
            }
        });
        findViewById(R.id.ll_real_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, CardMeterMainActivity.class);
                // Unlike the record list, the card-meter screen is started even with no device; it
                // then simply gets no "DeviceInfo" extra.
                if (info != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceInfo", info);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_pay_user_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换用户 选择已添加的用户
                Intent intent = new Intent(UserInfoActivity.this, DevsListActivity.class);
                startActivity(intent);
                // Finishing here means backing out of the device list does not land back on the
                // previously shown device.
                finish();
            }
        });

        tv_name = (TextView) findViewById(R.id.tv_machine_name);
        tv_addr = (TextView) findViewById(R.id.tv_machine_addr);
        tv_userNum = (TextView) findViewById(R.id.tv_machine_serNum);
        tv_deviceNum = (TextView) findViewById(R.id.tv_machine_devNum);
        tv_machine_balance = (TextView) findViewById(R.id.tv_machine_balance);
        TextView tv_company_name = (TextView) findViewById(R.id.tv_pay_company_name);
        if (info != null && !TextUtils.isEmpty(info.companyName))
            tv_company_name.setText(info.companyName);
        ll_balance = (LinearLayout) findViewById(R.id.ll_meter_balance);
        ll_battery = (LinearLayout) findViewById(R.id.ll_meter_battery);
        ll_valve = (LinearLayout) findViewById(R.id.ll_meter_valve);

        if (info != null && !TextUtils.isEmpty(info.userName))
            tv_name.setText(info.userName);
        if (info != null && !TextUtils.isEmpty(info.address))
            tv_addr.setText(info.address);
        if (info != null && !TextUtils.isEmpty(info.userNumber))
            tv_userNum.setText(info.userNumber);
        if (info != null && !TextUtils.isEmpty(info.deviceNumber))
            tv_deviceNum.setText(info.deviceNumber);
        if (info != null && info.balance != null) {
            // 余额以分为单位，换算成元
            double money = info.balance.intValue() / 100.0;
            tv_machine_balance.setText(money + " 元");
        } else
            tv_machine_balance.setText("0 元");


        // Types 3 and 0 leave the three rows at their layout visibility; any other type makes all
        // three visible.
        if (type == 3 || type == 0) {
        } else {
            ll_balance.setVisibility(View.VISIBLE);
            ll_battery.setVisibility(View.VISIBLE);
            ll_valve.setVisibility(View.VISIBLE);
        }
    }
}
