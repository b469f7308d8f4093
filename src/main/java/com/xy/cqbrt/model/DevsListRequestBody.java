/*
 * Request body for looking up devices by user number, company id and device number.
 */
package com.xy.cqbrt.model;

public class DevsListRequestBody extends RequestBody {
	// 用户编号（对应IC卡时，传卡号）
	public String userNumber;
	// 用户厂商id
	public String companyId;
	// 设备编号
	public String deviceNumber;
}
