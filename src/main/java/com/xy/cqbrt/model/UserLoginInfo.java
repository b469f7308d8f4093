/*
 * Holds a login name and password; only setters are declared, and neither field has a getter here.
 */
package com.xy.cqbrt.model;

/**
 * 保存的登录账号与密码（MD5）
 */
public class UserLoginInfo {
	private String loginName;
	private String loginPwd;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
}
