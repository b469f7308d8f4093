/*
 * Runs a Bluetooth Low Energy scan on one shared instance and reports each newly seen device to an
 * IScanBlueTooth callback. scan() stores the callback, then initData checks the BLE feature,
 * fetches the adapter and checks that it is enabled, and reports the first problem through the
 * same callback as a BTException with a null device. If an adapter was obtained, the LE scan is
 * started with mLeScanCallback. That callback reads the callback field each time a result arrives,
 * so the latest scan() call decides who hears results. stopScan() ends the scan using the same
 * callback object.
 */
package com.sollanex.tkb.btjar.helper.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.sollanex.tkb.btjar.utils.BleUtil;

/**
 * @功能描述: ble搜索工具
 */
@SuppressLint("NewApi")
public class ScanBleHelper {
	private static ScanBleHelper scanBleHelper;
	private static int REQUEST_ENABLE_BT = 15;
	/**
	 * 蓝牙适配器
	 */

	private BluetoothAdapter mBluetoothAdapter;
	public IScanBlueTooth iScanBlueTooth;

	/**
	 * ScanBleHelper 方法
	 *
	 * 构造方法
	 *
	 */
	private ScanBleHelper() {
		super();
	}

	/**
	 * Creates the shared instance on first use and returns that same object on every later call.
	 */
	public static ScanBleHelper getInstrance() {
		if (scanBleHelper == null)
			scanBleHelper = new ScanBleHelper();
		return scanBleHelper;
	}

	/**
	 *
	 * 初始化蓝牙数据
	 *
	 */
	private void initData() {
		// Checks the BLE feature first and returns at once if it is missing, so mBluetoothAdapter
		// is not refreshed (it stays null on a first call) and scan() then skips startLeScan.
		if (!AppContextUtil.getInstance().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (null!=iScanBlueTooth) {
				iScanBlueTooth
						.scanBlueTooth(
								null,
								null,
								new BTException(
										"手机不支持蓝牙ble",
										BTException.BLUETOOTH_ERROR_CODE_1000));
			}
			return;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through
		// BluetoothManager.
		// 初始化蓝牙设备驱动
		final BluetoothManager bluetoothManager = (BluetoothManager) AppContextUtil
				.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
		// Only the adapter is kept; the BluetoothManager is a local used just to obtain it.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		// 检测设备是否支持蓝牙
		if (mBluetoothAdapter == null) {
			if (null!=iScanBlueTooth) {
				iScanBlueTooth
						.scanBlueTooth(null, null, new BTException(
								"手机不支持蓝牙",
								BTException.BLUETOOTH_ERROR_CODE_1001));
			}

			return;
		} else {
			// A disabled adapter is only reported and there is no return here, so scan() still
			// calls startLeScan afterwards.
			if (!mBluetoothAdapter.isEnabled()) {
				if (null!=iScanBlueTooth) {
					iScanBlueTooth.scanBlueTooth(null, null, new BTException(
							"蓝牙未开启",
							BTException.BLUETOOTH_ERROR_CODE_1002));
				}
			}
		}

	}

	public void scan(IScanBlueTooth iScanBlueTooth) {
		this.iScanBlueTooth = iScanBlueTooth;
		// initData must run before the null check below, because it is what sets
		// mBluetoothAdapter.
		initData();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	public void stopScan() {
		if (mBluetoothAdapter != null) {
			// stopLeScan needs the same callback instance that was passed to startLeScan, which is
			// why mLeScanCallback is a field and not created per scan.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Each advertisement is wrapped with its signal strength and raw record, then sent on
			// only when BleUtil.isDevFinded says the device is new, together with the whole
			// BleUtil.devs list.
			ScanDeviceBean scanDeviceBean = new ScanDeviceBean(device,rssi,scanRecord);
			if (!BleUtil.isDevFinded(scanDeviceBean) && null!=iScanBlueTooth) {
				iScanBlueTooth.scanBlueTooth(BleUtil.devs, scanDeviceBean, null);
			}

		}
	};

	/**
	 *
	 * @功能描述: 蓝牙的自定义监听广播
	 *
	 */

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		int sdk = BleUtil.getSDK();
		// Below API 18 the filter comes back with no actions, so a receiver registered with it
		// would match nothing.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return intentFilter;
		}

		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

}
