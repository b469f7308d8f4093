/*
 * Response with a header and a body holding cardPassword.
 */
package com.xy.cqbrt.model;

public class GetCardPassResponseObject extends BaseResponseObject {
	public GetCardPassResponseBody body;

	public class GetCardPassResponseBody {
		public String cardPassword;
	}
}
