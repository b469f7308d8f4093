/*
 * Request body carrying the user ID for the transfer list query.
 */
package com.xy.cqbrt.model;

public class QuanCunRequestBody extends RequestBody{
	public String userId;
}
