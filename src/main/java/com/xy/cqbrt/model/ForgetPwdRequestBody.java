/*
 * Request body for resetting a password with a phone number and a verification code.
 */
package com.xy.cqbrt.model;

public class ForgetPwdRequestBody extends RequestBody {
	public String phoneNum; // 手机号
	public String verifyCode; // 验证码
	public String password; // 密码
}
