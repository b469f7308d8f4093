package com.xy.cqbrt.model;

public class MoneyToGasRequestBody extends RequestBody {
	public String money;
	/**
	 * Private with no accessors here; only money can be set from outside this class.
	 */
	private String deviceInformationId;
	private String theCompanyID;
}
