/*
 * Shows the unpaid bills of one bound meter device, totals them and pays the total through WeChat.
 * onCreate reads the DeviceInfo extra, registers a pay-result receiver, fills the header views and
 * requests the bill list. The pay button sends the total and all bill ids to createOrder, whose
 * reply stores outTradeNo and posts the signing fields to mHandler, which opens the WeChat pay
 * screen. WeChat's outcome comes back as a broadcast. On success, getPayResult asks the server
 * about outTradeNo and, once it confirms, opens PayResultActivity and closes this screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.MachineMeterBillAdapter;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.CreateOrderResponseObject;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.MachineMeterBillInfo;
import com.xy.cqbrt.model.MachineMeterBillListRequestBody;
import com.xy.cqbrt.model.MachineMeterBillListResponseBody;
import com.xy.cqbrt.model.PayResultRequestBody;
import com.xy.cqbrt.model.PayResultResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 机表支付页面
 */
public class MachineMeterPayActivity extends BasicActivity implements
		View.OnClickListener {

	private static final String TAG = MachineMeterBillListActivity.class
			.getSimpleName();

	/**
	 * What value the order reply posts to mHandler so the WeChat request is sent from
	 * handleMessage.
	 */
	private static final int REQUEST_START_PAY = 1002;

	private Context mContext;
	private TitleBar mTitleBar;
	private TextView tv_gas_bill_company; // 燃气公司
	private TextView tv_gas_bill_usernum;// 用气单号
	private TextView tv_gas_bill_name; // 用户名
	private TextView tv_gas_bill_address; // 用户公寓地址
	private TextView tv_gas_bill_money; // 账单总金额
	private ListView listView;
	private Button bt_gas_bill_pay;
	private MachineMeterBillAdapter mAdapter;

	private DeviceBindInfo deviceInfo = null; // 设备信息

	private List<MachineMeterBillInfo> mBillList = new ArrayList<MachineMeterBillInfo>(); // 账单列表

	/**
	 * Set only once the server confirms payment. Both back paths read it to decide whether to
	 * return RESULT_OK.
	 */
	private boolean isPaySuccess = false; // 支付成功过

	/**
	 * Written by the order reply and read by the receiver. A payment broadcast that arrives before
	 * an order reply would query with the empty string.
	 */
	private String outTradeNo = ""; // 订单号

	/**
	 * Sum of all bills in hundredths of the shown amount, set when the bill list loads and sent as
	 * the order money.
	 */
	private Integer totalMoney = 0;
	private String address = ""; // 用户公寓地址

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_START_PAY:
				try {
					// Checks that the WeChat package is installed before building a request.
					// Without it the user only gets a toast.
					if (!WXPayUtil.isAvilible(MachineMeterPayActivity.this,
							"com.tencent.mm")) {
						Toast.makeText(MachineMeterPayActivity.this, "请先安装微信",
								Toast.LENGTH_SHORT).show();
					} else {
						// The bundle keys here must match the ones createOrder puts into the
						// message, or the request is sent with null fields.
						Bundle bundle = msg.getData();
						String pay_sign = bundle.getString("sign");
						String pay_timestamp = bundle.getString("timestamp");
						String noncestr = bundle.getString("noncestr");
						String prepayid = bundle.getString("prepayid");
						WXPayUtil.sendPayRequest(mContext,
								AppConstants.WXPAY_APPID, AppConstants.WXPAY_PARTNER_ID, prepayid,
								"Sign=WXPay", noncestr, pay_timestamp, pay_sign);
					}
				} catch (Exception e) {
					// Any failure while sending the request is printed and dropped, so the user
					// sees nothing.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 接受支付结果的广播
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in onCreate is handled. Other intents fall through
			// untouched.
			if (intent != null
					&& intent.getAction().equals("com.xy.brt.pay.machine")) {
				// A missing "statu" extra defaults to -1 and is therefore shown as a payment
				// error. Codes other than 0, -1 and -2 are ignored.
				int code = intent.getIntExtra("statu", -1);
				if (code == 0) {
					// 向服务器查询订单支付状态，确认成功后提示并跳转到订单结果界面
					getPayResult(mContext, outTradeNo);
				} else if (code == -1) {
					ToastUtil.showToast(mContext, "支付异常");
				} else if (code == -2) {
					ToastUtil.showToast(mContext, "已取消");
				}
				return;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_meter_bill_pay);
		this.mContext = this;

		// Cast to DeviceBindInfo. initLayout and getBillList dereference it right away, so the
		// starting intent must carry it.
		deviceInfo = (DeviceBindInfo) getIntent().getSerializableExtra(
				"DeviceInfo");

		IntentFilter payFilter = new IntentFilter();
		// 设置要接受的广播
		payFilter.addAction("com.xy.brt.pay.machine");
		// 设置优先级
		payFilter.setPriority(Integer.MAX_VALUE);
		// Must stay paired with the unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(payReceiver, payFilter);

		initLayout();
		// 获取账单列表
		getBillList(this, deviceInfo);
	}

	private void initLayout() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar_gas_bill);
		mTitleBar.setTitle("生活缴费");
		// Same as onBackPressed: reports RESULT_OK only after a confirmed payment, then closes.
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPaySuccess) {
					Intent intent = new Intent(mContext,
							MachineMeterBillListActivity.class);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		tv_gas_bill_money = (TextView) findViewById(R.id.tv_gas_bill_money);
		tv_gas_bill_company = (TextView) findViewById(R.id.tv_gas_bill_company);
		tv_gas_bill_usernum = (TextView) findViewById(R.id.tv_gas_bill_usernum);
		tv_gas_bill_name = (TextView) findViewById(R.id.tv_gas_bill_name);
		tv_gas_bill_address = (TextView) findViewById(R.id.tv_gas_bill_address);
		bt_gas_bill_pay = (Button) findViewById(R.id.bt_gas_bill_pay);

		bt_gas_bill_pay.setOnClickListener(this);

		if (deviceInfo.companyName != null)
			tv_gas_bill_company.setText(deviceInfo.companyName);
		if (deviceInfo.userNumber != null)
			tv_gas_bill_usernum.setText(deviceInfo.userNumber);

		if (deviceInfo.userName != null)
			tv_gas_bill_name.setText(deviceInfo.userName.replaceFirst(".", "*"));

		// Address is village name followed by detail with no separator. A null part is skipped
		// instead of printing "null".
		if (deviceInfo.villageName != null)
			address += deviceInfo.villageName;
		if (deviceInfo.addressDetail != null)
			address += deviceInfo.addressDetail;

		// For companyId 189 the pay button is hidden, so bills can be viewed but not paid here.
		if (deviceInfo != null
				&& deviceInfo.companyId != null
				&& deviceInfo.companyId.equals(189)) {
			// 该燃气公司不显示支付按钮
			bt_gas_bill_pay.setVisibility(View.GONE);
		}

		tv_gas_bill_address.setText(address);

		listView = (ListView) findViewById(R.id.listview);
		// The adapter shares mBillList itself, so getBillList only has to add to that list and
		// notify the adapter.
		mAdapter = new MachineMeterBillAdapter(this, mBillList);
		listView.setAdapter(mAdapter);
	}

	/**
	 * 创建订单
	 * 
	 * @param ctx
	 * @param tradeType
	 * @param money
	 * @param payType
	 * @param billIdList
	 */
	private void createOrder(final Context ctx, int tradeType, int money,
			int payType, List<Integer> billIdList) {
		// The loading dialog is dismissed in both callbacks, so it stays up until the server
		// answers or fails.
		final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
		dialog.show();
		CreateOrderRequestBody requestBody = new CreateOrderRequestBody();
		requestBody.deviceId = deviceInfo.deviceInformationId;
		requestBody.deviceCategory = deviceInfo.deviceCategory;
		requestBody.userId = deviceInfo.userId;
		requestBody.userNumber = deviceInfo.userNumber;
		requestBody.tradeType = tradeType;
		requestBody.money = money;
		requestBody.theCompanyID = deviceInfo.theCompanyId;
		requestBody.cardNumber = deviceInfo.cardNumber;
		requestBody.rechargeType = payType;
		requestBody.gasBillId = billIdList;

		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(Object response) throws JSONException {
				dialog.dismiss();
				if (response != null) {
					ResponseObject responseObject = (ResponseObject) response;
					ResponseHeader header = responseObject.header;
					if (header.resCode.equals("1")) {// 请求成功
						Gson gson = new Gson();
						// The generic ResponseObject is turned back into JSON and parsed as
						// CreateOrderResponseObject to reach the typed order fields in its body.
						CreateOrderResponseObject responseObj = gson.fromJson(
								gson.toJson(response),
								CreateOrderResponseObject.class);
						// Saved before the pay request is posted, so the receiver can query this
						// order when WeChat reports success.
						outTradeNo = responseObj.body.outTradeNo; // 订单号
						Message msg = Message.obtain();
						msg.what = REQUEST_START_PAY;
						Bundle bundle = new Bundle();
						bundle.putString("sign", responseObj.body.sign);
						bundle.putString("noncestr", responseObj.body.noncestr);
						bundle.putString("timestamp",
								responseObj.body.timestamp);
						bundle.putString("prepayid", responseObj.body.prepayid);
						msg.setData(bundle);
						// The handler then runs the install check and the WeChat call with these
						// fields.
						mHandler.sendMessage(msg);
					} else {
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
		WebServiceIf.getOrderTokenId(ctx, requestBody, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		unregisterReceiver(payReceiver);
	}

	/**
	 * 获取机表要缴费的账单列表
	 */
	private void getBillList(final Context ctx, DeviceBindInfo info) {
		final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
		dialog.show();
		MachineMeterBillListRequestBody requestBody = new MachineMeterBillListRequestBody();
		requestBody.companyID = info.companyId;
		requestBody.theCompanyID = info.theCompanyId;
		requestBody.deviceInformationId = info.deviceInformationId;

		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(Object response) throws JSONException {
				dialog.dismiss();
				ResponseObject responseObject = (ResponseObject) response;
				ResponseHeader responseHeader = responseObject.header;

				// Only resCode "1" counts as success. Any other code shows the server's message
				// and keeps the screen open.
				if (responseHeader.resCode.equals("1")) {// 请求成功
					Gson gson = new Gson();
					// The body is turned into a string with String.valueOf and parsed as JSON into
					// the typed response.
					MachineMeterBillListResponseBody responseBody = gson
							.fromJson(String.valueOf(responseObject.body),
									MachineMeterBillListResponseBody.class);
					if (responseBody != null
							&& responseBody.physicalGasBill != null
							&& responseBody.physicalGasBill.size() > 0) {
						// New bills are appended, so a second load would add to the rows and the
						// total instead of replacing them.
						mBillList.addAll(responseBody.physicalGasBill);
						mAdapter.notifyDataSetChanged();

						// 显示账单总要缴多少钱
						int money = 0;
						for (MachineMeterBillInfo billInfo : mBillList) {
							// Each bill adds its money plus its late fee. Bills of 1500+200 and
							// 800+0 give 2500, which shows as "-25.0".
							money = billInfo.money.intValue() + money
									+ billInfo.breachOfContract.intValue();
						}
						Double doubleMoney = Double.parseDouble(String
								.valueOf(money));
						totalMoney = doubleMoney.intValue();
						tv_gas_bill_money.setText("-" + doubleMoney / 100);
					} else {
						ToastUtil.showToast(ctx, "暂无账单");
						// With no bills there is nothing to pay, so the screen closes after the
						// toast.
						finish();
					}

				} else {
					ToastUtil.showToast(ctx, responseHeader.resMsg);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				error.printStackTrace();
				LogUtil.d(TAG, "获取机表账单列表失败");
				ToastUtil.showToast(ctx, "获取账单列表失败");
			}
		};
		// The dialog shown above is closed by whichever callback runs.
		WebServiceIf.getMachineBillList(ctx, requestBody, callback);
	}

	/**
	 * 获取支付结果
	 */
	private void getPayResult(final Context ctx, String outtradeno) {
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
					if (header.resCode.equals("1")) {// 请求成功
						Gson gson = new Gson();
						// A body without state would fail on intValue. Only state 1 means paid.
						PayResultResponseBody responseBody = gson.fromJson(
								String.valueOf(responseObject.body),
								PayResultResponseBody.class);
						if (responseBody.state.intValue() == 1) {// 支付状态
							// 支付成功后，要提示并跳转到订单结果界面
							ToastUtil.showToast(ctx, "支付成功");
							// Disables the pay button so a confirmed order cannot be paid again
							// before the screen closes.
							isPaySuccess = true;
							bt_gas_bill_pay.setClickable(false);
							Intent intent = new Intent();
							intent.setClass(mContext,
									PayResultActivity.class);
							intent.putExtra("from","MachineMeterPayActivity");
							// The balance is passed as a string and only when the device has one.
							if(deviceInfo != null&&deviceInfo.balance!= null){
								intent.putExtra("balance",String.valueOf(deviceInfo.balance));
							}
							startActivity(intent);

							// Finishing here skips the RESULT_OK path that onBackPressed would
							// set.
							finish();
						} else {
							ToastUtil.showToast(ctx, "未获取到订单支付状态");
						}
					} else {
						// A failed query gets the same toast as an unpaid state, so the user
						// cannot tell them apart.
						ToastUtil.showToast(ctx, "未获取到订单支付状态");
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
		WebServiceIf.getPayResult(ctx, requestBody, callback);
	}

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_OK only when this screen saw a confirmed payment. Otherwise it
		// just closes.
		if (isPaySuccess) {
			Intent intent = new Intent(mContext,
					MachineMeterBillListActivity.class);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_gas_bill_pay:
			// totalMoney goes through double and back to int with no change, e.g. 2500 becomes
			// 2500.0 and then 2500.
			double money = Double.parseDouble(totalMoney.toString());
			Double d = new Double(money);
			int moneyFinal = d.intValue();
			// 创建订单后调用微信SDK进行支付
			List<Integer> billList = new ArrayList<Integer>();
			// Every loaded bill's id is sent, so the order always covers the whole list, matching
			// the total.
			for (MachineMeterBillInfo billInfo : mBillList) {
				billList.add(billInfo.id);
			}
			// The trade type comes from AppConstants and the pay type is 0. The WeChat step starts
			// only after the order reply.
			createOrder(mContext, AppConstants.TRADE_TYPE_WX_PAY, moneyFinal, 0, billList);
			break;
		default:
			break;
		}
	}
}
