/*
 * Response body with the payment state as a nullable Integer.
 */
package com.xy.cqbrt.model;

public class PayResultResponseBody {
	public Integer state;
}
