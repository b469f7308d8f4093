/*
 * Wraps the list of money-to-gas result entries in a single field.
 */
package com.xy.cqbrt.model;

import java.util.List;

public class MoneyToGasResponseListModel {
	public List<MoneyToGasReseponseList> moneyList;
}
