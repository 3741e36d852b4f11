package com.selvovo.connector.rally.broadcom.oem;

import com.google.common.base.Preconditions;

/**
 * One HTTP request header, a name and its value, sent with a person-tracking request.
 */
public class RallyPersonTrackingHeader {

	private final String name;
	private final String value;

	public RallyPersonTrackingHeader(String name, String value) {
		// Both parts are checked at construction, so getName and getValue never return null.
		this.name = Preconditions.checkNotNull(name, "Must provide name");
		this.value = Preconditions.checkNotNull(value, "Must provide value");
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// For example, name "Accept" and value "text/plain" give "Accept: text/plain".
		return name + ": " + value;
	}
}
