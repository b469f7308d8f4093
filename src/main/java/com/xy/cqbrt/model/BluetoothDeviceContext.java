/*
 * Plain holder for a discovered Bluetooth device's name and address, both public and set at
 * construction.
 */
package com.xy.cqbrt.model;

/**
 * 搜索到的蓝牙设备(名称,地址)
 */
public class BluetoothDeviceContext {

	public String name;
	public String address;

	public BluetoothDeviceContext(String name, String address) {
		this.name = name;
		this.address = address;
	}
}
