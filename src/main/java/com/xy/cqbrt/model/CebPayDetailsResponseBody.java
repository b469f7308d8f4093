/*
 * Wraps a list of payment records under the field appGasRecord.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class CebPayDetailsResponseBody {
	public ArrayList<CebPayDetailsModel> appGasRecord;
}
