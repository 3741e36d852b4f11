/*
 * Holds one type entry from a REST response: its id, its type name and whether it can be
 * instantiated.
 */
package com.selvovo.connector.ptc.windchill.model.rest;

public class WindchillType {
	private String id;
	private String typeName;
	private boolean instantiable;

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isInstantiable() {
		return instantiable;
	}
}
