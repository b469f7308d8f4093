/*
 * Shared helpers for the scan: a static list of devices already found, a duplicate check by MAC
 * address, BLE detection, and runtime permission and location checks. The list is copy-on-write,
 * so a loop over it sees a snapshot while other threads add to it.
 */
package com.sollanex.tkb.btjar.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sollanex.tkb.btjar.bean.ScanDeviceBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙公共工具：已找到的设备列表、设备类型判断、权限申请
 */
public class BleUtil {
    /**
     * Request codes passed to requestPermissions; the Activity's permission-result handler
     * receives them.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * 本次扫描已找到的设备，UI 线程写入，扫描回调线程读取
     */
    public static List<ScanDeviceBean> devs = new CopyOnWriteArrayList<ScanDeviceBean>();

    /**
     * 列表中已有相同 MAC 地址的设备时返回 true（不加入列表）
     */
    public static boolean isDevFinded(ScanDeviceBean dev) {
        // Compared by address string, so a device found twice, or found once by each kind of scan,
        // counts once.
        String address = dev.getDevice().getAddress();
        for (ScanDeviceBean d : devs) {
            // null entries are skipped.
            if (d != null && d.getDevice().getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为低功耗蓝牙设备
     */
    public static boolean isBleDev(ScanDeviceBean dev) {
        // Devices from the BLE scan count as BLE directly; others are checked by device type,
        // which needs API 18. A dual-mode device reports DEVICE_TYPE_DUAL and so counts as not
        // BLE.
        if (dev.isBle()) {
            return true;
        }
        return getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && dev.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 申请定位权限（Android 6.0 起 BLE 扫描需要）
     */
    public static void mayRequestLocation(Activity activity) {
        // Only coarse location is checked, but coarse and fine are requested together; nothing is
        // requested when coarse is already granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    /**
     * 申请存储读写权限（日志写入SD卡）
     */
    public static void verifyStoragePermissions(Activity activity) {
        // The write permission decides; read and write are requested together.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * GPS 或网络定位是否开启
     */
    public static boolean isGpsEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the result is false only when both are off.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
