/*
 * Request body identifying a card by device id and card number.
 */
package com.xy.cqbrt.model;

public class GetCardPassRequestBody extends RequestBody {
	public String deviceId;
	public String cardNumber;
}
