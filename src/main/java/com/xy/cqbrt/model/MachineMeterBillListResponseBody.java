/*
 * Response body holding the meter bills in the physicalGasBill list.
 */
package com.xy.cqbrt.model;

import java.util.List;

public class MachineMeterBillListResponseBody {
	public List<MachineMeterBillInfo> physicalGasBill;
}
