/*
 * Shows a device's recent gas purchases and the tiered price breakdown found in them, then leads
 * on to the recharge screen. onCreate reads the bound device from the Intent and, only when one is
 * present, requests page "1" of its records. The callback copies at most three records into
 * mLatestList for the inner adapter. It also passes the first record that carries a price preset
 * to setLadderPrice, which fills three tiers of dosage, unit price, total and range and hides rows
 * whose data is absent. The next button forwards the same device to CardMeterMainActivity.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.fragment.CardMeterPayFragment;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.model.GasRecordRequestBody;
import com.xy.cqbrt.model.GasRecordResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.DateUtil;
import com.xy.cqbrt.utils.ListViewUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class CardMeterPayHistoryActivity extends BasicActivity {

	private TitleBar mTitleBar;
	/**最近购气记录**/
	private PullToRefreshListView mListView;
	private GasRecordLatestListAdapter mAdapter;
	private List<GasRecordInfo>  mLatestList = new ArrayList<GasRecordInfo>();
	/**用户已经设置的设备信息**/
	private DeviceBindInfo info = null;
	/**阶梯气价用户设置**/
	private TextView tv_dosage_normal,tv_unit_price_normal,tv_total_price_normal;
	private TextView tv_dosage_one,tv_unit_price_one,tv_total_price_one,tv_dosage_range_normal;
	private TextView tv_dosage_two,tv_unit_price_two,tv_total_price_two;
	private TextView tv_dosage_range_one;
	private TextView tv_dosage_range_two;
	
	private Button bt_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_meter_pay_history);
		
		// Read once here; both the record request and jumpToPay depend on it being non-null.
		info = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
		
		initLayout();
		
		// With no device extra no request is made, and the list and ladder views stay as laid out.
		if(info != null)
			getGasRecordList(info.id);
		
	}
	
	private void initLayout() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar_card_meter_pay_detail);
		mTitleBar.setTitle("最近购气记录");
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_dosage_normal = (TextView) findViewById(R.id.tv_dosage_normal);
		tv_unit_price_normal = (TextView) findViewById(R.id.tv_unit_price_normal);
		tv_total_price_normal = (TextView) findViewById(R.id.tv_total_price_normal);
		tv_dosage_range_normal = (TextView) findViewById(R.id.tv_dosage_range_normal);
		
		tv_dosage_one = (TextView) findViewById(R.id.tv_dosage_one);
		tv_unit_price_one = (TextView) findViewById(R.id.tv_unit_price_one);
		tv_total_price_one = (TextView) findViewById(R.id.tv_total_price_one);
		tv_dosage_range_one = (TextView) findViewById(R.id.tv_dosage_range_one);
		
		tv_dosage_two = (TextView) findViewById(R.id.tv_dosage_two);
		tv_unit_price_two = (TextView) findViewById(R.id.tv_unit_price_two);
		tv_total_price_two = (TextView) findViewById(R.id.tv_total_price_two);
		tv_dosage_range_two = (TextView) findViewById(R.id.tv_dosage_range_two);
		
		bt_next = (Button) findViewById(R.id.bt_card_meter_pay_detail_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToPay();
			}
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview_gas_record_latest);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new GasRecordLatestListAdapter(this, mLatestList);
		mListView.setAdapter(mAdapter);
	}
	
	private void getGasRecordList(String devId) {
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();
		
		GasRecordRequestBody body = new GasRecordRequestBody();
		body.appDeviceBindId = devId;
		// Only the first page is requested, and the display below uses at most three of its
		// records.
		body.page = "1";
		
		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(Object response) throws JSONException {
				// The dialog and refresh state are cleared before parsing, so they end even if
				// parsing throws.
				dialog.dismiss();
				if(mListView.isRefreshing())
					mListView.onRefreshComplete();
				
				if( response != null) {
					Gson gson = new Gson();
					ResponseObject resObj = (ResponseObject)response;
					GasRecordResponseBody mResponse = gson.fromJson(String.valueOf(resObj.body), GasRecordResponseBody.class);
					
					ResponseHeader header = resObj.header;
					if( header.resCode.equals("1")) {
						if( mResponse.appGasRecord != null && mResponse.appGasRecord.size()>0) {
							// Caps the shown rows: 5 records give the first 3, while 2 records are
							// added whole.
							int index =3;
							if( mResponse.appGasRecord.size() < 3) {
								// Rows are appended without clearing; in this class the request is
								// made only from onCreate.
								mLatestList.addAll(mResponse.appGasRecord);
							}
							else {
								for(int i=0; i<index;i++) {
									mLatestList.add(mResponse.appGasRecord.get(i));
								}
							}
							mAdapter.notifyDataSetChanged();
							
							// The scan covers every returned record, not just the three shown, and
							// stops at the first whose pricePreinstall is set. That one record
							// alone fills the ladder views.
							boolean isSetLadder = false;
							/**设置阶梯气价信息**/
							for(GasRecordInfo info : mResponse.appGasRecord) {
								if(info.pricePreinstall != null) {
									isSetLadder = true;
									setLadderPrice(info);
									break;
								}
							}
							
							// No record had a preset, so the whole ladder section is removed from
							// the layout.
							if(!isSetLadder) {
								findViewById(R.id.ll_ladder_price).setVisibility(View.GONE);
							}
						}
						else {
							ListViewUtil.setNoDataRemind(CardMeterPayHistoryActivity.this, mListView, "暂无最近购气记录");
						}
					}
					else {
						ListViewUtil.setNoDataRemind(CardMeterPayHistoryActivity.this, mListView, "暂无最近购气记录");
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				if(mListView.isRefreshing())
					mListView.onRefreshComplete();
				
				// Errors show a different prompt text from the empty and failed-code cases.
				ListViewUtil.setNoDataRemind(CardMeterPayHistoryActivity.this, mListView,"未获取到购气记录");
				
				error.printStackTrace();
			}
		};
		
		WebServiceIf.getGasRecordList(this, body , callback);
	}
	
	private void setLadderPrice(GasRecordInfo gasRecordInfo) {
		// Returns without touching any view when there is no preset; the caller checks this as
		// well.
		if(gasRecordInfo.pricePreinstall != null) {
			
			if(gasRecordInfo.dosageNormal != null)
				tv_dosage_normal.setText(String.valueOf(gasRecordInfo.dosageNormal));
			else {
				// INVISIBLE keeps this cell's space in the row, unlike the GONE used below for
				// whole tiers.
				tv_dosage_normal.setVisibility(View.INVISIBLE);
			}
			if(gasRecordInfo.pricePreinstall.normalPrice != null) {
				// The value is turned to text and parsed as a double, so any numeric type works,
				// then divided by 100: 1250 shows "12.5" and 300 shows "3.0".
				double result = Double.parseDouble(String.valueOf(gasRecordInfo.pricePreinstall.normalPrice));
				tv_unit_price_normal.setText(String.valueOf(result/100));
			}
			
			if(gasRecordInfo.moneyNormal != null) {
				double result = Double.parseDouble(String.valueOf(gasRecordInfo.moneyNormal));
				tv_total_price_normal.setText(String.valueOf(result/100));
			}
			if( gasRecordInfo.pricePreinstall.dosageOne != null) {
				// The base tier runs from zero to the first threshold, so a dosageOne of 200 shows
				// "0-200".
				tv_dosage_range_normal.setText("0-"+gasRecordInfo.pricePreinstall.dosageOne);
			}
			else {
				tv_dosage_range_normal.setVisibility(View.INVISIBLE);
			}
			
			// Tier one shows only when the record has a tier-one dosage. Its price, total and
			// range are each filled only when their own source is non-null, and otherwise keep
			// their layout defaults.
			if(gasRecordInfo.dosageOne != null) {
				tv_dosage_one.setText(String.valueOf(gasRecordInfo.dosageOne));
				if(gasRecordInfo.pricePreinstall.priceOne != null) {
					double result = Double.parseDouble(String.valueOf(gasRecordInfo.pricePreinstall.priceOne));
					tv_unit_price_one.setText(String.valueOf(result/100));
					
				}
				if(gasRecordInfo.moneyOne != null) {
					double result = Double.parseDouble(String.valueOf(gasRecordInfo.moneyOne));
					tv_total_price_one.setText(String.valueOf(result/100));
				}
				// Needs both thresholds: a dosageOne of 200 and a dosageTwo of 400 give "200-400".
				if(gasRecordInfo.pricePreinstall.dosageOne != null && gasRecordInfo.pricePreinstall.dosageTwo != null)
					tv_dosage_range_one.setText(gasRecordInfo.pricePreinstall.dosageOne + "-"+gasRecordInfo.pricePreinstall.dosageTwo);
			}
			else {
				findViewById(R.id.ll_ladder_one).setVisibility(View.GONE);
			}
			if (gasRecordInfo.dosageTwo != null) {
				tv_dosage_two.setText(String.valueOf(gasRecordInfo.dosageTwo));
				if(gasRecordInfo.pricePreinstall.priceTwo != null) {
					double result = Double.parseDouble(String.valueOf(gasRecordInfo.pricePreinstall.priceTwo));
					tv_unit_price_two.setText(String.valueOf(result/100));
				}
				if(gasRecordInfo.moneyTwo != null) {
					double result = Double.parseDouble(String.valueOf(gasRecordInfo.moneyTwo));
					tv_total_price_two.setText(String.valueOf(result/100));
				}
					
				// The top tier has no upper bound, so a threshold of 400 shows as "400以上" (400 and
				// above).
				if(gasRecordInfo.pricePreinstall.dosageTwo != null)
					tv_dosage_range_two.setText(gasRecordInfo.pricePreinstall.dosageTwo + "以上");
			}
			else {
				findViewById(R.id.ll_ladder_two).setVisibility(View.GONE);
			}

		}
	}
	
	private void jumpToPay() {
		Intent intent = new Intent(CardMeterPayHistoryActivity.this, CardMeterMainActivity.class);
		// Without a device the next screen is not opened, and a toast asks the user to retry.
		if(info != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceInfo", info);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else {
			ToastUtil.showToast(CardMeterPayHistoryActivity.this, "设备异常,请重试");
		}
	}
	
	
	/**
	 * Keeps a row's three TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_money;
		TextView tv_dosage;
		TextView tv_month;
	}
	
	/**
	 * Reads the same list object as mLatestList, so items added in the callback appear after
	 * notifyDataSetChanged.
	 */
	class GasRecordLatestListAdapter extends BaseAdapter {
		private Context mContext;
		private List<GasRecordInfo> dataList;
		
		public GasRecordLatestListAdapter(Context ctx, List<GasRecordInfo> list) {
			mContext = ctx;
			dataList = list;
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since no other identifier is used.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GasRecordInfo data = dataList.get(position);
			// The date is parsed before the view is set up, and only its month is used below.
			Calendar cal = DateUtil.string2Date(data.insertDateStr);
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gas_record_latest, null);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_gas_record_latest_money);
				viewHolder.tv_dosage = (TextView) convertView.findViewById(R.id.tv_gas_record_latest_dosage);
				viewHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_gas_record_latest_month);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A null money shows "0"; otherwise it is divided by 100 as in the ladder, so 5000
			// shows "50.0(元)".
			String moneyString ="0";
			if(data.money != null) {
				double result = Double.parseDouble(String.valueOf(data.money));
				moneyString  = String.valueOf(result/100);
			}
			
			viewHolder.tv_money.setText(moneyString+"(元)");
			viewHolder.tv_dosage.setText(data.gasDosage + " m³");
			// Calendar.MONTH counts from 0, so January (0) shows "1月".
			int month = cal.get(Calendar.MONTH)+1;
			viewHolder.tv_month.setText( month + "月");
			return convertView;
		}
		
	}
	
}
