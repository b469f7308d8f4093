/*
 * Response header with timestamp, result code, message and signature strings.
 */
package com.xy.cqbrt.model;

public class ResponseHeader {
	public String timestamp;
	public String resCode;
	public String resMsg;
	public String sign;
}
