/*
 * Response with a header and a body holding the desKey string.
 */
package com.xy.cqbrt.model;

public class DeskeyResponseObject extends BaseResponseObject {
	public DeskeyResponseBody body;

	
	public class DeskeyResponseBody {
		public String desKey;
	}
}
