/*
 * Response with a header and a body holding gasMoney as a string.
 */
package com.xy.cqbrt.model;

public class GasToMoneyResponseObject extends BaseResponseObject{
	public GasToMoneyResponseBody body;
	public class GasToMoneyResponseBody{
		public String gasMoney;
	}
}
