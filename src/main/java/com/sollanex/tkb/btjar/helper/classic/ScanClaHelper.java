/*
 * Runs classic Bluetooth discovery on one shared instance and routes the system broadcasts to a
 * single MyBluetoothReceiver. scan() first registers the receiver, then starts discovery if it is
 * not already running. The filter fields double as markers that registration has been done, so
 * repeated scans do not register again. unregisterReceiver() removes the receiver and clears those
 * markers, so the next scan() registers it again.
 */
package com.sollanex.tkb.btjar.helper.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.utils.AppContextUtil;

/**
 * 类功能说明: 传统蓝牙搜索工具
 * 
 */
public class ScanClaHelper {
	private static ScanClaHelper scanClaHelper;
	private MyBluetoothReceiver receiver;
	private IntentFilter filter = null;
	private IntentFilter filter_changed = null;
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * @Title: ScanClaHelper.java 
	 * @构造方法:
	 * @Description: 构造方法
	 */
	private ScanClaHelper() {
		super();
	}
	
	public static ScanClaHelper getInstrance() {
		if (scanClaHelper == null)
			scanClaHelper = new ScanClaHelper();
		return scanClaHelper;
	}
	
	/**
	 * The receiver is created only once, so the connect callback from the first scan stays in use
	 * and later calls replace only the scan callback.
	 */
	private void initData(IScanBlueTooth iScanBlueTooth,IConnectCallBack iConnectCallBack) {
		if (receiver == null) {
			receiver = new MyBluetoothReceiver(iScanBlueTooth, iConnectCallBack);
		} else {
			receiver.setCallBack(iScanBlueTooth);
		}
		// A non-null filter means the found-device registration is already in place.
		if (filter == null) {// 扫描到设备的 时候广播-------------
			filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			AppContextUtil.getInstance().registerReceiver(receiver, filter);
		}

		// Registers the adapter connection-state action plus the three device actions for ACL
		// connect, ACL disconnect and bond-state change, all on the same receiver.
		if (filter_changed == null) {
			filter_changed = new IntentFilter(
					"android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
			AppContextUtil.getInstance().registerReceiver(receiver, filter_changed);

			// These three registrations go with filter_changed, so a later scan adds them no second time.
			IntentFilter connectedFilter = new IntentFilter(
					"android.bluetooth.device.action.ACL_CONNECTED");
			IntentFilter disConnectedFilter = new IntentFilter(
					"android.bluetooth.device.action.ACL_DISCONNECTED");
			IntentFilter bondChange = new IntentFilter(
					"android.bluetooth.device.action.BOND_STATE_CHANGED");
			AppContextUtil.getInstance().registerReceiver(receiver, connectedFilter);
			AppContextUtil.getInstance().registerReceiver(receiver, disConnectedFilter);
			AppContextUtil.getInstance().registerReceiver(receiver, bondChange);
		}

	}

	public void scan(IScanBlueTooth iScanBlueTooth,IConnectCallBack iConnectCallBack) {
		initData(iScanBlueTooth,iConnectCallBack);
		startScan();
	}
	
	public void stopScan() {
		if (null!=mBluetoothAdapter&&mBluetoothAdapter.isDiscovering())
		{
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * Does nothing when discovery is already running, so calling scan() again does not restart it.
	 */
	public void startScan() {
		if (null!=mBluetoothAdapter&& !mBluetoothAdapter.isDiscovering())
		{
			mBluetoothAdapter.startDiscovery();
		}
	}

	/**
	 * One unregister call removes the receiver for every filter it was registered with. Any
	 * exception, for example from a receiver that was never registered, is caught and printed.
	 */
	public void unregisterReceiver() {
		if (AppContextUtil.getInstance() != null && null!=receiver) {
			try
			{
				AppContextUtil.getInstance().unregisterReceiver(receiver);
			}catch (Exception e)
			{
				e.printStackTrace();
			}


		}
		if (filter_changed != null) {
			filter_changed = null;
		}
		if (filter != null) {
			filter = null;
		}

	}
	
}
