/*
 * Company entry with a string id and a name.
 */
package com.xy.cqbrt.model;

public class CompanyInfo {
	public String id;
	public String companyName;
}
