/*
 * Bean for a business branch with a name, a province name and an address. Its plain getters and
 * setters store and return values as given, null included, with no checks.
 */
package com.xy.cqbrt.model;

public class BusinessBranch {
	private String BusinessBranchName;
	private String ProvinceName;
	private String BBAddress;

	public String getBusinessBranchName() {
		return BusinessBranchName;
	}

	public void setBusinessBranchName(String businessBranchName) {
		BusinessBranchName = businessBranchName;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public String getBBAddress() {
		return BBAddress;
	}

	public void setBBAddress(String bBAddress) {
		BBAddress = bBAddress;
	}

}
