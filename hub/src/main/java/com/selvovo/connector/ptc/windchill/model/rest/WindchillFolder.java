/*
 * Holds one folder from a REST response, exposing its id and the name nested inside its attributes
 * object.
 */
package com.selvovo.connector.ptc.windchill.model.rest;

public class WindchillFolder {
	private String id;
	private WindchillFolderAttribute attributes;

	public String getId() {
		return id;
	}

	public String getName() {
		return attributes.getName();
	}

	static private class WindchillFolderAttribute {
		private String name;

		String getName() {
			return name;
		}
	}
}
