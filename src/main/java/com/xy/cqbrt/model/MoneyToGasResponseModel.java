/*
 * Single result that holds change and gas dosage, both kept as strings.
 */
package com.xy.cqbrt.model;

public class MoneyToGasResponseModel {
	public String change;
	public String gasDosage;
}
