/*
 * Request body marking one message, given by ID and type, as read.
 */
package com.xy.cqbrt.model;

public class MessageReadedRequestBody extends RequestBody{
	public String messageId;
	public String messageType;
}
