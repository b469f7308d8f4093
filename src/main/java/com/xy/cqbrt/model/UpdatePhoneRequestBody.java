/*
 * Request body for changing the phone number with a verification code.
 */
package com.xy.cqbrt.model;

public class UpdatePhoneRequestBody extends RequestBody {
	public String phone;
	public String verifyCode;
}
