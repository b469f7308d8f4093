/*
 * Response body holding the addressList of CityInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class CityListResponseBody {
	public ArrayList<CityInfo> addressList;
}
