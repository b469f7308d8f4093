/*
 * Typed user-info response; UserCenterFragment re-parses the generic response into it to read the
 * body as UserInfo.
 */
package com.xy.cqbrt.model;

public class GetUserInfoResponseObject extends BaseResponseObject {
	public UserInfo body;
}
