/*
 * Shows the 圈存 transfer records for the user id passed in the "userId" extra. onCreate sets up a
 * vertical RecyclerView with dividers and an RVSimpleAdapter, then calls getRecordList once.
 * getRecordList posts a QuanCunRequestBody through WebServiceIf.getSelfDeviceRecord behind a
 * loading dialog. On a RET_OK reply the body is parsed with Gson into QuanCunResponseBody, and
 * each record becomes a QuanCunRecordCell appended to the adapter. Other reply codes and request
 * errors only show a toast.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.QuanCunRecordCell;
import com.xy.cqbrt.decoration.DividerItemDecoration;
import com.xy.cqbrt.model.QuanCunRecordInfo;
import com.xy.cqbrt.model.QuanCunRequestBody;
import com.xy.cqbrt.model.QuanCunResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

public class AgentRechargeRecordActivity extends BasicActivity {

    private RecyclerView recyclerView;
    /**
     * Cells are only appended and never cleared, so calling getRecordList again would add records
     * below the ones already shown.
     */
    private RVSimpleAdapter simpleAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_recharge_record);
        TitleBar titleBar = (TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle("圈存记录");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        simpleAdapter = new RVSimpleAdapter();
        recyclerView.setAdapter(simpleAdapter);

        // The extra may be missing, and the value is passed on as-is, null included.
        String userId = getIntent().getStringExtra("userId");
        getRecordList(this, userId);
    }

    private void getRecordList(final Context ctx, String userId) {
        final Dialog loadingDialog = LoadingDialog.createLoadingDialog(ctx);
        loadingDialog.show();
        QuanCunRequestBody body = new QuanCunRequestBody();
        body.userId = userId;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object message) throws JSONException {
                // The dialog is dismissed first so it closes whichever branch follows.
                loadingDialog.dismiss();
                ResponseObject response = (ResponseObject) message;
                ResponseHeader responseHeader = response.header;
                if (responseHeader.resCode.equals(AppConstants.RET_OK)) {
                    Gson gson = new Gson();
                    // The body is turned into its string form and re-parsed into
                    // QuanCunResponseBody, and the null check below covers a parse that yields
                    // nothing.
                    QuanCunResponseBody responseBody = gson.fromJson(String.valueOf(response.body), QuanCunResponseBody.class);
                    // A null body, a null list and an empty list all end in the "暂无记录" toast, and
                    // cells are added only for a non-empty list.
                    if (responseBody != null && responseBody.transferList != null && responseBody.transferList.size() > 0) {
                        for (QuanCunRecordInfo quanCunRecordInfo : responseBody.transferList) {
                            QuanCunRecordCell cell = new QuanCunRecordCell(quanCunRecordInfo);
                            simpleAdapter.add(cell);
                        }
                        // The adapter is refreshed once after every cell is added rather than once
                        // per record.
                        simpleAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ctx, "暂无记录");
                    }
                }else {
                    // A non-OK code shows the server's own resMsg text.
                    ToastUtil.showToast(ctx, responseHeader.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure shows the same generic toast and leaves the list as it was.
                error.printStackTrace();
                ToastUtil.showToast(ctx, "请求错误");
                loadingDialog.dismiss();
            }
        };
        WebServiceIf.getSelfDeviceRecord(ctx, body, callback);
    }
}
