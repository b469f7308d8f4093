/*
 * Request body converting a money amount into gas for a device; all values are strings.
 */
package com.xy.cqbrt.model;

public class MoneyToGasRequestBody extends RequestBody {
	public String money;
	public String deviceInformationId;
	public String theCompanyID;
}
