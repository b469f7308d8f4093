package com.xy.cqbrt.model;

/**
 * Request body asking for a verification code for a phone number, with a type.
 */
public class VerifyCodeRequestBody extends RequestBody{
	public String phoneNo;
	public String type;
}
