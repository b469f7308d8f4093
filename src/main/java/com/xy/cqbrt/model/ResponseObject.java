/*
 * Generic response whose body is typed Object, so callers must cast or convert it.
 */
package com.xy.cqbrt.model;

public class ResponseObject<T> extends BaseResponseObject {
	public Object body;
}
