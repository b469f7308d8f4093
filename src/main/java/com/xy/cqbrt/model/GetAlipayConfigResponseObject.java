/*
 * Response with a header and a nested body of five string fields: pid, appId, rsa_private,
 * orderInfo and targetId.
 */
package com.xy.cqbrt.model;

public class GetAlipayConfigResponseObject extends BaseResponseObject {
	public GetAlipayConfigResponseBody body;
	public class GetAlipayConfigResponseBody {
		// 公司的支付宝的ID
		public String pid;
		// 公司的appId
		public String appId;
		// 公司的私钥
		public String rsa_private;
		// 订单ID
		public String orderInfo;
		// 支付宝的appId
		public String targetId;
	}
}
