/*
 * Wraps a CityInfo list whose getter never returns null: when the list is missing, a read replaces
 * it with a new empty one, even after a setter stored null.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class CityCacheObject {
	private ArrayList<CityInfo> addressList;

	public ArrayList<CityInfo> getCityList() {
		if (null == addressList) {
			addressList = new ArrayList<CityInfo>();
		}

		return addressList;
	}

	public void setCityList(ArrayList<CityInfo> cityList) {
		this.addressList = cityList;
	}
}
