/*
 * Shows the user's bound devices in a list and reloads them from the server on every onResume
 * through getBindDevs, which rebuilds mCells and lisBind and records the count in meterSize. A
 * local broadcast with action "com.xy.brt.device.del" carrying a DeviceBindInfo leads to
 * deleteDev. deleteDev asks the server to unbind, drops matching rows, removes the local record
 * and builds push tags from the lisBind and meterSize left by the last reload. A scan result
 * returned under SCANNIN_GREQUEST_CODE goes to bindDev, whose success posts UPDATE_DEVS_LIST to
 * mHandler so the list is fetched again. The receiver lives from onCreate to onDestroy.
 */
package com.xy.cqbrt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.base.RVBaseCell;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.DevsListItemCell;
import com.xy.cqbrt.db.DeviceDao;
import com.xy.cqbrt.model.BindDevRequestBody;
import com.xy.cqbrt.model.DeleteDevRequestBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GetBindDevResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.PushUtils;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DevsListActivity extends BasicActivity{
    private TitleBar mTitleBar;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Server copy of the bound devices from the last successful getBindDevs; deleteDev compares
     * the removed device against each entry here.
     */
    private ArrayList<DeviceBindInfo> lisBind = new ArrayList<>();
    /**
     * Row cells built from lisBind; cleared and refilled on each successful reload and scanned by
     * deleteDev to find rows to remove.
     */
    private List<RVBaseCell> mCells = new ArrayList<>();
    private RVSimpleAdapter rvSimpleAdapter;
    /**
     * Passed unchanged into every DevsListItemCell; becomes null if the launching intent has no
     * "from" extra.
     */
    private String from = "";
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Turns message codes into UI work: UPDATE_LOCAL_USER_DEVS_INFO only redraws the adapter,
     * UPDATE_DEVS_LIST refetches the whole list; any other code is ignored.
     */
    class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;

        public MyHandler(Activity activity){
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = weakReference.get();
            // Work is skipped once the referenced activity has been collected, so a late message
            // after the screen is gone does nothing.
            if(activity != null ) {
                switch (msg.what) {
                    case UPDATE_LOCAL_USER_DEVS_INFO :
                        rvSimpleAdapter.notifyDataSetChanged();
                        break;
                    case UPDATE_DEVS_LIST:
                        getBindDevs(mContext);
                        break;
                }
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list);
        mContext = this;
        from = getIntent().getStringExtra("from");
        mTitleBar = (TitleBar) findViewById(R.id.switch_dev_back);
        mTitleBar.setTitle("选择设备");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title icon opens CompanyListActivity; the list is refreshed on return because
        // onResume calls getBindDevs.
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DevsListActivity.this,CompanyListActivity.class);
                startActivity(intent);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_devs_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvSimpleAdapter = new RVSimpleAdapter();
        mRecyclerView.setAdapter(rvSimpleAdapter);

        // Registration here is paired with the unregister in onDestroy; both must use
        // deviceDelReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xy.brt.device.del");
        LocalBroadcastManager.getInstance(DevsListActivity.this).registerReceiver(deviceDelReceiver, filter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceDelReceiver);
    }

    /**
     * Reads the DeviceBindInfo under "DelDevice" and hands it to deleteDev; any exception, such as
     * a missing action or a wrong extra type, is printed and the broadcast is dropped.
     */
    private BroadcastReceiver deviceDelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.xy.brt.device.del")) {
                    DeviceBindInfo info = (DeviceBindInfo) intent.getSerializableExtra("DelDevice");
                    deleteDev(context, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Fetches bound devices behind a loading dialog and, only when the header resCode is "1",
     * replaces lisBind, mCells and the adapter contents; any other code leaves the old list on
     * screen. Example: three devices yield three cells and meterSize 3.
     */
    private void getBindDevs(Context ctx){
        Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        WebServiceIf.IResponseCallback getDevCallback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                // The dialog is dismissed before parsing so it closes whatever the reply contains.
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject responseObject = (ResponseObject)response;
                // The body is read from its string form into GetBindDevResponseBody with Gson.
                final GetBindDevResponseBody body = gson.fromJson(String.valueOf(responseObject.body), GetBindDevResponseBody.class);
                ResponseHeader header = responseObject.header;
                if(header != null && "1".equals(header.resCode)){
                    mCells.clear();
                    rvSimpleAdapter.clear();
                    lisBind.clear();
                    if(body.bindDeviceList != null && body.bindDeviceList.size() > 0){
                        lisBind.addAll(body.bindDeviceList);
                        for(DeviceBindInfo info : body.bindDeviceList){
                            LogUtil.e(ctx,"info:",new Gson().toJson(info));
                            // Written once per device, so the stored "theCompanyID" ends up
                            // holding the last device's company id.
                            SharedPreferencesInfo.saveTagString(ctx,"theCompanyID",info.theCompanyId.toString());
                            DevsListItemCell cell = new DevsListItemCell(ctx,info,from);
                            mCells.add(cell);
                        }
                        // "userNumber" is taken from the first device only.
                        SharedPreferencesInfo.saveTagString(ctx,"userNumber",body.bindDeviceList.get(0).userNumber);
                        // Push tags for a non-empty list are set 500 ms later through mHandler,
                        // after the preferences above are written.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushUtils.setTags(ctx,body.bindDeviceList);
                            }
                        },500);
                    }else{
                        // With no devices the push tags are still set, using the empty or null
                        // list from the body.
                        PushUtils.setTags(ctx,body.bindDeviceList);
                    }

                    rvSimpleAdapter.addAll(mCells);
                    rvSimpleAdapter.notifyDataSetChanged();
                    // Kept for deleteDev, which chooses how to build push tags from this count.
                    meterSize = mCells.size();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error){
                dialog.dismiss();
                error.printStackTrace();
                LogUtil.e(ctx,"getBindDevs：","获取绑定设备失败");
            }
        };
        WebServiceIf.getBindDevs(ctx,getDevCallback);
    }

   /**
    * Binds the device number read from a scan; on resCode "1" it posts UPDATE_DEVS_LIST so the
    * list reloads, and it shows the server's resMsg whenever a header arrives. A null response
    * closes the dialog without any message.
    */
   private void bindDev(Context ctx, String devNum){
       Dialog dialog = LoadingDialog.createLoadingDialog(this);
       dialog.show();
       final Context context = ctx;
       BindDevRequestBody body = new BindDevRequestBody();
       body.deviceId = devNum;
       WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
           @Override
           public void onResponse(Object response) throws JSONException {
               if (response != null) {
                   ResponseObject responseObject = (ResponseObject) response;
                   ResponseHeader header = responseObject.header;
                   if (header != null) {
                       if (header.resCode.equals("1")) {
                           Message message = Message.obtain();
                           message.what = UPDATE_DEVS_LIST;
                           mHandler.sendMessage(message);
                       }
                       ToastUtil.showToast(context, header.resMsg);
                   }
               }
               dialog.dismiss();
           }

           @Override
           public void onErrorResponse(VolleyError error) {
               dialog.dismiss();
               error.printStackTrace();
               ToastUtil.showToast(context,"绑定失败");
           }
       };
       WebServiceIf.bindDev(context,body,callback);
   }



    private int meterSize = 0;
    /**
     * Unbinds by appDeviceBindId. Success removes from the adapter every cell whose device has the
     * same userNumber, so rows sharing a user number all go. mCells, lisBind and meterSize are not
     * changed here and keep their values until the next getBindDevs.
     */
    private void deleteDev(Context ctx, final DeviceBindInfo info){
        DeleteDevRequestBody requestBody = new DeleteDevRequestBody();
        requestBody.appDeviceBindId = info.id;
        final Context context = ctx;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header != null) {
                        if (header.resCode.equals("1")) {
                            for(RVBaseCell cell : mCells){
                                DeviceBindInfo bindInfo = (DeviceBindInfo)cell.mData;
                                if(info.userNumber.equals(bindInfo.userNumber)){
                                    rvSimpleAdapter.remove(cell);
                                }
                            }
                            rvSimpleAdapter.notifyDataSetChanged();
                            // The local database record is deleted only when the device has a
                            // non-empty id.
                            if(!TextUtils.isEmpty(info.id)){
                                DeviceDao.delDevice(context,info);
                            }
                            ToastUtil.showToast(context, "设备解绑成功");
                            List<String> tagList = new ArrayList<>();
                            tagList.clear();
                            String tag_purpose = "";
                            // With several devices, each entry in lisBind is compared field by
                            // field with the removed one, and the removed device's tag is added
                            // wherever they differ. Example: removed purpose 1 and company 5
                            // against a device with purpose 2 and company 7 gives "_purpose_1",
                            // "company_5", "company_5_purpose_1". Comparing the device with itself
                            // adds nothing.
                            if(meterSize > 1){
                                for(DeviceBindInfo deviceInfo : lisBind){
                                    if(info.devicePurposeId != deviceInfo.devicePurposeId){
                                        tag_purpose = "_purpose_"+ info.devicePurposeId;
                                        if(!tagList.contains(tag_purpose)){
                                            tagList.add(tag_purpose);
                                        }
                                    }
                                    if(info.theCompanyId != deviceInfo.theCompanyId){
                                        String tag_company = "company_" + info.theCompanyId;
                                        if(!tagList.contains(tag_company)){
                                            tagList.add(tag_company);
                                            // The combined tag uses whatever tag_purpose holds so
                                            // far, which stays empty until some entry's purpose
                                            // has differed.
                                            tagList.add(tag_company + tag_purpose);
                                        }
                                    }
                                    if(info.provinceId != deviceInfo.provinceId){
                                        String tag_province = "province_" + info.provinceId;
                                        if(!tagList.contains(tag_province)){
                                            tagList.add(tag_province);
                                            tagList.add(tag_province + tag_purpose);
                                        }

                                    }
                                    if(info.cityId != deviceInfo.cityId){
                                        String tag_city = "city_" + info.cityId;
                                        if(!tagList.contains(tag_city)){
                                            tagList.add(tag_city);
                                            tagList.add(tag_city+ tag_purpose);
                                        }

                                    }
                                    if(info.areaId != deviceInfo.areaId){
                                        String tag_area = "area_" + info.areaId;
                                        if(!tagList.contains(tag_area)){
                                            tagList.add(tag_area);
                                            tagList.add(tag_area+ tag_purpose);
                                        }

                                    }
                                    if(info.villageId != deviceInfo.villageId){
                                        String tag_village = "village_" + info.villageId;
                                        if(!tagList.contains(tag_village)){
                                            tagList.add(tag_village);
                                            tagList.add(tag_village+ tag_purpose);
                                        }
                                    }
                                }
                            }else if(meterSize == 1){
                                String tag_company = "company_" + info.theCompanyId;
                                String tag_province = "province_" + info.provinceId;
                                String tag_city = "city_" + info.cityId;
                                String tag_area = "area_" + info.areaId;
                                String tag_village = "village_" + info.villageId;
                                tag_purpose = "_purpose_"+ info.devicePurposeId;

                                tagList.add(tag_company);
                                tagList.add(tag_province);
                                tagList.add(tag_city);
                                tagList.add(tag_area);
                                tagList.add(tag_village);
                                tagList.add(tag_purpose);
                                tagList.add(tag_company + tag_purpose);
                                tagList.add(tag_province + tag_purpose);
                                tagList.add(tag_city + tag_purpose);
                                tagList.add(tag_area + tag_purpose);
                                tagList.add(tag_village + tag_purpose);
                            }
                            if(tagList.size() > 0){
                            }
                        }else{
                            ToastUtil.showToast(context, "设备解绑失败");
                        }


                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(context,"网络错误");
            }
        };
        WebServiceIf.deleteBindDev(ctx,requestBody,callback);


    }

    @Override
    protected void onResume() {
        super.onResume();
        getBindDevs(mContext);
    }

    /**
     * Message codes for mHandler.
     */
    private static final int UPDATE_LOCAL_USER_DEVS_INFO = 0;
    private static final int UPDATE_DEVS_LIST = 2;
    /**
     * Request codes checked in onActivityResult.
     */
    private final int SCANNIN_GREQUEST_CODE = 1;
    private final int INSERT_GREQUEST_CODE = 2;

    private static final int DEVICE_METER_SMART = 1;
    private static final int DEVICE_METER_MACHINE = 2;
    private static final int DEVICE_METER_CARD = 3;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanned text under "result" is sent as the device id to bindDev; a
                    // cancelled scan binds nothing.
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    bindDev(mContext,scanResult);
                }
                break;
            // Results for this request code take no action.
            case INSERT_GREQUEST_CODE:

                break;
        }

    }

    /**
     * Appends three placeholder cells with types 0, 1 and 2 to mCells; the adapter is not touched,
     * so they appear only once mCells is added to it.
     */
    private void addEmptyItem(Context ctx, String from){
        DeviceBindInfo infoFirst = new DeviceBindInfo();
        infoFirst.type = 0;
        DevsListItemCell cellFirst = new DevsListItemCell(ctx,infoFirst,from);
        DeviceBindInfo infoSecond = new DeviceBindInfo();
        infoSecond.type = 1;
        DevsListItemCell cellSecond = new DevsListItemCell(ctx,infoSecond,from);
        DeviceBindInfo infoThird = new DeviceBindInfo();
        infoThird.type = 2;
        DevsListItemCell cellThird = new DevsListItemCell(ctx,infoThird,from);
        mCells.add(cellFirst);
        mCells.add(cellSecond);
        mCells.add(cellThird);
    }

}
