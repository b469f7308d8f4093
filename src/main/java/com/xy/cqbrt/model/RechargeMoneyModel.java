/*
 * Holds a money value and a gas value as text, plus a flag for changing the display colour.
 */
package com.xy.cqbrt.model;

public class RechargeMoneyModel {

	private String money;
	private String gas;
	/**
	 * The flag starts false, which is also the boolean default; only setChangeColor(true) turns it
	 * on.
	 */
	private boolean changeColor = false;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getGas() {
		return gas;
	}

	public void setGas(String gas) {
		this.gas = gas;
	}

	public boolean isChangeColor() {
		return changeColor;
	}

	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}

}
