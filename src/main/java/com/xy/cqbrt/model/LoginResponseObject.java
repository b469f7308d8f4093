/*
 * Response for a login; its body carries the token and userId as strings.
 */
package com.xy.cqbrt.model;

public class LoginResponseObject extends BaseResponseObject {
	public LoginResponseBody body;

	public class LoginResponseBody {
		public String token;
		public String userId;
	}
}
