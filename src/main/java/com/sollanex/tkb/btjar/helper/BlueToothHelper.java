/*
 * Presents the public Bluetooth API as a singleton facade, and each method forwards unchanged to
 * the shared BThHelper. The constructor picks up BThHelper's shared instance, so every facade call
 * works on the same scan and connection state. Call build with the activity and listeners before
 * scanning or connecting, because BThHelper relays its events through them.
 */
package com.sollanex.tkb.btjar.helper;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.CardException;

import java.util.List;

public class BlueToothHelper {
    private static BlueToothHelper blueToothHelper;
    private BThHelper btHelper;

    public boolean isThisOperate;

    private BlueToothHelper() {
        btHelper = BThHelper.getInstrance();
    }

    /**
     * Created lazily on the first call; the constructor is private, so this is the only way to get
     * the facade.
     */
    public static BlueToothHelper getInstrance() {
        if (blueToothHelper == null) {
            blueToothHelper = new BlueToothHelper();
        }
        return blueToothHelper;
    }

    /**
     * Hands the activity and listeners to BThHelper and returns the facade, so calls can be
     * chained.
     */
    public BlueToothHelper build(Activity mActivity, IScanBlueTooth iScanBlueTooth, IConnectCallBack iConnectCallBack) {
        if (btHelper != null) {
            btHelper.build(mActivity,iScanBlueTooth, iConnectCallBack);
        }
        return blueToothHelper;
    }

    /**
     * A time of zero or less becomes 10 seconds inside BThHelper.scan.
     */
    public void scan(int time) {
        btHelper.scan(time);
    }

    public int getScanTime(){
        return btHelper.getScanTime();
    }

    public BlueToothHelper getHelper() {
        return blueToothHelper;
    }

    public boolean isMixScan(){
        return btHelper.isMixScan();
    }

    public boolean isFindBlePrior(){
        return btHelper.isFindBlePrior();
    }

    public void connect(ScanDeviceBean deviceBean) {
        btHelper.connect(deviceBean);
    }

    public boolean isConnected() {
        return btHelper.isConnected();
    }

    public void disConnected() {
        btHelper.disConnected();
    }

    public void stopScan() {
        btHelper.stopScan();
    }

    /**
     * Throws CardException 9999 when neither the BLE nor the classic link is connected.
     */
    public String sendApdu(String apdu, int waitTime, boolean isUnvarnishedSend) throws CardException {
        return btHelper.sendApdu(apdu, waitTime, isUnvarnishedSend);
    }

    public void bondDevice(ScanDeviceBean device) {
        btHelper.bondDevice(device);
    }

    public void removeBondDev() {
        btHelper.removeBondDev();
    }

    public void unpairDevice(BluetoothDevice device) {
        btHelper.unpairDevice(device);
    }

    public boolean isDevReady() {
        return btHelper.isDevReady();
    }

    public void closeblth() {
        btHelper.closeblth();
    }

    public boolean openblth() {
        return btHelper.openblth();
    }

    public boolean isEnabled() {
        return btHelper.isEnabled();
    }

    public ScanDeviceBean getConnectedDev() {
        return btHelper.getConnectedDev();
    }

    public List<BluetoothGattService> getServices() {
        return btHelper.getServices();
    }

    public void unregisterReceiver() {
        btHelper.unregisterReceiver();
    }

    public void unbindService() {
        btHelper.unbindService();
    }
}
