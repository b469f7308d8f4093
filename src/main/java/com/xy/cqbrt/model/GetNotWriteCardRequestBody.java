/*
 * Request body extending RequestBody with a nullable device id and user id, both set only through
 * setters.
 */
package com.xy.cqbrt.model;

public class GetNotWriteCardRequestBody extends RequestBody {
	// 设备id
	private Integer deviceInformationId;
	// 用户id
	private Integer userId;

	public void setDeviceInformationId(Integer deviceInformationId) {
		this.deviceInformationId = deviceInformationId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
