/*
 * Runs a recharge screen: the user enters an amount, a preview field shows 0.6 % of it, and the
 * pay button checks the amount before asking the server for the payment configuration. A reply
 * with resCode "1" replaces the Alipay ids, key and order string held in fields, then either pays
 * at once or first runs account authorization, depending on the stored "isAlipayAuth" flag. Both
 * SDK calls block, so they run on new threads and post their result maps to mHandler. mHandler
 * shows the outcome, and a successful authorization goes straight on to payV2.
 */
package com.xy.cqbrt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.alipay.AuthResult;
import com.xy.cqbrt.alipay.PayResult;
import com.xy.cqbrt.model.GetAlipayConfigRequestBody;
import com.xy.cqbrt.model.GetAlipayConfigResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.CommMethod;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.OrderInfoUtil2_0;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;

public class PayActivity extends BasicActivity implements OnClickListener {
	private Button PayBut;
	private EditText TxtDevVerName,TxtMoney;
	private TextView TxtDevno;
	private EditText Txt_more_cash;
	private TextView Txt_TP_rule;
	private TitleBar mTitleBar;
	/**
	 * nnMoney holds the whole-number part of the amount from the last pay click; it is used only
	 * for the range check.
	 */
	private int OnFF=0,nnMoney;
	private double cash;
	
