/*
 * Response body holding the bindDeviceList of DeviceBindInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class GetBindDevResponseBody{
	public ArrayList<DeviceBindInfo> bindDeviceList;
}
