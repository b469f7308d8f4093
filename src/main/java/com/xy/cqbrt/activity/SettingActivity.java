/*
 * Settings screen whose rows, sent through one shared onClick, lead to phone change, password
 * change, an about page, a version check, logout and cache cleanup. The push toggle switches JPush
 * off and on. The cache row deletes internal, webview and FuelGas data and then recomputes the
 * size label, which getCacheSize also fills on creation. The version check reads
 * Globals.isNeedUpgrade and Globals.updateUrl rather than calling a server. Logout clears stored
 * login data, opens the login screen and finishes both this activity and the home activity
 * registered in AppManager.
 */
package com.xy.cqbrt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.alert.AlertView;
import com.xy.cqbrt.alert.OnItemClickListener;
import com.xy.cqbrt.utils.CacheCleanManager;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 设置
 */
public class SettingActivity extends BasicActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private LinearLayout ll_update_psw;
    private LinearLayout ll_about;
    private LinearLayout ll_checkVersion;
    private LinearLayout ll_login_out;
    private LinearLayout ll_login_name;

    //清除缓存
    private LinearLayout ll_clear_cache;
    //清除缓存的大小
    private TextView mClear;
    private ProgressDialog progressDialog;
    private String UploadUrl = "";
    private String StrTrue = "";

    //推送开关
    private ToggleButton tb_push;

    /**
     * Main-thread handler, used only to delay opening the update screen.
     */
    private Handler mHandler = new Handler();
    private static final int UPGRADE = 101;
    private static final int ERROR_MSG = 102;

    private AlertView mAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ll_login_name = findViewById(R.id.setting_updateName);
        ll_update_psw = findViewById(R.id.setting_updatePsw);
        ll_about = findViewById(R.id.setting_about);
        ll_checkVersion = findViewById(R.id.setting_check_version);
        ll_login_out = findViewById(R.id.setting_login_out);
        tb_push = findViewById(R.id.toggle_push);
        // Switching off stops JPush; switching back on resumes it.
        tb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the button's own state instead of the isChecked argument; when the
                // listener fires, both hold the new state.
                if (!tb_push.isChecked()) {
                    JPushInterface.stopPush(SettingActivity.this);
                } else {
                    JPushInterface.resumePush(SettingActivity.this);
                }
            }
        });

        //清理缓存
        ll_clear_cache = findViewById(R.id.setting_cache);
        mClear = findViewById(R.id.setting_tv_clear_cache);

        mTitleBar = findViewById(R.id.setting_back);
        mTitleBar.setTitle("设置");

        ll_login_name.setOnClickListener(this);
        ll_update_psw.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_checkVersion.setOnClickListener(this);
        ll_login_out.setOnClickListener(this);
        ll_clear_cache.setOnClickListener(this);
        // The title bar's back icon shares this listener, which is why onClick has a case for the
        // back icon's id.
        mTitleBar.setLeftIconClickListener(this);

        // Fills the cache-size label as soon as the screen opens.
        getCacheSize();
    }

    @Override
    public void onClick(View v) {
        // Built on every click but used only by the about row, which sends FLAG "about" so that
        // SettingSubActivity loads the about fragment.
        Intent intent = new Intent(SettingActivity.this, SettingSubActivity.class);
        switch (v.getId()) {
            //修改手机号
            case R.id.setting_updateName:
                Intent phoneIntent = new Intent(SettingActivity.this, UpdatePhoneActivity.class);
                startActivity(phoneIntent);
                break;
            //修改密码
            case R.id.setting_updatePsw:
                Intent pwdIntent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
                startActivity(pwdIntent);
                break;
            //关于
            case R.id.setting_about:
                intent.putExtra("FLAG", "about");
                intent.putExtra("title", "关于");
                startActivity(intent);
                break;
            //检查新版本
            case R.id.setting_check_version:
                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setMessage("正在检查新版本");
                progressDialog.show();
                // No request is made here: the answer comes from Globals, and the progress dialog
                // only frames that check.
                if (Globals.isNeedUpgrade) {
                    if (!TextUtils.isEmpty(Globals.updateUrl)) {
                        // When an update is available the dialog stays up for 3000 ms, then the
                        // update screen opens with the download address in the "softAddress"
                        // extra.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Intent updateIntent = new Intent(SettingActivity.this, UpdateSoftActivity.class);
                                updateIntent.putExtra("softAddress", Globals.updateUrl);
                                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(updateIntent);
                            }
                        }, 3000);
                    }
                } else {
                    progressDialog.dismiss();
                    ToastUtil.showToast(this, "已是最新版本");
                }
                break;
            //退出登录
            case R.id.setting_login_out:
                setLogoutDialog();
                break;
            //清除缓存
            case R.id.setting_cache:
                cleanCache();
                break;
            case R.id.ivBack_titlebar_layout:
                finish();
                break;
            default:
                break;
        }
    }

    //清除缓存操作
    public void cleanCache() {
        // Clears the internal cache directory, the two webview database files and the FuelGas
        // folder at the external storage root, plus FuelGas under the external cache directory
        // when external storage is usable.
        CacheCleanManager.deleteFolderFile(getApplicationContext().getCacheDir().getPath(), false);
        //清除webview的数据
        CacheCleanManager.deleteFolderFile("/data/data/"+getPackageName()+"/database/webview.db", true);
        CacheCleanManager.deleteFolderFile("/data/data/"+getPackageName()+"/database/webviewCache.db", true);
        CacheCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory().getPath()+"/FuelGas", false);
        // The external cache is touched only when media is mounted or the storage is built in, the
        // same check that getCacheSize uses.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            CacheCleanManager.deleteFolderFile(getExternalCacheDir().getPath()+"/FuelGas", false);
        }
        // Measures again after deleting, so the label shows the remaining size by the time the
        // success toast appears.
        getCacheSize();
        ToastUtil.showToast(this, "您已成功清理缓存");
    }

    //获取要删除文件的大小
    private void getCacheSize() {
        try {
            // Sums the internal cache directory and both FuelGas folders; the webview database
            // files that cleanCache deletes are not counted here.
            ArrayList<File> cacheDirs=new ArrayList<>();
            cacheDirs.add(getApplicationContext().getCacheDir());
            cacheDirs.add(new File(Environment.getExternalStorageDirectory().getPath()+"/FuelGas"));
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                cacheDirs.add(new File(getExternalCacheDir().getPath()+"/FuelGas"));
            }
            String cacheSize = CacheCleanManager.getCacheSize(cacheDirs);
            mClear.setText(cacheSize);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * 退出登录
     */
    private void setLogoutDialog() {
        mAlertView = new AlertView("确定要退出吗？", null, "再看看", new String[]{"确定"},
                null, SettingActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object dialog, int position) {
                // Position -1 only closes the dialog; any other position runs the logout steps.
                if (position == -1) {
                    mAlertView.dismiss();
                } else {
                    //1.清空登陆的信息
                    LoginAndRedisterUtil.removeLoginInfo(SettingActivity.this);
                    //2.跳转到登陆页面
                    Intent outIntent = new Intent(SettingActivity.this,LoginActivity.class);
                    startActivity(outIntent);
                    //关闭主页面
                    Activity activity = (Activity) AppManager.getInstance().getActivityMap().get("HomeActivity");
                    if (activity != null) {
                        AppManager.getInstance().removeActivity(activity);
                        activity.finish();
                    }
                    // Finishing this screen last leaves LoginActivity as the visible screen.
                    finish();
                }
            }
        }).setCancelable(true);
        mAlertView.show();
    }
}
