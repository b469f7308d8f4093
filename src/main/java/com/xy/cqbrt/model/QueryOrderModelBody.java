/*
 * Body holding a single nullable Integer status field named statu.
 */
package com.xy.cqbrt.model;

public class QueryOrderModelBody {
	public Integer statu;
}
