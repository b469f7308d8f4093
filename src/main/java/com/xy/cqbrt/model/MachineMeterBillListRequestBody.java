/*
 * Request body asking for one page of meter bills, filtered by the two company IDs and a device.
 */
package com.xy.cqbrt.model;

public class MachineMeterBillListRequestBody extends RequestBody {
	public Integer companyID;
	public Integer theCompanyID;
	public Integer deviceInformationId;
	public Integer page;
}
