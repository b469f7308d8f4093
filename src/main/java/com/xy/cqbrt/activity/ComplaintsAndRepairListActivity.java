/*
 * Shows the complaint and repair records for one device, which arrives as a DeviceBindInfo extra
 * under "DeviceInfo". The device id drives every fetch: onResume and pull-to-refresh both call
 * getCRList. getCRList shows a loading dialog and posts the id through WebServiceIf. On a "1"
 * result code it refills the shared mList in place, so the CRListAdapter built over that list sees
 * the new rows. The title bar's right icon opens AddCRActivity with the id and number, and because
 * onResume fetches again, the list reloads when that screen returns.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.CRListAdapter;
import com.xy.cqbrt.model.CRInfo;
import com.xy.cqbrt.model.CRListRequestBody;
import com.xy.cqbrt.model.CRListResponseBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.GetBindDevUtil;
import com.xy.cqbrt.utils.ListViewUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;

public class ComplaintsAndRepairListActivity extends BasicActivity {

    private TitleBar mTitleBar;
    private PullToRefreshListView mListView;
    /**
     * Handed to CRListAdapter in onCreate, so it is only cleared and refilled, never reassigned,
     * to keep the adapter reading the same list object.
     */
    private ArrayList<CRInfo> mList = new ArrayList<>();
    private CRListAdapter mAdapter;

    /**
     * These stay empty when no "DeviceInfo" extra arrives, and an empty devID stops every list
     * fetch.
     */
    private String devID = "";
    private String devNum = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_repair_list);

        DeviceBindInfo deviceBindInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        if (deviceBindInfo != null) {
            devID = deviceBindInfo.id;
            devNum = deviceBindInfo.deviceNumber;
        }

        mTitleBar = (TitleBar) findViewById(R.id.titlebar_complaint_repair_list);
        mTitleBar.setTitle("投诉与报修");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ComplaintsAndRepairListActivity.this, AddCRActivity.class);
                intent.putExtra("devId",devID);
                intent.putExtra("devNum",devNum);
                startActivity(intent);
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.listview_complaint_repair_list);
        mAdapter = new CRListAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        // 下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same guard as onResume: no request is sent without a device id.
                if (!TextUtils.isEmpty(devID)) {
                    getCRList(devID);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list include its header row, so position 1 is
                // mList index 0.
                CRInfo crInfo = mList.get(position - 1);
                // Rows without message content ignore the tap; only records with text open
                // ComplaintRepairDetailActivity, which receives the whole CRInfo as the
                // serializable "CRInfo" extra.
                if (!TextUtils.isEmpty(crInfo.messageContent)) {
                    Intent intent = new Intent(ComplaintsAndRepairListActivity.this, ComplaintRepairDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CRInfo", crInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, for example after adding a record
        // in AddCRActivity, so the list is refreshed each time.
        if (!TextUtils.isEmpty(devID)) {
            getCRList(devID);
        }
    }

    /**
     * 获取投诉报修列表
     * @param devID
     */
    private void getCRList(String devID) {
        // Both callback paths end the pull-to-refresh state and dismiss this dialog before
        // anything else, so the spinner does not outlive the request.
        final Dialog dialog = LoadingDialog
                .createLoadingDialog(ComplaintsAndRepairListActivity.this);
        dialog.show();
        CRListRequestBody body = new CRListRequestBody();
        body.deviceId = devID;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                dialog.dismiss();
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject resp = (ResponseObject) response;
                    // The body is turned back into a string and parsed by Gson, while the header
                    // is read separately from the same ResponseObject.
                    CRListResponseBody responseBody = gson.fromJson(String.valueOf(resp.body), CRListResponseBody.class);
                    ResponseHeader header = resp.header;
                    if (header != null) {
                        if ("1".equals(header.resCode)) {
                            // A non-empty list replaces all current rows. An empty list leaves
                            // existing rows untouched: if none are shown, a "no more records"
                            // placeholder is set on the list view; otherwise only a toast appears.
                            if (responseBody.appApplyMessageList != null && responseBody.appApplyMessageList.size() > 0) {
                                mList.clear();
                                mList.addAll(responseBody.appApplyMessageList);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if ((mList == null || mList.size() <= 0)) {
                                    ListViewUtil.setNoDataRemind(ComplaintsAndRepairListActivity.this, mListView, "暂无更多记录");
                                } else {
                                    ToastUtil.showToast(ComplaintsAndRepairListActivity.this, "暂无更多记录");
                                }
                            }
                        } else {
                            // Any result code other than "1" is only logged, and the screen does
                            // not change.
                            LogUtil.i(GetBindDevUtil.class.getSimpleName(), "获取消息失败");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                dialog.dismiss();
                LogUtil.e(ComplaintsAndRepairListActivity.this, "VolleyError: getComplaintRepairList", "get fail");
                // A network error sets the placeholder even when earlier rows are still held in
                // mList.
                ListViewUtil.setNoDataRemind(ComplaintsAndRepairListActivity.this, mListView, "暂无更多记录");
                error.printStackTrace();
            }
        };
        WebServiceIf.getCRList(this, body, callback);
    }

    /**
     * Builds a centred 15sp TextView reading "no information" and installs it as the list's empty
     * view, which is shown while the adapter has no rows. Any exception is printed and swallowed.
     */
    private void setNoDataRemind() {
        try {
            if (mListView != null) {
                TextView tv = new TextView(this);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv.setLayoutParams(rlp);
                tv.setGravity(Gravity.CENTER);
                tv.setText("暂无信息");
                tv.setTextSize(15);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text2));
                mListView.setEmptyView(tv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
