/*
 * Response body with the transfer records in transferList.
 */
package com.xy.cqbrt.model;

import java.util.List;

public class QuanCunResponseBody {
	public List<QuanCunRecordInfo> transferList;
}
