/*
 * Lets the user find an unbound device within a company and bind it after confirming the owner's
 * name. A device or user number comes either from the search box or from a scan returned by
 * CaptureActivity. The search box only works when a companyID extra is present. getDevsList fills
 * the shared devsList shown by the inner DevsListAdapter. Tapping a row stores it in selectedInfo
 * and opens the CheckNameDialog, and getName calls bindDev only when the typed name matches that
 * row's userName. A successful bind sets Globals.isDevsListChanged and closes the screen through
 * mHandler, which the back paths also use to finish.
 */
package com.xy.cqbrt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.BindDevRequestBody;
import com.xy.cqbrt.model.DeviceUnbindInfo;
import com.xy.cqbrt.model.DevsListRequestBody;
import com.xy.cqbrt.model.DevsListResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.CheckNameDialog;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.SearchView;
import com.xy.cqbrt.view.TitleBar;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DevsBindActivity extends BasicActivity implements SearchView.SearchViewListener, CheckNameDialog.Listener {

    /**
     * Request code for the scanner; onActivityResult acts only on results carrying this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1001;
    private static final String TAG = DevsBindActivity.class.getSimpleName();

    /**
     * Message code that mHandler answers by calling finish(). It is sent from the title back icon,
     * from onBackPressed and after a successful bind.
     */
    private final int ON_BACK_CLICK = 1112;

    private TitleBar mTitleBar;
    private SearchView mSearch;
    private ListView mListView;
    private DevsListAdapter adapter;
    private Animation mHiddenAction;

    /**
     * Shared with DevsListAdapter; getDevsList clears and refills it in place, so the adapter
     * keeps reading the same list object.
     */
    private ArrayList<DeviceUnbindInfo> devsList = new ArrayList<>();
    private String dev_num;
    private TextView tv_result_warn;
    /**
     * Read from the "companyID" extra, so it is null when the extra is missing; in that case
     * keyboard searches send nothing.
     */
    private String companyID = "";

    private CheckNameDialog checkNameDialog = null;
    /**
     * The row last tapped; getName checks the typed name against it, and bindDev receives it on a
     * match.
     */
    private DeviceUnbindInfo selectedInfo = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_BACK_CLICK:
                    finish();
                    break;
            }
        }
    };
    private TextView mBindNoteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev);
        Intent intent = getIntent();
        companyID = intent.getStringExtra("companyID");
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_devBind);
        mTitleBar.setTitle("绑定设备");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(ON_BACK_CLICK);
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner; its result comes back in onActivityResult under
                // SCANNIN_GREQUEST_CODE.
                Intent i = new Intent(getApplication(), CaptureActivity.class);
                startActivityForResult(i, SCANNIN_GREQUEST_CODE);
            }
        });

        mSearch = (SearchView) findViewById(R.id.dev_search);
        mSearch.setSearchViewListener(this);

        // 隐藏取消控件
        mSearch.setCancelVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.listview_bind_dev);
        adapter = new DevsListAdapter(this, devsList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedInfo = devsList.get(position);
                // The dialog is created at the end of onCreate, before any row can be tapped. One
                // instance serves every row, and selectedInfo tells getName which device is being
                // confirmed.
                checkNameDialog.show();
            }
        });

        tv_result_warn = (TextView) findViewById(R.id.no_result_warning);
        mBindNoteView = (TextView) findViewById(R.id.tv_devBind_warning);
        // Fades the binding note from opaque to transparent over 8000 ms, and fillAfter keeps it
        // transparent afterwards. The listener also makes the note visible at the start and sets
        // it GONE at the end, so it leaves the layout once faded.
        mHiddenAction = new AlphaAnimation(1f,0f);
        mHiddenAction.setDuration(8000);
        mHiddenAction.setFillAfter(true);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mBindNoteView != null) {
                    mBindNoteView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mBindNoteView != null) {
                    mBindNoteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        checkNameDialog = new CheckNameDialog(DevsBindActivity.this, DevsBindActivity.this);
        checkNameDialog.setCanceledOnTouchOutside(true);
    }

    // 点击键盘上的搜索
    @Override
    public void onSearch(String str) {
        dev_num = str;
        // Keyboard searches need a company id; TextUtils.isEmpty rejects both a missing (null) and
        // an empty extra.
        if (!TextUtils.isEmpty(companyID)) {
            getDevsList(str, companyID);
        }
    }

    // 点击搜索框时隐藏listview
    @Override
    public void onSearchClick() {
        // INVISIBLE keeps the list's space in the layout. The list becomes visible again only when
        // getDevsList receives a non-empty result.
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getName(String name) {
        // The typed name must equal the owner's full userName exactly. On a mismatch the dialog
        // stays open and a toast asks for the correct name, so the user can retry.
        if (!TextUtils.isEmpty(name) && selectedInfo != null && name.equals(selectedInfo.userName)) {
            checkNameDialog.dismiss();
            bindDev(selectedInfo);
        } else {
            ToastUtil.showToast(DevsBindActivity.this, "请输入正确的姓名");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only a successful scan is handled, and the scanned number is sent without the
                // companyID check that the search box applies.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (!TextUtils.isEmpty(result)) {
                        getDevsList(result, companyID);
                    } else {
                        LogUtil.d(TAG, "未扫描到设备编号");
                    }
                }
                break;
        }
    }


    /**
     * Caches a row's four text views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_dev_num;
        TextView tv_dev_category;
        TextView tv_dev_balance;
    }

    private class DevsListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<DeviceUnbindInfo> resultList;

        public DevsListAdapter(Context context, ArrayList<DeviceUnbindInfo> mList) {
            this.mContext = context;
            this.resultList = mList;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final DeviceUnbindInfo mInfo = resultList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_devs_list, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
                holder.tv_dev_num = (TextView) convertView.findViewById(R.id.tv_dev_num);
                holder.tv_dev_balance = (TextView) convertView.findViewById(R.id.tv_dev_balance);
                holder.tv_dev_category = (TextView) convertView.findViewById(R.id.tv_dev_category);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 只显示姓名首字，其余以*代替
            String name = mInfo.userName;
            if (!TextUtils.isEmpty(name)) {
                String stars = "";
                int nameLen = name.length()-1;
                for(int i=0;i<nameLen;i++) {
                    stars += "*";
                }
                holder.tv_name.setText(mInfo.userName.substring(0, 1)+stars);
            } else {
                holder.tv_name.setText("");
            }

            holder.tv_dev_num.setText(mInfo.deviceNumber);

            if (mInfo.balance != null) {
                // The balance is divided by 100 before display, so 1500 becomes "15.0 元"; a
                // missing balance shows "0 元".
                String balance = String.valueOf(mInfo.balance.doubleValue()/100.0);
                holder.tv_dev_balance.setText(balance + " 元");
            } else {
                holder.tv_dev_balance.setText("0" + " 元");
            }

            String categoryStr = "";
            // A null id, or one that matches none of the three category constants, leaves the
            // category cell blank.
            if (mInfo.deviceCategoryId != null) {
                if (mInfo.deviceCategoryId == AppConstants.DEVICE_CATEGORY_SMART_METER) {
                    categoryStr = "远传表";
                } else if (mInfo.deviceCategoryId == AppConstants.DEVICE_CATEGORY_MACHINE_METER) {
                    categoryStr = "机表";
                } else if (mInfo.deviceCategoryId == AppConstants.DEVICE_CATEGORY_CARD_METER) {
                    categoryStr = "卡表";
                }
            }
            holder.tv_dev_category.setText(categoryStr);
            return convertView;
        }

    }

    private void getDevsList(final String dev_num, String company_id) {
        final Dialog dialog = LoadingDialog
                .createLoadingDialog(DevsBindActivity.this);
        dialog.show();
        DevsListRequestBody getBody = new DevsListRequestBody();
        // The single input fills both the device number and the user number fields of the request.
        getBody.deviceNumber = dev_num;
        getBody.userNumber = dev_num;
        getBody.companyId = company_id;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                // The loading dialog is dismissed only after the handling below, including when
                // the response is null.
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject resp = (ResponseObject) response;
                    DevsListResponseBody body = gson.fromJson(String.valueOf(resp.body), DevsListResponseBody.class);
                    ResponseHeader header = resp.header;
                    if (header != null) {
                        if (header.resCode.equals("1")) {
                            // A non-empty result shows the list again, hides the no-result
                            // warning, replaces the rows and starts the binding note's fade.
                            if (body.deviceList != null && body.deviceList.size() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                                tv_result_warn.setVisibility(View.GONE);
                                devsList.clear();
                                devsList.addAll(body.deviceList);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    mBindNoteView.startAnimation(mHiddenAction);
                                }
                            } else {
                                // An empty result clears earlier rows so an old device can no
                                // longer be tapped, then shows the no-result warning and a toast.
                                // The list's own visibility is left as it was.
                                devsList.clear();
                                adapter.notifyDataSetChanged();
                                tv_result_warn.setVisibility(View.VISIBLE);
                                ToastUtil.showToast(DevsBindActivity.this, "抱歉,未查询到相关设备");
                            }
                        } else {
                            // Any code other than "1" shows the server's own message.
                            ToastUtil.showToast(DevsBindActivity.this, header.resMsg);
                        }
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(DevsBindActivity.this, "查询失败，请重试");
            }
        };
        WebServiceIf.getDevsList(this, getBody, callback);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, an ON_BACK_CLICK message also asks mHandler to finish
        // the activity.
        super.onBackPressed();
        mHandler.sendEmptyMessage(ON_BACK_CLICK);
    }

    private void bindDev(final DeviceUnbindInfo info) {
        final Dialog dialog = LoadingDialog
                .createLoadingDialog(DevsBindActivity.this);
        dialog.show();
        BindDevRequestBody devBody = new BindDevRequestBody();
        // The request carries the device id as a string.
        devBody.deviceId = String.valueOf(info.id);

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject resp = (ResponseObject) response;
                    ResponseHeader header = resp.header;
                    if (header != null) {
                        if (header.resCode.equals("1")) {
                            List<String> tagList = new ArrayList<>();
                            tagList.add(info.companyName);
                            tagList.add(info.address);
                            // The shared Globals.isDevsListChanged flag records the outcome: true
                            // on success, false on any other result code. Only on success does the
                            // screen also close via mHandler.
                            Globals.isDevsListChanged = true;
                            mHandler.sendEmptyMessage(ON_BACK_CLICK);
                        } else {
                            Globals.isDevsListChanged = false;
                        }
                        // The server's message is shown for both success and failure, so all
                        // user-facing result text comes from the server.
                        ToastUtil.showToast(DevsBindActivity.this, resp.header.resMsg);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the Globals flag unchanged and keeps the screen open.
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(DevsBindActivity.this, "绑定失败");
            }
        };
        WebServiceIf.bindDev(this, devBody, callback);
    }
}
