/*
 * Request body that sends a device id, a company id and a list of money entries.
 */
package com.xy.cqbrt.model;

import java.util.List;

public class MoneyToGasRequestBodyList extends RequestBody{
	public String deviceInformationId;
	public List<MoneyToGasListModel> moneyList;
	public String theCompanyID;
}
