package com.xy.cqbrt.controller;

import android.content.Context;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;

import java.util.concurrent.TimeUnit;

/**
 * 读卡器(新大陆ME3x)设备控制器
 */
public interface DeviceController {

	/**
	 * 初始化控制器:驱动类名,蓝牙连接参数,连接断开监听
	 */
	public void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener);

	/**
	 * 当前驱动版本号
	 */
	public String getCurrentDriverVersion();

	/**
	 * 连接设备
	 */
	public void connect() throws Exception;

	/**
	 * 断开连接
	 */
	public void disConnect();

	/**
	 * 销毁控制器
	 */
	public void destroy();

	/**
	 * 设备连接状态
	 */
	public DeviceManager.DeviceConnState getDeviceConnState();

	/**
	 * 卡片上电,返回上电结果(含状态字),失败返回null
	 */
	public byte[] powerOn(ICCardSlot slot, ICCardType type);

	/**
	 * 卡片下电
	 */
	public void powerOff(ICCardSlot slot, ICCardType type);

	/**
	 * 发送指令,返回数据+状态字(90 00),失败返回null
	 */
	public byte[] call(ICCardSlot slot, ICCardType type, byte[] req, long timeout, TimeUnit unit);
}
