/*
 * Serializable status record of a self-service device. It holds the device's location, online and
 * paper state, daily trade count and amount, and the admin who manages it.
 */
package com.xy.cqbrt.model;

import java.io.Serializable;

public class SelfDeviceInfo implements Serializable{
	public Integer adminId;
	public Integer theCompanyID;
	public Integer companyID;
	public Integer id;						//当前表详细信息id

	public Integer operationId;
	public String lesseeName;
	public Integer networkSpeed;
	public Integer onlineStatus;			//在线状态：在线为0，离线为1
	public Integer tradeCountDay;			//当日交易数
	public Integer tradeMoneyAmountDay;	//当日交易金额
	public Integer paperStatus;			//发张状态：正常：0；异常：1；未知：2
	/**
	 * Text form kept beside the numeric paperStatus; the two fields are set independently.
	 */
	public String paperStatusStr;

	/**
	 * Double rather than double, so lat and lon are null when not supplied.
	 */
	public Double lat;						//所在位置的纬度
	public Double lon;						//所在位置的经度

	public String onlineStatusStr;
	public String addr;
	public String serviceChannelName;
	public String adminName;
	public Long lastReportTime;
	public String serialNumber;
	public String selfDeviceDesc;
}
