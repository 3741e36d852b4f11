/*
 * Holds a single property key constant and cannot be instantiated.
 */
package com.selvovo.connector.uipath.options;

public class UiPathValueWithLabelProperties {

	public static final String PROJECT_PREFIX = "project.prefix";

	private UiPathValueWithLabelProperties() {
		// prevent instantiation
	}
}
