/*
 * Request body with the amount as a string, in the smallest currency unit per its comment.
 */
package com.xy.cqbrt.model;

public class GetAlipayConfigRequestBody extends RequestBody {
	public String price ; // 充值金额（单位：分）
}
