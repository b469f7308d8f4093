/*
 * Response body holding the appGasRecord list of GasRecordInfo.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class GasRecordResponseBody {
	public ArrayList<GasRecordInfo> appGasRecord;
}
