/*
 * Pairs an integer money amount with an id, one entry per request list item.
 */
package com.xy.cqbrt.model;

public class MoneyToGasListModel {
	public Integer money;
	public Integer id;
}
