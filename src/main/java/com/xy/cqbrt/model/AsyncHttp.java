/*
 * Holds the external service's endpoint as a single public string constant.
 */
package com.xy.cqbrt.model;

public class AsyncHttp {
	public static final String HttpUrl = "http://203.0.113.10:1005/ExternalService.ashx";

}
