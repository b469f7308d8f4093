package com.xy.cqbrt.model;

/**
 * Holds one public static final string constant for use across the app.
 */
public class VariableEntity {
	
	public static final String MasterPassword="CHANGEME";
}
