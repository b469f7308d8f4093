/*
 * Drives a classic Bluetooth RFCOMM link to a card device and exchanges hex APDU commands over it.
 * connectDev runs a WorkThread's connect step on the caller's thread, and on success WorkThread
 * hands the socket back through connectSocket, which stores it here. sendApdu then prefixes the
 * command, sends it and reads the reply on a one-thread executor, and follows a 0x61 status with
 * one more request. It then checks the reply header and status and returns the payload as a hex
 * string. send and recv both need a connected socket; an I/O failure closes the socket and
 * surfaces as CardException "9999".
 */
package com.sollanex.tkb.btjar.helper.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.inf.IClaConnectCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.BCDHelper;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.L;
import com.sollanex.tkb.btjar.utils.MyHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/****************************************
 * 功能说明: 
 * 传统蓝牙连接帮助类
 * 
 ****************************************
 */
public class BlueToothClaHelper implements IClaConnectCallBack{
	private static BlueToothClaHelper blueToothClaHelper;
	private static final String TAG = BlueToothClaHelper.class.getSimpleName();

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * One worker thread means APDU exchanges run one at a time, in submission order.
	 */
	private ExecutorService service = Executors.newFixedThreadPool(1);
	private ScanDeviceBean mDevice;
	private BluetoothSocket mSocket;
	/**
	 * Written by the worker task and read after future.get() to check the reply, so it always
	 * holds the most recently sent command.
	 */
	private byte[] apduByte;
	private byte[] recvData;
	
	public BlueToothClaHelper() {
		init();
	}

	public static BlueToothClaHelper getInstrance() {
		if (blueToothClaHelper == null)
			blueToothClaHelper = new BlueToothClaHelper();
		return blueToothClaHelper;
	}

	public void init() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Because run() is called directly instead of start(), this blocks until the socket connect
	 * succeeds or fails.
	 */
	public void connectDev(ScanDeviceBean device, IConnectCallBack callBack) {
		WorkThread mWorkThread_Master;
		/* 在当前线程中执行连接 */
		mWorkThread_Master = new WorkThread(device, callBack,this);
		mWorkThread_Master.run();

	}
	
	/**
	 * Called by WorkThread once the socket is connected; every later send and recv uses the socket
	 * stored here.
	 */
	@Override
	public void connectSocket(ScanDeviceBean mDevice,BluetoothSocket mmSocket) {
		this.mSocket = mmSocket;
		this.mDevice = mDevice;
	}
	public boolean isConnected() {
		return mSocket != null ? mSocket.isConnected() : false;
	}

	/**
	 * Only closes the socket; the field keeps the closed socket, so isConnected() then reports
	 * false and send/recv throw "9999".
	 */
	public void disConnected() {
		if (mSocket != null && mSocket.isConnected()) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Returns null when the read gives 0 or less. If isUnvarnishedSend is true, the raw reply is
	 * returned as hex. Otherwise it must be at least 4 bytes, with byte 1 equal to command byte 1
	 * plus one and bytes 2–3 equal to 9000. The payload from byte 4 on is returned.
	 */
	public String sendApdu(final String apdu, int waitTime,
			final boolean isUnvarnishedSend) throws CardException {
		// The extra leading "00" puts one more byte in front of the caller's command, so the
		// caller's first byte lands at apduByte[1], which the checks below compare against.
		final String sendApdu = "00" + apdu;

		String recv =null;
		// A new buffer per call, because the previous call's task may still be writing into the
		// old one after a timeout.
		recvData = new byte[512];
		Future<Integer> future = service.submit(new Callable<Integer>() {

			@Override
			public Integer call() throws Exception {
				apduByte = ByteUtil.hexStr2Byte(sendApdu);
				send(apduByte, 0, apduByte.length);
				MyHelper.sleep_ms(20);
				int ret = recv(recvData, 0, 256);
				// A read of exactly 6 bytes whose byte 4 is 0x61 triggers the follow-up request
				// below; any other length or byte, or a negative read, is returned as it is.
				if (ret < 0) {
				} else if (ret != 6 || recvData[4] != 0x61) {

				} else {
					// 0x61 xx: fetch the remaining response data
					byte[] gr = {0x00,0x6F,0x00,(byte)0xC0,0x00,0x00,0x00};
					// The follow-up request asks for the length the device gave in byte 5 of the
					// 0x61 reply.
					gr[6] = recvData[5];
					// Only the first 10 bytes are cleared before the second read; later bytes keep
					// whatever the first read left there.
					MyHelper.memset(recvData, (byte) 0, 10);
					send(gr, 0, gr.length);
					ret = recv(recvData, 0, 256);
				}
				return ret;
			}
		});

		int ret;
		try {
			// A timeout after waitTime ms, an interruption or any exception from send/recv inside
			// the task all end up as CardException "9999".
			ret = future.get(waitTime, TimeUnit.MILLISECONDS);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
		}
		if(ret > 0){
			if(isUnvarnishedSend)
				recv = BCDHelper.bcdToString(recvData, 0, ret*2);
			else{
				if(ret < 4)
					throw new CardException("1003",CardErrorUtil.getErrorMsg("1003"));
				
				if(apduByte[1]+0x01 != recvData[1])
					throw new CardException("6E81",CardErrorUtil.getErrorMsg("6E81"));
				
				if(!"9000".equals(ByteUtil.hexToStr(recvData,2,2))){
					L.e(ByteUtil.hexToStr(recvData,2,2));
					throw new CardException(ByteUtil.hexToStr(recvData,2,2),CardErrorUtil.getErrorMsg(ByteUtil.hexToStr(recvData,2,2)));
				}
				// For commands whose first byte is 0x6F, the last two reply bytes carry a second
				// status that must also be 9000.
				if(apduByte[1] == 0x6F){
					if(!"9000".equals(ByteUtil.hexToStr(recvData,ret-2,2))) //apdu execute failed.
						throw new CardException(ByteUtil.hexToStr(recvData,ret-2,2),CardErrorUtil.getErrorMsg(ByteUtil.hexToStr(recvData,ret-2,2)));
				}
				// Example: ret = 10 skips the 4 header bytes and converts 6 payload bytes, passing
				// (10-4)*2 = 12 as the length.
				recv = BCDHelper.bcdToString(recvData, 4,(ret-4)*2);
			}
		}
		return recv;	
	}
		
	private void send(byte[] data, int ofs, int len) throws CardException
	{
		String s = BCDHelper.bcdToString(data,ofs,len*2);
		L.e("SEND:" + s);
		// Checked before each write, so a dropped link shows up as "9999" instead of an
		// IOException.
		if(mSocket == null||!isConnected())
			throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
		
		try {
			OutputStream out = mSocket.getOutputStream();
			
			out.write(data, ofs, len);
		} catch (IOException e) {
			e.printStackTrace();
			disConnected();
			throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
		}
	}
	
	private int recv(byte[] ptr, int ofs, int len) throws CardException
	{
		int ret = 0;
		if(mSocket == null||!isConnected())
			throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
		
		try {
			InputStream in = mSocket.getInputStream();
			// A single read returns whatever has arrived so far, at most len bytes, and can be
			// shorter than the full reply.
			ret = in.read(ptr, ofs, len);
			if (ret > 0)
			{
				String s = BCDHelper.bcdToString(ptr, ofs, ret *2);
				L.e("RECV:" + s);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			disConnected();
			throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
		}

		return(ret);
	}

}
