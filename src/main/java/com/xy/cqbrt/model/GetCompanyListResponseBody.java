/*
 * Response body holding the companyList of CompanyInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class GetCompanyListResponseBody {
	public ArrayList<CompanyInfo> companyList;
}
