/*
 * Request body reporting a payment's trade number and whether it succeeded.
 */
package com.xy.cqbrt.model;

public class SendPayResultRequestBody extends RequestBody{
	public String outTradeNo;
	public Boolean payResult;
}
