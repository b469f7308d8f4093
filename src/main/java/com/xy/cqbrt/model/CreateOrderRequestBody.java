package com.xy.cqbrt.model;

import java.util.List;

public class CreateOrderRequestBody extends RequestBody {
	// 厂商id
	public Integer theCompanyID;
	// 设备类型
	public Integer deviceCategory;
	// 充值类型 1余额/2账单充值
	public Integer rechargeType;
	// 账单记录id集合(可批量支付)
	public List<Integer> gasBillId;
	// 充值气量
	public Integer gasDosage;
	// 充值类型 1支付宝/2微信
	public Integer tradeType;
	// 充值金额
	public Integer money;
	// 用户id
	public Integer userId;
	// 设备id 非必传
	public Integer deviceId;
	// 卡号 非必传
	public String cardNumber;
	//用户编号
	public String userNumber;
	//用户名
	public String userName;
}
