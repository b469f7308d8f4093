/*
 * Carries a create-order response: the inherited base fields plus a body holding an order id and a
 * URL.
 */
package com.xy.cqbrt.model;

public class CebCreateOrderResponseObject extends BaseResponseObject{
	public CebCreateOrderResponseBody body;
	
	public class CebCreateOrderResponseBody{
		public Integer orderId;
		public String url;
	}
}
