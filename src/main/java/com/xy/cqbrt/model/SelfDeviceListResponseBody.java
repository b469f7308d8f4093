/*
 * Response body with the devices in selfDeviceList.
 */
package com.xy.cqbrt.model;

import java.util.List;

public class SelfDeviceListResponseBody {
	public List<SelfDeviceInfo> selfDeviceList;
}
