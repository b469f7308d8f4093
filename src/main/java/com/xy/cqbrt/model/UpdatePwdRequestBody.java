/*
 * Request body carrying the old and the new password.
 */
package com.xy.cqbrt.model;

public class UpdatePwdRequestBody extends RequestBody {
	public String oldPwd;
	public String newPwd;
}
