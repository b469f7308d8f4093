/*
 * Shows a paginated list of meter bills for the device passed in the "DeviceInfo" extra and lets
 * the user pay several bills in one order. getBillList fills mBillList page by page; the adapter
 * shares that list, and onResume reloads it from page 1 through onBillListChanged. A long press
 * switches the list into multi-select mode and shows a bottom dialog whose pay button gathers the
 * checked bill ids and calls createOrder. createOrder stores outTradeNo and prepayId in fields and
 * posts a message to mHandler, which starts the WeChat Pay request. A later broadcast with the pay
 * action makes payReceiver call getPayResult with the stored outTradeNo, and a success reloads the
 * bills.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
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
import com.xy.cqbrt.utils.ListViewUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MachineMeterBillListActivity extends BasicActivity {
	private static final String TAG = MachineMeterBillListActivity.class.getSimpleName();
	
	/**
	 * Request code passed to startActivityForResult when a bill row is opened in normal mode.
	 */
	private static final int RequestCode_BILL_DETAIL = 1001;
	
	/**
	 * handler消息：发起支付
	 */
	private static final int REQUEST_START_PAY = 1002;
	
	private PullToRefreshListView mListView;
	private TitleBar mTitleBar;
	/**
	 * The adapter is built on this same list instance, so every change to it must be followed by
	 * mAdapter.notifyDataSetChanged().
	 */
	private List<MachineMeterBillInfo> mBillList = new ArrayList<MachineMeterBillInfo>();
	private MachineMeterBillAdapter mAdapter;
	/**
	 * Device from the intent extra; while it is null, list loads are skipped by every caller that
	 * checks it.
	 */
	private DeviceBindInfo info = null;
	/**
	 * 当前加载的页码,用来实现分页查询
	 */
	private int page = 1;
	
	/**
	 * 立即支付的多选布尔值
	 */
	private boolean isMultiMode = false;
	
	/**
	 * 多选模式下全选布尔值
	 */
	private boolean isAllSelected = false;
	
	/**
	 * Built once by initMultiAction and reused; shown on long press and dismissed by cancel or
	 * pay.
	 */
	private Dialog payDialog = null;
	
	/**
	 * Written by createOrder on success and read by payReceiver to ask the server for the outcome
	 * of that order.
	 */
	private String outTradeNo = ""; // 服务器返回的交易号
	/**
	 * Read by mHandler when it sends the pay request, so it must be set before the handler message
	 * is posted.
	 */
	private String prepayId = ""; // 微信支付要求的id参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_meter_bill_list);
		
		// 注册充值成功消息的广播接收者
		IntentFilter payFilter = new IntentFilter();
		payFilter.addAction("com.xy.brt.pay.machine.billlist");
		payFilter.setPriority(Integer.MAX_VALUE);
		// Unregistered in onDestroy, so the receiver is active for the activity's whole lifetime,
		// including while the payment screen is on top.
		registerReceiver(payReceiver, payFilter);
		
		info = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
		
		mTitleBar = (TitleBar) this.findViewById(R.id.titlebar_machine_meter_bill_list);
		mTitleBar.setTitle("账单列表");
		mTitleBar.setRightText("预缴费");
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MachineMeterBillListActivity.this.finish();
			}
		});
		
		mTitleBar.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MachineMeterBillListActivity.this, PrepaymentActivity.class);
				if (info != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("DeviceInfo", info);
					intent.putExtras(bundle);
				}
				MachineMeterBillListActivity.this.startActivity(intent);
			}
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview_machine_meter_bill_list);
		mAdapter = new MachineMeterBillAdapter(this, mBillList);
		mListView.setAdapter(mAdapter);
		// Only pulling from the end is enabled, so onPullDownToRefresh never fires and is left
		// empty; pulling up loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page counter is advanced before the request; getBillList steps it back if
				// that page returns no bills, e.g. page 3 empty gives page 2 again.
				MachineMeterBillListActivity.this.page ++;
				if (info != null) {
					getBillList(info);
				}
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list puts a header row at position 0, so adapter index is
				// position minus one.
				MachineMeterBillInfo mInfo = mBillList.get(position-1);
				if (MachineMeterBillListActivity.this.isMultiMode) {// 多选模式
					ListView refreshableView = mListView.getRefreshableView();
					// getChildAt takes an index among visible rows, hence the subtraction; the
					// row's CheckBox and the bill's isChecked flag are toggled together.
					View ItemView = refreshableView.getChildAt(position - refreshableView.getFirstVisiblePosition());
					if (ItemView != null) {
						CheckBox cb = (CheckBox) ItemView.findViewById(R.id.cb_machine_meter_bill_check);
						if (cb != null) {
							if (cb.isChecked()) {
								cb.setChecked(false);
								mInfo.isChecked = false;
							} else {
								cb.setChecked(true);
								mInfo.isChecked = true;
							}
						}
					}
				} else { // 普通模式，进入账单详情页
					Intent intent = new Intent(MachineMeterBillListActivity.this, MachineMeterPayActivity.class);
					if (info != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("DeviceInfo", info);
						bundle.putSerializable("MachineMeterBillInfo", mInfo);
						intent.putExtras(bundle);
					}
					MachineMeterBillListActivity.this.startActivityForResult(intent, RequestCode_BILL_DETAIL);
				}
			}
		});
		
		// Set on the inner ListView; returning true consumes the long press so the normal click
		// handler does not also run.
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MachineMeterBillListActivity.this.isAllSelected = true;
				MachineMeterBillListActivity.this.isMultiMode = true;
				MachineMeterBillListActivity.this.mAdapter.setMultiMode(true);
				MachineMeterBillListActivity.this.mAdapter.setAllSelected(true);
				MachineMeterBillListActivity.this.mAdapter.notifyDataSetChanged();
				if (payDialog != null && !payDialog.isShowing()) {
					payDialog.show();
				}
				return true;
			}
		});
		
		// 初始化多选模式的底部视图
		initMultiAction();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list restarts at page 1 after coming back
		// from the payment or prepayment screens.
		onBillListChanged();
	}

	/**
	 * Shows a loading dialog and requests one page for the device's company and id; the callback
	 * always closes the dialog and any pull-up spinner before handling the result.
	 */
	private void getBillList(DeviceBindInfo info) {
		final Dialog dialog = LoadingDialog.createLoadingDialog(MachineMeterBillListActivity.this);
	    dialog.show();
	    
	    MachineMeterBillListRequestBody requestBody = new MachineMeterBillListRequestBody();
	    requestBody.companyID = info.companyId;
	    requestBody.theCompanyID = info.theCompanyId;
	    requestBody.deviceInformationId = info.deviceInformationId;
	    requestBody.page = page;
	    WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(Object response) throws JSONException {
				dialog.dismiss();
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				ResponseObject responseObject = (ResponseObject) response;
				ResponseHeader responseHeader = responseObject.header;
	            // Only resCode "1" is treated as success; any other code shows the server's
	            // message and leaves the list unchanged.
	            if (responseHeader.resCode.equals("1")) {
	            	Gson gson = new Gson();
	                // The body is turned into a string first so Gson can parse it into the typed
	                // bill list.
	                MachineMeterBillListResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body),MachineMeterBillListResponseBody.class);
                    if (responseBody != null && responseBody.physicalGasBill != null && responseBody.physicalGasBill.size() > 0) {
                    	// Page 1 replaces the list instead of appending, so a reload does not
                    	// duplicate rows.
                    	if (page == 1) { // 如果是第一页请求，清空列表数据
                    		mBillList.clear();
                    	}
                    	mBillList.addAll(responseBody.physicalGasBill);
                    } else {
                    	//设置到了最后一页，下标要减1
                    	if (page != 1) {
                    		// Keeps page on the last page that returned data, so the next pull-up
                    		// asks for the same empty page again rather than skipping one.
                    		page--;
                    	}
                    	ToastUtil.showToast(MachineMeterBillListActivity.this, "暂无更多记录");
                    	ListViewUtil.setNoDataRemind(MachineMeterBillListActivity.this, mListView, "暂无订单");
                    }
                    // Called in both branches so the adapter reflects appended rows or the cleared
                    // first page.
                    mAdapter.notifyDataSetChanged();
	            } else {
	            	ToastUtil.showToast(MachineMeterBillListActivity.this, responseHeader.resMsg);
	            }
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				error.printStackTrace();
				LogUtil.d(TAG, "获取机表账单列表失败");
				ToastUtil.showToast(MachineMeterBillListActivity.this, "获取账单列表失败");
			}
			
		};
		WebServiceIf.getMachineBillList(this, requestBody, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}
	
	/**
	 * Builds the bottom action bar as a Dialog with select-all, cancel and pay buttons, all
	 * working on mBillList and the two mode flags.
	 */
	private void initMultiAction() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_top_menu, null);
		payDialog = new Dialog(this, R.style.machine_meter_bill_pay_window_style);
		payDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = payDialog.getWindow();
		// A not-focusable window also lets touches outside it reach the activity, so list rows
		// stay tappable for selection while the bar is visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setWindowAnimations(R.style.machine_meter_bill_pay_window_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0; //设置弹窗显示位置
		// A y value of the full display height pushes the dialog to the bottom edge of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited position and size to the dialog window.
		payDialog.onWindowAttributesChanged(wl);
		
		view.findViewById(R.id.tv_select_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MachineMeterBillListActivity.this.isAllSelected = true;
				MachineMeterBillListActivity.this.mAdapter.setAllSelected(true);
				MachineMeterBillListActivity.this.mAdapter.notifyDataSetChanged();
				// Marks every loaded bill, not only the visible rows, so the pay button picks them
				// all up.
				for (MachineMeterBillInfo mInfo : mBillList) {
					mInfo.isChecked = true;
				}
			}
		});
		
		view.findViewById(R.id.tv_select_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel works in two steps: from the all-selected state it clears the selection
				// but stays in multi mode; a second tap leaves multi mode and hides the bar.
				if (MachineMeterBillListActivity.this.isAllSelected) { // 如果是全选状态，则点击取消变为一次点击取消状态
					MachineMeterBillListActivity.this.isAllSelected = false;
					MachineMeterBillListActivity.this.mAdapter.setAllSelected(false);
				} else { // 否则关闭多选状态
					MachineMeterBillListActivity.this.isMultiMode = false;
					MachineMeterBillListActivity.this.mAdapter.setMultiMode(false);
					MachineMeterBillListActivity.this.payDialog.dismiss();
				}
				MachineMeterBillListActivity.this.mAdapter.notifyDataSetChanged();
				// Either branch clears every bill's check flag so no stale selection survives.
				for (MachineMeterBillInfo mInfo : mBillList) {
					mInfo.isChecked = false;
				}
			}
		});

		view.findViewById(R.id.tv_machine_meter_bill_pay).setOnClickListener(new View.OnClickListener() {//点击支付按钮

			@Override
			public void onClick(View v) {
				// 遍历账单列表，得到全部选择账单id
				List<Integer> billIdList = new ArrayList<Integer>();
				// Collects the ids of checked bills and clears each flag as it goes, so the list
				// leaves multi mode with nothing selected.
				for (MachineMeterBillInfo mInfo : mBillList) {
					if (mInfo.isChecked) {
						billIdList.add(mInfo.id);
						mInfo.isChecked = false;
					}
				}
				payDialog.dismiss();
				isAllSelected = false;
				isMultiMode = false;
				mAdapter.setAllSelected(false);
				mAdapter.setMultiMode(false);
				mAdapter.notifyDataSetChanged();
				// With no bill checked no order is created; the mode is still exited above.
				if (billIdList.size() > 0) {
					Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_MACHINE_BILL_LIST;
					// The payType argument 0 is sent as rechargeType in the order request.
					createOrder(MachineMeterBillListActivity.this, AppConstants.TRADE_TYPE_WX_PAY, 0, billIdList);
				} else {
					ToastUtil.showToast(MachineMeterBillListActivity.this, "请选择账单");
				}
			}
		});
	}
	
	/**
	 * Builds the order from the device fields and the chosen bill ids; on success it keeps the
	 * trade number and prepay id and hands sign, nonce and timestamp to mHandler to start payment.
	 */
	private void createOrder(final Context ctx, final int tradeType, final int payType, List<Integer> billIdList) {
		final Dialog dialog = LoadingDialog.createLoadingDialog(MachineMeterBillListActivity.this);
		dialog.show();
		CreateOrderRequestBody requestBody = new CreateOrderRequestBody();
		requestBody.deviceId = info.deviceInformationId;
		requestBody.deviceCategory = info.deviceCategory;
		requestBody.userId = info.userId;
		requestBody.userNumber = info.userNumber;
		requestBody.tradeType = tradeType;
		requestBody.theCompanyID = info.theCompanyId;
		requestBody.cardNumber = info.cardNumber;
		requestBody.rechargeType = payType;
		requestBody.gasBillId = billIdList;

		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(Object response) throws JSONException {
				dialog.dismiss();
				if (response != null) {
					ResponseObject responseObject = (ResponseObject) response;
					ResponseHeader header = responseObject.header;
					if (header.resCode.equals("1")) {
						Gson gson = new Gson();
						// Serialises the whole response back to JSON and parses it as
						// CreateOrderResponseObject to reach the typed body fields.
						CreateOrderResponseObject responseObj = gson.fromJson(gson.toJson(response), CreateOrderResponseObject.class);
						outTradeNo = responseObj.body.outTradeNo;
						prepayId = responseObj.body.prepayid;
						ToastUtil.showToast(ctx, "正在支付...");
						//通知手机微信，将信息传递给微信Api，让其弹出收银台，并且完成支付
						Message msg = Message.obtain();
						msg.what = REQUEST_START_PAY;
						Bundle bundle = new Bundle();
						bundle.putString("sign", responseObj.body.sign);
						bundle.putString("noncestr", responseObj.body.noncestr);
						bundle.putString("timestamp", responseObj.body.timestamp);
						msg.setData(bundle);
						// Payment is started from the handler, not directly in the callback; the
						// bundle carries three values and prepayId comes from the field.
						mHandler.sendMessage(msg);
					} else {
						ToastUtil.showToast(MachineMeterBillListActivity.this, header.resMsg);
					}
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				error.printStackTrace();
				LogUtil.d(TAG, "网络错误");
			}
		};
		WebServiceIf.getOrderTokenId(this, requestBody, callback);
	}
	
	//通过handler回调
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_START_PAY:
				try {
					//获取Bundle中的参数
					Bundle bundle = msg.getData();
					String pay_sign = bundle.getString("sign");
					String pay_timestamp = bundle.getString("timestamp");
					String noncestr = bundle.getString("noncestr");
					//微信支付
					WXPayUtil.sendPayRequest(MachineMeterBillListActivity.this, AppConstants.WXPAY_APPID, AppConstants.WXPAY_PARTNER_ID, prepayId, "Sign=WXPay", noncestr, pay_timestamp, pay_sign);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(payReceiver);
	}
	
	/**
	 * 充值成功消息的广播接收者
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action triggers a result query, using the trade number saved by the most
			// recent createOrder.
			if (intent != null && intent.getAction().equals("com.xy.brt.pay.machine.billlist")) {
				getPayResult(context, outTradeNo);
			}
		}
	};
	
	/**
	 * Queries the server for an order's outcome; state 1 counts as paid and reloads the bills, any
	 * other state or error code shows a failure toast.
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
					if (header.resCode.equals("1")) {
						Gson gson = new Gson();
						PayResultResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body),PayResultResponseBody.class);
                        // state is a boxed number, read with intValue before comparison.
                        if (responseBody.state.intValue() == 1) {
                        	ToastUtil.showToast(ctx, "充值成功");
                        	if (info != null) {
                        		// Reloads using the current page value; only onBillListChanged
                        		// resets page to 1.
                        		getBillList(info);
                        	}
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
		WebServiceIf.getPayResult(ctx, requestBody, callback);
	}

	/**
	 * Empties the list and refreshes the adapter at once, then fetches page 1 again when a device
	 * is known; exceptions are printed and not rethrown.
	 */
	public void onBillListChanged() {
		try {
			mBillList.clear();
			mAdapter.notifyDataSetChanged();
			if (info != null) {
				page = 1;
				getBillList(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
