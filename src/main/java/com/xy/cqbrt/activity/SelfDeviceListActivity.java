/*
 * Lists recharge terminal devices. On creation it builds a title bar and a vertical RecyclerView
 * backed by an RVSimpleAdapter, then asks the web service for the device list while a loading
 * dialog is shown. The response callback runs after initLayout has created the adapter and turns
 * each returned SelfDeviceInfo into a SelfDeviceLocationCell row. A successful but empty result
 * shows the adapter's empty state, and a non-success code shows a toast.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.SelfDeviceLocationCell;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.SelfDeviceInfo;
import com.xy.cqbrt.model.SelfDeviceListRequestBody;
import com.xy.cqbrt.model.SelfDeviceListResponseBody;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.RecyclerViewDivider;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

public class SelfDeviceListActivity extends BasicActivity {

    private TitleBar mTitleBar;
    private RecyclerView recyclerView;
    private RVSimpleAdapter rvSimpleAdapter;

    /**
     * Thickness passed to RecyclerViewDivider for the gap between rows; the unit is whatever that
     * divider class applies.
     */
    private int dividerHeight = 15; // 分隔线高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_device_list);
        // initLayout must run first, because the response callback adds cells to rvSimpleAdapter,
        // which is created there.
        initLayout();
        // The two company IDs are fixed strings copied straight into the request body.
        getDeviceList(this, "151", "158");
    }

    /**
     * 初始化页面布局
     */
    private void initLayout() {
        // 初始化标题栏
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setTitle("充值设备列表");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化RecyclerView
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // 列表分隔线，设置方向、粗细和颜色
        RecyclerViewDivider mDividerItemDecoration = new RecyclerViewDivider(
                recyclerView.getContext(),
                LinearLayoutManager.VERTICAL,
                dividerHeight,
                ContextCompat.getColor(SelfDeviceListActivity.this, R.color.bg_grey));
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // 初始化适配器
        rvSimpleAdapter = new RVSimpleAdapter();
        recyclerView.setAdapter(rvSimpleAdapter);
    }

    /**
     * 获取终端设备列表
     */
    private void getDeviceList(final Context ctx, String companyID, String theCompanyID) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        SelfDeviceListRequestBody requestBody = new SelfDeviceListRequestBody();
        requestBody.companyID = companyID;
        requestBody.theCompanyID = theCompanyID;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object result) throws JSONException {
                // Dismissed first, so the loading dialog closes on every path once the server
                // answers.
                dialog.dismiss();
                ResponseObject response = (ResponseObject)result;
                // Only resCode "1" counts as success; the body is then turned back into a string
                // and parsed by Gson into the typed response.
                if ("1".equals(response.header.resCode)) {
                    Gson gson = new Gson();
                    SelfDeviceListResponseBody responseBody =
                            gson.fromJson(response.body.toString(), SelfDeviceListResponseBody.class);
                    // A null body, a null list or an empty list all lead to the empty view instead
                    // of adding rows.
                    if (responseBody != null &&
                            responseBody.selfDeviceList != null &&
                            responseBody.selfDeviceList.size() > 0) {
                        for (SelfDeviceInfo device : responseBody.selfDeviceList) {
                            SelfDeviceLocationCell cell = new SelfDeviceLocationCell(ctx, device);
                            rvSimpleAdapter.add(cell);
                        }
                        // The adapter is notified once after the loop rather than per cell: for
                        // three devices it gets three cells and one refresh.
                        rvSimpleAdapter.notifyDataSetChanged();
                    } else {
                        rvSimpleAdapter.showEmpty();
                    }
                } else {
                    ToastUtil.showToast(ctx, "未获取到终端设备");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog; no message is shown and the list stays as
                // it was.
                dialog.dismiss();
            }
        };
        WebServiceIf.getSelfDeviceList(ctx, requestBody, callback);
    }

}
