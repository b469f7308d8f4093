/*
 * Response whose body gives the gas dosage and the change as strings.
 */
package com.xy.cqbrt.model;

public class MoneyToGasResponseObject extends BaseResponseObject {
	public MoneyToGasResponseBody body;

	public class MoneyToGasResponseBody {
		public String gasDosage;
		public String change;
	}
}
