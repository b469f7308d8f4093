/*
 * Turns system Bluetooth broadcasts into callback calls. For each intent it wraps the EXTRA_DEVICE
 * device in a ScanDeviceBean and logs it. A discovery result goes to the IScanBlueTooth callback
 * only if the device was not already seen. An ACL disconnect goes to gattDisconnect, and a
 * bond-state change goes to the devBondNone, devBonding or devBonded method of the
 * IConnectCallBack. Both callbacks may be null, and each call is guarded.
 */
package com.sollanex.tkb.btjar.helper.classic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.utils.BleUtil;
import com.sollanex.tkb.btjar.utils.L;
import com.sollanex.tkb.btjar.utils.Utils;

/**
 * @功能描述 搜索适配器
 */
public class MyBluetoothReceiver extends BroadcastReceiver {


    private static final String TAG = MyBluetoothReceiver.class.getSimpleName();

    private IScanBlueTooth iScanBlueTooth;

    private IConnectCallBack iConnectCallBack;

    private static String the_name = "";

    public static String get_dev_name() {
        return the_name;
    }

    public MyBluetoothReceiver(IScanBlueTooth iScanBlueTooth, IConnectCallBack iConnectCallBack) {
        this.iScanBlueTooth = iScanBlueTooth;
        this.iConnectCallBack = iConnectCallBack;
    }

    /**
     * Only the scan callback can be swapped; the connect callback stays the one given to the
     * constructor.
     */
    public void setCallBack(IScanBlueTooth iScanBlueTooth) {
        this.iScanBlueTooth = iScanBlueTooth;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        ScanDeviceBean deviceBean = new ScanDeviceBean(device);
        L.e(TAG+":"+ device.getName() + ":" + device.getAddress());
        // Discovery results are dropped while no scan callback is set, and devices
        // BleUtil.isDevFinded reports as already seen are never reported twice.
        if (BluetoothDevice.ACTION_FOUND.equals(action) && null != iScanBlueTooth) {
            if (BleUtil.isDevFinded(deviceBean))  return;
            // 低版本系统下不上报BLE设备
            if (Utils.getSDK()<Build.VERSION_CODES.JELLY_BEAN_MR2 && BleUtil.isBleDev(deviceBean))
            {
                return;
            }
            iScanBlueTooth.scanBlueTooth(BleUtil.devs, deviceBean, null);
        }
        // The device null check here is separate from the scan branch, so disconnects are
        // forwarded even when no scan callback is set.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            if (null == device) return;
            if (null != iConnectCallBack) {
                iConnectCallBack.gattDisconnect(deviceBean);
            }

        }
        // Bond events for devices with no name are ignored entirely.
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && null != device
                && null != device.getName()) {
            // The state is read from the device object itself, not from the intent's bond-state
            // extra.
            int connectState = device.getBondState();
            switch (connectState) {
                case BluetoothDevice.BOND_NONE:
                    if (null != iConnectCallBack) {
                        iConnectCallBack.devBondNone(deviceBean);
                    }
                    break;
                case BluetoothDevice.BOND_BONDING:
                    if (null != iConnectCallBack) {
                        iConnectCallBack.devBonding(deviceBean);
                    }
                    break;
                case BluetoothDevice.BOND_BONDED:
                    if (null != iConnectCallBack)
                        iConnectCallBack.devBonded(deviceBean);
                    break;

                default:
                    break;
            }
        }
    }
}
