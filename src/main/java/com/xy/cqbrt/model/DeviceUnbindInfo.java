/*
 * Device entry used in the deviceList of DevsListResponseBody; every field is a boxed type or a
 * String, so absent JSON values stay null. Compared with DeviceBindInfo, balance is a Double and
 * the category field is named deviceCategoryId.
 */
package com.xy.cqbrt.model;

public class DeviceUnbindInfo {
	public Integer icType;
	// 设备类型
	public Integer deviceCategoryId;
	// 厂商id
	public Integer theCompanyID;
	// 设备编号
	public String deviceNumber;
	// 设备用途
	public Integer devicePurposeId;
	// 地址
	public String address;
	// 用户姓名
	public String userName;
	// 设备绑定表id
	public String id;

	public Integer deviceInformationId;

	public String userNumber;

	public Integer villageId;
	// 余额
	public Double balance;
	// 地区id
	public Integer areaId;
	// 城市id
	public Integer cityId;
	// 省id
	public Integer provinceId;

	public String cardNumber;

	public String cardPassword;
	// 用户id
	public Integer userId;
	// 设备绑定表状态正常，停气等
	public Integer status;

	public String companyName;

	public Integer companyID;

}
