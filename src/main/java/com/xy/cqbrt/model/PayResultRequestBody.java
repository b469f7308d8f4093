/*
 * Request body asking for a payment result by its trade number.
 */
package com.xy.cqbrt.model;

public class PayResultRequestBody extends RequestBody{
	public String outTradeNo;
}
