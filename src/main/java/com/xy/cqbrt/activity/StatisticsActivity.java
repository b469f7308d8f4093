/*
 * Shows a device's gas records in a list that starts with a statistics header cell. The device
 * comes from the "DeviceInfo" intent extra. When the header cell's listener calls getData, page 1
 * of that device's records is requested. A non-empty reply rebuilds the list as the header
 * followed by one cell per record. Pull-to-refresh only hides its indicator after a second and
 * does not reload.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.StatisticsHeaderCell;
import com.xy.cqbrt.cell.StatisticsRecordCell;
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

import org.json.JSONException;

/**
 * 个人统计
 */

public class StatisticsActivity extends AppCompatActivity implements StatisticsHeaderCell.OnSeclectedListener{
    private Context mContext;
    private DeviceBindInfo deviceBindInfo;

    private TitleBar mTitleBar;
    private PullToRefreshScrollView mScrollView;
    private RecyclerView mRecyclerView;

    private RVSimpleAdapter rvSimpleAdapter;
    private StatisticsHeaderCell headerCell;

    protected Typeface mTfRegular;
    protected Typeface mTfLight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        mContext = StatisticsActivity.this;

        // getData reads this object's id, so the activity depends on the extra being present.
        deviceBindInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");

        mTfRegular = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");

        initLayout();
    }

    private void initLayout()
    {
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_statistics);
        mTitleBar.setTitle("个人统计");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview_statistics);
        // A refresh requests no data and only ends the refresh animation 1000 ms later.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mScrollView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_statistics);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvSimpleAdapter = new RVSimpleAdapter();
        mRecyclerView.setAdapter(rvSimpleAdapter);

        // The header cell gets this activity as its listener, which is how getData is reached, and
        // it stays the first row.
        headerCell = new StatisticsHeaderCell(mContext, null, this);
        rvSimpleAdapter.add(headerCell);
    }

    /**
     * 查看历史加气记录
     * @param ctx
     */
    private void getGasRecordList(final Context ctx, String devId, String pageCode)
    {
        // The loading dialog stays up until a reply or an error arrives, and both callbacks
        // dismiss it first.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();

        GasRecordRequestBody requestBody = new GasRecordRequestBody();
        requestBody.appDeviceBindId = devId;
        requestBody.page = pageCode;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback()
        {
            @Override
            public void onResponse(Object response) throws JSONException
            {
                dialog.dismiss();

                if(response != null)
                {
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject)response;

                    // The body is parsed from its String.valueOf text before the result code is
                    // checked.
                    GasRecordResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), GasRecordResponseBody.class);

                    ResponseHeader header = responseObject.header;

                    if(header.resCode.equals("1"))
                    {
                        if(responseBody.appGasRecord != null && responseBody.appGasRecord.size()> 0)
                        {
                            // Clearing removes the header too, so it is added back first to keep
                            // it as row 0, followed by one StatisticsRecordCell per record in
                            // reply order.
                            rvSimpleAdapter.clear();

                            if(headerCell == null)
                            {
                                headerCell = new StatisticsHeaderCell(mContext, null, StatisticsActivity.this);
                            }
                            rvSimpleAdapter.add(headerCell);

                            for(GasRecordInfo info : responseBody.appGasRecord)
                            {
                                StatisticsRecordCell cell = new StatisticsRecordCell(info);
                                rvSimpleAdapter.add(cell);
                            }

                            rvSimpleAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // An empty record list leaves the current rows unchanged and shows the
                            // server's message.
                            ToastUtil.showToast(ctx, header.resMsg);
                        }
                    }
                    else
                    {
                        ToastUtil.showToast(ctx,"查询失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                ToastUtil.showToast(ctx, "网络错误");
                error.printStackTrace();
            }
        };

        WebServiceIf.getGasRecordList(ctx, requestBody, callback);
    }

    @Override
    public void getData() {
        // Always asks for the first page, with the page number sent as the string "1".
        getGasRecordList(mContext, deviceBindInfo.id, "1");
    }
}
