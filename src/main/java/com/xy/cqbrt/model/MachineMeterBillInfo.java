/*
 * Serializable record of one meter bill. It holds the customer, the total gas in the meter, tiered
 * money and dosage amounts, the linked gas records and devices, and the price scheme that applies.
 */
package com.xy.cqbrt.model;

import java.io.Serializable;

public class MachineMeterBillInfo implements Serializable{
	public Integer id;
	public Integer companyID;
	public Integer theCompanyID;
	public Integer userId;
	public String userName;						//客户姓名
	public String userNumber;					//客户编号
	public Integer gasDosage;					//表内总气量
	public Integer penaltyMoney;
	public Integer money;
	/**
	 * Every other Integer field here starts as null, but this one starts at 0, so an unset penalty
	 * reads as zero.
	 */
	public Integer breachOfContract = 0;		//违约金
	public Integer gasRecordId;				//当前购气记录Id
	public Integer rechargeRecordId;			//上一次充值记录id
	public Integer deviceInfomationId;			//当前设备id
	public Integer lastReadDeviceId;			//上一次表id
	public Integer thisReadDeviceId;			//本次表id
	public Integer moneyOne;
	public Integer moneyTwo;
	public Integer moneyNormal;
	public Integer dosageOne;
	public Integer dosageTwo;
	public Integer dosageNormal;
	public Integer pricePreinstallId;			//价格预设方案id
	/**
	 * Holds the full scheme object alongside pricePreinstallId; the two fields are independent, so
	 * setting one does not fill in the other.
	 */
	public PricePreinstall pricePreinstall;
	public Integer adminId;					//创建人（客户服务人员）
	public Integer state;
	public Long updateTime;
	public Long insertTime;

	public GasRecordInfo lastReadDevice;
	public GasRecordInfo thisReadDevice;
	public boolean isChecked = false;
	/**
	 * Non-static inner class, so each instance keeps a reference to an enclosing
	 * MachineMeterBillInfo.
	 */
	public class PricePreinstall implements Serializable{
		public Integer id;
		public Integer priceOne;
		public Integer priceTwo;
		public Integer normalPrice;
		public Integer dosageOne;
		public Integer dosageTwo;
	}
}
