/*
 * Hosts the main screen with three tabs, each backed by a fragment shown inside fl_container. All
 * three tab buttons share one click handler. It builds the tab's fragment on first use and hands
 * it to setFragment, which adds or shows it and hides the one visible before. It then updates the
 * selected state of all three buttons. Creation also initialises JPush and re-subscribes a saved
 * registration id. A separate path compares the server's latest version with the installed one and
 * shows a forced or optional update dialog. The back key needs two presses within two seconds to
 * exit the app.
 */
package com.xy.cqbrt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.fragment.HomeFragment;
import com.xy.cqbrt.fragment.OrderFragment;
import com.xy.cqbrt.fragment.UserCenterFragment;
import com.xy.cqbrt.model.LastVerInfo;
import com.xy.cqbrt.model.LaunchImgAndUpdateRequestBody;
import com.xy.cqbrt.model.LaunchImgResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.AppUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.PushUtils;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.CustomDialog;

import org.json.JSONException;

import cn.jpush.android.api.JPushInterface;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {


    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Tab fragments stay null until their tab is first clicked. After that they are kept and
     * reused, and hidden rather than removed when another tab is shown.
     */
    private HomeFragment homeFragment;
    private OrderFragment orderFragment;
    private UserCenterFragment userCenterFragment;

    private ImageButton ibt_tab_home;
    private ImageButton ibt_tab_order;
    private ImageButton ibt_tab_usercenter;

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits the app.
     */
    private boolean mExit = false; //标识是否退出


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        ibt_tab_home = (ImageButton) findViewById(R.id.ibtn_home);
        ibt_tab_order = (ImageButton) findViewById(R.id.ibtn_order);
        ibt_tab_usercenter = (ImageButton) findViewById(R.id.ibtn_center);

        ibt_tab_home.setOnClickListener(this);
        ibt_tab_order.setOnClickListener(this);
        ibt_tab_usercenter.setOnClickListener(this);

        // Marking the home button selected and clicking it in code runs onClick, so the home
        // fragment is created and added before the user touches anything.
        ibt_tab_home.setSelected(true);
        ibt_tab_home.performClick();


        // JPush is initialised with the application context. A registration id saved earlier under
        // j_push_registration_id is re-subscribed, and an empty or missing one skips the
        // subscription.
        JPushInterface.init(getApplicationContext());
        String regId = SharedPreferencesInfo.getTagString(this, "j_push_registration_id");
        if (!TextUtils.isEmpty(regId)) {
            PushUtils.subChannelId(this, regId);
        }

        byte[] latestBuyBytesTemp = {0,0,1,44};

        LogUtil.i(TAG, "转换：" + ByteUtil.hexToInt(latestBuyBytesTemp));

    }

    //启动图
    private void getVersionInfo() {
        // Requests launch image and update information. On resCode "1" the body is parsed from
        // Globals.splashInterStr, a non-empty agreement URL is stored under agreement_url, and the
        // update check runs with appUpdate. A null response, any other result code or a network
        // error only logs a failure.
        LaunchImgAndUpdateRequestBody requestBody = new LaunchImgAndUpdateRequestBody();
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = ((ResponseObject) response);
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        Gson gson = new Gson();
                        LaunchImgResponseBody responseBody = gson.fromJson(Globals.splashInterStr, LaunchImgResponseBody.class);
                        if (!TextUtils.isEmpty(responseBody.splash)) {
                        }

                        if (!TextUtils.isEmpty(responseBody.agreement)) {
                            SharedPreferencesInfo.saveTagString(HomeActivity.this, "agreement_url", responseBody.agreement);
                        }
                        //版本更新
                        showUpdateVerionDialogLogic(HomeActivity.this, responseBody.appUpdate);

                    } else {
                        LogUtil.e(HomeActivity.this, " getLaunchImg：", "获取启动图失败");
                    }
                } else {
                    LogUtil.e(HomeActivity.this, " getLaunchImg：", "获取启动图失败");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.e(HomeActivity.this, " getLaunchImg：", "获取启动图失败");
            }
        };

        WebServiceIf.getSplashImg(getApplicationContext(), requestBody, callback);
    }

    /**
     * 版本更新相关代码
     *
     * @param context
     * @param lastVerInfo
     */
    public void showUpdateVerionDialogLogic(final Context context, final LastVerInfo lastVerInfo) {
        // Compares the installed versionCode with the server's. A higher server code marks Globals
        // as needing an upgrade and stores the update URL. A forced update always shows the
        // dialog, while an optional one is skipped when its code equals the value saved under
        // ignore_version. For example, installed 5, server 7 and ignore_version 7 shows nothing
        // unless updateForce is true. Exceptions, such as a null lastVerInfo, are only printed.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            int currentVer = pi.versionCode;
            int updateCode = lastVerInfo.versionCode;
            if (currentVer < updateCode) {
                Globals.isNeedUpgrade = true;
                Globals.updateUrl = lastVerInfo.updateUrl;
                if (lastVerInfo.updateForce) {
                    showUpdateDialog(true, lastVerInfo);
                } else {
                    if (updateCode != SharedPreferencesInfo.getTagInt(context, "ignore_version")) {
                        showUpdateDialog(false, lastVerInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showUpdateDialog(boolean isForceUpdate, final LastVerInfo verInfo) {
        final CustomDialog dialog = new CustomDialog(this, R.style.round_corner_dialog, R.layout.dialog_update);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 80 narrower than the width AppUtil.getScreenW reports, with height two
        // thirds of its width. A 1080 wide screen gives 1000 by 666, the height rounding down in
        // integer division.
        lp.width = AppUtil.getScreenW(this) - 80;
        lp.height = lp.width * 2 / 3;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to press one
        // of the two buttons.
        dialog.setCancelable(false);

        View view = dialog.getCustomView();
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle_dialog_update);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent_dialog_update);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cbRemind_dialog_update);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel_dialog_update);
        Button btnOk = (Button) view.findViewById(R.id.btnOk_dialog_update);

        //布局初始化
        tvTitle.setText("版本更新 " + verInfo.versionName);
        // updateMsg is parsed as HTML before display, so tags in it are rendered rather than shown
        // as text.
        tvContent.setText(Html.fromHtml(verInfo.updateMsg));
        //设置监听事件
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For both forced and optional updates, OK passes the update URL to
                // UpdateSoftActivity in the softAddress extra and then closes the dialog.
                Intent intent = new Intent(HomeActivity.this, UpdateSoftActivity.class);
                intent.putExtra("softAddress", verInfo.updateUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);   //下载并安装软件
                dialog.dismiss();  //关闭本对话框
            }
        });
        if (isForceUpdate) {  //属于强制性更新，则只有一个“退出程序”按钮，且没有“不再提醒”复选框
            cb.setVisibility(View.GONE);
            btnCancel.setText("退出程序");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining a forced update finishes this activity, closing the home screen.
                    finish();
                }
            });
        } else {
            cb.setVisibility(View.VISIBLE);
            btnCancel.setText("下次再说");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining stores isVersionNewEst as false. Only a ticked checkbox saves this
                    // version code as ignore_version, which showUpdateVerionDialogLogic then uses
                    // to suppress later optional prompts for the same code.
                    SharedPreferencesInfo.saveTagBoolean(HomeActivity.this, "isVersionNewEst", false);
                    if (cb.isChecked()) { //选中了“不再提醒”复选框
                        SharedPreferencesInfo.saveTagInt(HomeActivity.this, "ignore_version", verInfo.versionCode);
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

    }


    @Override
    protected void onDestroy() {

        // Whenever the home screen is destroyed, the stored login flag is set to false.
        SharedPreferencesInfo.saveTagBoolean(this, "login", false);
        super.onDestroy();
    }

    /**
     * Shows the target fragment if it is already added, otherwise adds it to fl_container. It then
     * hides one other fragment: the first of home, order and user center that is non-null, visible
     * and not the target. Hiding just one per call works because each tab switch leaves only one
     * fragment visible. commitAllowingStateLoss lets the switch go through even after state was
     * saved.
     */
    private void setFragment(Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            ft.show(fragment);//显示在前
        } else {
            ft.add(R.id.fl_container, fragment);
        }
        if (homeFragment != null && !homeFragment.isHidden()
                && fragment != homeFragment) {
            ft.hide(homeFragment);
        } else if (orderFragment != null && !orderFragment.isHidden() && fragment != orderFragment) {
            ft.hide(orderFragment);
        } else if (userCenterFragment != null && !userCenterFragment.isHidden()
                && fragment != userCenterFragment) {
            ft.hide(userCenterFragment);
        }
        // 提交修改
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        // The three tab buttons are disabled for the switch and re-enabled at the end of this same
        // call.
        ibt_tab_home.setEnabled(false);
        ibt_tab_order.setEnabled(false);
        ibt_tab_usercenter.setEnabled(false);
        switch (v.getId()) {
            case R.id.ibtn_home:
                // Each case creates its fragment only on first use, shows it, and leaves only its
                // own button selected.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();

                }
                setFragment(homeFragment);
                //設置按钮状态
                ibt_tab_home.setSelected(true);
                ibt_tab_order.setSelected(false);
                ibt_tab_usercenter.setSelected(false);
                break;
            case R.id.ibtn_order:
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();

                }
                setFragment(orderFragment);
                //設置按钮状态
                ibt_tab_order.setSelected(true);
                ibt_tab_home.setSelected(false);
                ibt_tab_usercenter.setSelected(false);
                break;
            case R.id.ibtn_center:
                if (userCenterFragment == null) {
                    userCenterFragment = new UserCenterFragment();

                }
                setFragment(userCenterFragment);
                //設置按钮状态
                ibt_tab_usercenter.setSelected(true);
                ibt_tab_home.setSelected(false);
                ibt_tab_order.setSelected(false);
                break;
        }

        ibt_tab_home.setEnabled(true);
        ibt_tab_order.setEnabled(true);
        ibt_tab_usercenter.setEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // The first press shows a hint and sets mExit, and a Runnable posted on the home button's
        // handler clears it after 2000 ms. A second press inside that window exits through
        // AppManager.
        if (!mExit) {
            ToastUtil.showToast(this, "再次按返回退出!");
            mExit = true;
            ibt_tab_home.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExit = false;
                }
            }, 2000);
        } else {
            AppManager.getInstance().exit();
        }

    }
}
