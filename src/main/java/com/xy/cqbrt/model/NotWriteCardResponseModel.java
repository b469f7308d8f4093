/*
 * Holds one transfer record behind plain getters and setters, keyed by ids for the device, the
 * companies, the user and the app order, along with the amount, status, insert time, trade number
 * and gas dosage. Each getter returns its field as stored, and each setter overwrites it.
 */
package com.xy.cqbrt.model;

public class NotWriteCardResponseModel {
	/**
	 * All numeric fields are primitives, so a value that was never set reads as 0 rather than
	 * null, and a caller cannot tell a missing value from a real zero.
	 */
	private int id;
	private int money;
	private int deviceInformationId;
	private int status;
	/**
	 * insertTime is the only long field; every other number here is an int.
	 */
	private long insertTime;
	private int companyId;
	private int theCompanyId;
	private int userId;
	private int appOrderId;
	/**
	 * outTradeNo is the only reference field and stays null until setOutTradeNo is called.
	 */
	private String outTradeNo;
	private int gasDosage;

	public int getId() {
		return id;
	}

	/**
	 * Setters assign the value as given with no range or sign check, so zero or negative ids are
	 * stored unchanged.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getDeviceInformationId() {
		return deviceInformationId;
	}

	public void setDeviceInformationId(int deviceInformationId) {
		this.deviceInformationId = deviceInformationId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getTheCompanyId() {
		return theCompanyId;
	}

	public void setTheCompanyId(int theCompanyId) {
		this.theCompanyId = theCompanyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(int appOrderId) {
		this.appOrderId = appOrderId;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public int getGasDosage() {
		return gasDosage;
	}

	public void setGasDosage(int gasDosage) {
		this.gasDosage = gasDosage;
	}

}
