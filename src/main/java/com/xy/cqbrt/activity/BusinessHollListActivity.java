/*
 * Shows the business outlets linked to one bound device, fetched from the server each time the
 * screen comes to the foreground. onCreate reads the device from the launching Intent and binds
 * the adapter to hollList. onResume then calls getHollList, whose callback either replaces the
 * list contents and notifies the adapter, or shows a no-data prompt. Each request makes its own
 * loading dialog, and both the success and the error callback dismiss it.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.BusinessHollListAdapter;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.HollInfo;
import com.xy.cqbrt.model.HollListRequestBody;
import com.xy.cqbrt.model.HollListResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ListViewUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BusinessHollListActivity extends BasicActivity {
	
	private static final String TAG = BusinessHollListActivity.class.getSimpleName();
	
	private TitleBar mTitlebar;
	private PullToRefreshListView mListView;
	private BusinessHollListAdapter mAdapter;
	/**
	 * The adapter holds this same list, so the callbacks change it in place and then call
	 * notifyDataSetChanged instead of handing over a new list.
	 */
	private List<HollInfo> hollList = new ArrayList<HollInfo>();
	private String devID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_holl_list);
		
		// Without a "DeviceInfo" extra, devID keeps its initial value and the request is still
		// sent with it.
		DeviceBindInfo devInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
		if(devInfo!=null)
			devID = devInfo.id;
		
		mTitlebar = (TitleBar) findViewById(R.id.titlebar_business_holl_list);
		mTitlebar.setTitle("营业网点");
		mTitlebar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview_business_holl_list);
		mAdapter = new BusinessHollListAdapter(this, hollList);
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and each time the activity returns, so outlet data is reloaded on
		// every visit.
		getHollList();
	}
	
	private void getHollList() {
		// The callbacks capture this dialog as final, so each one dismisses the dialog its own
		// request opened.
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();
		
		HollListRequestBody body = new HollListRequestBody();
		body.deviceId = devID;
		
		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(Object response) throws JSONException {
				if( response != null) {
					Gson gson = new Gson();
					ResponseObject resObj = (ResponseObject)response;
					// Gson turns the body's text form into the typed response before the header is
					// checked.
					HollListResponseBody mHollListResponse = gson.fromJson(String.valueOf(resObj.body), HollListResponseBody.class);
					
					ResponseHeader header = resObj.header;
					// Only "1" counts as success; any other code shows the same prompt as an empty
					// list.
					if( header.resCode.equals("1")) {
						// The list is cleared only when new outlets arrive, so an empty reply
						// leaves any earlier rows in hollList untouched.
						if(mHollListResponse.appBusinessHallList != null && mHollListResponse.appBusinessHallList.size() > 0) {
							hollList.clear();
							hollList.addAll(mHollListResponse.appBusinessHallList);
							mAdapter.notifyDataSetChanged();
						}
						else {
							ListViewUtil.setNoDataRemind(BusinessHollListActivity.this, mListView, "暂无营业网点信息");
							LogUtil.d(TAG,"暂无营业厅网点信息");
						}
					}
					else {
						ListViewUtil.setNoDataRemind(BusinessHollListActivity.this, mListView, "暂无营业网点信息");
						LogUtil.d(TAG,"获取营业厅网点信息失败");
					}
				}
				// This sits after the branch, so it also runs when response is null.
				dialog.dismiss();
				if(mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ListViewUtil.setNoDataRemind(BusinessHollListActivity.this, mListView, "暂无营业网点信息");
				LogUtil.d(TAG,"获取营业厅网点信息失败");
				error.printStackTrace();
				dialog.dismiss();
				if(mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
			}
		};
		
		WebServiceIf.getHollList(getApplicationContext(), body, callback);
	}
}
