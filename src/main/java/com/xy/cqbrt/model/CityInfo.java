/*
 * Serializable city entry with a boxed id, which may be null, and a name.
 */
package com.xy.cqbrt.model;

import java.io.Serializable;

public class CityInfo implements Serializable {
	public Integer id;
	public String name;
}
