/*
 * Wraps a found BluetoothDevice with details from the scan that found it; the three-argument
 * constructor marks it as BLE and keeps signal strength and scan record, while the one-argument
 * constructor leaves isBle false.
 */
package com.sollanex.tkb.btjar.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙设备
 */
public class ScanDeviceBean {
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private boolean isBle;

    /**
     * BLE 扫描到的设备
     */
    public ScanDeviceBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.isBle = true;
    }

    /**
     * 传统蓝牙扫描到的设备
     */
    public ScanDeviceBean(BluetoothDevice device) {
        // rssi and scanRecord stay at their defaults here; setIsBle can still mark the device as
        // BLE later.
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isBle() {
        return isBle;
    }

    public void setIsBle(boolean isBle) {
        this.isBle = isBle;
    }
}
