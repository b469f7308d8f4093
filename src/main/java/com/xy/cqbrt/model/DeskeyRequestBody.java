/*
 * Request body carrying the card number for a key lookup.
 */
package com.xy.cqbrt.model;

public class DeskeyRequestBody extends RequestBody {
	public  String cardNumber; // 设备卡号
}