	/**
	 * These starting values are replaced by the server reply in getOrderInfo before payV2 or
	 * authV2 runs.
	 */
	private String APPID = "YOUR_ALIPAY_APP_ID";
	private String PID = "YOUR_ALIPAY_PID";
	private String TARGET_ID = "";
	private String RSA_PRIVATE = "";
	private String orderInfo = "";
	/**
	 * Message codes that tell mHandler which SDK call produced msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the result map that PayTask.payV2 returned on the worker thread.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(PayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
					// Authorization success goes straight into payment with the configuration
					// already loaded.
					payV2();
				} else {
					// 其他状态值则为授权失败
					Toast.makeText(PayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	private TextWatcher watcher= new TextWatcher() {
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String money=TxtMoney.getText().toString();
		if(!CommMethod.isNullOrEmpty(money)) {
			// Preview is 0.6 % of the amount; for example, "200" gives 200 × 0.6 × 0.01 = 1.2,
			// shown as "1.20" after scaling to two places with half-up rounding.
			cash=(Double.parseDouble(money))*0.6*0.01;
			BigDecimal bd=new BigDecimal(cash);
			bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			Txt_more_cash.setText(bd.toString());
		}
		else {
			// An empty field shows "0.0", since a double concatenated to a string keeps one
			// decimal place.
			cash=0.00;
			Txt_more_cash.setText(cash+"");
		}
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	public void afterTextChanged(Editable s) {
	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_topup);
		mTitleBar = (TitleBar)this.findViewById(R.id.topup_back);
		mTitleBar.setTitle("充值");
		mTitleBar.setLeftIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
		
		TxtDevno = (TextView)this.findViewById(R.id.editTex_Cre_Devno);
		TxtDevVerName = (EditText)this.findViewById(R.id.editTex_Cre_VerName);
		TxtMoney = (EditText)this.findViewById(R.id.editTex_Tup_Money);
		Txt_more_cash=(EditText)this.findViewById(R.id.add_more_cash);
		Txt_TP_rule=(TextView)this.findViewById(R.id.Txt_TP_rule);
		PayBut = (Button)this.findViewById(R.id.butt_CZhi);
		PayBut.setOnClickListener(this);
		TxtDevno.setOnClickListener(this);
		Txt_TP_rule.setOnClickListener(this);
		// Registered last, after Txt_more_cash is found, because the watcher writes into it on
		// every change.
		TxtMoney.addTextChangedListener(watcher);
	}
	
	/**
	 * Sends the amount string as typed; everything after that depends on the reply, since a
	 * non-"1" code or a network error does nothing.
	 */
	private void getOrderInfo(String price) {
		GetAlipayConfigRequestBody body = new GetAlipayConfigRequestBody();
		body.price = price;
		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			@Override
			public void onResponse(Object response) throws JSONException {
				if (response != null) {
					// The response arrives as an untyped object, so it is written back to JSON and
					// parsed into the typed response class.
					GetAlipayConfigResponseObject result = new Gson().fromJson(new Gson().toJson(response), GetAlipayConfigResponseObject.class);
					ResponseHeader header = result.header;
					if (header.resCode.equals("1")) { // 获取支付配置成功
						PID = result.body.pid;
						APPID = result.body.appId;
						TARGET_ID = result.body.targetId;
						RSA_PRIVATE = result.body.rsa_private;
						orderInfo = result.body.orderInfo;

						// The stored flag decides whether authorization can be skipped.
						boolean isAuth = SharedPreferencesInfo.getTagBoolean(PayActivity.this, "isAlipayAuth", false);
						if (isAuth) {
							payV2();
						} else {
							authV2();
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		WebServiceIf.getAlipayConfig(PayActivity.this, body, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Txt_TP_rule:
			ToastUtil.showToast(this, "暂时没有充值费用说明");
			break;
		case R.id.butt_CZhi:
			
			// Checks run in order: empty, numeric, then the 50 to 100000 range; any failure shows
			// a toast and stops before the network call.
			String strMoney = TxtMoney.getText().toString();
			if (CommMethod.isNullOrEmpty(strMoney)) {
				ToastUtil.showToast(this, "请填写充值金额");
				return;
			}
			if (!CommMethod.isNumeric(strMoney)) {
				ToastUtil.showToast(this, "充值金额应该为整数");
				return;
			}
			nnMoney = (int) Double.parseDouble(strMoney); // 超出int范围的数按最大值, 下面提示不能大于100000元
			if (nnMoney < 50) {
				ToastUtil.showToast(this, "充值金额不能小于50元");
				return;
			}
			if (nnMoney > 100000) {
				ToastUtil.showToast(this, "充值金额不能大于100000元");
				return;
			}
			// The range check uses the truncated integer, but the original string is what goes to
			// the server.
			getOrderInfo(strMoney);
			break;
		case R.id.editTex_Cre_Devno:
			// Tapping the device number field opens the device list instead of allowing typing.
			Intent intent = new Intent(this, DevsListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 支付宝支付业务示例
	 */
	public void payV2() {
		// Without an app id or private key it only logs and returns, so the user sees no message.
		if (TextUtils.isEmpty(APPID) || (TextUtils.isEmpty(RSA_PRIVATE))) {
			LogUtil.e(this, "PayActivity", "需要配置APP_ID | RSA_PRIVATE");
			return;
		}

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				// This check runs on the worker thread; an empty order string returns without
				// posting, so mHandler gets no result.
				if (TextUtils.isEmpty(orderInfo)) {
					LogUtil.e(PayActivity.this, "PayActivity", "订单信息为空");
					return;
				}
				// The call blocks until the payment flow ends, which is why it runs on a new
				// thread rather than the UI thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				LogUtil.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中执行
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 支付宝账户授权业务
	 * 
	 */
	public void authV2() {
		// All four values from the server are needed to build and sign the authorization request.
		if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(APPID) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(TARGET_ID)) {
			LogUtil.e(this, "PayActivity", "需要配置PARTNER | APP_ID | RSA_PRIVATE | TARGET_ID");
			return;
		}

		// 授权参数
		Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID);

		// The encoded parameters are joined to their signature with "&"; the private key is
		// trimmed first so stray whitespace does not enter the signing.
		String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
		String sign = OrderInfoUtil2_0.getSign(authInfoMap, RSA_PRIVATE.trim());

		final String authInfo = info + "&" + sign;
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(PayActivity.this);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authInfo, true);

				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中执行
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the payment SDK's version string as a short toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开H5支付页面
	 */
	public void h5Pay(View v) {
		Intent intent = new Intent(this, H5PayDemoActivity.class);
		Bundle extras = new Bundle();
		String url = "http://m.taobao.com";
		extras.putString("url", url);
		intent.putExtras(extras);
		startActivity(intent);
	}

}
