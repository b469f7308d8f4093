/*
 * Holds one payment record, with the amount kept as text and both times as long values.
 */
package com.xy.cqbrt.model;

public class CebPayDetailsModel {
	public Integer id;
	public Integer appOrderId;
	public String money;
	public String deviceInformationId;
	public Long insertTime;
	public Integer asTable;
	public Integer status;
	public Long updateTime;
}
