/*
 * Record of one stored-value transfer, with its amount, times, status, serial and running numbers,
 * and owning company and device.
 */
package com.xy.cqbrt.model;

public class QuanCunRecordInfo {
	public Integer id;
	public Integer app_userId;
	public Integer money;
	/**
	 * insertTime and writeTime are Long values, while startTime and endTime below are strings.
	 */
	public Long insertTime;
	public Long writeTime;
	public String serialNumber;
	public Integer status;
	public Integer userId;
	public	String runingNumber;				//流水号runingNumber
	public Integer companyId;				//运营公司
	public Integer theCompanyId;
	public Integer appOrderId;				//哪个客户存了这笔钱，对应AppOrder记录
	public Integer deviceInformationId;

	public String endTime;
	public String startTime;
}
