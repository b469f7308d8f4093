/*
 * Wraps one transfer record under the field named transfer.
 */
package com.xy.cqbrt.model;

public class NotWriteCardResponseBody {
	public NotWriteCardResponseModel transfer;
}
