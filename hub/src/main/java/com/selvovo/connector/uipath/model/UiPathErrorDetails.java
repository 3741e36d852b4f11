/*
 * Formats one detail as "property: message"; MessageFormat prints a missing part as "null".
 */
package com.selvovo.connector.uipath.model;

import java.text.MessageFormat;

public class UiPathErrorDetails {
	private String propertyName;
	private String errorMessage;

	public String getErrorDetails() {
		return MessageFormat.format("{0}: {1}", propertyName, errorMessage);
	}
}
