/*
 * Error entry from a Salesforce API response; each getter turns a missing value into an empty
 * string or empty list, so callers need no null checks.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SalesforceApiError {
	private String errorCode;
	private String message;
	private List<String> fields;

	public String getErrorCode() {
		return Strings.nullToEmpty(errorCode);
	}

	public String getMessage() {
		return Strings.nullToEmpty(message);
	}

	public List<String> getFields() {
		return MoreObjects.firstNonNull(fields, ImmutableList.of());
	}
}
