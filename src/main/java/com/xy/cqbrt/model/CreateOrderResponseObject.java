/*
 * Order-creation response: the inherited header plus a body of five strings, namely the prepay id,
 * the trade number, a nonce, a signature and a timestamp.
 */
package com.xy.cqbrt.model;

public class CreateOrderResponseObject extends BaseResponseObject {
	public CreateOrderResponseBody body;

	public class CreateOrderResponseBody {
		// 预支付id
		public String prepayid;
		// 订单号
		public String outTradeNo;
		// 随机字符串
		public String noncestr;
		// 签名
		public String sign;
		// 时间戳
		public String timestamp;
	}
}
