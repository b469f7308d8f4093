package com.xy.cqbrt.model;

import java.io.Serializable;

public class DeviceBindInfo implements Serializable {
	public Integer icType;
	public String deviceNumber;
	public Integer balance;
	public Integer deviceCategory;
	// 卡密
	public String cardPassword;
	// 卡号
	public String cardNumber;
	// 省id
	public Integer provinceId;
	// 市id
	public Integer cityId;
	// 地区id
	public Integer areaId;
	// 用户id
	public Integer userId;
	// 设备id
	public Integer deviceInformationId;
	// 厂商id
	public Integer theCompanyId;
	public Integer companyId;
	// 小区id
	public Integer villageId;
	// 用户编号
	public String userNumber;
	// 小区名称
	public String villageName;
	//绑定状态
	public Integer status;
	// 状态
	public Integer type = 0; // 0 表示 ‘正常’；1 表示 ‘已欠费’； 2 表示 ‘停气’；
	// 设备用途
	public Integer devicePurposeId;
	// 地址
	public String address;
	// 用户姓名
	public String userName;
	// 设备绑定表id
	public String id;
	// 厂商名称
	public String companyName;
	// 地址备注
	public String addressDetail;

}
