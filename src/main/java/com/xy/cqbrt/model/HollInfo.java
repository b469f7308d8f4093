/*
 * Business hall entry with an id, a nullable Long insert time, company and branch names, region
 * codes, an address and an admin name.
 */
package com.xy.cqbrt.model;

public class HollInfo {
    public int id;
    public Long insertTime;
    public String companyName;
    public String branchName;
    public String provinceCode;
    public String cityCode;
    public String areaCode;
    public String addressDetail;
    public String adminRealName;
}
