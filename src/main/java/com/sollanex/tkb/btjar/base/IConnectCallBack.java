/*
 * Callbacks for the bonding state of a scanned device, for GATT connection and disconnection, and
 * for connection errors reported as BTException.
 */
package com.sollanex.tkb.btjar.base;

import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;

/**
 * 连接回调方法
 */
public interface IConnectCallBack {
    public void devBonded(ScanDeviceBean scanDeviceBean);

    public void devBonding(ScanDeviceBean scanDeviceBean);

    public void devBondNone(ScanDeviceBean scanDeviceBean);


    public void gattConnect(ScanDeviceBean scanDeviceBean);

    public void gattDisconnect(ScanDeviceBean scanDeviceBean);

    public void connectError(BTException e);

}
