/*
 * Request body carrying user, serial, order, transfer and device identifiers; each boxed Integer
 * field stays null until it is assigned.
 */
package com.xy.cqbrt.model;

public class QuanCunUpdateRequestBody extends RequestBody{
	public Integer userId;
	public String serialNumber;
	public String userNumber;
	public Integer theCompanyId;
	public Integer transferId;
	public Integer appOrderId;
	public Integer deviceInformationId;
}
