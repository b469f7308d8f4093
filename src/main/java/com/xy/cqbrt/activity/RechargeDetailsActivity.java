/*
 * Lists the recharge records of one bound device, read from the "DeviceInfo" extra, in a list that
 * can be pulled from both ends. Opening the screen and pulling down run reloadGasRecordList, which
 * fetches page 1 and replaces mList. Pulling up raises page and runs getGasRecordList, which
 * appends the next page to mList. The adapter is built on this same mList, so every change is
 * shown through notifyDataSetChanged. Tapping a record whose asTable is 1 and status is 0 opens
 * WriteCardActivity for that record.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.RechargeDetailsAdapter;
import com.xy.cqbrt.model.CebPayDetailsModel;
import com.xy.cqbrt.model.CebPayDetailsResponseBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasRecordRequestBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @todo:   充值明细
 */
public class RechargeDetailsActivity extends BasicActivity {
    private static final String TAG = RechargeDetailsActivity.class.getSimpleName();
    private TitleBar titleBar;
    private PullToRefreshListView listview;
    /**
     * Records shown by the list. The adapter holds this same instance, so the list is only cleared
     * and added to in place and never reassigned.
     */
    private List<CebPayDetailsModel> mList = new ArrayList<>();
    private RechargeDetailsAdapter mAdapter;

    /**
     * Bound device from the launching intent. Its id is read on every query and passed to the
     * adapter, so the extra must be present.
     */
    private DeviceBindInfo deviceInfo = null;
    /**
     * Page number of the last page appended, starting at 1. A successful reload resets it to 1. Pull-up
     * increments it before the request, and every empty, failed or errored load-more decrements it
     * back, so the next pull-up asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_details);
        deviceInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        initTitle();
        initListView();
        // Runs after the list and adapter exist, because the reply callback fills mList and ends
        // the list's refresh state.
        getInfo();
    }

    /**
     * 查询充值详情
     */
    private void getInfo() {
        reloadGasRecordList(this, deviceInfo.id, String.valueOf(page));
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("缴费明细");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listview = (PullToRefreshListView) findViewById(R.id.listview_machine_meter_bill_list);
        mAdapter = new RechargeDetailsAdapter(this, mList, deviceInfo);
        listview.setAdapter(mAdapter);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page), and both are
        // handled by the listener below.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down calls the reload directly rather than through getInfo. After a
                // successful reply, only page 1 remains in the list, even if more pages had been
                // appended.
                reloadGasRecordList(RechargeDetailsActivity.this, deviceInfo.id, String.valueOf(page));
                Log.d(TAG, "刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载下一页
                page++;
                // page is raised first, so pageCode names the page to fetch. For example, with
                // page 1 loaded this asks for "2".
                getGasRecordList(RechargeDetailsActivity.this, deviceInfo.id, String.valueOf(page));
                Log.d(TAG, "加载");
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position as one past the record's index in mList, so position 1
                // maps to mList.get(0).
                CebPayDetailsModel model = mList.get(position - 1);
                if (model.asTable.equals(1) && model.status.equals(0)){    //没有拔卡并没有写卡，则跳转到写卡界面
                    Intent intent = new Intent(RechargeDetailsActivity.this, WriteCardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceInfo", deviceInfo);
                    // WriteCardActivity receives the device, the record's id as transferId, its
                    // appOrderId, and its money string.
                    bundle.putInt("transferId", model.id);
                    bundle.putInt("appOrderId", model.appOrderId);
                    bundle.putString("money", model.money);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 充值明细查询接口
     */
    private void getGasRecordList(final Context ctx, String devId, String pageCode) {
        // Shown before the request and dismissed first thing in both onResponse and
        // onErrorResponse.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        GasRecordRequestBody requestBody = new GasRecordRequestBody();
        requestBody.appDeviceBindId = devId;
        requestBody.page = pageCode;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject) response;
                    // body is turned into text with String.valueOf and parsed by Gson, so it must
                    // be JSON whose appGasRecord list maps to CebPayDetailsModel.
                    CebPayDetailsResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), CebPayDetailsResponseBody.class);
                    ResponseHeader header = responseObject.header;
                    // "1" is the only result code treated as success. Any other value takes the
                    // failure branch and rolls page back.
                    if (header.resCode.equals("1")) {   //success
                        if (responseBody.appGasRecord!=null && responseBody.appGasRecord.size()>0){
                            for(CebPayDetailsModel info : responseBody.appGasRecord){
                                // New records go after those already shown, in the order the
                                // server sent them.
                                mList.add(info);
                            }
                            mAdapter.notifyDataSetChanged();
                        }else {
                            page--;
                            ToastUtil.showToast(ctx, "没有更多数据了");
                        }

                        if (listview.isRefreshing()) {
                            listview.onRefreshComplete();
                        }
                    } else {
                        if (listview.isRefreshing()) {
                            listview.onRefreshComplete();
                        }
                        page--;
                        ToastUtil.showToast(ctx, "查询失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showToast(ctx, "网络错误");
                if (listview.isRefreshing()) {
                    listview.onRefreshComplete();
                }
                page--;
            }

        };
        // Results arrive only through the callback, so page and mList change only when it runs.
        WebServiceIf.cardGasRecordCeb(ctx, requestBody, callback);
    }
    
    private void reloadGasRecordList(final Context ctx, String devId, String pageCode) {
        // Reload always asks for page 1 and replaces mList with the result, and then page is 1
        // again. An empty or unsuccessful reply closes the activity, so this screen
        // stays open only while at least one record exists.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        GasRecordRequestBody requestBody = new GasRecordRequestBody();
        requestBody.appDeviceBindId = devId;
        requestBody.page = "1";
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject) response;
                    CebPayDetailsResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), CebPayDetailsResponseBody.class);
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {   //success
                        if (responseBody.appGasRecord!=null && responseBody.appGasRecord.size()>0){
                            // The list is cleared and page reset only when records arrived. On an
                            // empty reply the old list is kept, but the activity finishes.
                            mList.clear();
                            page = 1;
                            for(CebPayDetailsModel info : responseBody.appGasRecord){
                                mList.add(info);
                            }
                            mAdapter.notifyDataSetChanged();
                            //自动跳转时提示有未写卡
                            int from = getIntent().getIntExtra("from", 0);
                            if (from != 0){
                                Toast.makeText(RechargeDetailsActivity.this, "您有未写卡的记录,请写卡后再充值", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            ToastUtil.showToast(ctx, "暂无明细");
                            finish();
                        }

                        if (listview.isRefreshing()) {
                            listview.onRefreshComplete();
                        }
                    } else {
                        if (listview.isRefreshing()) {
                            listview.onRefreshComplete();
                        }
                        ToastUtil.showToast(ctx, "查询失败");
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike load-more, a network error here keeps the activity open and leaves mList
                // and page as they were.
                dialog.dismiss();
                ToastUtil.showToast(ctx, "网络错误");
                if (listview.isRefreshing()) {
                    listview.onRefreshComplete();
                }
            }

        };
        WebServiceIf.cardGasRecordCeb(ctx, requestBody, callback);
    }
}
