/*
 * Request body for profile updates; imageExt is ".png" unless it is set.
 */
package com.xy.cqbrt.model;

public class UpdateInfoRequestBody extends RequestBody {
	public String nickname;
	public String sex;
	public String credentialsNo;
	public String address;
	public String Telephone;
	public String imageExt = ".png";
}
