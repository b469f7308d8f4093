/*
 * Request body naming which message type to list.
 */
package com.xy.cqbrt.model;

public class MessageListRequestBody extends RequestBody {
	public String messageType;
}
