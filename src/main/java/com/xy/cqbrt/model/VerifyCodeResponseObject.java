package com.xy.cqbrt.model;

/**
 * Response whose body returns the verification code as a string.
 */
public class VerifyCodeResponseObject extends BaseResponseObject {
	public VerifyCodeResponseBody body;
	
	public class VerifyCodeResponseBody{
		public String verifycode;
	}
}
