package com.xy.cqbrt.model;

public class GasToMoneyRequestBody extends RequestBody {
	// 所选设备id
	public String deviceInformationId;
	// 充值类型 模式1 有厂商id
	public String theCompanyID;
	public String gasDosage;
}
