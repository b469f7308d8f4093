/*
 * Opens an RFCOMM socket to a chosen device and reports the result. run() creates a secure or an
 * insecure socket depending on the API level and connects it. On success it first hands the socket
 * to the IClaConnectCallBack, then notifies the IConnectCallBack with gattConnect; on failure it
 * calls connectError.
 */
package com.sollanex.tkb.btjar.helper.classic;

import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.inf.IClaConnectCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 与设备建立传统蓝牙Socket连接 */
public class WorkThread extends Thread 
{
	String TAG = "thread";
	/**
	 * The standard Serial Port Profile UUID, used to find the device's RFCOMM channel.
	 */
	String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	boolean bStopRun = false;

	private ScanDeviceBean mmDevice;
	private BluetoothSocket mmSocket;
	Message mMyMsg;
	ImprovedBluetoothDevice improvedBluetoothDevice;
	ExecutorService service ;
	int sdk;
	private IConnectCallBack callBack;
	private IClaConnectCallBack iClaConnectCallBack;

	public WorkThread(ScanDeviceBean paramBluetoothDevice_Dest,
			IConnectCallBack callBack,IClaConnectCallBack iClaConnectCallBack)
	{
		mmDevice = paramBluetoothDevice_Dest;
		// Sockets are created through this wrapper around the plain BluetoothDevice, not through
		// the device itself.
		improvedBluetoothDevice = new ImprovedBluetoothDevice(mmDevice.getDevice());
		service = Executors.newFixedThreadPool(2);

		sdk = Build.VERSION.SDK_INT;
		this.callBack = callBack;
		this.iClaConnectCallBack = iClaConnectCallBack;

	}

	public void stopThread() {
		bStopRun = true;
	}

	public void run()
	{

		// A socket is created only when none exists yet, so a second run() on the same object
		// reuses the earlier socket.
		if(mmSocket == null){
			// Below API 10 the secure variant is used; from API 10 on the insecure variant is
			// used.
			if(sdk < Build.VERSION_CODES.GINGERBREAD_MR1){
				try {
					Log.e(TAG, "uuid-->createRfcommSocketToServiceRecord");
					mmSocket = improvedBluetoothDevice
							.createRfcommSocketToServiceRecord(UUID.fromString(SerialPortServiceClass_UUID));
					mmSocket.connect();
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the socket after a failed connect is what routes control to the
					// failure branch below.
					mmSocket = null;
				}
			}else{
				try {

					mmSocket = improvedBluetoothDevice
							.createInsecureRfcommSocketToServiceRecord(UUID
									.fromString(SerialPortServiceClass_UUID));
					mmSocket.connect();
				} catch (IOException e) {
					e.printStackTrace();
					mmSocket = null;
				}
			}
		}
		
		if(null !=mmSocket)
		{
			if(null!=iClaConnectCallBack)
			{
				// The socket is handed over before gattConnect so that the helper can already send
				// when the listener reacts to the connection.
				iClaConnectCallBack.connectSocket(mmDevice, mmSocket);
			}
			if(null!=callBack)
			{
				callBack.gattConnect(mmDevice);
			}

		}
		else
		{
			//create Socket Fail
			if(null!=callBack)
			{
				// The failure is reported without an exception object.
				callBack.connectError(null);
			}
		}
	}

}
