/*
 * Request body naming the device binding record to delete.
 */
package com.xy.cqbrt.model;

public class DeleteDevRequestBody extends RequestBody {
	public String appDeviceBindId;      // 绑定信息Id
}
