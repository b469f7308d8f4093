/*
 * One result entry: gas dosage and money as integers, change and id as text.
 */
package com.xy.cqbrt.model;

public class MoneyToGasReseponseList {
	public Integer gasDosage;
	public Integer money;
	public String change;
	public String id;
}
