/*
 * Request body for paged gas records of one bound device; the page number is sent as a string.
 */
package com.xy.cqbrt.model;

public class GasRecordRequestBody extends RequestBody {
	// 绑定设备的ID
	public String appDeviceBindId;
	// 页面
	public String page;
}
