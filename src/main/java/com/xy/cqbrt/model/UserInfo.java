package com.xy.cqbrt.model;

/**
 * User profile held in two groups: public lowercase fields set directly, and private capitalized
 * fields reached only through the getters and setters.
 */
public class UserInfo {
public String nickname;
public String sex;
public String address;
public String headUrl;
/**
 * This public credentialsNo and the private CredentialsNo below are separate fields, so
 * setCredentialsNo changes only the private one, and getCredentialsNo never reads this one.
 */
public String credentialsNo;
	
	/**
	 * MemberID and LoginID are int, so an unset value reads as 0 rather than null.
	 */
	private int MemberID;
	private String FamilyName;
	private String Mobile;
	private String ProvinceCode;
	private String CityCode;
	private String AreaCode;
	private String VillageCode;
	private String Telephone;
	private String CredentialsType;
	private String CredentialsNo;
	private String AddressDetail;
	private int LoginID;
	private String CreationTime;
	
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getFamilyName() {
		return FamilyName;
	}
	public void setFamilyName(String familyName) {
		FamilyName = familyName;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getProvinceCode() {
		return ProvinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		ProvinceCode = provinceCode;
	}
	public String getCityCode() {
		return CityCode;
	}
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}
	public String getAreaCode() {
		return AreaCode;
	}
	public void setAreaCode(String areaCode) {
		AreaCode = areaCode;
	}
	public String getVillageCode() {
		return VillageCode;
	}
	public void setVillageCode(String villageCode) {
		VillageCode = villageCode;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getCredentialsType() {
		return CredentialsType;
	}
	public void setCredentialsType(String credentialsType) {
		CredentialsType = credentialsType;
	}
	public String getCredentialsNo() {
		return CredentialsNo;
	}
	public void setCredentialsNo(String credentialsNo) {
		CredentialsNo = credentialsNo;
	}
	public String getAddressDetail() {
		return AddressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		AddressDetail = addressDetail;
	}
	public int getLoginID() {
		return LoginID;
	}
	public void setLoginID(int loginID) {
		LoginID = loginID;
	}
	public String getCreationTime() {
		return CreationTime;
	}
	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}
	
	
	
	
	
}
