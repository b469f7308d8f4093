/*
 * A user's bound gas device, with its balance, valve status and IDs, all stored as strings. The
 * fields are public and also have getters and setters. Both ways read and write the same fields,
 * so they always see the same value.
 */
package com.xy.cqbrt.model;

public class UserDeviceInfo {

	public String MemBindID;
	public String MemberID;
	public String FamilyID;
	public String CmdData;
	public String CompanyID;
	public String SubCompanyID;
	public String DeviceNumber;
	/**
	 * Balance and StayExecMoney are strings, so numeric use needs parsing, and an unset field is
	 * null.
	 */
	public String Balance;
	public String ValveStatus;
	public String VillageName;
	public String StayExecMoney;
	
	public String getMemBindID() {
		return MemBindID;
	}
	public void setMemBindID(String memBindID) {
		MemBindID = memBindID;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public String getFamilyID() {
		return FamilyID;
	}
	public void setFamilyID(String familyID) {
		FamilyID = familyID;
	}
	public String getCmdData() {
		return CmdData;
	}
	public void setCmdData(String cmdData) {
		CmdData = cmdData;
	}
	public String getCompanyID() {
		return CompanyID;
	}
	public void setCompanyID(String companyID) {
		CompanyID = companyID;
	}
	public String getSubCompanyID() {
		return SubCompanyID;
	}
	public void setSubCompanyID(String subCompanyID) {
		SubCompanyID = subCompanyID;
	}
	public String getDeviceNumber() {
		return DeviceNumber;
	}
	public void setDeviceNumber(String deviceNumber) {
		DeviceNumber = deviceNumber;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getValveStatus() {
		return ValveStatus;
	}
	public void setValveStatus(String valveStatus) {
		ValveStatus = valveStatus;
	}
	public String getVillageName() {
		return VillageName;
	}
	public void setVillageName(String villageName) {
		VillageName = villageName;
	}
	public String getStayExecMoney() {
		return StayExecMoney;
	}
	public void setStayExecMoney(String stayExecMoney) {
		StayExecMoney = stayExecMoney;
	}
	
	
}
