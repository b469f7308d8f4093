/*
 * Implements the card reader controller by delegating each call to one DeviceManager, taken from
 * the vendor library when the singleton is created. The card methods look up the IC card module
 * through deviceManager.getDevice() on every call. powerOn and call catch every exception, log it
 * at info level and return null; powerOff logs its failure the same way and returns nothing.
 * connect is the only method that declares an exception.
 */
package com.xy.cqbrt.impl;

import android.content.Context;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.xy.cqbrt.controller.DeviceController;
import com.xy.cqbrt.utils.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * 新大陆ME3x读卡器控制器(单例,写卡界面与卡表充值界面共用)
 */
public class DeviceControllerImpl implements DeviceController {

	private static final String TAG = DeviceControllerImpl.class.getSimpleName();
	private static DeviceControllerImpl instance;
	/**
	 * Obtained once per instance, so every controller method shares this manager and its
	 * connection state.
	 */
	private DeviceManager deviceManager = ConnUtils.getDeviceManager();

	private DeviceControllerImpl() {
	}

	/**
	 * Synchronized so that two screens calling at the same time still get a single shared
	 * instance.
	 */
	public static synchronized DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	@Override
	public void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
		deviceManager.init(context, driverName, params, listener);
	}

	@Override
	public String getCurrentDriverVersion() {
		// Example: major version 1 and minor version 3 give "1.3".
		return deviceManager.getDriverMajorVersion() + "." + deviceManager.getDriverMinorVersion();
	}

	@Override
	public void connect() throws Exception {
		deviceManager.connect();
	}

	@Override
	public void disConnect() {
		deviceManager.disconnect();
	}

	@Override
	public void destroy() {
		deviceManager.destroy();
	}

	@Override
	public DeviceManager.DeviceConnState getDeviceConnState() {
		return deviceManager.getDeviceConnState();
	}

	private ICCardModule getICCardModule() {
		// Looked up anew for each card operation rather than cached. Any exception from this
		// lookup, for example if getDevice() returns null, is thrown inside the try blocks of
		// powerOn, powerOff and call, so it becomes a logged failure.
		return (ICCardModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
	}

	@Override
	public byte[] powerOn(ICCardSlot slot, ICCardType type) {
		try {
			return getICCardModule().powerOn(slot, type);
		} catch (Exception e) {
			LogUtil.i(TAG, "上电失败:" + e.getMessage());
			// Null tells the caller that the card could not be powered, so it must be checked
			// before the answer bytes are read.
			return null;
		}
	}

	@Override
	public void powerOff(ICCardSlot slot, ICCardType type) {
		try {
			getICCardModule().powerOff(slot, type);
		} catch (Exception e) {
			LogUtil.i(TAG, "下电失败:" + e.getMessage());
		}
	}

	@Override
	public byte[] call(ICCardSlot slot, ICCardType type, byte[] req, long timeout, TimeUnit unit) {
		try {
			// Any exception thrown by the module becomes null, so callers cannot tell a timeout
			// from other failures by the return value.
			return getICCardModule().call(slot, type, req, timeout, unit);
		} catch (Exception e) {
			LogUtil.i(TAG, "指令执行失败:" + e.getMessage());
			return null;
		}
	}
}
