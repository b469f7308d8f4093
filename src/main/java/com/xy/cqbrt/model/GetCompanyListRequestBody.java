/*
 * Request body that selects companies by city code.
 */
package com.xy.cqbrt.model;

public class GetCompanyListRequestBody extends RequestBody {
	public String cityCode;
}
