/*
 * Request body for listing self-service devices by the two company IDs, sent as strings.
 */
package com.xy.cqbrt.model;

public class SelfDeviceListRequestBody extends RequestBody {
	public String theCompanyID;
	public String companyID;
}
