package com.xy.cqbrt.model;

public class RegisterRequestBody extends RequestBody{
	/**
	 * All values are strings; verifyCode matches the field name in UpdatePhoneRequestBody.
	 */
	public String phoneNum;
	public String password;
	public String verifyCode;
}
