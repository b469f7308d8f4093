/*
 * Shows a transaction summary from intent extras. With no "from" extra it shows the device number
 * and the remaining amount on the card; with one it hides the bottom section. The displayed
 * balance is money plus balance parsed as integers, then divided by 100. For example, money "5000"
 * and balance "250" give 5250 / 100 = 52.5.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

public class PayResultActivity extends BasicActivity {

	private TitleBar mTiltBar;
	private TextView tv_devNum, tv_margin, tv_balance;
	private String from = "",devNum = "", money = "", balance = "";
	private int devMargin = 0;
	private LinearLayout ll_balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_result);
		
		from = getIntent().getStringExtra("from");
		
		devNum = getIntent().getStringExtra("deviceNumber");
		// Defaults to 0, and a zero amount leaves the remaining-amount line unset.
		devMargin = getIntent().getIntExtra("dosageCharge", 0);
		balance = getIntent().getStringExtra("balance");
		money = getIntent().getStringExtra("money");
		
		ll_balance = (LinearLayout)findViewById(R.id.ll_balance);
		mTiltBar = (TitleBar)findViewById(R.id.titlebar_pay_result);
		mTiltBar.setTitle("交易详情");
		mTiltBar.setRightText("完成");
		mTiltBar.setRightIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayResultActivity.this.finish();
			}
		});
		tv_devNum = (TextView) findViewById(R.id.tv_pay_result_devNum);
		tv_margin = (TextView) findViewById(R.id.tv_pay_result_meter_margin);
		tv_balance = (TextView) findViewById(R.id.tv_pay_result_meter_balance);
		if(TextUtils.isEmpty(from)) {// 从消息过来的不显示当前气量等信息
			if(!TextUtils.isEmpty(devNum)) {
				tv_devNum.setText("表编号: " + devNum);
			}
			if(devMargin != 0) {
				tv_margin.setText("卡内余量: " + String.valueOf(devMargin) + " m³");
			}
		}else {// 从消息进来的不显示：查看气量信息
			findViewById(R.id.ll_pay_result_bottom).setVisibility(View.GONE);
		}
		
		// The balance row is made visible only when a money extra is present; a missing one counts
		// as 0 in the sum.
		if(TextUtils.isEmpty(money)) {
			money = "0";
		}else {// 有金额时显示余额栏
			ll_balance.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(balance)) {
			balance = "0";
		}
		try {
			// "0.0" is turned into "0" because Integer.parseInt does not accept a decimal point;
			// any other parse failure is caught and leaves the balance text as the layout set it.
			if(balance.equals("0.0")) {
				balance = "0";
			}
			int balanceTemp = Integer.parseInt(money) + Integer.parseInt(balance);
			double balanceTemp2 = Double.parseDouble(String.valueOf(balanceTemp));
			tv_balance.setText(String.valueOf(balanceTemp2/100));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
