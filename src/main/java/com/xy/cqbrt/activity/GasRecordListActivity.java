/*
 * Lists the recharge records of one device passed as the "DeviceInfo" extra. onCreate stores the
 * device and calls initLayout, which fills the header views from the device and requests page 1
 * through WebServiceIf.getGasRecordList. Each successful reply appends its records to mRecordList
 * and one GasRecordListCell per record to the adapter. The header rows come from
 * TitleItemDecoration, which is handed mRecordList.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.GasRecordListCell;
import com.xy.cqbrt.decoration.TitleItemDecoration;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.model.GasRecordRequestBody;
import com.xy.cqbrt.model.GasRecordResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;

public class GasRecordListActivity extends AppCompatActivity {
    private static final String TAG = GasRecordListActivity.class.getSimpleName();
    private TitleBar mTitleBar;
    private Context mContext;
    private DeviceBindInfo deviceInfo;
    private RecyclerView mRecyclerView;
    private RVSimpleAdapter rvSimpleAdapter;
    private TextView tv_name;
    private TextView tv_addr;
    private TextView tv_deviceNum;
    private TextView tv_userNum;

    /**
     * The same list object given to TitleItemDecoration; responses append to it rather than
     * replace it.
     */
    private ArrayList<GasRecordInfo> mRecordList = new ArrayList<>();
    /**
     * Page to request; it is lowered by one when a reply has no records, so an empty first page
     * leaves it at 0.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_record);
        mContext = this;
        // Must be non-null, because initLayout reads its fields and its id.
        deviceInfo = (DeviceBindInfo)getIntent().getSerializableExtra("DeviceInfo");
        initLayout();
    }

    private void initLayout(){
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle("充值记录");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_gas_record);
        mRecyclerView.setHasFixedSize(true);

        // The decoration is built over mRecordList before any records arrive, and the list is
        // filled in place later.
        mRecyclerView.addItemDecoration(new TitleItemDecoration(this,mRecordList,120));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvSimpleAdapter = new RVSimpleAdapter();
        mRecyclerView.setAdapter(rvSimpleAdapter);

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_addr = (TextView)findViewById(R.id.tv_addr);
        tv_userNum = (TextView)findViewById(R.id.tv_userNum);
        tv_deviceNum = (TextView)findViewById(R.id.tv_deviceNum);
        tv_name.setText(deviceInfo.userName);
        tv_deviceNum.setText(deviceInfo.deviceNumber);
        tv_userNum.setText(deviceInfo.userNumber);
        tv_addr.setText(deviceInfo.address);
        // The page number is sent as a string in the request body.
        getGasRecordList(mContext,deviceInfo.id,String.valueOf(page));

    }

    /**
     * Requests one page of records for the given bind id behind a loading dialog. On resCode "1"
     * with records, each record becomes a cell added to the adapter. An empty page steps page back
     * and shows the server's resMsg, while any other code shows a failure toast. A null response
     * only closes the dialog.
     */
    private void getGasRecordList(Context ctx, String devId, String pageCode){
        Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        final Context context = ctx;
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
                    // The body is parsed from its string form with Gson before the header is
                    // checked.
                    GasRecordResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), GasRecordResponseBody.class);
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        if(responseBody.appGasRecord != null && responseBody.appGasRecord.size() > 0){
                            // Records are appended, so repeated calls build up one growing list in
                            // both mRecordList and the adapter.
                            mRecordList.addAll(responseBody.appGasRecord);
                            for(GasRecordInfo info:responseBody.appGasRecord){
                                GasRecordListCell cell = new GasRecordListCell(ctx,info,deviceInfo);
                                rvSimpleAdapter.add(cell);
                            }
                            rvSimpleAdapter.notifyDataSetChanged();
                        }else{
                            page = page - 1;
                            ToastUtil.showToast(ctx, header.resMsg);
                            return;
                        }
                    }else {
                        ToastUtil.showToast(ctx, "查询失败");
                        return;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showToast(context,"网络错误");
                error.printStackTrace();
            }
        };
        WebServiceIf.getGasRecordList(ctx,requestBody,callback);
    }
}
