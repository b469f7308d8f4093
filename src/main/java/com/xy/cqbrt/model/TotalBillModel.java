/*
 * Holds two Integer totals, one for gas money and one for contract money.
 */
package com.xy.cqbrt.model;

public class TotalBillModel {
	/**
	 * Both fields are boxed Integers, so their getters return null until the setters run, and
	 * unboxing that null into an int throws NullPointerException.
	 */
	private Integer gasToalMoney;
	private Integer contractTotalMoney;

	public Integer getGasToalMoney() {
		return gasToalMoney;
	}

	public void setGasToalMoney(Integer gasToalMoney) {
		this.gasToalMoney = gasToalMoney;
	}

	public Integer getContractTotalMoney() {
		return contractTotalMoney;
	}

	public void setContractTotalMoney(Integer contractTotalMoney) {
		this.contractTotalMoney = contractTotalMoney;
	}

}
