/*
 * Provides an abstract Activity base for Bluetooth LE screens. In onCreate it sets up app context
 * and the subclass layout, asks for location and storage permissions on Android 6.0 and above, and
 * then calls initView. Scanning and connection work go through the two public helper fields, which
 * subclasses must assign before scan, disconnect or isLegalDev do anything. The class also manages
 * three reusable dialogs: one single-choice list and two operation dialogs, each kept in a field
 * so later calls can show or dismiss it.
 */
package com.sollanex.tkb.btjar.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sollanex.tkb.btjar.base.inf.OperateDialogCallBack;
import com.sollanex.tkb.btjar.base.inf.RadioDialogCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.helper.ble.BlueToothBleHelper;
import com.sollanex.tkb.btjar.helper.ble.ScanBleHelper;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.sollanex.tkb.btjar.utils.BleUtil;

import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseActivity extends Activity {
    /** 定位权限请求码 */
    private final int REQUEST_FINE_LOCATION = 1;
    /** 蓝牙操作的助手类 ,需要实例化 */
    public BlueToothBleHelper opreationHelper;
    /** 扫描蓝牙的帮助类,需要实例化 */
    public ScanBleHelper scanBleHelper;
    AlertDialog serviceDialog;
    /** 从列表中选择单个项目的对话框 */
    AlertDialog radioDialog;
    /** 操作对话框：弹出或自定义的对话框 */
    AlertDialog operateDialog;
    AlertDialog operateDialog1;
    public ScanDeviceBean findDev = null;
    public boolean isFinding = false;
    public boolean isRun = true;
    public boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppContextUtil is set up before setContentView and initView, so subclass code in
        // initView can rely on it. The layout is set before initView so that view lookups there
        // succeed.
        super.onCreate(savedInstanceState);
        AppContextUtil.init(this);
        // 设置当前Activity的布局
        setContentView(getLayoutID());
        // Android 6.0及以上需要先申请定位和存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both requests are only started here and their results are not awaited, so initView
            // runs before the user answers.
            BleUtil.mayRequestLocation(this);
            BleUtil.verifyStoragePermissions(this);
        }
        // 实例化UI等其他控件
        initView();
    }

    /**
     * 断开连接
     */
    public void disconnect() {

        // A null helper or an unconnected state makes this a no-op.
        if (opreationHelper != null && opreationHelper.isConnected()) {

            opreationHelper.disConnected();

        }
    }

  /**
     * 扫描设备
     *
     * @param iScanBlueTooth 扫描时的回调
     */
    public void scan(IScanBlueTooth iScanBlueTooth) {
        // Scanning is attempted only while no device is connected and both helpers are set;
        // otherwise the callback is never invoked.
        if (opreationHelper != null && !opreationHelper.isConnected() && scanBleHelper != null) {
            //扫描蓝牙设备
            scanBleHelper.scan(iScanBlueTooth);
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (scanBleHelper != null) {
            scanBleHelper.stopScan();
        }
    }

    /** 检测gps是否打开 */
    public void openGPS() {
        boolean isOpen = BleUtil.isGpsEnable(this);
        if (!isOpen) {
            Toast.makeText(this, "请打开GPS定位!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 0 comes back to onActivityResult when the user returns from the
            // location settings screen.
            startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
        }
    }

    /**
     * 是否连接的是一个合法的设备，如果不是则断开
     */
    public void isLegalDev() {
        // A connection counts as legal only if it exposes the standard Device Information service
        // (0x180A) with a Manufacturer Name characteristic. A null or empty service list, or a
        // 180A service without 2A29, leads to disconnect.
        if (opreationHelper != null && opreationHelper.isConnected()) {
            List<BluetoothGattService> services = opreationHelper.getServices();
            boolean legal = false;
            if (services != null && services.size() > 0) {
                for (int i = 0; i < services.size(); i++) {
                    BluetoothGattService uuidService = services.get(i);
                    if ("0000180a-0000-1000-8000-00805f9b34fb".equals(uuidService.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = uuidService.getCharacteristics();
                        if (characteristics != null && characteristics.size() > 0) {
                            for (int j = 0; j < characteristics.size(); j++) {
                                BluetoothGattCharacteristic gattCharacteristic = characteristics.get(j);
                                if ("00002a29-0000-1000-8000-00805f9b34fb".equals(gattCharacteristic.getUuid().toString())) {
                                    //2A29-Manufacturer Name String
                                    legal = true;
                                    break;
                                }
                            }
                        }
                        // The outer search stops at the first 180A service whether or not the
                        // characteristic was found, so a later duplicate 180A service is never
                        // checked.
                        break;
                    }

                }
            }

            if (!legal) {
                disconnect();
            }
        }
    }

    /**
     *  单项选择 列表对话框
     */
    public void showRadioDialog(final List<String> vals, int selectId, String title,
                                final RadioDialogCallBack callBack, final View view) {

        // Only one list dialog is kept at a time; an open one is closed before it is replaced.
        if (radioDialog != null && radioDialog.isShowing()) {
            radioDialog.dismiss();//对话框关闭
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseActivity.this,
                android.R.layout.simple_list_item_single_choice, vals);
        radioDialog = new AlertDialog.Builder(BaseActivity.this).setTitle(title)
                .setSingleChoiceItems(adapter, selectId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        // On a choice the dialog closes first, then the callback gets the full
                        // list and the chosen index. The view's tag receives the chosen string for
                        // any view type, but its text is set only when it is a TextView.
                        if (radioDialog.isShowing()) {
                            radioDialog.dismiss();
                        }
                        if (callBack != null) {
                            callBack.selected(vals, which);
                        }
                        if (view != null) {
                            view.setTag(vals.get(which));//给内容文本控件的Tag标签赋值
                        }
                        if (view instanceof TextView) {// 如果是文本控件则特殊处理
                            ((TextView) view).setText(vals.get(which));//给内容文本控件设置文字内容
                        }
                    }
                }).create();
        // setPadding takes pixels, so the 10-pixel side gaps do not scale with screen density.
        radioDialog.getListView().setPadding(10, 0, 10, 0);//添加列表左右间距
        radioDialog.show();
    }

    /**
     * 操作对话框，用来显示让用户操作的信息提示
     *
     */
    public void showOperateDialog(int icon, String title, String msg, final View view,
                                  boolean isShowBtn, String confirmBtn, String cancelBtn, boolean cancel,
                                  final OperateDialogCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Buttons are added only when isShowBtn is true, at least one label is non-null and a
        // callback exists. If any of these fails, the dialog has no buttons.
        if (isShowBtn && (confirmBtn != null || cancelBtn != null) && callBack != null) {
            if (confirmBtn != null) {//显示确定按钮
                builder.setPositiveButton(confirmBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.confirm();
                    }
                });
            }
            if (cancelBtn != null) {//显示关闭按钮
                builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.cancel();
                    }
                });
            }
        }
        if (title != null) {//设置标题
            builder.setTitle(title);
        }
        // Zero or a negative value means no icon.
        if (icon > 0) {
            //设置Icon图片
            builder.setIcon(icon);
        }
        // A custom view takes precedence over the message. A null or whitespace-only message is
        // omitted.
        if (view != null) {
            builder.setView(view);
        } else if (msg != null && msg.trim().length() > 0) {
            builder.setMessage(msg);
        }


        // Each call replaces the stored reference, so operateDialogShow and operateDialogDismiss
        // act only on the most recently built dialog.
        operateDialog = builder.create();
        //设置对话框是否可以被取消
        operateDialog.setCancelable(cancel);
        if (operateDialog != null && !operateDialog.isShowing()) {
            operateDialog.show();
        }
    }

    /**
     * 操作对话框，用来显示让用户操作的信息提示
     *
     */
    public void showOperateDialog1(int icon, String title, String msg, final View view,
                                   boolean isShowBtn, String confirmBtn, String cancelBtn, final OperateDialogCallBack callBack) {
        // Same construction as showOperateDialog, but the result goes to operateDialog1 and the
        // builder's default cancelable setting is kept.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isShowBtn && (confirmBtn != null || cancelBtn != null) && callBack != null) {
            if (confirmBtn != null) {
                builder.setPositiveButton(confirmBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.confirm();
                    }
                });
            }
            if (cancelBtn != null) {
                builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.cancel();
                    }
                });
            }
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (view != null) {
            builder.setView(view);
        } else if (msg != null && msg.trim().length() > 0) {
            builder.setMessage(msg);
        }


        operateDialog1 = builder.create();
        if (operateDialog1 != null && !operateDialog1.isShowing()) {
            operateDialog1.show();
        }
    }

    /**
     * Re-shows the last operation dialog. It does nothing if none has been built or if it is
     * already visible.
     */
    public void operateDialogShow() {
        if (operateDialog != null && !operateDialog.isShowing()) {
            operateDialog.show();
        }
    }

    public void operateDialogDismiss() {
        if (operateDialog != null && operateDialog.isShowing()) {
            operateDialog.dismiss();
        }
    }

    /**
     * Acts on the dialog stored by showOperateDialog1, not on operateDialog.
     */
    public void operateDialogDismiss1() {
        if (operateDialog1 != null && operateDialog1.isShowing()) {
            operateDialog1.dismiss();
        }
    }

    /** 获取布局的ID */
    public abstract int getLayoutID();

    /** 初始化控件 */
    public abstract void initView();

}
