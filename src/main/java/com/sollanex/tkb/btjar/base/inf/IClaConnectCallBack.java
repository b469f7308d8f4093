/*
 * Declares a single callback that receives the scanned device together with the socket opened for
 * it.
 */
package com.sollanex.tkb.btjar.base.inf;

import android.bluetooth.BluetoothSocket;

import com.sollanex.tkb.btjar.bean.ScanDeviceBean;

/**
 * 传统蓝牙 Socket 连接成功回调
 */
public interface IClaConnectCallBack {
    public void connectSocket(ScanDeviceBean device, BluetoothSocket socket);
}
