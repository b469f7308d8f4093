/*
 * Login request with a phone number, password, version and company id, plus an Integer platform
 * that defaults to 3, unlike the string platform fields in other bodies.
 */
package com.xy.cqbrt.model;

public class LoginRequestBody extends RequestBody {
	public String phoneNum; // 手机号
	public String password; // 密码
	public  Integer devicePlatform = 3; // 设备平台, 3：安卓APP
	public  String version;
	public String theCompanyID;

}
