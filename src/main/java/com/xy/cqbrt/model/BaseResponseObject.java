/*
 * Base response shape: each carries a ResponseHeader, and subclasses add their payload field.
 */
package com.xy.cqbrt.model;

public class BaseResponseObject {
	public ResponseHeader header;
}
