/*
 * Serializable notice entry with text fields, a nullable Integer type code, and bill fields for
 * the type name, state, amount and user name.
 */
package com.xy.cqbrt.model;

import java.io.Serializable;

public class HomeNotifyInfo implements Serializable {
	public String commont;
	public String title;
	public String insertTime;
	public String content;
	//类型（''：活动，''：系统消息，''：商城，''：充值，''：设备）'
	public Integer type;
	//优惠天数，类型为优惠使，传
	public String recourse;
	// 账单类型
	public String typeName;
	// 账单状态
	public String billState;
	//账单金额
	public Double billMoney;
	//用户姓名
	public String userName;
}
